// Stand-in for the IDE platform's com.intellij.projectImport.ProjectOpenedCallback, holding only what this project calls.
package com.intellij.projectImport;

public interface ProjectOpenedCallback {
}
