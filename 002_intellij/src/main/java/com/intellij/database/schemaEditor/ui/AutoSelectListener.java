package com.intellij.database.schemaEditor.ui;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.ui.EditorTextField;
import org.jetbrains.annotations.NotNull;

import javax.swing.text.JTextComponent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** Selects a field's whole text when the field gets the focus, so that typing replaces it. */
public final class AutoSelectListener extends FocusAdapter {
  public static void install(@NotNull EditorTextField field) {
    EditorEx editor = field.getEditor();
    // A field with no editor yet gets no listener, so it will not select its text on focus.
    if (editor != null) editor.getContentComponent().addFocusListener(new AutoSelectListener());
  }

  /**
   * Assumes the focused component is a text component; any other throws ClassCastException.
   */
  @Override
  public void focusGained(FocusEvent e) {
    ((JTextComponent)e.getComponent()).selectAll();
  }
}
