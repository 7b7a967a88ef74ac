/*
 * Fixed registry of object kinds. Each constant is made in turn by create, which gives it the
 * current registry size as its order and files it under its singular name. Comparison uses that
 * order, so kinds sort as declared, and byName looks kinds up in the same map. Instances arise
 * only inside this class.
 */
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The kind of a database object (schema, table, column...). Kinds are compared by identity.
 */
public final class ObjectKind implements Comparable<ObjectKind> {
  /**
   * Must stay above the constants. Static initializers run in text order, so moving it below would
   * leave it null when create first runs.
   */
  private static final Map<String, ObjectKind> ALL = new LinkedHashMap<>();

  public static final ObjectKind NONE = create("none", "none");
  public static final ObjectKind UNKNOWN_OBJECT = create("unknown object", "unknown objects");
  public static final ObjectKind ROOT = create("root", "roots");
  public static final ObjectKind DATABASE = create("database", "databases");
  public static final ObjectKind SCHEMA = create("schema", "schemas");
  public static final ObjectKind USER = create("user", "users");
  public static final ObjectKind ROLE = create("role", "roles");
  public static final ObjectKind TABLE = create("table", "tables");
  public static final ObjectKind VIRTUAL_TABLE = create("virtual table", "virtual tables");
  public static final ObjectKind VIEW = create("view", "views");
  public static final ObjectKind COLUMN = create("column", "columns");
  public static final ObjectKind INDEX = create("index", "indices");
  public static final ObjectKind KEY = create("key", "keys");
  public static final ObjectKind FOREIGN_KEY = create("foreign key", "foreign keys");
  public static final ObjectKind CHECK = create("check", "checks");
  public static final ObjectKind TRIGGER = create("trigger", "triggers");
  public static final ObjectKind ROUTINE = create("routine", "routines");
  public static final ObjectKind AGGREGATE = create("aggregate", "aggregates");
  public static final ObjectKind ARGUMENT = create("argument", "arguments");
  public static final ObjectKind SCHEDULED_EVENT = create("scheduled event", "scheduled events");
  public static final ObjectKind SEQUENCE = create("sequence", "sequences");
  public static final ObjectKind COLLATION = create("collation", "collations");
  public static final ObjectKind PARTITION = create("partition", "partitions");
  public static final ObjectKind SUBPARTITION = create("subpartition", "subpartitions");

  private final String name;
  private final String pluralName;
  private final int order;

  private ObjectKind(String name, String pluralName, int order) {
    this.name = name;
    this.pluralName = pluralName;
    this.order = order;
  }

  /**
   * The order is the map size before insertion, so NONE gets 0, UNKNOWN_OBJECT gets 1 and ROOT
   * gets 2. A repeated name would replace the earlier map entry, leaving that constant unreachable
   * through byName.
   */
  private static ObjectKind create(String name, String pluralName) {
    ObjectKind kind = new ObjectKind(name, pluralName, ALL.size());
    ALL.put(name, kind);
    return kind;
  }

  /** The kind of a {@link #name()}, or null. */
  public static @Nullable ObjectKind byName(@NotNull String name) {
    // Exact, case-sensitive match on the singular name; a plural such as "tables" returns null.
    return ALL.get(name);
  }

  public @NotNull String name() {
    return name;
  }

  public @NotNull String getPresentableName() {
    return name;
  }

  public @NotNull String getPluralPresentableName() {
    return pluralName;
  }

  @Override
  public int compareTo(@NotNull ObjectKind o) {
    // For example, SCHEMA (order 4) sorts before TABLE (order 7).
    return Integer.compare(order, o.order);
  }

  @Override
  public String toString() {
    return name;
  }
}
