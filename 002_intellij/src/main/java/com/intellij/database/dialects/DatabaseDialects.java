/*
 * Looks up each family's dialect class by name, takes the parent family's class when the family
 * has none of its own, and creates the dialect once by reflection. The instance is cached under
 * the family that was asked for. Families with no class on either level get null. The generic
 * dialect is a separate singleton that forDbms never returns, so callers fall back to it
 * themselves.
 */
package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.remote.jdbc.RemoteConnection;
import com.intellij.database.remote.jdbc.helpers.JdbcNativeUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The dialect of each family (a member of a family takes its parent's), created from its class as the plug-in registers
 * it, once; the generic dialect stands for the families with none.
 */
public final class DatabaseDialects {
  /**
   * Only these two families have a class here; each class is loaded by name on the first request
   * for a family that maps to it.
   */
  private static final Map<Dbms, String> CLASSES = Map.of(Dbms.REDIS, "com.intellij.database.dialects.redis.RedisDialect",
                                                          Dbms.MYSQL, "com.intellij.database.dialects.mysqlbase.MysqlBaseDialect");
  /**
   * Keyed by the requested family, not by the class, so a child family and its parent each get
   * their own instance of the same class.
   */
  private static final Map<Dbms, DatabaseDialectEx> INSTANCES = new ConcurrentHashMap<>();
  private static final DatabaseDialectEx GENERIC = new GenericDialect();

  private DatabaseDialects() {
  }

  /** The family's dialect; null for a family with none. */
  public static @Nullable DatabaseDialectEx forDbms(@Nullable Dbms dbms) {
    // Only one parent level is checked: a family with no entry whose parent is MYSQL gets the
    // MySQL class name; if neither it nor its parent has an entry, the result is null.
    String className = dbms == null ? null : CLASSES.getOrDefault(dbms, dbms.getParent() == null ? null : CLASSES.get(dbms.getParent()));
    // A create that throws records no mapping, so the next call for that family tries again.
    return className == null ? null : INSTANCES.computeIfAbsent(dbms, d -> create(className, d));
  }

  public static @NotNull DatabaseDialect getGenericDialect() {
    return GENERIC;
  }

  public static boolean isGenericDialect(@Nullable DatabaseDialect dialect) {
    return dialect == GENERIC;
  }

  /** Through its constructor that takes the family, else through the one without arguments. */
  private static DatabaseDialectEx create(@NotNull String className, @NotNull Dbms dbms) {
    try {
      Class<? extends DatabaseDialectEx> cls = Class.forName(className).asSubclass(DatabaseDialectEx.class);
      // Any one-parameter constructor is taken and given the family; failing that, the no-argument
      // one is used.
      for (var constructor : cls.getDeclaredConstructors()) {
        constructor.setAccessible(true);
        if (constructor.getParameterCount() == 1) return (DatabaseDialectEx)constructor.newInstance(dbms);
      }
      var constructor = cls.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      // Covers a class not found, a missing no-argument constructor and a constructor that threw.
      throw new IllegalStateException("Cannot create the dialect " + className, e);
    }
  }

  /** Standard SQL: no statement switches schemas (JDBC does), the path is the connection's catalog and schema. */
  private static final class GenericDialect extends AbstractDatabaseDialect {
    GenericDialect() {
      super(TypeHelper.JDBC_NAMES);
    }

    @Override
    public @NotNull Dbms getDbms() {
      return Dbms.UNKNOWN;
    }

    @Override
    public @NotNull String getDisplayName() {
      return "Generic";
    }

    @Override
    public @Nullable String sqlSetSearchPath(@NotNull SearchPath path) {
      return null;
    }

    @Override
    public @Nullable SearchPath tryToLoadSearchPath(@NotNull DatabaseConnectionCore connection) {
      RemoteConnection remote = connection.getRemoteConnection();
      String catalog = JdbcNativeUtil.computeSafe(remote::getCatalog);
      String schema = JdbcNativeUtil.computeSafe(remote::getSchema);
      ObjectPath database = catalog == null ? null : ObjectPath.create(catalog, ObjectKind.DATABASE);
      // Catalog "db" and schema "public" give the path db.public; a schema alone gives just that
      // schema; with no schema the database path, possibly null, is passed on.
      if (schema == null) return SearchPath.of(database);
      return SearchPath.of(database == null ? ObjectPath.create(schema, ObjectKind.SCHEMA) : database.append(schema, ObjectKind.SCHEMA));
    }
  }
}
