package com.intellij.database.dataSource.ui;

import com.intellij.database.dataSource.DbOptionProvider;
import com.intellij.database.remote.toolkit.RemoteDesktopActionsHandlerImpl.State;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The driver option that says how the driver process does desktop actions: one of the {@link State} ids.
 */
public class DesktopActionsOptionProvider extends DbOptionProvider<State> {
  @Override
  public @NotNull String getName() {
    return "desktop-actions";
  }

  @Override
  protected @Nullable State parse(@NotNull String text) {
    for (State state : State.values()) {
      if (state.getId().equals(text)) return state;
    }
    return null;
  }
}
