// Stand-in for the IDE platform's com.intellij.psi.impl.source.tree.LeafPsiElement, holding only what this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.tree.IElementType;

/** A token. */
public class LeafPsiElement extends TreeElement {
  private final String myText;

  public LeafPsiElement(IElementType type, CharSequence text) {
    super(type);
    myText = text.toString();
  }

  @Override
  public String getText() {
    return myText;
  }

  @Override
  public int getTextLength() {
    return myText.length();
  }
}
