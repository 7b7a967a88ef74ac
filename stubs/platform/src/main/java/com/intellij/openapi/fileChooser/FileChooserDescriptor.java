// Stand-in for the IDE platform's com.intellij.openapi.fileChooser.FileChooserDescriptor, holding only what this project calls.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;
  private final boolean myChooseMultiple;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseMultiple) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
    myChooseMultiple = chooseMultiple;
  }

  public boolean isChooseFiles() {
    return myChooseFiles;
  }

  public boolean isChooseMultiple() {
    return myChooseMultiple;
  }

  public boolean isFileSelectable(VirtualFile file) {
    // Only the directory flag decides here; the platform's descriptor also applies its file
    // filters.
    return file.isDirectory() ? myChooseFolders : myChooseFiles;
  }
}
