package com.intellij.database.dataSource.ui;

import com.intellij.database.dataSource.DbOptionProvider;
import com.intellij.database.remote.toolkit.RemoteDesktopActionsHandlerImpl.State;
import org.jetbrains.annotations.NotNull;

/**
 * The driver option that says how the driver process does desktop actions: one of the {@link State} ids
 * (null for another text).
 */
public class DesktopActionsOptionProvider extends DbOptionProvider<State> {
  public DesktopActionsOptionProvider() {
    super("desktop-actions");
  }

  @Override
  public State fromText(@NotNull String text) {
    // The match is exact and case-sensitive. Text that matches no id gives null, not an exception.
    for (State state : State.values()) {
      if (state.getId().equals(text)) return state;
    }
    return null;
  }
}
