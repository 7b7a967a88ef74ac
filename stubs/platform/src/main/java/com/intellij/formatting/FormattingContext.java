// Stand-in for the IDE platform's com.intellij.formatting.FormattingContext, holding only what this project calls.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

/** What the formatter hands a model builder: the file, the settings, the range and the mode. */
public final class FormattingContext {
  private final PsiFile myFile;
  private final CodeStyleSettings mySettings;
  private final TextRange myRange;
  private final FormattingMode myMode;

  private FormattingContext(PsiFile file, CodeStyleSettings settings, TextRange range, FormattingMode mode) {
    myFile = file;
    mySettings = settings;
    myRange = range;
    myMode = mode;
  }

  public static FormattingContext create(PsiFile file, TextRange range, CodeStyleSettings settings, FormattingMode mode) {
    return new FormattingContext(file, settings, range, mode);
  }

  public PsiFile getContainingFile() {
    return myFile;
  }

  public CodeStyleSettings getCodeStyleSettings() {
    return mySettings;
  }

  public TextRange getFormattingRange() {
    return myRange;
  }

  public FormattingMode getFormattingMode() {
    return myMode;
  }
}
