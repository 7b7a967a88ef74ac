package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class DbSrcUtilsCore {
  private DbSrcUtilsCore() {
  }

  /** Whether the file lies in the source storage. */
  public static boolean isDbSrcFile(@NotNull VirtualFile file) {
    // Compares name elements, so the root itself also counts.
    return file.toNioPath().startsWith(DbSrcFileSystem.getInstance().getRoot());
  }

  /** The project's data sources. */
  public static @NotNull List<LocalDataSource> getDataSources(@Nullable Project project) {
    if (project == null) return List.of();
    // Data sources that are not local are left out.
    return ContainerUtil.mapNotNull(DbPsiFacade.getInstance(project).getDataSources(), DbImplUtilCore::getMaybeLocalDataSource);
  }

  /** The hash of a text by its characters, the same for equal texts of any CharSequence type. */
  public static int hashCode(@NotNull CharSequence text) {
    int h = 0;
    for (int i = 0; i < text.length(); i++) {
      // The same formula as String.hashCode, so a String gives its own hashCode. Overflow wraps.
      // For example, "ab" gives 31*97+98 = 3105.
      h = 31 * h + text.charAt(i);
    }
    return h;
  }
}
