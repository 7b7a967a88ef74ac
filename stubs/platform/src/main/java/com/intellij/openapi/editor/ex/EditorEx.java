// Stand-in for the IDE platform's com.intellij.openapi.editor.ex.EditorEx, holding only what this project calls.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import java.util.HashMap;
import java.util.Map;

/**
 * An editor over a document, as a Swing text pane in a scroll pane: what is typed goes into the document, a change of
 * the document shows in the pane, and the highlighter colours the text after each change.
 */
public class EditorEx extends Editor implements UserDataHolder {
  private final EditorSettings mySettings = new EditorSettings();
  private final Map<Key<?>, Object> myUserData = new HashMap<>();
  private final VirtualFile myFile;
  private final JTextPane myPane = new JTextPane() {
    @Override
    public boolean getScrollableTracksViewportWidth() {
      return mySettings.isUseSoftWraps() || super.getScrollableTracksViewportWidth();
    }
  };
  private final JScrollPane myScrollPane = new JScrollPane(myPane);
  private final DocumentListener myDocumentListener = this::documentChanged;
  private EditorHighlighter myHighlighter;
  private boolean mySyncing;

  public EditorEx(@NotNull Document document) {
    super(document);
    myFile = FileDocumentManager.getInstance().getFile(document);
    myPane.setText(document.getText());
    myPane.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      @Override
      public void insertUpdate(javax.swing.event.DocumentEvent e) {
        typed();
      }

      @Override
      public void removeUpdate(javax.swing.event.DocumentEvent e) {
        typed();
      }

      @Override
      public void changedUpdate(javax.swing.event.DocumentEvent e) {
      }
    });
    document.addDocumentListener(myDocumentListener);
  }

  private void typed() {
    if (!mySyncing) getDocument().setText(myPane.getText());
    rehighlight();
  }

  private void documentChanged(DocumentEvent event) {
    if (myPane.getText().equals(event.getDocument().getText())) return;
    mySyncing = true;
    try {
      myPane.setText(event.getDocument().getText());
    }
    finally {
      mySyncing = false;
    }
  }

  private void rehighlight() {
    if (myHighlighter != null) SwingUtilities.invokeLater(() -> myHighlighter.highlight(myPane.getStyledDocument()));
  }

  /** Stops following the document (the editor is replaced). */
  public void release() {
    getDocument().removeDocumentListener(myDocumentListener);
  }

  public @NotNull EditorSettings getSettings() {
    return mySettings;
  }

  public @Nullable VirtualFile getVirtualFile() {
    return myFile;
  }

  public @NotNull JTextPane getContentComponent() {
    return myPane;
  }

  /** The component that shows the editor: the pane in its scroll pane. */
  public @NotNull JScrollPane getComponent() {
    return myScrollPane;
  }

  public void setHorizontalScrollbarVisible(boolean visible) {
    myScrollPane.setHorizontalScrollBarPolicy(visible ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
  }

  public void setVerticalScrollbarVisible(boolean visible) {
    myScrollPane.setVerticalScrollBarPolicy(visible ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
  }

  /** A dialog's editor leaves Enter and Escape to the dialog; not followed here, the pane keeps its keys. */
  public void setEmbeddedIntoDialogWrapper(boolean embedded) {
  }

  public void setHighlighter(@NotNull EditorHighlighter highlighter) {
    myHighlighter = highlighter;
    rehighlight();
  }

  public @NotNull EditorColorsScheme getColorsScheme() {
    // A new default scheme each call; the platform gives the editor's own scheme.
    return new EditorColorsScheme();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getUserData(@NotNull Key<T> key) {
    return (T)myUserData.get(key);
  }

  @Override
  public <T> void putUserData(@NotNull Key<T> key, T value) {
    myUserData.put(key, value);
  }
}
