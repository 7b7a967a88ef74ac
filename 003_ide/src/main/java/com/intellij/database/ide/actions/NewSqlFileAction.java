/*
 * Creates a new SQL file through the platform's create-file flow. The action is dumb-aware and is
 * also offered in the main menu, action search and the project view popup. If the event's view has
 * no directories, it falls back to directories attached to the project, and it asks the user to
 * attach some when there are none. These directories are wrapped in an IdeView that rebuilds its
 * directory list on each call. Selecting the created element reveals its file in the project pane.
 */
package com.intellij.database.ide.actions;

import com.intellij.database.ide.DataGripBundle;
import com.intellij.ide.IdeView;
import com.intellij.ide.actions.AttachDirectoryUtils;
import com.intellij.ide.actions.CreateFileAction;
import com.intellij.ide.impl.ProjectViewSelectInTarget;
import com.intellij.ide.util.DirectoryChooserUtil;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.SqlFileType;
import com.intellij.util.containers.JBIterable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewSqlFileAction extends CreateFileAction {
  public NewSqlFileAction() {
    super(DataGripBundle.message("action.NewSqlFileAction.text"),
          DataGripBundle.message("action.NewSqlFileAction.description"), 
          SqlFileType.INSTANCE.getIcon());
  }

  @Override
  public boolean isDumbAware() {
    return true;
  }

  @Override
  protected @Nullable String getDefaultExtension() {
    // Hands the SQL file type's default extension to the base create-file logic.
    return SqlFileType.INSTANCE.getDefaultExtension();
  }

  @Override
  protected boolean isAvailable(@NotNull AnActionEvent e) {
    // This keeps the action visible in these places even when the base check fails, for example
    // when there is no directory in context, because getIdeView can then find a directory itself.
    return super.isAvailable(e) || ActionPlaces.isMainMenuOrActionSearch(e.getPlace()) || ActionPlaces.PROJECT_VIEW_POPUP.equals(e.getPlace());
  }

  @Override
  protected @Nullable IdeView getIdeView(@NotNull AnActionEvent e) {
    IdeView view = super.getIdeView(e);
    // A view that exists but has an empty directory array falls through to the attached-directory
    // fallback.
    if (view != null && view.getDirectories().length > 0) {
      return view;
    }
    Project project = e.getProject();
    if (project == null) return null;

    // A Ref is used so that the callback of chooseAndAddDirectoriesWithUndo can replace the list,
    // which a lambda could not do with a plain local variable.
    Ref<List<VirtualFile>> filesRef = Ref.create(AttachDirectoryUtils.getAttachedDirectories(project));
    if (filesRef.get().isEmpty()) {
      AttachDirectoryUtils.chooseAndAddDirectoriesWithUndo(project, filesRef::set);
    }
    // If the user cancels or attaches nothing, there is no view and no file is created.
    if (filesRef.get().isEmpty()) {
      return null;
    }
    return new IdeView() {
      @Override
      public PsiDirectory @NotNull [] getDirectories() {
        // filterMap drops any attached file for which PsiManager finds no directory, so the array
        // can be shorter than the list.
        return JBIterable.from(filesRef.get())
          .filterMap((o) -> PsiManager.getInstance(project).findDirectory(o))
          .toArray(PsiDirectory.EMPTY_ARRAY);
      }

      @Override
      public @Nullable PsiDirectory getOrChooseDirectory() {
        // The chooser picks from this view's getDirectories.
        return DirectoryChooserUtil.getOrChooseDirectory(this);
      }

      @Override
      public void selectElement(PsiElement element) {
        VirtualFile file = PsiUtilCore.getVirtualFile(element);
        // Reveals the created file's virtual file in the Project pane.
        ProjectViewSelectInTarget.select(project, file, "ProjectPane", null, file, true);
      }
    };
  }
}
