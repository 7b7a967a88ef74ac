// Stand-in for the IDE platform's com.intellij.ui.EditorTextField, holding only what this project calls.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
 * A one-line field or a text area over a document: an editor is made for each document it shows, and the settings
 * providers and document listeners go to each.
 */
public class EditorTextField extends javax.swing.JPanel {
  private final Project myProject;
  private final boolean myViewer;
  private final List<EditorSettingsProvider> myProviders = new ArrayList<>();
  private final List<DocumentListener> myListeners = new ArrayList<>();
  private boolean myOneLine;
  private boolean myFontInherited = true;
  private Document myDocument;
  private EditorEx myEditor;
  private JComponent myView;

  /**
   * The file type is ignored here, while the platform's field uses it to pick the editor's
   * highlighting.
   */
  public EditorTextField(Document document, Project project, FileType fileType, boolean isViewer, boolean oneLineMode) {
    super(new BorderLayout());
    myProject = project;
    myViewer = isViewer;
    myOneLine = oneLineMode;
    setDocument(document);
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  public Document getDocument() {
    return myDocument;
  }

  public void setDocument(Document document) {
    if (myEditor != null) {
      myEditor.release();
      myListeners.forEach(myDocument::removeDocumentListener);
    }
    myDocument = document;
    myListeners.forEach(document::addDocumentListener);
    myEditor = new EditorEx(document);
    myEditor.getContentComponent().setEditable(!myViewer);
    layOut();
    myProviders.forEach(p -> p.customizeSettings(myEditor));
  }

  private void layOut() {
    if (myView != null) remove(myView);
    if (!myOneLine) myEditor.getComponent().setViewportView(myEditor.getContentComponent());
    myView = myOneLine ? myEditor.getContentComponent() : myEditor.getComponent();
    if (!myFontInherited) myEditor.getContentComponent().setFont(new Font(Font.MONOSPACED, Font.PLAIN, myView.getFont().getSize()));
    add(myView, BorderLayout.CENTER);
    revalidate();
  }

  /**
   * Never null here, since the constructor already makes an editor. The platform's field makes its
   * editor only once it is shown and returns null before that.
   */
  public @Nullable EditorEx getEditor() {
    return myEditor;
  }

  public String getText() {
    return myDocument.getText();
  }

  public void setText(String text) {
    myDocument.setText(text);
  }

  public void setOneLineMode(boolean oneLine) {
    myOneLine = oneLine;
    layOut();
  }

  public void setFontInheritedFromLAF(boolean inherited) {
    myFontInherited = inherited;
    layOut();
  }

  public void addSettingsProvider(@NotNull EditorSettingsProvider provider) {
    myProviders.add(provider);
    provider.customizeSettings(myEditor);
  }

  public void addDocumentListener(@NotNull DocumentListener listener) {
    myListeners.add(listener);
    myDocument.addDocumentListener(listener);
  }
}
