// Stand-in for the IDE platform's Application, holding only what this project calls.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;

public interface Application extends ComponentManager {
}
