package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.model.ModelFactory;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the models of the project's data sources, each under the data source's id.
 */
public final class DbSrcModelStorageService {
  private static final DbSrcModelStorageService INSTANCE = new DbSrcModelStorageService();

  public static @NotNull DbSrcModelStorageService getInstance() {
    return INSTANCE;
  }

  /** The factory for the models of the data source with this id. */
  public @NotNull ModelFactory createFactory(@Nullable Project project, @Nullable String dataSourceId) {
    return dbms -> {
      throw new UnsupportedOperationException("no stored model for data source " + dataSourceId + " in this build");
    };
  }
}
