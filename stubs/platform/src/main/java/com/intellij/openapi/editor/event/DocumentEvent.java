// Stand-in for the IDE platform's com.intellij.openapi.editor.event.DocumentEvent, holding only what this project calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

/** A change of a document's text. */
public class DocumentEvent {
  private final Document myDocument;

  public DocumentEvent(@NotNull Document document) {
    myDocument = document;
  }

  public @NotNull Document getDocument() {
    return myDocument;
  }
}
