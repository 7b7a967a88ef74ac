// Stand-in for the IDE platform's com.intellij.openapi.application.Application, holding only what this project calls.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.util.messages.MessageBus;

import javax.swing.SwingUtilities;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The running application. */
public interface Application extends ComponentManager {
  boolean isHeadlessEnvironment();

  MessageBus getMessageBus();

  /** Whether the application runs the platform's own unit tests; never, for the host. */
  default boolean isUnitTestMode() {
    return false;
  }

  /** Queues the runnable on the event dispatch thread; no dialog is modal here, so the state does not delay it. */
  default void invokeLater(Runnable runnable, ModalityState state) {
    SwingUtilities.invokeLater(runnable);
  }

  /** Runs the runnable on a thread of the application's pool. */
  default Future<?> executeOnPooledThread(Runnable runnable) {
    return Pool.POOL.submit(runnable);
  }

  final class Pool {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
      Thread thread = new Thread(r, "ApplicationImpl pooled thread");
      thread.setDaemon(true);
      return thread;
    });
  }
}
