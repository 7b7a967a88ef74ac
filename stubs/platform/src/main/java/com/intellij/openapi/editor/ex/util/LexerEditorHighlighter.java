// Stand-in for the IDE platform's com.intellij.openapi.editor.ex.util.LexerEditorHighlighter, holding only what this project calls.
package com.intellij.openapi.editor.ex.util;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import java.awt.Font;

/** Colours the text token by token: the syntax highlighter's lexer splits it, its keys give each token's look. */
public class LexerEditorHighlighter implements EditorHighlighter {
  private final SyntaxHighlighter myHighlighter;
  private final EditorColorsScheme myScheme;

  public LexerEditorHighlighter(SyntaxHighlighter highlighter, EditorColorsScheme scheme) {
    myHighlighter = highlighter;
    myScheme = scheme;
  }

  @Override
  public void highlight(StyledDocument text) {
    text.setCharacterAttributes(0, text.getLength(), new SimpleAttributeSet(), true);
    if (myHighlighter == null) return;
    Lexer lexer = myHighlighter.getHighlightingLexer();
    try {
      lexer.start(text.getText(0, text.getLength()));
    }
    catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
    for (; lexer.getTokenType() != null; lexer.advance()) {
      TextAttributesKey[] keys = myHighlighter.getTokenHighlights(lexer.getTokenType());
      // Only the last key's attributes are used here, and only foreground, bold and italic are
      // applied, unlike the platform's highlighter, which merges the attributes of every key of a
      // token.
      TextAttributes attributes = keys.length == 0 ? null : myScheme.getAttributes(keys[keys.length - 1]);
      if (attributes == null) continue;
      SimpleAttributeSet set = new SimpleAttributeSet();
      if (attributes.getForegroundColor() != null) StyleConstants.setForeground(set, attributes.getForegroundColor());
      StyleConstants.setBold(set, (attributes.getFontType() & Font.BOLD) != 0);
      StyleConstants.setItalic(set, (attributes.getFontType() & Font.ITALIC) != 0);
      text.setCharacterAttributes(lexer.getTokenStart(), lexer.getTokenEnd() - lexer.getTokenStart(), set, true);
    }
  }
}
