package com.intellij.sql.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sql.dialects.SqlLanguageDialect;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The SQL side of a project: the SQL dialects its settings give files and folders. */
public abstract class SqlPsiFacade {
  private static final Map<Project, SqlPsiFacade> INSTANCES = new ConcurrentHashMap<>();

  public static @NotNull SqlPsiFacade getInstance(@NotNull Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new Impl());
  }

  /** The dialect the settings give the file, else the nearest of its folders; null for none. */
  public abstract @Nullable SqlLanguageDialect getConfiguredSqlLanguageDialect(@NotNull VirtualFile file);

  /** The settings' SQL dialects page: gives the file, or a folder and what it holds, the dialect (null takes it back). */
  public abstract void setDialectMapping(@NotNull VirtualFile fileOrFolder, @Nullable SqlLanguageDialect dialect);

  private static final class Impl extends SqlPsiFacade {
    private final Map<Path, SqlLanguageDialect> myMappings = new ConcurrentHashMap<>();

    @Override
    public @Nullable SqlLanguageDialect getConfiguredSqlLanguageDialect(@NotNull VirtualFile file) {
      for (Path path = file.toNioPath(); path != null; path = path.getParent()) {
        SqlLanguageDialect dialect = myMappings.get(path);
        if (dialect != null) return dialect;
      }
      return null;
    }

    @Override
    public void setDialectMapping(@NotNull VirtualFile fileOrFolder, @Nullable SqlLanguageDialect dialect) {
      if (dialect == null) myMappings.remove(fileOrFolder.toNioPath());
      else myMappings.put(fileOrFolder.toNioPath(), dialect);
    }
  }
}
