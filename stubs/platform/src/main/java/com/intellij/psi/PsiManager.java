// Stand-in for the IDE platform's com.intellij.psi.PsiManager, holding only what this project calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.parsing.xml.XmlParsing;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/** A project's program structure: the parsed files, read as XML (the one language these stand-ins parse). */
public final class PsiManager {
  private static final Map<Project, PsiManager> INSTANCES = new WeakHashMap<>();

  private final Map<VirtualFile, PsiFile> myFiles = new ConcurrentHashMap<>();

  public static @NotNull PsiManager getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> new PsiManager());
    }
  }

  /** The file's structure, parsed once; null when the file cannot be read. */
  public @Nullable PsiFile findFile(@NotNull VirtualFile file) {
    PsiFile psiFile = myFiles.get(file);
    if (psiFile == null) {
      try {
        // Every file is parsed as XML here, whatever its type; the platform's PsiManager builds
        // the tree in the language of the file's type.
        psiFile = XmlParsing.parse(file.getName(), VfsUtilCore.loadText(file));
      }
      catch (IOException e) {
        return null;
      }
      myFiles.put(file, psiFile);
    }
    return psiFile;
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
          // The result is a bare file-system item on disk, unlike the platform's
          // PsiDirectory.createFile, which returns the new PsiFile and reports failure with
          // IncorrectOperationException rather than UncheckedIOException.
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
