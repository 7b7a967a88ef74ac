package com.intellij.sql.psi;

import com.intellij.database.model.PsiObject;
import org.jetbrains.annotations.Nullable;

/** The definition of a synonym: another name for the object its target reference names. */
public interface SqlSynonymDefinition extends PsiObject {
  /**
   * Null when the synonym names no target.
   */
  @Nullable SqlReferenceExpression getTargetReference();
}
