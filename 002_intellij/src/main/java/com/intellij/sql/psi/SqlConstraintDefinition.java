package com.intellij.sql.psi;

import com.intellij.database.model.PsiObject;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/** A constraint of a column or a table (NOT NULL, DEFAULT, CHECK, keys). */
public interface SqlConstraintDefinition extends PsiObject, SqlElement {
  /** The parameter that holds a DEFAULT's or a CHECK's expression. */
  String EXPRESSION = "expression";

  /**
   * Keys, CHECKs and foreign keys carry no nullability or default, so they are OTHER.
   */
  Type getConstraintType();

  /**
   * Null when the constraint has no such parameter.
   */
  @Nullable PsiElement getConstraintParameter(String key);

  enum Type { NULLABLE, NOT_NULL, DEFAULT, OTHER }
}
