package com.intellij.database.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sql.SqlFileType;
import com.intellij.sql.psi.SqlPsiFacade;
import org.jetbrains.annotations.Nullable;
import com.intellij.database.Dbms;
import com.intellij.database.psi.DbDataSource;
import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public final class DbSqlUtil {
  /**
   * No instances.
   */
  private DbSqlUtil() {
  }

  /** SQL files: of the SQL file type, or given an SQL dialect in the project. */
  @SuppressWarnings("MethodName")
  public static Condition<VirtualFile> SQL_FILE_FILTER(@Nullable Project project) {
    // Matched by extension in any letter case, or by a dialect configured for the file. With no
    // project only the extension counts, and a null file never matches.
    return file -> file != null && (SqlFileType.INSTANCE.getDefaultExtension().equalsIgnoreCase(file.getExtension()) ||
                                    project != null && SqlPsiFacade.getInstance(project).getConfiguredSqlLanguageDialect(file) != null);
  }

  /** The language the data source's code is written in: the SQL dialect of its DBMS. */
  public static @NotNull Language getLanguage(@NotNull DbDataSource dataSource) {
    return getLanguage(dataSource.getDbms());
  }

  public static @NotNull Language getLanguage(@NotNull Dbms dbms) {
    // The SQL dialect is also the Language.
    return DbSqlUtilCore.getSqlDialect(dbms);
  }
}
