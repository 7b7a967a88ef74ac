// Stand-in for the IDE platform's com.intellij.ide.RecentProjectsManagerBase, holding only what this project calls.
package com.intellij.ide;

public class RecentProjectsManagerBase extends RecentProjectsManager {
}
