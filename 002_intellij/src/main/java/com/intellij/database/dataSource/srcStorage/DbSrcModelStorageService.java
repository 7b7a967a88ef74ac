package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.model.ModelFactory;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the models of the project's data sources, each under the data source's id.
 */
public final class DbSrcModelStorageService {
  private static final DbSrcModelStorageService INSTANCE = new DbSrcModelStorageService();

  /**
   * Keyed by data source id, at most one model each.
   */
  private final Map<String, BasicModModel> myModels = new ConcurrentHashMap<>();

  public static @NotNull DbSrcModelStorageService getInstance() {
    return INSTANCE;
  }

  /**
   * The factory for the models of the data source with this id: it gives the model kept for the data source, and makes
   * (and keeps) a new one when there is none for that DBMS. A data source with no id gets a new model each time.
   */
  public @NotNull ModelFactory createFactory(@Nullable Project project, @Nullable String dataSourceId) {
    if (dataSourceId == null) return dbms -> DbImplUtilCore.getModelHelper(dbms).createModel();
    // compute replaces atomically per id. A kept model of the same DBMS is given back; one of
    // another DBMS is replaced, so an id keeps at most one model, for the DBMS last asked.
    return dbms -> myModels.compute(dataSourceId, (id, model) -> model != null && model.getDbms() == dbms ? model : DbImplUtilCore.getModelHelper(dbms).createModel());
  }
}
