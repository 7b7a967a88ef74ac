// Stand-in for the IDE platform's com.intellij.ide.actions.CreateFileAction, holding only what this project calls.
package com.intellij.ide.actions;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiDirectory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class CreateFileAction extends AnAction {
  public CreateFileAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  protected @Nullable String getDefaultExtension() {
    return null;
  }

  protected boolean isAvailable(@NotNull AnActionEvent e) {
    IdeView view = getIdeView(e);
    return e.getProject() != null && view != null && view.getDirectories().length > 0;
  }

  protected @Nullable IdeView getIdeView(@NotNull AnActionEvent e) {
    return (IdeView)e.getDataContext().getData(IdeView.DATA_KEY);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(isAvailable(e));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    IdeView view = getIdeView(e);
    if (view == null) return;
    PsiDirectory directory = view.getOrChooseDirectory();
    if (directory == null) return;
    Messages.InputDialog dialog = new Messages.InputDialog(e.getProject(), "Enter a new file name:", getTemplateText(),
                                                           Messages.getQuestionIcon(), "", null);
    dialog.show();
    String name = dialog.getInputString();
    if (name == null || name.isBlank()) return;
    String extension = getDefaultExtension();
    if (extension != null && !name.endsWith("." + extension)) name += "." + extension;
    // The name goes to createFile whole, so a name with slashes makes no subdirectories in this
    // stub, unlike the platform's action, which first creates the missing directories of such a
    // path.
    view.selectElement(directory.createFile(name));
  }
}
