// Stand-in for the IDE platform's com.intellij.openapi.application.ApplicationManager, holding only what this project calls.
package com.intellij.openapi.application;

import com.intellij.util.messages.MessageBus;

import java.awt.GraphicsEnvironment;

/** Holds the running application: the host's, else a plain one made on first use. */
public final class ApplicationManager {
  private static Application ourApplication;

  private ApplicationManager() {
  }

  public static synchronized Application getApplication() {
    // With no application set, the platform returns null; this stub makes a plain one.
    if (ourApplication == null) {
      MessageBus bus = new MessageBus();
      ourApplication = new Application() {
        @Override
        public boolean isHeadlessEnvironment() {
          return GraphicsEnvironment.isHeadless();
        }

        @Override
        public MessageBus getMessageBus() {
          return bus;
        }
      };
    }
    return ourApplication;
  }

  public static synchronized void setApplication(Application application) {
    ourApplication = application;
  }
}
