// Stand-in for the IDE platform's com.intellij.util.messages.MessageBusConnection, holding only what this project calls.
package com.intellij.util.messages;

import org.jetbrains.annotations.NotNull;

public class MessageBusConnection {
  private final MessageBus myBus;

  MessageBusConnection(@NotNull MessageBus bus) {
    myBus = bus;
  }

  public <L> void subscribe(@NotNull Topic<L> topic, @NotNull L listener) {
    myBus.subscribe(topic, listener);
  }
}
