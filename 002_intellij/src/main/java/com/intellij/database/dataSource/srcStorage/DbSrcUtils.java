package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Files;
import java.nio.file.Path;

/** A stored source lies at {@code <root>/<data source id>/<object path>.sql}, the object path in its stored form. */
public final class DbSrcUtils {
  private static final String EXTENSION = ".sql";

  private DbSrcUtils() {
  }

  /** The kind of the object whose source lies at the path; null for a path outside the storage. */
  public static @Nullable ObjectKind getKind(@NotNull String path) {
    Path root = DbSrcFileSystem.getInstance().getRoot();
    // Needs both the root and the .sql ending. Path.startsWith compares whole name elements, so a
    // sibling folder whose name starts like the root's does not match.
    if (!Path.of(path).startsWith(root) || !path.endsWith(EXTENSION)) return null;
    Path relative = root.relativize(Path.of(path));
    if (relative.getNameCount() < 2) return null;
    String objectPath = relative.subpath(1, relative.getNameCount()).toString();
    try {
      // The ending is cut off before parsing. A name that is no object path gives null, not an
      // exception.
      return ObjectPath.deserialize(objectPath.substring(0, objectPath.length() - EXTENSION.length())).kind;
    }
    catch (IllegalArgumentException e) {
      return null;
    }
  }

  /** The stored source of the model element; null when none is stored (each look reads the disk, so refresh changes nothing). */
  public static @Nullable VirtualFile findDbSrcFile(@NotNull DbDataSource dataSource, @NotNull DbElement element, boolean refresh) {
    // Only a local data source with an id, and a model element, can have a stored source.
    if (!(dataSource.getDelegate() instanceof LocalDataSource local) || local.getUniqueId() == null ||
        !(element.getDelegate() instanceof BasicElement e)) return null;
    Path file = DbSrcFileSystem.getInstance().getRoot().resolve(local.getUniqueId()).resolve(ObjectPaths.of(e).serialize() + EXTENSION);
    return Files.isRegularFile(file) ? new VirtualFile(file) : null;
  }
}
