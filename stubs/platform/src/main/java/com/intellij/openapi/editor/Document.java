// Stand-in for the IDE platform's com.intellij.openapi.editor.Document, holding only what this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The text of an open file; its listeners hear each change. */
public class Document {
  private final StringBuilder myText;
  private final List<DocumentListener> myListeners = new CopyOnWriteArrayList<>();

  public Document(CharSequence text) {
    myText = new StringBuilder(text);
  }

  public CharSequence getCharsSequence() {
    return myText;
  }

  public String getText() {
    return myText.toString();
  }

  public int getTextLength() {
    return myText.length();
  }

  /** Replaces the text; listeners hear of it only when it differs. */
  public void setText(CharSequence text) {
    if (myText.toString().contentEquals(text)) return;
    myText.setLength(0);
    myText.append(text);
    DocumentEvent event = new DocumentEvent(this);
    for (DocumentListener listener : myListeners) listener.documentChanged(event);
  }

  public void addDocumentListener(DocumentListener listener) {
    myListeners.add(listener);
  }

  public void removeDocumentListener(DocumentListener listener) {
    myListeners.remove(listener);
  }
}
