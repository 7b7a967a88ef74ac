// Stand-in for the IDE platform's com.intellij.psi.impl.source.tree.PsiErrorElementImpl, holding only what this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.tree.IElementType;

/** Holds the tokens the parser could not read, with the reason. */
public class PsiErrorElementImpl extends CompositePsiElement implements PsiErrorElement {
  public static final IElementType ERROR_ELEMENT = new IElementType("ERROR_ELEMENT", null);

  private final String myDescription;

  public PsiErrorElementImpl(String description) {
    super(ERROR_ELEMENT);
    myDescription = description;
  }

  @Override
  public String getErrorDescription() {
    return myDescription;
  }
}
