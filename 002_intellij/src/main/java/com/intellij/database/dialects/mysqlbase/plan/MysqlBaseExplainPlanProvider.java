/*
 * Supplies the MySQL family's EXPLAIN support. When a tabular plan is forced, every method reports
 * no support or returns null. Otherwise the plan builder is MysqlBasePlanModelBuilder, and the raw
 * task prefixes the query text with the explain keyword. Neither the version nor the constructor's
 * dbms affects any result.
 */
package com.intellij.database.dialects.mysqlbase.plan;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dialects.base.plan.AbstractPlanModelBuilder;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The MySQL family's plans: plain EXPLAIN, on every version; its rows are built into the plan. Nothing forced tabular. */
public class MysqlBaseExplainPlanProvider implements ExplainPlanProvider {
  public MysqlBaseExplainPlanProvider(@NotNull Dbms dbms) {
  }

  @Override
  public boolean isSupported(@NotNull Version version, boolean forceTabular) {
    return !forceTabular;
  }

  @Override
  public boolean isRawSupported(@NotNull Version version, boolean forceTabular) {
    return !forceTabular;
  }

  @Override
  public @Nullable AbstractPlanModelBuilder<?, ?> createBuilder(@NotNull Version version, boolean forceTabular) {
    return forceTabular ? null : new MysqlBasePlanModelBuilder();
  }

  @Override
  public @Nullable RawExplainTask createRawExplainTask(@NotNull LocalDataSource dataSource, boolean forceTabular) {
    if (forceTabular) return null;
    // For queryText SELECT 1, the builder gets the keyword explain, a space, then SELECT 1
    // verbatim.
    return (ddlBuilder, queryText) -> ddlBuilder.keyword("explain").space().plain(queryText);
  }
}
