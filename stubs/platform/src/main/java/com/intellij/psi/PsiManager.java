// Stand-in for the IDE platform's com.intellij.psi.PsiManager, holding only what this project calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class PsiManager {
  private static final PsiManager ourInstance = new PsiManager();

  public static @NotNull PsiManager getInstance(@NotNull Project project) {
    return ourInstance;
  }

  public @Nullable PsiDirectory findDirectory(@NotNull VirtualFile file) {
    if (!file.isDirectory()) return null;
    return new PsiDirectory() {
      @Override
      public VirtualFile getVirtualFile() {
        return file;
      }

      @Override
      public @NotNull PsiFileSystemItem createFile(@NotNull String name) {
        try {
          VirtualFile created = new VirtualFile(Files.createFile(file.toNioPath().resolve(name)));
          return () -> created;
        }
        catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }

      @Override
      public String toString() {
        return "PsiDirectory:" + file.getPath();
      }
    };
  }
}
