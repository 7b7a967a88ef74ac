/*
 * Maps the current schema of a search path to a USE statement, and reads the current one back from
 * the JDBC catalog, because a database of this family is a schema in the model.
 */
package com.intellij.database.dialects.mysqlbase;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.remote.jdbc.helpers.JdbcNativeUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The MySQL family's dialect: a database is a schema of the model, made current with USE and reported as the catalog. */
public class MysqlBaseDialect extends AbstractDatabaseDialect {
  private final Dbms myDbms;

  /**
   * JDBC_NAMES picks how the base dialect names types.
   */
  protected MysqlBaseDialect(@NotNull Dbms dbms) {
    super(TypeHelper.JDBC_NAMES);
    myDbms = dbms;
  }

  @Override
  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  @Override
  public @NotNull String getDisplayName() {
    return myDbms.getDisplayName();
  }

  @Override
  public @Nullable String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath current = path.getCurrent();
    // Only a schema makes a statement; any other kind gives null. Backticks are doubled inside the
    // quotes: a`b gives USE `a``b`.
    return current.kind != ObjectKind.SCHEMA ? null : "USE `" + current.name.replace("`", "``") + "`";
  }

  @Override
  public @Nullable SearchPath tryToLoadSearchPath(@NotNull DatabaseConnectionCore connection) {
    // A null catalog, with no database selected, gives no search path at all.
    String catalog = JdbcNativeUtil.computeSafe(connection.getRemoteConnection()::getCatalog);
    return catalog == null ? null : SearchPath.of(ObjectPath.create(catalog, ObjectKind.SCHEMA));
  }
}
