// Stand-in for the IDE platform's ComponentManager, holding only what this project calls.
package com.intellij.openapi.components;

/** The application or a project. */
public interface ComponentManager {
}
