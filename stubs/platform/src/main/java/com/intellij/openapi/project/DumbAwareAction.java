// Stand-in for the IDE platform's com.intellij.openapi.project.DumbAwareAction, holding only what this project calls.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;

/** An action that works while indexes are being built. */
public abstract class DumbAwareAction extends AnAction implements DumbAware {
}
