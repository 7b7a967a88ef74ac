package com.intellij.database.dialects.mysqlbase.plan;

import com.intellij.database.dialects.base.plan.AbstractPlanModelBuilder;
import com.intellij.database.dialects.base.plan.PlanNode;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plan from plain EXPLAIN's rows (id, select_type, table, type, key, rows, Extra...): a step for each SELECT of
 * the query, by id, holding a step for each table it reads, in join order, with the row's other columns.
 */
public class MysqlBasePlanModelBuilder extends AbstractPlanModelBuilder<Map<String, Object>, PlanNode> {
  @Override
  protected @NotNull List<Map<String, Object>> readRow(@NotNull Map<String, Object> row) {
    return List.of(row);
  }

  @Override
  protected @NotNull PlanNode buildTree(@NotNull List<Map<String, Object>> items) {
    PlanNode root = new PlanNode("query");
    // LinkedHashMap keeps the SELECT steps in the order their ids first appear.
    Map<String, PlanNode> selects = new LinkedHashMap<>();
    for (Map<String, Object> row : items) {
      // The id is keyed as text, so rows whose id is null group together under "null".
      PlanNode select = selects.computeIfAbsent(String.valueOf(row.get("id")), id -> {
        // Labelled like "SIMPLE #1"; a missing select_type shows as "null".
        PlanNode node = new PlanNode(row.get("select_type") + " #" + id);
        root.children.add(node);
        return node;
      });
      Object table = row.get("table");
      PlanNode access = new PlanNode(table == null ? "no table" : "table " + table);
      row.forEach((column, value) -> {
        // Every other non-null column becomes a property; id, select_type and table are already in
        // the labels.
        if (value != null && !column.equals("id") && !column.equals("select_type") && !column.equals("table")) {
          access.properties.put(column, value.toString());
        }
      });
      select.children.add(access);
    }
    return root;
  }
}
