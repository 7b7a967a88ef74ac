package com.intellij.database.remote.jdbc.helpers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.SQLException;

/** Calls to a remote connection: where a failure only costs a value, and where it reaches the caller as an SQLException. */
public final class JdbcNativeUtil {
  public interface RemoteComputable<T> {
    T compute() throws Exception;
  }

  public interface RemoteRunnable {
    void run() throws Exception;
  }

  private JdbcNativeUtil() {
  }

  /** The call's value; null when it fails. */
  public static <T> @Nullable T computeSafe(@NotNull RemoteComputable<T> computable) {
    try {
      return computable.compute();
    }
    catch (Exception e) {
      return null;
    }
  }

  /** Runs the call; a failure is dropped. */
  public static void performSafe(@NotNull RemoteRunnable runnable) {
    computeSafe(() -> {
      runnable.run();
      return null;
    });
  }

  /** Runs the call; a failure other than an SQLException (RMI's own) is wrapped in one. */
  public static void performRemote(@NotNull RemoteRunnable runnable) throws SQLException {
    try {
      runnable.run();
    }
    catch (SQLException e) {
      // Rethrown as it is, so the caller keeps the driver's own SQLState and message.
      throw e;
    }
    catch (Exception e) {
      // The wrapper keeps the failure as its cause but has no SQLState.
      throw new SQLException(e);
    }
  }
}
