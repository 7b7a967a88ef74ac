package com.intellij.database.dialects.base;

import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlDdlStatement;
import org.jetbrains.annotations.NotNull;

/** The base of the dialects: a statement that creates, alters or drops an object triggers introspection. */
public abstract class AbstractDatabaseDialect implements DatabaseDialectEx {
  protected final TypeHelper myTypeHelper;

  protected AbstractDatabaseDialect(@NotNull TypeHelper typeHelper) {
    myTypeHelper = typeHelper;
  }

  @Override
  public boolean triggersIntrospection(@NotNull PsiElement source) {
    return source instanceof SqlDdlStatement;
  }
}
