// Stand-in for the IDE platform's com.intellij.openapi.Disposable, holding only what this project calls.
package com.intellij.openapi;

/** Something that frees its resources once, when its parent in the Disposer tree goes. */
public interface Disposable {
  void dispose();
}
