package com.intellij.database.plan;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dialects.base.plan.AbstractPlanModelBuilder;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A family's query plans: for which server versions the IDE can show one, the builder that reads the explain
 * statement's result into the plan, and the explain statement whose result is shown as it is (raw). Forced tabular
 * asks for the plan of a query that is run (EXPLAIN ANALYZE).
 */
public interface ExplainPlanProvider {
  /**
   * When this is true createBuilder is expected to give a builder; it may return null.
   */
  boolean isSupported(@NotNull Version version, boolean forceTabular);

  boolean isRawSupported(@NotNull Version version, boolean forceTabular);

  @Nullable AbstractPlanModelBuilder<?, ?> createBuilder(@NotNull Version version, boolean forceTabular);

  /**
   * Null when the family has no raw explain statement for the data source.
   */
  @Nullable RawExplainTask createRawExplainTask(@NotNull LocalDataSource dataSource, boolean forceTabular);

  /**
   * sqlExplainPlan may refuse a query with either of its declared exceptions.
   */
  interface RawExplainTask {
    /** Writes the statement that explains the query. */
    DdlBuilder sqlExplainPlan(@NotNull DdlBuilder ddlBuilder, @NotNull String queryText) throws UnsupportedOperationException, IllegalArgumentException;
  }
}
