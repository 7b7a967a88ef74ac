// Stand-in for the IDE platform's com.intellij.psi.PsiDocumentManager, holding only what this project calls.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Joins documents to their syntax trees. A document is joined with the parse that made its tree; commit parses it again
 * when its text no longer matches the tree.
 */
public final class PsiDocumentManager {
  private static final Map<Project, PsiDocumentManager> INSTANCES = new IdentityHashMap<>();

  private final Map<Document, PsiFile> myFiles = new IdentityHashMap<>();
  private final Map<Document, Function<CharSequence, PsiFile>> myParsers = new IdentityHashMap<>();

  public static synchronized PsiDocumentManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new PsiDocumentManager());
  }

  public void register(Document document, Function<CharSequence, PsiFile> parser) {
    myParsers.put(document, parser);
    myFiles.put(document, parser.apply(document.getCharsSequence()));
  }

  public void commitDocument(Document document) {
    PsiFile file = myFiles.get(document);
    if (file != null && !file.getText().contentEquals(document.getCharsSequence())) {
      myFiles.put(document, myParsers.get(document).apply(document.getCharsSequence()));
    }
  }

  /**
   * Null for unregistered documents; the platform finds any document's file through its virtual
   * file.
   */
  public PsiFile getPsiFile(Document document) {
    return myFiles.get(document);
  }

  /** The document a file's tree was parsed from; null for a file joined to none. */
  public Document getDocument(PsiFile file) {
    for (Map.Entry<Document, PsiFile> e : myFiles.entrySet()) {
      if (e.getValue() == file) return e.getKey();
    }
    return null;
  }
}
