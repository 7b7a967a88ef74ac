package com.intellij.database.model;

import com.intellij.psi.PsiElement;

/** A database object defined in SQL text: the definition's syntax node is the object. */
public interface PsiObject extends PsiElement, DasObject {
  /**
   * The syntax node is its own model object; nothing separate is made.
   */
  default DasObject getDasObject() {
    return this;
  }
}
