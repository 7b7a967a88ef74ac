package com.intellij.database.remote.toolkit;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.net.URI;

/**
 * Passes the driver process's desktop actions to local {@link RemoteDesktopActions}.
 */
public final class RemoteDesktopActionsHandlerImpl implements RemoteDesktopActionsHandler {
  private final RemoteDesktopActions myActions;

  /**
   * Private, so instances are made only through wrap.
   */
  private RemoteDesktopActionsHandlerImpl(@NotNull RemoteDesktopActions actions) {
    myActions = actions;
  }

  public static @NotNull RemoteDesktopActionsHandler wrap(@NotNull RemoteDesktopActions actions) {
    return new RemoteDesktopActionsHandlerImpl(actions);
  }

  /** The system property that tells the driver process how desktop actions are done. */
  public static @NotNull String getActionsProperty() {
    return "database.desktop.actions";
  }

  /**
   * No RemoteException here: each call runs locally and goes straight to the wrapped actions.
   */
  @Override
  public void open(File file) {
    myActions.open(file);
  }

  @Override
  public void edit(File file) {
    myActions.edit(file);
  }

  @Override
  public void print(File file) {
    myActions.print(file);
  }

  @Override
  public void mail(URI mailtoURL) {
    myActions.mail(mailtoURL);
  }

  @Override
  public void browse(URI uri) {
    myActions.browse(uri);
  }

  /**
   * ENABLED: the driver process uses its own desktop; DISABLED: it has none and asks the IDE through a handler;
   * TOOLKIT: it runs with a headless toolkit of its own.
   */
  public enum State {
    /**
     * getId gives the lower-case text form, not the constant's name.
     */
    ENABLED("enabled"), DISABLED("disabled"), TOOLKIT("toolkit");

    private final String myId;

    State(String id) {
      myId = id;
    }

    public @NotNull String getId() {
      return myId;
    }
  }
}
