// Stand-in for the IDE platform's com.intellij.openapi.fileChooser.FileChooser, holding only what this project calls.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JFileChooser;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose files in a Swing file chooser. For a run with no one at the screen the answer is taken from the
 * system property file.chooser.answer (paths separated by the path separator; empty means cancel); headless and with no
 * answer, nothing is chosen.
 */
public final class FileChooser {
  public static final String ANSWER_PROPERTY = "file.chooser.answer";

  private FileChooser() {
  }

  public static @NotNull List<VirtualFile> chooseFiles(@NotNull FileChooserDescriptor descriptor, @Nullable Project project) {
    List<File> picked = new ArrayList<>();
    String answer = System.getProperty(ANSWER_PROPERTY);
    if (answer != null) {
      for (String path : answer.split(File.pathSeparator)) {
        if (!path.isEmpty()) picked.add(new File(path));
      }
    }
    else if (!GraphicsEnvironment.isHeadless()) {
      JFileChooser chooser = new JFileChooser();
      chooser.setFileSelectionMode(descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY);
      chooser.setMultiSelectionEnabled(descriptor.isChooseMultiple());
      if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
        picked.addAll(List.of(descriptor.isChooseMultiple() ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()}));
      }
    }
    List<VirtualFile> result = new ArrayList<>();
    for (File file : picked) {
      VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(file.getAbsolutePath());
      if (virtualFile != null && descriptor.isFileSelectable(virtualFile)) result.add(virtualFile);
      if (!descriptor.isChooseMultiple() && !result.isEmpty()) break;
    }
    return result;
  }
}
