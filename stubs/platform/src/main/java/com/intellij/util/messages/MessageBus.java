// Stand-in for the IDE platform's com.intellij.util.messages.MessageBus, holding only what this project calls.
package com.intellij.util.messages;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageBus {
  private final Map<Topic<?>, List<Object>> mySubscribers = new LinkedHashMap<>();

  public @NotNull MessageBusConnection connect() {
    return new MessageBusConnection(this);
  }

  synchronized <L> void subscribe(@NotNull Topic<L> topic, @NotNull L listener) {
    // Listeners are only stored; nothing in this stub ever calls them.
    mySubscribers.computeIfAbsent(topic, t -> new ArrayList<>()).add(listener);
  }
}
