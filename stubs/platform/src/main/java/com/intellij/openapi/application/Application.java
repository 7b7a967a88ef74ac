// Stand-in for the IDE platform's com.intellij.openapi.application.Application, holding only what this project calls.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.util.messages.MessageBus;

import javax.swing.SwingUtilities;

/** The running application. */
public interface Application extends ComponentManager {
  boolean isHeadlessEnvironment();

  MessageBus getMessageBus();

  /** Whether the application runs the platform's own unit tests; never, for the host. */
  default boolean isUnitTestMode() {
    return false;
  }

  /** Runs the task later on the event dispatch thread. */
  default void invokeLater(Runnable runnable, ModalityState state) {
    SwingUtilities.invokeLater(runnable);
  }
}
