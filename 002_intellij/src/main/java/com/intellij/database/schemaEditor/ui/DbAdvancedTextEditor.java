package com.intellij.database.schemaEditor.ui;

import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelListener;
import com.intellij.database.schemaEditor.model.state.DbTextModelState;
import com.intellij.ui.EditorTextField;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

/**
 * A text editor of one property: its field, made by {@link #createEditor()} once the model of the state is known, shows
 * the state's text, and each change of the text goes to the model. An editor that is a {@link DbEditorModelListener}
 * hears of the models' changes.
 */
public abstract class DbAdvancedTextEditor<S extends DbTextModelState> {
  private final DbEditorModel<S> myModel;
  protected final EditorTextField myEditor;

  protected DbAdvancedTextEditor(@NotNull DbEditorController controller, @NotNull S state) {
    // Needs the very state object held by one of this controller's models; otherwise findModel
    // throws.
    myModel = controller.getModelController().findModel(state);
    // Called from the constructor, so a subclass's own fields are not yet set when createEditor
    // runs.
    myEditor = createEditor();
    // The text is set before the listener is added, so the first text is not sent back to the
    // model as a change.
    myEditor.setText(state.getText());
    myEditor.addDocumentListener(e -> controller.getModelController().update(myModel, myEditor.getText()));
    // A subclass that is a listener is registered here, before its own constructor body runs.
    if (this instanceof DbEditorModelListener listener) controller.getModelController().addListener(listener);
  }

  protected abstract @NotNull EditorTextField createEditor();

  public @NotNull DbEditorModel<S> getModel() {
    return myModel;
  }

  /** Whether the editor takes the height it is given, below its label. */
  public boolean isVertical() {
    return false;
  }

  public @NotNull JComponent getComponent() {
    return myEditor;
  }
}
