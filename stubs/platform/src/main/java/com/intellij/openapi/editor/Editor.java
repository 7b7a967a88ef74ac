// Stand-in for the IDE platform's com.intellij.openapi.editor.Editor, holding only what this project calls.
package com.intellij.openapi.editor;

/** An editor showing a document. */
public class Editor {
  private final Document myDocument;

  public Editor(Document document) {
    myDocument = document;
  }

  public Document getDocument() {
    return myDocument;
  }
}
