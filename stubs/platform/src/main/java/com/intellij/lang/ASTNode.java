// Stand-in for the IDE platform's com.intellij.lang.ASTNode, holding only what this project calls.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/** A node of a syntax tree: a token or a composite of nodes. */
public interface ASTNode {
  IElementType getElementType();

  String getText();

  CharSequence getChars();

  boolean textContains(char c);

  int getStartOffset();

  int getTextLength();

  TextRange getTextRange();

  ASTNode getTreeParent();

  ASTNode getFirstChildNode();

  ASTNode getLastChildNode();

  ASTNode getTreeNext();

  ASTNode getTreePrev();

  ASTNode[] getChildren(com.intellij.psi.tree.TokenSet filter);

  ASTNode findChildByType(IElementType type);

  PsiElement getPsi();
}
