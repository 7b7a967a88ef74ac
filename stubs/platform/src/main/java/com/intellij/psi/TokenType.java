// Stand-in for the IDE platform's com.intellij.psi.TokenType, holding only what this project calls.
package com.intellij.psi;

import com.intellij.psi.tree.IElementType;

/** Token types shared by all languages. */
public interface TokenType {
  IElementType WHITE_SPACE = new IElementType("WHITE_SPACE", null);
}
