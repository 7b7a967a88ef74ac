package com.intellij.database.dataSource;

import com.intellij.database.remote.jdbc.RemoteDriver;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.CompletionStage;

/**
 * A step of opening a connection: each registered interceptor sees the connection being made and may replace it.
 */
public interface DatabaseConnectionInterceptor {
  /** A replacing stage, or null to leave the connection as it is. */
  @Nullable CompletionStage<@NotNull ProtoConnection> intercept(@NotNull ProtoConnection proto, boolean silent);

  /** A connection being opened: where to, and the driver process's driver once it is loaded. */
  final class ProtoConnection {
    /**
     * All fields are final, so an interceptor that changes the point or the driver returns a new
     * ProtoConnection.
     */
    private final DatabaseConnectionPoint myConnectionPoint;
    private final RemoteDriver myDriver;
    private final boolean myInitDriver;

    /**
     * The driver stays null until it is loaded; initDriver is true only for a driver just loaded
     * in its process.
     */
    public ProtoConnection(@NotNull DatabaseConnectionPoint connectionPoint, @Nullable RemoteDriver driver, boolean initDriver) {
      myConnectionPoint = connectionPoint;
      myDriver = driver;
      myInitDriver = initDriver;
    }

    public @NotNull DatabaseConnectionPoint getConnectionPoint() {
      return myConnectionPoint;
    }

    public @Nullable RemoteDriver getDriver() {
      return myDriver;
    }

    /** Whether the driver was just loaded in its process and still needs setting up. */
    public boolean shouldInitDriver() {
      return myInitDriver;
    }
  }
}
