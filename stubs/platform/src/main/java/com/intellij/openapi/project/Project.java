// Stand-in for the IDE platform's com.intellij.openapi.project.Project, holding only what this project calls.
package com.intellij.openapi.project;

/** An open project. */
public interface Project {
  String getName();
}
