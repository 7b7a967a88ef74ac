package com.intellij.sql.psi;

import com.intellij.database.util.SearchPath;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.impl.SqlPsiFacadeImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SQL side of a project: the SQL dialects its settings give files and folders, and SQL that stands in no file on
 * disk: whole files, and fragments that hold one type or one expression, each with a document for an editor field to show.
 */
public abstract class SqlPsiFacade {
  /**
   * Holds one facade per project, created on first request.
   */
  private static final Map<Project, SqlPsiFacade> INSTANCES = new ConcurrentHashMap<>();

  /**
   * Concurrent callers for the same project get the same facade, because computeIfAbsent builds it
   * at most once per key.
   */
  public static @NotNull SqlPsiFacade getInstance(@NotNull Project project) {
    // The SqlPsiFacadeImpl constructor must not call getInstance for any project:
    // ConcurrentHashMap forbids changing the map from inside computeIfAbsent.
    return INSTANCES.computeIfAbsent(project, SqlPsiFacadeImpl::new);
  }

  /** The dialect the settings give the file, else the nearest of its folders; null for none. */
  public abstract @Nullable SqlLanguageDialect getConfiguredSqlLanguageDialect(@NotNull VirtualFile file);

  /** The settings' SQL dialects page: gives the file, or a folder and what it holds, the dialect (null takes it back). */
  public abstract void setDialectMapping(@NotNull VirtualFile fileOrFolder, @Nullable SqlLanguageDialect dialect);

  /** The text parsed as a file of the dialect, to be read only. */
  public abstract @NotNull SqlFile createROFile(@NotNull SqlLanguageDialect dialect, @NotNull String text);

  /** A fragment holding a type; names in it resolve in the search path, as seen from the context element. */
  public abstract @NotNull PsiFile createTypeElementFragment(@NotNull SqlLanguageDialect dialect,
                                                             @Nullable PsiElement context,
                                                             @Nullable SearchPath searchPath,
                                                             @NotNull String text);

  /** A fragment holding an expression; names in it resolve in the search path, as seen from the context element. */
  public abstract @NotNull PsiFile createExpressionFragment(@NotNull SqlLanguageDialect dialect,
                                                           @Nullable PsiElement context,
                                                           @Nullable SearchPath searchPath,
                                                           @NotNull String text);
}
