// Stand-in for the IDE platform's com.intellij.psi.impl.source.tree.CompositePsiElement, holding only what this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;

/** A node with children. */
public class CompositePsiElement extends TreeElement {
  private TreeElement myFirst;
  private TreeElement myLast;
  private String myText;

  public CompositePsiElement(IElementType type) {
    super(type);
  }

  /**
   * Only this one node is appended, unlike the platform's rawAddChildren, which appends the given
   * node together with every sibling that follows it.
   */
  public void rawAddChildren(TreeElement child) {
    child.myParent = this;
    child.myPrev = myLast;
    if (myLast == null) myFirst = child;
    else myLast.myNext = child;
    myLast = child;
    myText = null;
  }

  @Override
  public ASTNode getFirstChildNode() {
    return myFirst;
  }

  @Override
  public ASTNode getLastChildNode() {
    return myLast;
  }

  @Override
  public String getText() {
    if (myText == null) {
      StringBuilder sb = new StringBuilder();
      for (TreeElement c = myFirst; c != null; c = c.myNext) sb.append(c.getText());
      myText = sb.toString();
    }
    return myText;
  }

  @Override
  public int getTextLength() {
    return getText().length();
  }
}
