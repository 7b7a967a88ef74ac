package com.intellij.sql.psi;

import com.intellij.database.model.PsiObject;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.JBIterable;

/** The definition of a routine; its body, the statements it runs. */
public interface SqlRoutineDefinition extends PsiObject, SqlElement {
  /**
   * Empty for a routine written without a body.
   */
  JBIterable<PsiElement> getBody();
}
