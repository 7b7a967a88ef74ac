package com.intellij.database.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sql.SqlFileType;
import com.intellij.sql.psi.SqlPsiFacade;
import org.jetbrains.annotations.Nullable;

public final class DbSqlUtil {
  private DbSqlUtil() {
  }

  /** SQL files: of the SQL file type, or given an SQL dialect in the project. */
  @SuppressWarnings("MethodName")
  public static Condition<VirtualFile> SQL_FILE_FILTER(@Nullable Project project) {
    return file -> file != null && (SqlFileType.INSTANCE.getDefaultExtension().equalsIgnoreCase(file.getExtension()) ||
                                    project != null && SqlPsiFacade.getInstance(project).getConfiguredSqlLanguageDialect(file) != null);
  }
}
