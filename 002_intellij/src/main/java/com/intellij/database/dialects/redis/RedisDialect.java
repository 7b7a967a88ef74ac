/*
 * Dialect for Redis that reports Redis as its DBMS and turns off empty tables, common table
 * expressions and INSERT INTO for the SQL layer. Its type helper maps no JDBC type code to a name.
 * The search path is treated as a single schema: it is read from the driver connection and
 * switched with a SELECT statement. DML statements also trigger introspection, and identifiers are
 * written without qualifiers.
 */
package com.intellij.database.dialects.redis;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.remote.jdbc.helpers.JdbcNativeUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlDmlStatement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RedisDialect extends AbstractDatabaseDialect implements DatabaseDialect {
  protected RedisDialect() {
    super(new TypeHelper() {
      @Override
      public String getTypeName(int type, int len, int precision, int scale) {
        // Returns null for every type code, length, precision and scale, so no type name is
        // derived from column metadata.
        return null;
      }
    });
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.REDIS;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Redis";
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath current = path.getCurrent();
    // Only a schema-kind current entry can be set; for any other kind null is returned and no
    // statement is produced.
    if (current.kind != ObjectKind.SCHEMA) return null;
    // The display name is inserted verbatim, so a schema displayed as 3 yields SELECT 3.
    return String.format("SELECT %s", current.getDisplayName());
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DatabaseConnectionCore connection) {
    String schema = JdbcNativeUtil.computeSafe(connection.getRemoteConnection()::getSchema);
    // A null schema from the guarded getSchema call means no search path is reported.
    return schema == null ? null : SearchPath.of(ObjectPath.create(StringUtil.notNullize(schema), ObjectKind.SCHEMA));
  }

  @Override
  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return false;
  }

  @Override
  public boolean supportsInsertInto() {
    return false;
  }

  @Override
  public boolean triggersIntrospection(@NotNull PsiElement source) {
    // Any DML statement triggers introspection, in addition to whatever the base dialect already
    // counts.
    return source instanceof SqlDmlStatement || super.triggersIntrospection(source);
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(@NotNull DdlBuilder builder, @NotNull String identifier, @Nullable DasObject object, @NotNull DasObject qualifier) {
    // The qualifier is ignored, so the identifier is written alone, quoted as the builder decides
    // for the given object.
    return builder.identifier(object, identifier);
  }
}
