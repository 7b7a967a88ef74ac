package com.intellij.database.view.ui;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.SyncQueue;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.script.generator.CustomScriptingOptions;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingOption;
import com.intellij.database.script.generator.ScriptingOptions;
import com.intellij.database.script.generator.ScriptingResult;
import com.intellij.database.script.generator.ScriptingTask;
import com.intellij.database.util.AsyncTask;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.database.view.DatabaseDialogsHelper;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.EditorTextField;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A dialog with an editor on top and the preview of the script it makes below. OK runs the script on the data source,
 * in its search path, and refreshes the data source; a statement that fails leaves the dialog open with the error.
 */
public abstract class DatabaseScriptDialog extends DialogWrapper {
  protected final Project myProject;
  protected final RawDataSource myDataSource;
  protected final @Nullable SearchPath mySearchPath;
  protected final PreviewPanel myPreviewPanel;

  protected DatabaseScriptDialog(@NotNull Project project, @NotNull RawDataSource dataSource, @Nullable SearchPath searchPath, @NotNull String title) {
    super(project, true);
    myProject = project;
    myDataSource = dataSource;
    mySearchPath = searchPath;
    // The preview is made in the constructor, before createTopComponent runs, so subclasses can
    // use it there. It starts empty, in the data source's search path.
    myPreviewPanel = new PreviewPanel(DatabaseDialogsHelper.createLanguageEditorArea(project, dataSource, searchPath, "", false));
    setTitle(title);
  }

  /** The editor above the preview; made when the dialog is built, after its construction. */
  protected abstract @NotNull JComponent createTopComponent();

  /** The actions on the preview's toolbar. */
  protected @NotNull List<AnAction> createPreviewActions() {
    return List.of();
  }

  /** What the script is made of; a task not for a preview takes the editor's changes first. */
  protected abstract ScriptingTask getTask(boolean preview);

  protected abstract void settingsChanged(ScriptingOptions options);

  /** Gets the refresh that follows a run of the script. */
  protected void postIntrospectionHook(AsyncTask<SyncQueue.SyncResult> result) {
  }

  /** Builds the dialog, the first time, and shows it. */
  @Override
  public void show() {
    // init() runs here, not in the constructor. It calls createTopComponent, a subclass method,
    // which would otherwise run before the subclass's fields are set. An empty content panel means
    // init() has not run yet.
    if (getContentPanel().getComponentCount() == 0) init();
    super.show();
  }

  @Override
  protected @NotNull JComponent createCenterPanel() {
    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    for (AnAction action : createPreviewActions()) {
      JButton button = new JButton(action.getTemplateText());
      // Each button gets its own context. Its action sees that button as the context component,
      // which the settings popup opens under, and sees the project; any other key gives null.
      DataContext context = id -> PlatformCoreDataKeys.CONTEXT_COMPONENT.getName().equals(id) ? button : DataContext.PROJECT.equals(id) ? myProject : null;
      button.addActionListener(e -> action.actionPerformed(new AnActionEvent(context, "DatabaseScriptDialog", action.getTemplatePresentation())));
      toolbar.add(button);
    }
    myPreviewPanel.add(toolbar, BorderLayout.NORTH);
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createTopComponent(), myPreviewPanel);
    // The editor gets 60% of any extra height and the preview 40%.
    split.setResizeWeight(0.6);
    return split;
  }

  /** The toolbar action that lists the task's options with their values; a change goes to the consumer as new options. */
  protected @NotNull AnAction createSettingsPopupAction(@NotNull Supplier<ScriptingTask> task, @NotNull Consumer<ScriptingOptions> consumer) {
    return new AnAction("Settings", "Options of the script", null) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        ScriptingOptions options = task.get().getOptions();
        JPopupMenu popup = new JPopupMenu();
        options.getValues().forEach((option, value) -> {
          // Only boolean options appear, as check items; options of other types are left out.
          if (!(value instanceof Boolean on)) return;
          JCheckBoxMenuItem item = new JCheckBoxMenuItem(option.getName(), on);
          item.addActionListener(a -> {
            // The copy holds all current values with this one option flipped, so the consumer
            // always gets a complete set.
            Map<ScriptingOption<?>, Object> values = new HashMap<>(options.getValues());
            values.put(option, !on);
            consumer.accept(new CustomScriptingOptions(values));
          });
          popup.add(item);
        });
        Component at = PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(e.getDataContext());
        // With no showing component to anchor to, no popup appears.
        if (at != null && at.isShowing()) popup.show(at, 0, at.getHeight());
      }
    };
  }

  /** The options with the code style's: the MySQL family's generator here has no code style options, so they stay as they are. */
  protected @NotNull ScriptingOptions appendCodeStyle(@NotNull ScriptingOptions options) {
    return options;
  }

  /** Shows the script in the preview, and why it stops short when it does. */
  protected void updateText(@NotNull ScriptingResult result) {
    // With an error, the text may be only part of the script; a null error clears the one shown.
    myPreviewPanel.myEditor.setText(result.getScript());
    setErrorText(result.getError());
  }

  @Override
  protected void doOKAction() {
    // The script is made anew from the task with the editor's changes, and the preview shows it
    // before anything runs.
    ScriptingResult script = ScriptGenerators.INSTANCE.makeScript(myProject, getTask(false));
    updateText(script);
    // On a generation error nothing runs and the dialog stays open with the error shown.
    if (script.getError() != null) return;
    // Precondition: the data source is a LocalDataSource, which SyncQueue.connect takes.
    LocalDataSource dataSource = (LocalDataSource)myDataSource;
    // The statement and connection are closed when the block ends, on failure too.
    try (Connection connection = SyncQueue.connect(dataSource); Statement statement = connection.createStatement()) {
      ObjectPath current = SearchPath.getCurrent(mySearchPath);
      // The current schema or database becomes the catalog, so unqualified names resolve there.
      // Without a search path, the connection's default stays.
      if (current != null) connection.setCatalog(current.getName());
      // Statements run in order, and the first failure stops the rest; those before it have
      // already run.
      for (String sql : script.getStatements()) statement.execute(sql);
    }
    catch (SQLException e) {
      // The dialog stays open with the driver's message, and no refresh follows.
      setErrorText(e.getMessage());
      return;
    }
    // The refresh starts only after every statement succeeded, and subclasses get its task before
    // the dialog closes.
    postIntrospectionHook(SyncQueue.synchronize(myProject, dataSource));
    super.doOKAction();
  }

  /** The preview: the script in a SQL area of the data source's dialect, which the user may edit. */
  public static final class PreviewPanel extends JPanel {
    private final EditorTextField myEditor;

    PreviewPanel(@NotNull EditorTextField editor) {
      super(new BorderLayout());
      myEditor = editor;
      editor.setName("preview");
      // 560 by 180 is only the preferred size; the split pane may still resize it.
      editor.setPreferredSize(new Dimension(560, 180));
      add(editor, BorderLayout.CENTER);
    }

    public @NotNull String getQuery() {
      return myEditor.getText();
    }
  }
}
