// Stand-in for the IDE platform's ParamsGroup, holding only what this project calls.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A named run of command-line parameters inside a {@link ParametersList}. */
public final class ParamsGroup {
  private final String myId;
  private final List<String> myParameters = new ArrayList<>();

  public ParamsGroup(@NotNull String id) {
    myId = id;
  }

  public @NotNull String getId() {
    return myId;
  }

  /** Adds the parameters of a text, split at white space. */
  public void addParametersString(@NotNull String parameters) {
    // Splits at white space only, so quoted parameters are not kept whole, unlike the platform,
    // which parses quotes.
    for (String p : parameters.trim().split("\\s+")) {
      if (!p.isEmpty()) myParameters.add(p);
    }
  }

  public @NotNull List<String> getParameters() {
    return myParameters;
  }
}
