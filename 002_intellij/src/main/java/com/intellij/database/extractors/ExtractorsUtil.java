package com.intellij.database.extractors;

import com.intellij.database.data.types.ColumnRef;
import com.intellij.database.data.types.PredicateValue;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.script.generator.dml.WhereClause;
import kotlin.Pair;
import kotlin.Triple;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

/**
 * Helpers for building SQL conditions from extracted grid rows.
 */
public final class ExtractorsUtil {
  private ExtractorsUtil() {
  }

  /**
   * The condition that matches the rows: each a list of (column, its index in the grid, value); skipNulls leaves out the
   * columns whose value is null instead of matching them with IS NULL.
   */
  public static @NotNull WhereClause createWhereClauseTask(boolean skipNulls,
                                                           boolean supportsInOperator,
                                                           @NotNull List<? extends List<Triple<ColumnRef, ModelIndex<GridColumn>, String>>> rows,
                                                           @NotNull BiFunction<ColumnRef, String, PredicateValue> valueOf) {
    List<List<Pair<ColumnRef, PredicateValue>>> result = new ArrayList<>();
    for (List<Triple<ColumnRef, ModelIndex<GridColumn>, String>> row : rows) {
      List<Pair<ColumnRef, PredicateValue>> items = new ArrayList<>();
      for (Triple<ColumnRef, ModelIndex<GridColumn>, String> item : row) {
        // With skipNulls off, null values go to valueOf too.
        if (!skipNulls || item.getThird() != null) items.add(new Pair<>(item.getFirst(), valueOf.apply(item.getFirst(), item.getThird())));
      }
      // Each row gives one entry, even when all its values were skipped and it is empty.
      result.add(items);
    }
    return new WhereClause(result, supportsInOperator);
  }
}
