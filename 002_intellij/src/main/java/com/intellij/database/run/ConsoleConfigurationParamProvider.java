package com.intellij.database.run;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.execution.configurations.ParametersList;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

/**
 * Adds to the command line (and the environment) of the driver process started for a data source.
 */
public interface ConsoleConfigurationParamProvider {
  /**
   * Changes params and env in place; nothing is returned.
   */
  void populate(@NotNull LocalDataSource dataSource, @NotNull ParametersList params, @NotNull Map<String, String> env);
}
