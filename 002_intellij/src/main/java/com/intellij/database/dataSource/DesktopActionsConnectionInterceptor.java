/*
 * Connects desktop-action requests from a remote driver to local behaviour, both when a connection
 * starts and when a console process is launched. Both paths read the same option value through
 * getState: intercept installs a browse-only handler only for DISABLED, while populate passes the
 * value to the launched process and adds module access flags for ENABLED and TOOLKIT.
 */
package com.intellij.database.dataSource;

import com.intellij.database.dataSource.ui.DesktopActionsOptionProvider;
import com.intellij.database.remote.jdbc.RemoteDriver;
import com.intellij.database.remote.toolkit.RemoteDesktopActions;
import com.intellij.database.remote.toolkit.RemoteDesktopActionsHandler;
import com.intellij.database.remote.toolkit.RemoteDesktopActionsHandlerImpl;
import com.intellij.database.run.ConsoleConfigurationParamProvider;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.ide.BrowserUtil;

import java.io.File;
import java.net.URI;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletionStage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DesktopActionsConnectionInterceptor implements DatabaseConnectionInterceptor, ConsoleConfigurationParamProvider {
  public static void ensureDesktopActionsConfigured(@NotNull RemoteDriver driver, @NotNull DatabaseConnectionPoint point) {
    DatabaseDriver databaseDriver = point.getDatabaseDriver();
    // Only the DISABLED state installs a handler here; ENABLED and TOOLKIT return without touching
    // the driver.
    if (getState(databaseDriver) != RemoteDesktopActionsHandlerImpl.State.DISABLED) return;

    // Only browse is forwarded, to BrowserUtil, and a null URI is ignored; open, edit, print and
    // mail throw UnsupportedOperationException.
    RemoteDesktopActions actions = new RemoteDesktopActions() {
      @Override
      public void open(File file) { throw new UnsupportedOperationException(); }

      @Override
      public void edit(File file) { throw new UnsupportedOperationException(); }

      @Override
      public void print(File file) { throw new UnsupportedOperationException(); }

      @Override
      public void mail(URI mailtoURL) { throw new UnsupportedOperationException(); }

      @Override
      public void browse(URI uri) {
        if (uri != null) BrowserUtil.browse(uri);
      }
    };
    try {
      // The wrapped handler is exported over RMI on an anonymous port (0) so the driver can call
      // it; an export failure is rethrown unchecked.
      driver.setDesktopActionsHandler((RemoteDesktopActionsHandler)UnicastRemoteObject
        .exportObject(RemoteDesktopActionsHandlerImpl.wrap(actions), 0));
    }
    catch (RemoteException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * A null driver and an unset option both resolve to ENABLED.
   */
  private static @NotNull RemoteDesktopActionsHandlerImpl.State getState(@Nullable DatabaseDriver databaseDriver) {
    return Objects.requireNonNullElse(
      databaseDriver == null ? null : DbOptionProvider.getOptionValue(databaseDriver, DesktopActionsOptionProvider.class),
      RemoteDesktopActionsHandlerImpl.State.ENABLED
    );
  }

  @Override
  public @Nullable CompletionStage<@NotNull ProtoConnection> intercept(@NotNull ProtoConnection proto, boolean silent) {
    // Acts only when the connection still needs its driver initialised and one is present; null is
    // returned in every case, so no stage is supplied.
    if (proto.shouldInitDriver() && proto.getDriver() != null) {
      ensureDesktopActionsConfigured(proto.getDriver(), proto.getConnectionPoint());
    }
    return null;
  }

  @Override
  public void populate(@NotNull LocalDataSource dataSource, @NotNull ParametersList params, @NotNull Map<String, String> env) {
    RemoteDesktopActionsHandlerImpl.State state = getState(dataSource.getDatabaseDriver());
    // Each state other than the default is passed to the launched process as a property holding
    // the state id.
    if (state != RemoteDesktopActionsHandlerImpl.State.ENABLED) {
      params.addProperty(RemoteDesktopActionsHandlerImpl.getActionsProperty(), state.getId());
    }
    // The java.desktop exports and opens are added only when the parameter list already has an
    // exports group.
    if (state == RemoteDesktopActionsHandlerImpl.State.ENABLED || state == RemoteDesktopActionsHandlerImpl.State.TOOLKIT) {
      ParamsGroup exports = params.getParamsGroup("exports");
      if (exports != null) {
        exports.addParametersString(
          "--add-exports java.desktop/sun.awt=ALL-UNNAMED " +
          "--add-exports java.desktop/java.awt.peer=ALL-UNNAMED " +
          "--add-opens java.desktop/java.awt=ALL-UNNAMED");
      }
    }
  }
}
