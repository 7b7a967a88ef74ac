package com.intellij.database.view.editors;

import com.intellij.database.Dbms;
import com.intellij.database.psi.DbDataSource;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where an editor of the database tools works: the project, the DBMS and the data source. */
public interface DatabaseEditorContext {
  @NotNull Project getProject();

  @NotNull Dbms getDbms();

  /**
   * Null when the editor works without a data source; the DBMS is known even then.
   */
  @Nullable DbDataSource getDataSource();
}
