package com.intellij.database.dialects.base.plan;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A step of a query plan: what it does, what the server says of it (cost, rows...) and the steps it reads from. */
public final class PlanNode {
  public final String operation;
  /**
   * Linked, so properties print in the order they were put.
   */
  public final Map<String, String> properties = new LinkedHashMap<>();
  public final List<PlanNode> children = new ArrayList<>();

  public PlanNode(@NotNull String operation) {
    this.operation = operation;
  }

  /** The tree, a line a step, indented by depth. */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    append(sb, "");
    return sb.toString();
  }

  private void append(StringBuilder sb, String indent) {
    sb.append(indent).append(operation);
    // Two spaces, then the map's own text, e.g. "Filter  {cost=0.35, rows=1}".
    if (!properties.isEmpty()) sb.append("  ").append(properties);
    sb.append('\n');
    // Each level below is indented two more spaces.
    for (PlanNode child : children) child.append(sb, indent + "  ");
  }
}
