package com.intellij.sql.psi;

import com.intellij.database.util.SearchPath;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.impl.SqlPsiFacadeImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes SQL that stands in no file on disk: whole files, and fragments that hold one type or one expression, each
 * with a document for an editor field to show.
 */
public abstract class SqlPsiFacade {
  public static @NotNull SqlPsiFacade getInstance(@NotNull Project project) {
    return new SqlPsiFacadeImpl(project);
  }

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
