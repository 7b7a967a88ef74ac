/*
 * Base dialog for editing a database object in a visual editor while a generated script is shown
 * in a preview. Subclasses supply the editor, the scripting task builder, and reset/apply, which
 * move state between the editor and the model. createTopComponent creates the builder before
 * initEditor, so both reset and the deferred generate can use it. generate builds a task, applying
 * editor state first, and pushes the resulting script into the preview; a settings change updates
 * the builder's options and regenerates. applySource parses SQL text back into an object's source.
 */
package com.intellij.database.schemaEditor;

import com.intellij.database.model.PsiObject;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.SqlObjectBuilder;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModSourceAware;
import com.intellij.database.model.properties.CompositeText;
import com.intellij.database.schemaEditor.ui.DbVisualEditor;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingOptions;
import com.intellij.database.script.generator.ScriptingResult;
import com.intellij.database.script.generator.ScriptingTask;
import com.intellij.database.script.generator.ScriptingTaskBuilder;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.SearchPath;
import com.intellij.database.view.ui.DatabaseScriptDialog;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.ui.ScrollPaneFactory;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JRootPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbObjectEditorDialogBase extends DatabaseScriptDialog {
  /**
   * Assigned in createTopComponent; getTask, setSettings and generate all dereference it, so they
   * must not run before that.
   */
  protected ScriptingTaskBuilder myBuilder;

  public DbObjectEditorDialogBase(@NotNull Project project,
                                  @NotNull RawDataSource ds,
                                  @Nullable SearchPath searchPath,
                                  @NotNull @NlsContexts.DialogTitle String title) {
    super(project, ds, searchPath, title);
  }

  protected abstract void reset();

  protected abstract void apply();

  protected void applySourceFromPreview(@NotNull BasicModSourceAware e) {
    // Parses the text currently in the preview with the data source's SQL dialect and writes the
    // resulting source into e.
    applySource(myProject, DbSqlUtilCore.getSqlDialect(myDataSource), e, myPreviewPanel.getQuery());
  }

  public static void applySource(@NotNull Project project,
                                 @NotNull SqlLanguageDialect dialect,
                                 @NotNull BasicModSourceAware e,
                                 String query) {
    // A fresh scratch object of the same meta kind receives the parsed definition, so e receives
    // only source text and is not rebuilt.
    BasicModElement tmp = (BasicModElement)e.getMetaObject().newDataObject();
    SqlFile file = SqlPsiFacade.getInstance(project).createROFile(dialect, query);
    // Descends into ALTER statements without yielding them and takes the first PSI object
    // definition in the read-only file's DDL.
    PsiObject def = SyntaxTraverser.psiTraverser().withRoots(file.getDdl())
      .expandAndSkip(o -> o instanceof SqlAlterStatement)
      .filter(PsiObject.class).first();
    // If the text holds no definition, e is left unchanged.
    if (def == null) {
      return;
    }
    class Ctx extends SqlObjectBuilder.Context implements SqlObjectBuilder.ContextWithSource {
      @Override
      public void writeSource(@NotNull BasicModSourceAware object, @Nullable CompositeText src) {
        // Source written for the scratch object is redirected to e, other objects keep their own
        // source, and null source is dropped.
        if (src != null) SqlObjectBuilder.ContextWithSource.super.writeSource(object == tmp ? e : object, src);
      }
    }
    // The builder registered for the dialect's DBMS fills tmp from the definition and calls back
    // into Ctx to write source text.
    SqlObjectBuilder.EP.forDbms(dialect.getDbms()).build(tmp, def, new Ctx());
  }

  @Override
  protected @NotNull JComponent createTopComponent() {
    // Must come before initEditor, because reset and the queued generate both use myBuilder.
    myBuilder = createBuilder();
    initEditor();
    DbVisualEditor<?> objectEditor = getObjectEditor();
    JComponent editor = objectEditor.getComponent();
    // Editors that scroll by themselves are returned as they are; any other editor is wrapped in a
    // scroll pane.
    if (objectEditor.isScrolling()) {
      return editor;
    }
    return ScrollPaneFactory.createScrollPane(editor, true);
  }

  protected void initEditor() {
    reset();
    JRootPane root = getRootPane();
    // Without a root pane the default modality is used; otherwise generate is queued under the
    // dialog's modality so it can run while the dialog is open.
    ModalityState state = root == null ? ModalityState.defaultModalityState() : ModalityState.stateForComponent(root);
    ApplicationManager.getApplication().invokeLater(this::generate, state);
  }


  protected abstract DbVisualEditor<?> getObjectEditor();

  protected abstract ScriptingTaskBuilder createBuilder();

  @Override
  protected @NotNull List<AnAction> createPreviewActions() {
    // The settings popup reads a preview task, so apply is skipped; on change it adds the code
    // style to the chosen options and then regenerates.
    return Collections.singletonList(createSettingsPopupAction(() -> getTask(true),
                                                               o -> settingsChanged(appendCodeStyle(o))));
  }

  @Override
  public @NotNull JComponent getPreferredFocusedComponent() {
    return getObjectEditor().getPreferredFocusComponent();
  }

  @Override
  protected ScriptingTask getTask(boolean preview) {
    // Only a non-preview task first pulls the editor's current values into the model through
    // apply.
    if (!preview) {
      apply();
    }
    return myBuilder.build();
  }

  @Override
  protected void settingsChanged(ScriptingOptions options) {
    setSettings(options);
    generate();
  }

  protected void setSettings(ScriptingOptions options) {
    myBuilder.setOptions(options);
  }

  protected void generate() {
    // getTask(false) runs apply, so each regeneration reflects the latest editor state.
    ScriptingResult script = ScriptGenerators.INSTANCE.makeScript(myProject, getTask(false));
    updateText(script);
  }
}
