// Stand-in for the IDE platform's com.intellij.psi.PsiFileFactory, holding only what this project calls.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.PsiPlainTextFileImpl;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

/**
 * Makes in-memory files: a light file with its document, parsed by the language's parser definition (plain text for a
 * language with none) and joined to the document.
 */
public final class PsiFileFactory {
  private final Project myProject;

  private PsiFileFactory(Project project) {
    myProject = project;
  }

  public static @NotNull PsiFileFactory getInstance(@NotNull Project project) {
    return new PsiFileFactory(project);
  }

  public @NotNull PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    Document document = FileDocumentManager.getInstance().getDocument(new LightVirtualFile(name, language, text));
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    PsiDocumentManager manager = PsiDocumentManager.getInstance(myProject);
    manager.register(document, chars -> definition == null ? new PsiPlainTextFileImpl(name, language, chars, myProject)
                                                          : definition.createFile(name, chars, language, myProject));
    return manager.getPsiFile(document);
  }
}
