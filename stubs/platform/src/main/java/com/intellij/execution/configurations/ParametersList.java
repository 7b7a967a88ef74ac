// Stand-in for the IDE platform's ParametersList, holding only what this project calls.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** The parameters of a command line: plain ones, then named groups. */
public final class ParametersList {
  private final List<String> myParameters = new ArrayList<>();
  private final List<ParamsGroup> myGroups = new ArrayList<>();

  public void add(@NotNull String parameter) {
    myParameters.add(parameter);
  }

  public void addProperty(@NotNull String name, @NotNull String value) {
    myParameters.add("-D" + name + "=" + value);
  }

  public @NotNull ParamsGroup addParamsGroup(@NotNull String groupId) {
    ParamsGroup group = new ParamsGroup(groupId);
    myGroups.add(group);
    return group;
  }

  public @Nullable ParamsGroup getParamsGroup(@NotNull String groupId) {
    for (ParamsGroup group : myGroups) {
      if (group.getId().equals(groupId)) return group;
    }
    return null;
  }

  /** Every parameter: the plain ones, then each group's. */
  public @NotNull List<String> getList() {
    List<String> result = new ArrayList<>(myParameters);
    for (ParamsGroup group : myGroups) result.addAll(group.getParameters());
    return result;
  }
}
