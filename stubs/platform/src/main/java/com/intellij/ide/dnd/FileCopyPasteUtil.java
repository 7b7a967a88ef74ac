// Stand-in for the IDE platform's com.intellij.ide.dnd.FileCopyPasteUtil, holding only what this project calls.
package com.intellij.ide.dnd;

import org.jetbrains.annotations.Nullable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class FileCopyPasteUtil {
  private FileCopyPasteUtil() {
  }

  public static boolean isFileListFlavorAvailable(DataFlavor[] flavors) {
    return Arrays.asList(flavors).contains(DataFlavor.javaFileListFlavor);
  }

  @SuppressWarnings("unchecked")
  public static @Nullable List<File> getFileList(Transferable transferable) {
    // Only the Java file-list flavor is read in this stub; the platform's method also takes a
    // dropped URI list.
    if (!transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) return null;
    try {
      return (List<File>)transferable.getTransferData(DataFlavor.javaFileListFlavor);
    }
    catch (UnsupportedFlavorException | IOException e) {
      return null;
    }
  }
}
