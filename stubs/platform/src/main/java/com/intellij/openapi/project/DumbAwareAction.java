// Stand-in for the IDE platform's com.intellij.openapi.project.DumbAwareAction, holding only what this project calls.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class DumbAwareAction extends AnAction implements DumbAware {
}
