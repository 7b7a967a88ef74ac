// Stand-in for the IDE platform's com.intellij.ide.AppLifecycleListener, holding only what this project calls.
package com.intellij.ide;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface AppLifecycleListener {
  Topic<AppLifecycleListener> TOPIC = new Topic<>("application lifecycle", AppLifecycleListener.class);

  default void appFrameCreated(@NotNull List<String> commandLineArgs) {
  }
}
