// Stand-in for the IDE platform's com.intellij.lexer.Lexer, holding only what this project calls.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

/** Splits a text into tokens; the token type is null at the end. */
public interface Lexer {
  void start(CharSequence text);

  IElementType getTokenType();

  int getTokenStart();

  int getTokenEnd();

  void advance();
}
