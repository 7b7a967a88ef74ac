// Stand-in for the IDE platform's com.intellij.ide.actions.AttachDirectoryUtils, holding only what this project calls.
package com.intellij.ide.actions;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

public final class AttachDirectoryUtils {
  private static final Map<Project, List<VirtualFile>> ourAttached = new WeakHashMap<>();

  private AttachDirectoryUtils() {
  }

  public static synchronized @NotNull List<VirtualFile> getAttachedDirectories(@NotNull Project project) {
    return new ArrayList<>(ourAttached.getOrDefault(project, List.of()));
  }

  /** Attaches the directories not attached yet. The undo step is the platform's and not kept here. */
  public static synchronized void addDirectoriesWithUndo(@NotNull Project project, @NotNull List<VirtualFile> files) {
    List<VirtualFile> attached = ourAttached.computeIfAbsent(project, p -> new ArrayList<>());
    for (VirtualFile file : files) {
      if (!attached.contains(file)) attached.add(file);
    }
  }

  /** Lets the user choose directories, attaches them and hands them to the callback; nothing when none is chosen. */
  public static void chooseAndAddDirectoriesWithUndo(@NotNull Project project, @NotNull Consumer<List<VirtualFile>> callback) {
    List<VirtualFile> chosen = FileChooser.chooseFiles(FileChooserDescriptorFactory.createMultipleFoldersDescriptor(), project);
    if (chosen.isEmpty()) return;
    addDirectoriesWithUndo(project, chosen);
    callback.accept(chosen);
  }
}
