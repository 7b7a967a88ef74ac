// Stand-in for the IDE platform's com.intellij.util.messages.Topic, holding only what this project calls.
package com.intellij.util.messages;

import org.jetbrains.annotations.NotNull;

public final class Topic<L> {
  private final String myDisplayName;

  public Topic(@NotNull String displayName, @NotNull Class<L> listenerClass) {
    // listenerClass is dropped here; the platform's Topic keeps it.
    myDisplayName = displayName;
  }

  @Override
  public String toString() {
    return myDisplayName;
  }
}
