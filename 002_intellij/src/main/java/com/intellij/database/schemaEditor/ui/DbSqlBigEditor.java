/*
 * Shows an SQL text field for a text model state. The field is built from the model, and
 * completion is set up once it is constructed. When any listened model with the same identity
 * changes, the field is refreshed from the model and completion is set up again.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelListener;
import com.intellij.database.schemaEditor.model.state.DbTextModelState;
import com.intellij.ui.EditorTextField;

import org.jetbrains.annotations.NotNull;

/**
 * @see DbAdvancedTextEditor
 */
public class DbSqlBigEditor extends DbAdvancedTextEditor<DbTextModelState> implements DbEditorModelListener {
  public DbSqlBigEditor(@NotNull DbEditorController controller, @NotNull DbTextModelState state) {
    super(controller, state);
    DbEditorUtilsKt.initCompletion(getModel(), myEditor);
  }

  @Override
  protected @NotNull EditorTextField createEditor() {
    return DbEditorUtilsKt.createSqlEditorField(getModel());
  }

  @Override
  public boolean isVertical() {
    return true;
  }

  @Override
  public void modified(@NotNull DbEditorModel<?> model) {
    // Identities are compared by reference, so changes reported for any other model leave this
    // field untouched.
    if (model.getIdentity() != getModel().getIdentity()) {
      return;
    }
    DbEditorUtilsKt.updateSqlEditorField(getModel(), myEditor);
    DbEditorUtilsKt.initCompletion(getModel(), myEditor);
  }
}
