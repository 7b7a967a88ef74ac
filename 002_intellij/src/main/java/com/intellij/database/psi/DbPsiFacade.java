package com.intellij.database.psi;

import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The data sources of a project as its PSI shows them, by id.
 */
public final class DbPsiFacade {
  private static final Map<Project, DbPsiFacade> INSTANCES = new WeakHashMap<>();

  private final Map<String, DbDataSource> myDataSources = new LinkedHashMap<>();

  public static @NotNull DbPsiFacade getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> new DbPsiFacade());
    }
  }

  /** Shows the data source in the project, as loading the project's data sources does; the data source must have an id. */
  public synchronized @NotNull DbDataSource addDataSource(@NotNull RawDataSource dataSource) {
    return myDataSources.computeIfAbsent(dataSource.getUniqueId(), id -> () -> dataSource);
  }

  public synchronized @Nullable DbDataSource findDataSource(@Nullable String uniqueId) {
    return uniqueId == null ? null : myDataSources.get(uniqueId);
  }
}
