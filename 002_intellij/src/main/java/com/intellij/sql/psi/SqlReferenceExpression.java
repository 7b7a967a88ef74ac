package com.intellij.sql.psi;

import com.intellij.database.model.PsiObject;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/** A reference to an object by its name, maybe qualified ({@code db.t}, {@code user@host}). */
public interface SqlReferenceExpression extends SqlExpression, SqlNameElement {
  /** The reference to the qualifier ({@code db} of {@code db.t}), if any. */
  @Nullable SqlExpression getQualifierExpression();

  /** The name was written unquoted. */
  boolean isPlainIdentifier();

  /**
   * Null when the name matches nothing; the target may be any element, where resolveSymbol gives
   * only a PsiObject.
   */
  @Nullable PsiElement resolve();

  /** The definition the reference names, found in its file. */
  @Nullable PsiObject resolveSymbol();
}
