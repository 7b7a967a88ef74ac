package com.intellij.database.dialects.base.plan;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the plan of a query from what its explain statement returns: each result row, by column label, is read
 * into items R, and the items of all rows, in order, into the plan's tree of nodes N.
 */
public abstract class AbstractPlanModelBuilder<R, N> {
  protected abstract @NotNull List<R> readRow(@NotNull Map<String, Object> row);

  protected abstract @NotNull N buildTree(@NotNull List<R> items);

  /**
   * Items keep the row order, then each row's own order; no rows gives buildTree an empty list.
   */
  public @NotNull N build(@NotNull List<Map<String, Object>> rows) {
    List<R> items = new ArrayList<>();
    for (Map<String, Object> row : rows) items.addAll(readRow(row));
    return buildTree(items);
  }
}
