package com.intellij.sql.psi;

import com.intellij.database.model.PsiObject;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/** The definition of a table or a view; a view's (or CREATE TABLE ... AS) query, when there is one. */
public interface SqlTableDefinition extends PsiObject, SqlElement {
  /**
   * Null for a table defined by its columns alone.
   */
  @Nullable PsiElement getQueryExpression();
}
