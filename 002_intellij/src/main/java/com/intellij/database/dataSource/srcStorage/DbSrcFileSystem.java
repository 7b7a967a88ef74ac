package com.intellij.database.dataSource.srcStorage;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The files of the source storage, under {@code dbsrc} in the configuration folder: a data source's object sources
 * under the data source's id, and their versions as last read from the database under {@code .base}.
 */
public final class DbSrcFileSystem {
  private static final DbSrcFileSystem INSTANCE = new DbSrcFileSystem();

  public static @NotNull DbSrcFileSystem getInstance() {
    return INSTANCE;
  }

  /**
   * Built on each call; nothing is cached here.
   */
  public @NotNull Path getRoot() {
    return Path.of(PathManager.getConfigPath(), "dbsrc");
  }

  /** The version of a stored source as last read from the database; null for none (the disk is read each time, so there is nothing to refresh). */
  public @Nullable VirtualFile getBaseFile(@NotNull VirtualFile file, boolean refresh) {
    // The base keeps the stored file's path below the root, moved under .base: <root>/ds1/x.sql
    // has its base at <root>/.base/ds1/x.sql.
    Path base = getRoot().resolve(".base").resolve(getRoot().relativize(file.toNioPath()));
    return Files.isRegularFile(base) ? new VirtualFile(base) : null;
  }
}
