/*
 * Handles files dropped onto the editor by attaching the dropped directories to the project, with
 * undo, rather than opening them. Plain files in the drop are filtered out, and when no directory
 * is left or none can be resolved the drop is reported as not handled by returning false.
 */
package com.intellij.database.ide;

import com.intellij.ide.actions.AttachDirectoryUtils;
import com.intellij.ide.dnd.FileCopyPasteUtil;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.CustomFileDropHandler;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataGripDropHandler extends CustomFileDropHandler {
  @Override
  public boolean canHandle(@NotNull Transferable t, @Nullable Editor editor) {
    // Accepts any transfer that offers a file list, even one holding only plain files; the
    // directory check is left to handleDrop.
    return FileCopyPasteUtil.isFileListFlavorAvailable(t.getTransferDataFlavors());
  }

  @Override
  public boolean handleDrop(@NotNull Transferable t, @Nullable Editor editor, Project project) {
    List<File> list = FileCopyPasteUtil.getFileList(t);
    List<File> dirs = list == null ? null : ContainerUtil.filter(list, File::isDirectory);

    if (dirs != null && !dirs.isEmpty()) {
      // Resolution runs under a write action and waits for it; directories the virtual file system
      // cannot find are skipped by mapNotNull.
      List<VirtualFile> toAttach = WriteAction.computeAndWait(() -> ContainerUtil.mapNotNull(dirs, file -> VfsUtil.findFileByIoFile(file, true)));

      // For example, a drop of one folder that cannot be resolved leaves an empty list and ends
      // here with false.
      if (toAttach.isEmpty()) return false;

      AttachDirectoryUtils.addDirectoriesWithUndo(project, toAttach);
      return true;
    }
    return false;
  }
}
