// Stand-in for the IDE platform's com.intellij.lang.injection.InjectedLanguageManager, holding only what this project calls.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;

/** Finds code of other languages injected into a host element. No language injects here, so no visit is made. */
public final class InjectedLanguageManager {
  private static final InjectedLanguageManager INSTANCE = new InjectedLanguageManager();

  public interface InjectedPsiVisitor {
    void visit(PsiFile injectedPsi, List<?> places);
  }

  public static InjectedLanguageManager getInstance(Project project) {
    return INSTANCE;
  }

  /**
   * Empty here, so no visit is made; the platform visits each file injected into the host.
   */
  public void enumerate(PsiElement host, InjectedPsiVisitor visitor) {
  }
}
