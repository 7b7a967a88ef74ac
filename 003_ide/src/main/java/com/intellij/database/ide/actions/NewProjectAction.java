/*
 * Asks the user for a project location and then opens or creates a project there. The dialog's
 * text field has a folder browse button. A leading user-home shorthand is expanded, and a relative
 * entry is resolved against the directory that ProjectUtil.getProjectPath returns. The last path
 * segment becomes the project name. The nested validator accepts only strings that parse as a
 * file-system path, and it gates both input checking and closing the dialog.
 */
package com.intellij.database.ide.actions;

import com.intellij.database.ide.DataGripBundle;
import com.intellij.ide.impl.ProjectUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.wm.impl.welcomeScreen.NewWelcomeScreen;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;

public class NewProjectAction extends DumbAwareAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Update work runs on a background thread, which suits update since it only calls the
    // welcome-screen helper.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    var dialog = new Messages.InputDialog(
      e.getProject(),
      DataGripBundle.message("dialog.message.enter.new.project.name"),
      DataGripBundle.message("dialog.title.new.project"),
      Messages.getQuestionIcon(),
      "",
      new MyValidator()
    ) {
      @Override
      protected JTextComponent createTextFieldComponent() {
        // Only the inner text field is returned as the dialog's input component, and the browse
        // listener writes a chosen folder into that field.
        var textField = new TextFieldWithBrowseButton();
        textField.addBrowseFolderListener(null, null, null, FileChooserDescriptorFactory.createSingleFolderDescriptor());
        textField.getTextField().setColumns(30);
        return textField.getTextField();
      }
    };
    dialog.show();
    var path = dialog.getInputString();
    // A null string means the dialog was cancelled, so nothing is opened.
    if (path == null) return;
    var expandedPath = Path.of(FileUtil.expandUserHome(path));
    // For example, the entry "demo" with a project directory of /home/u/Projects resolves to
    // /home/u/Projects/demo, and that project is named "demo".
    var pathToOpen = expandedPath.isAbsolute() ? expandedPath : Paths.get(ProjectUtil.getProjectPath()).resolve(expandedPath);
    ProjectUtil.openOrCreateProject(pathToOpen.getFileName().toString(), pathToOpen);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    NewWelcomeScreen.updateNewProjectIconIfWelcomeScreen(e);
  }

  private static class MyValidator implements InputValidator {
    @Override
    public boolean checkInput(String path) {
      // Paths.get throws InvalidPathException when the default file system cannot parse the
      // string, and the validator turns that into false.
      try {
        Paths.get(path);
        return true;
      }
      catch (InvalidPathException p) {
        return false;
      }
    }

    @Override
    public boolean canClose(String path) {
      // Closing reuses the same check, so OK cannot close the dialog with an unparseable path.
      return checkInput(path);
    }
  }
}
