/*
 * Extends the shared MySQL-family explain plan provider in three ways. It enables forced tabular
 * plans on servers from 8.0.18 on. It switches plan parsing to a tree model builder when tabular
 * output is forced or the server is 8.0.16 or newer. It makes the forced raw explain wrap the
 * query in EXPLAIN ANALYZE instead of using the base statement.
 */
package com.intellij.database.dialects.mysql.plan;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dialects.base.plan.AbstractPlanModelBuilder;
import com.intellij.database.dialects.mysqlbase.plan.MysqlBaseExplainPlanProvider;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Version;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MysqlExplainPlanProvider extends MysqlBaseExplainPlanProvider {
  public MysqlExplainPlanProvider(@NotNull Dbms dbms) {
    super(dbms);
  }

  @Override
  public boolean isSupported(@NotNull Version version, boolean forceTabular) {
    // The result is true with forceTabular on 8.0.18 or later even when the base check says no;
    // for example, 8.0.17 with forceTabular falls back to the base answer.
    return super.isSupported(version, forceTabular) || (forceTabular && version.isOrGreater(8, 0, 18));
  }

  @Override
  public boolean isRawSupported(@NotNull Version version, boolean forceTabular) {
    return super.isRawSupported(version, forceTabular) || (forceTabular && version.isOrGreater(8, 0, 18));
  }

  @Override
  public @Nullable AbstractPlanModelBuilder<?, ?> createBuilder(@NotNull Version version, boolean forceTabular) {
    // forceTabular alone selects the tree builder on any version; otherwise only 8.0.16 and later
    // use it, and older servers get the base builder.
    if (forceTabular || version.isOrGreater(8, 0, 16)) {
      return new MysqlTreePlanModelBuilder();
    }
    return super.createBuilder(version, forceTabular);
  }

  @Override
  public @Nullable ExplainPlanProvider.RawExplainTask createRawExplainTask(@NotNull LocalDataSource dataSource, boolean forceTabular) {
    if (forceTabular) {
      return new ExplainPlanProvider.RawExplainTask() {
        @Override
        public DdlBuilder sqlExplainPlan(@NotNull DdlBuilder ddlBuilder, @NotNull String queryText) throws UnsupportedOperationException, IllegalArgumentException {
          // Writes the two keywords, a space and then the query text unchanged, so "select 1"
          // becomes explain analyze select 1.
          return ddlBuilder.keywords("explain", "analyze").space().plain(queryText);
        }
      };
    }

    return super.createRawExplainTask(dataSource, forceTabular);
  }
}
