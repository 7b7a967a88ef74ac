// Stand-in for the IDE platform's com.intellij.psi.impl.source.PsiPlainTextFileImpl, holding only what this project calls.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

/** A file of a language that has no parser: its text is one leaf. */
public class PsiPlainTextFileImpl extends CompositePsiElement implements PsiFile {
  private static final IElementType PLAIN_TEXT_FILE = new IElementType("PLAIN_TEXT_FILE", null);
  private static final IElementType PLAIN_TEXT = new IElementType("PLAIN_TEXT", null);

  private final String myName;
  private final Language myLanguage;
  private final Project myProject;

  public PsiPlainTextFileImpl(String name, Language language, CharSequence text, Project project) {
    super(PLAIN_TEXT_FILE);
    myName = name;
    myLanguage = language;
    myProject = project;
    if (text.length() > 0) rawAddChildren(new LeafPsiElement(PLAIN_TEXT, text));
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public Language getLanguage() {
    return myLanguage;
  }

  @Override
  public Project getProject() {
    return myProject;
  }
}
