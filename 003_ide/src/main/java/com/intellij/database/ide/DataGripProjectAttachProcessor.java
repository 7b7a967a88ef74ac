/*
 * Handles opening a directory into an already open project: the directory is added to that project
 * as an attached directory with undo, rather than being opened as a separate project.
 */
package com.intellij.database.ide;

import com.intellij.ide.actions.AttachDirectoryUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.projectImport.ProjectAttachProcessor;
import com.intellij.projectImport.ProjectOpenedCallback;

import java.nio.file.Path;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of {@link ProjectAttachProcessor} that attaches a directory to the current project.
 */
public class DataGripProjectAttachProcessor extends ProjectAttachProcessor {
  @Override
  public boolean attachToProject(@NotNull Project project, @NotNull Path projectDir, @Nullable ProjectOpenedCallback callback) {
    // Refreshes before the lookup, so a directory created since the last file system scan can
    // still be found.
    VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(projectDir.toString());
    // A path with no virtual file still returns true, and the project is left unchanged.
    if (virtualFile == null) return true;

    AttachDirectoryUtils.addDirectoriesWithUndo(project, Collections.singletonList(virtualFile));
    return true;
  }
}
