// Stand-in for the IDE platform's com.intellij.formatting.Wrap, holding only what this project calls.
package com.intellij.formatting;

/** Whether a block starts a new line: always, when the line grows too long, or never. */
public interface Wrap {
  static Wrap createWrap(WrapType type, boolean wrapFirstElement) {
    return new WrapImpl(type, wrapFirstElement, null);
  }

  static Wrap createChildWrap(Wrap parentWrap, WrapType type, boolean wrapFirstElement) {
    return new WrapImpl(type, wrapFirstElement, parentWrap);
  }
}
