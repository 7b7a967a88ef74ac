package com.intellij.database.schemaEditor.ui;

import com.intellij.database.DatabaseDataKeysCore;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicHierarchicalObject;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.ui.EditorTextField;
import org.jetbrains.annotations.NotNull;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

/**
 * A button at the end of a field that lists what may be typed there: the names of the elements in and beside the
 * field's context object, as it is when the button is pressed. Choosing one puts it in the field.
 */
public final class ManualPopupButton {
  /**
   * Only static helpers; no instances.
   */
  private ManualPopupButton() {
  }

  public static void install(@NotNull EditorTextField field, boolean focusable) {
    JButton button = new JButton("...");
    // When not focusable, Tab skips the button.
    button.setFocusable(focusable);
    button.setToolTipText("Suggestions");
    button.addActionListener(e -> {
      JPopupMenu popup = new JPopupMenu();
      // Suggestions are computed on each press, so they follow the current context object.
      for (String name : suggestions(field)) popup.add(name).addActionListener(a -> field.setText(name));
      // An empty list shows one disabled item instead of an empty popup.
      if (popup.getComponentCount() == 0) popup.add("No suggestions").setEnabled(false);
      popup.show(button, 0, button.getHeight());
    });
    field.add(button, BorderLayout.EAST);
  }

  static @NotNull List<String> suggestions(@NotNull EditorTextField field) {
    // With no project or no PSI file there is no context, and so no suggestions.
    PsiFile file = field.getProject() == null ? null : PsiDocumentManager.getInstance(field.getProject()).getPsiFile(field.getDocument());
    Supplier<BasicElement> context = file == null ? null : DatabaseDataKeysCore.CONTEXT_OBJECT_SUPPLIER_KEY.get(file);
    BasicElement element = context == null ? null : context.get();
    Set<String> names = new TreeSet<>();
    // The context element and its parent; a null parent adds nothing.
    for (BasicElement holder : element == null ? List.<BasicElement>of() : Arrays.asList(element, element.getParent())) {
      // The set keeps each name once across all families, in sorted order.
      if (holder instanceof BasicHierarchicalObject h) h.getFamilies().forEach(family -> family.forEach(e -> names.add(e.getName())));
    }
    return new ArrayList<>(names);
  }
}
