// Stand-in for the IDE platform's com.intellij.openapi.project.DumbAware, holding only what this project calls.
package com.intellij.openapi.project;

public interface DumbAware {
}
