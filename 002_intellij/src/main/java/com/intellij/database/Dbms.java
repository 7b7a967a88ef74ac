/*
 * Defines the engine families as constants, each registered by name when created and linked to the
 * family it derives from. create adds the new family to its own hSet and to the hSet of every
 * ancestor, so is answers with one set lookup, and the isMysql-style shortcuts include derived
 * families. byName and allValues read the same registry, the latter in declaration order.
 */
package com.intellij.database;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;

/**
 * A database engine family. A family may derive from another (Aurora from MySQL); {@link #hSet} holds a family with
 * every family that derives from it.
 */
public final class Dbms {
  /**
   * Must stay above the constants: static fields initialize in textual order, so create would
   * otherwise put into a still-null map.
   */
  private static final Map<String, Dbms> ALL = new LinkedHashMap<>();

  public static final Dbms UNKNOWN = create("UNKNOWN", "Unknown", null);
  public static final Dbms MYSQL = create("MYSQL", "MySQL", null);
  /**
   * A parent constant must be declared before its children; passing one not yet initialized would
   * pass null and make the child a root family.
   */
  public static final Dbms MARIADB = create("MARIADB", "MariaDB", MYSQL);
  public static final Dbms MYSQL_AURORA = create("MYSQL_AURORA", "Aurora MySQL", MYSQL);
  public static final Dbms MEMSQL = create("MEMSQL", "SingleStore", MYSQL);
  public static final Dbms POSTGRES = create("POSTGRES", "PostgreSQL", null);
  public static final Dbms GREENPLUM = create("GREENPLUM", "Greenplum", POSTGRES);
  public static final Dbms REDSHIFT = create("REDSHIFT", "Redshift", POSTGRES);
  public static final Dbms COCKROACH = create("COCKROACH", "CockroachDB", POSTGRES);
  public static final Dbms ORACLE = create("ORACLE", "Oracle", null);
  public static final Dbms MSSQL = create("MSSQL", "SQL Server", null);
  public static final Dbms AZURE = create("AZURE", "Azure SQL Database", MSSQL);
  public static final Dbms SYBASE = create("SYBASE", "Sybase ASE", null);
  public static final Dbms DB2_LUW = create("DB2_LUW", "Db2 LUW", null);
  public static final Dbms SQLITE = create("SQLITE", "SQLite", null);
  public static final Dbms H2 = create("H2", "H2", null);
  public static final Dbms HSQL = create("HSQL", "HSQLDB", null);
  public static final Dbms DERBY = create("DERBY", "Derby", null);
  public static final Dbms HIVE = create("HIVE", "Hive", null);
  public static final Dbms SPARK = create("SPARK", "Spark", HIVE);
  public static final Dbms CLICKHOUSE = create("CLICKHOUSE", "ClickHouse", null);
  public static final Dbms SNOWFLAKE = create("SNOWFLAKE", "Snowflake", null);
  public static final Dbms BIGQUERY = create("BIGQUERY", "BigQuery", null);
  public static final Dbms EXASOL = create("EXASOL", "Exasol", null);
  public static final Dbms VERTICA = create("VERTICA", "Vertica", null);
  public static final Dbms CASSANDRA = create("CASSANDRA", "Cassandra", null);
  public static final Dbms MONGO = create("MONGO", "MongoDB", null);
  public static final Dbms REDIS = create("REDIS", "Redis", null);

  /** Families served by the generic support only. */
  public static final Set<Dbms> PSEUDO_SUPPORTED = Set.of(UNKNOWN);
  /** Families that keep documents rather than tables. */
  public static final Set<Dbms> DOCUMENT_ORIENTED = Set.of(MONGO);

  private final String name;
  private final String displayName;
  private final Dbms parent;
  /**
   * Filled only by create: a family's set starts with itself and gains each later family that has
   * it as an ancestor, so after MARIADB, MYSQL.hSet is {MYSQL, MARIADB}.
   */
  public final Set<Dbms> hSet = new LinkedHashSet<>();

  private Dbms(String name, String displayName, Dbms parent) {
    this.name = name;
    this.displayName = displayName;
    this.parent = parent;
  }

  private static Dbms create(String name, String displayName, Dbms parent) {
    Dbms dbms = new Dbms(name, displayName, parent);
    ALL.put(name, dbms);
    // For MARIADB the walk adds MARIADB to MARIADB.hSet, then to MYSQL.hSet, and stops at MYSQL's
    // null parent.
    for (Dbms d = dbms; d != null; d = d.parent) d.hSet.add(dbms);
    return dbms;
  }

  public static @Nullable Dbms byName(@Nullable String name) {
    // A null name gives null without a lookup; an unregistered name also gives null, while
    // "UNKNOWN" gives the UNKNOWN family.
    return name == null ? null : ALL.get(name);
  }

  public static @NotNull Collection<Dbms> allValues() {
    // A read-only view in declaration order, since ALL is a LinkedHashMap.
    return Collections.unmodifiableCollection(ALL.values());
  }

  public @NotNull String getName() {
    return name;
  }

  public @NotNull String getDisplayName() {
    return displayName;
  }

  public @Nullable Dbms getParent() {
    return parent;
  }

  /** Whether this family is {@code other} or derives from it. */
  public boolean is(@NotNull Dbms other) {
    // MARIADB.is(MYSQL) is true because MYSQL.hSet holds MARIADB; MYSQL.is(MARIADB) is false.
    return other.hSet.contains(this);
  }

  public boolean in(@NotNull Collection<Dbms> families) {
    // Plain membership with no derived families: AZURE.in(Set.of(MSSQL)) is false even though
    // AZURE.is(MSSQL) is true.
    return families.contains(this);
  }

  /**
   * Each shortcut goes through is, so isPostgres holds for Redshift and isMicrosoft for Azure.
   */
  public boolean isMysql() { return is(MYSQL); }
  public boolean isPostgres() { return is(POSTGRES); }
  public boolean isOracle() { return is(ORACLE); }
  public boolean isMicrosoft() { return is(MSSQL); }
  public boolean isSqlite() { return is(SQLITE); }
  public boolean isHive() { return is(HIVE); }
  public boolean isClickHouse() { return is(CLICKHOUSE); }
  public boolean isMongo() { return is(MONGO); }

  @Override
  public String toString() {
    // Gives the registry name, such as MSSQL, not the display name.
    return name;
  }
}
