package com.intellij.database.console;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import org.jetbrains.annotations.NotNull;

/** A console of a data source: it runs the statements typed in it there. No console runs in this program. */
public class JdbcConsoleBase implements DataRequest.Owner {
  private final LocalDataSource myDataSource;

  /**
   * The data source is fixed at construction, and a console never moves to another one.
   */
  public JdbcConsoleBase(@NotNull LocalDataSource dataSource) {
    myDataSource = dataSource;
  }

  public @NotNull LocalDataSource getDataSource() {
    return myDataSource;
  }
}
