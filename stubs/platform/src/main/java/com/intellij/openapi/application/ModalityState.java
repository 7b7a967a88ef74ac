// Stand-in for the IDE platform's com.intellij.openapi.application.ModalityState, holding only what this project calls.
package com.intellij.openapi.application;

/** Which dialogs a queued UI task waits for; the host shows none modal, so every task runs in turn. */
public final class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState();

  private ModalityState() {
  }
}
