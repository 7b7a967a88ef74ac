// Stand-in for the IDE platform's com.intellij.openapi.editor.Document, holding only what this project calls.
package com.intellij.openapi.editor;

/** The text of an open file. */
public class Document {
  private final StringBuilder myText;

  public Document(CharSequence text) {
    myText = new StringBuilder(text);
  }

  public CharSequence getCharsSequence() {
    return myText;
  }

  public String getText() {
    return myText.toString();
  }

  public int getTextLength() {
    return myText.length();
  }
}
