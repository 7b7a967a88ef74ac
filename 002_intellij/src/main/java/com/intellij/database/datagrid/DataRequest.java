package com.intellij.database.datagrid;

import com.intellij.database.model.DasDataSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A request for data from a database, made by its owner (a grid, a console, a session). */
public class DataRequest implements GridDataRequest {
  /**
   * Null for a request with no owner. An owner that is a DasDataSourceProvider also gives its data
   * source.
   */
  public final @Nullable Owner owner;

  public DataRequest(@Nullable Owner owner) {
    this.owner = owner;
  }

  /** Who makes requests. */
  public interface Owner {
  }

  /** An owner that knows its data source. */
  public interface DasDataSourceProvider extends Owner {
    @NotNull DasDataSource getDataSource();
  }

  /**
   * Carries the request into its processing.
   */
  public static class Context implements GridDataRequest.Context {
    public final @NotNull DataRequest request;

    public Context(@NotNull DataRequest request) {
      this.request = request;
    }
  }
}
