// Stand-in for the IDE platform's com.intellij.openapi.application.ModalityState, holding only what this project calls.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;

/** Which dialogs a queued UI task waits for; here tasks run in the Swing event queue's order, whatever the state. */
public final class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState();

  private ModalityState() {
  }

  public static @NotNull ModalityState defaultModalityState() {
    return NON_MODAL;
  }

  public static @NotNull ModalityState stateForComponent(@NotNull Component component) {
    return NON_MODAL;
  }
}
