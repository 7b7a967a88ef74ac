// Stand-in for the IDE platform's com.intellij.openapi.editor.highlighter.EditorHighlighter, holding only what this project calls.
package com.intellij.openapi.editor.highlighter;

import javax.swing.text.StyledDocument;

/** Colours an editor's text. */
public interface EditorHighlighter {
  /** Sets the look of each piece of the styled text the editor shows. */
  void highlight(StyledDocument text);
}
