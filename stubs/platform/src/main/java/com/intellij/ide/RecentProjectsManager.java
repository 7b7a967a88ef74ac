// Stand-in for the IDE platform's com.intellij.ide.RecentProjectsManager, holding only what this project calls.
package com.intellij.ide;

public abstract class RecentProjectsManager {
  private static final RecentProjectsManager ourInstance = new RecentProjectsManagerBase();

  public static RecentProjectsManager getInstance() {
    return ourInstance;
  }
}
