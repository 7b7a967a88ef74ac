/*
 * Turns the tree text into PlanNodes. readRow splits the first column of each row into lines, and
 * buildTree walks them with a path list that holds the latest node at each depth. Each line's node
 * then becomes a child of the node one level up, under a synthetic "query" root.
 */
package com.intellij.database.dialects.mysql.plan;

import com.intellij.database.dialects.base.plan.AbstractPlanModelBuilder;
import com.intellij.database.dialects.base.plan.PlanNode;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The plan from MySQL's tree-format text (EXPLAIN ANALYZE, EXPLAIN FORMAT=TREE), one column of one row:
 * a line a step, {@code -> operation  (cost=.. rows=..) (actual time=.. rows=.. loops=..)}, four spaces deeper
 * for each level below the top.
 */
public class MysqlTreePlanModelBuilder extends AbstractPlanModelBuilder<String, PlanNode> {
  /**
   * Matches each parenthesised group that starts with cost=, actual or never executed, with the
   * spaces before it; no nested parentheses are allowed inside.
   */
  private static final Pattern ESTIMATES = Pattern.compile("\\s*\\((cost=[^()]*|actual [^()]*|never executed)\\)");

  @Override
  protected @NotNull List<String> readRow(@NotNull Map<String, Object> row) {
    // Only the first value of the row map is read, whatever its column label.
    Object text = row.values().iterator().next();
    // Splits on \n or \r\n; a null column gives no lines.
    return text == null ? List.of() : List.of(text.toString().split("\r?\n"));
  }

  @Override
  protected @NotNull PlanNode buildTree(@NotNull List<String> lines) {
    PlanNode root = new PlanNode("query");
    List<PlanNode> path = new ArrayList<>();
    for (String line : lines) {
      int arrow = line.indexOf("-> ");
      // Lines without an arrow, or with text before it, are continuation lines and are skipped.
      if (arrow < 0 || !line.substring(0, arrow).isBlank()) continue;
      // Indent over four, capped at the path length, so a jump of several levels attaches to the
      // latest node: an arrow at 8 with one node on the path gives depth 1, a child of that node.
      int depth = Math.min(arrow / 4, path.size());
      Matcher m = ESTIMATES.matcher(line.substring(arrow + 3));
      PlanNode node = new PlanNode(m.replaceAll("").trim());
      // replaceAll above consumed the matcher, so reset lets find scan the remainder again.
      for (m.reset(); m.find(); ) {
        String group = m.group(1);
        String prefix = group.startsWith("actual ") ? "actual " : "";
        if (group.equals("never executed")) node.properties.put("actual", group);
        // "cost=1.5 rows=10" gives cost and rows; "actual time=0.1..0.2 rows=5 loops=1" gives
        // actual time, actual rows and actual loops.
        for (String pair : group.substring(prefix.length()).split(" ")) {
          int eq = pair.indexOf('=');
          if (eq > 0) node.properties.put(prefix + pair.substring(0, eq), pair.substring(eq + 1));
        }
      }
      (depth == 0 ? root : path.get(depth - 1)).children.add(node);
      // Drops path entries at this depth and deeper before pushing, so path[d] is always the
      // latest node at depth d.
      path.subList(depth, path.size()).clear();
      path.add(node);
    }
    return root;
  }
}
