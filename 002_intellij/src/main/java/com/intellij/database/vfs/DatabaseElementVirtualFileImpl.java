package com.intellij.database.vfs;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbElement;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The file the data editor opens for a table: it stands for the element, not for a file on disk. No data editor runs in this program. */
public final class DatabaseElementVirtualFileImpl extends VirtualFile {
  /**
   * One file per element, so asking twice gives the same file.
   */
  private static final Map<DbElement, DatabaseElementVirtualFileImpl> FILES = new ConcurrentHashMap<>();

  private final DbElement myElement;

  private DatabaseElementVirtualFileImpl(@NotNull DbElement element) {
    // The path is the data source's name, then the element's name; it names no file on disk.
    super(Path.of(element.getDataSource().getName(), element.getName()));
    myElement = element;
  }

  public @NotNull ObjectKind getObjectKind() {
    return myElement.getKind();
  }

  /** The element's file; when there is none yet, a new one if create, else null. */
  public static @Nullable DatabaseElementVirtualFileImpl findFile(@NotNull DbElement element, boolean create) {
    // Without create, this only looks up, so it never makes a file.
    return create ? FILES.computeIfAbsent(element, DatabaseElementVirtualFileImpl::new) : FILES.get(element);
  }
}
