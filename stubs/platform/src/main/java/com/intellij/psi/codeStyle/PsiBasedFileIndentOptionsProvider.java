// Stand-in for the IDE platform's com.intellij.psi.codeStyle.PsiBasedFileIndentOptionsProvider, holding only what this project calls.
package com.intellij.psi.codeStyle;

import com.intellij.psi.PsiFile;

/** Gives the indent options of a file from its syntax tree. */
public abstract class PsiBasedFileIndentOptionsProvider {
  public abstract CommonCodeStyleSettings.IndentOptions getIndentOptionsByPsiFile(CodeStyleSettings settings, PsiFile file);
}
