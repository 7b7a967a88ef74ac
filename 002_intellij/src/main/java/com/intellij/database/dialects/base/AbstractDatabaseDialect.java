package com.intellij.database.dialects.base;

import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasObject;
import com.intellij.database.util.DdlBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlDdlStatement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of the dialects: a statement that creates, alters or drops an object triggers introspection; standard SQL's
 * common table expressions and INSERT INTO, no table without columns, names qualified by their schema.
 */
public abstract class AbstractDatabaseDialect implements DatabaseDialectEx {
  protected AbstractDatabaseDialect(@NotNull TypeHelper typeHelper) {
  }

  /** Values are matched with =. */
  @Override
  public @NotNull LikeSupport getLikeSupport(@Nullable String typeName) {
    // LIKE is never used, in updates or elsewhere, whatever the type.
    return inUpdate -> false;
  }

  @Override
  public boolean triggersIntrospection(@NotNull PsiElement source) {
    // Only DDL statements; data changes never trigger introspection here.
    return source instanceof SqlDdlStatement;
  }

  @Override
  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return true;
  }

  @Override
  public boolean supportsInsertInto() {
    return true;
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(@NotNull DdlBuilder builder, @NotNull String identifier, @Nullable DasObject object, @NotNull DasObject qualifier) {
    // Always qualified, even when object is null: the qualifier's name, a dot, then the
    // identifier.
    return builder.identifier(qualifier, qualifier.getName()).symbol(".").identifier(object, identifier);
  }
}
