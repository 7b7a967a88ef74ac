// Stand-in for the IDE platform's com.intellij.projectImport.ProjectOpenedCallback, holding only what this project calls.
package com.intellij.projectImport;

/** Called back once a project opened through an attach processor is ready. */
public interface ProjectOpenedCallback {
}
