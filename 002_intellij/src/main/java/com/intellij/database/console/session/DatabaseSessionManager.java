package com.intellij.database.console.session;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Hands out the sessions of a project's data sources. */
public final class DatabaseSessionManager {
  private DatabaseSessionManager() {
  }

  /** A session of the data source, logging in with the password, its connections on the search path; no title or department is shown here. */
  public static @NotNull DatabaseSession getFacade(@NotNull Project project, @NotNull LocalDataSource dataSource, @Nullable String password,
                                                   @Nullable SearchPath searchPath, boolean readOnly, @Nullable String title,
                                                   @NotNull DatabaseDepartment department) {
    // Every call makes a new session, and nothing is kept per data source. project, title and
    // department are not used.
    return new DatabaseSession(dataSource, password, searchPath, readOnly);
  }
}
