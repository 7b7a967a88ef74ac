// Stand-in for the IDE platform's com.intellij.openapi.application.Application, holding only what this project calls.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.util.messages.MessageBus;

public interface Application extends ComponentManager {
  boolean isHeadlessEnvironment();

  MessageBus getMessageBus();
}
