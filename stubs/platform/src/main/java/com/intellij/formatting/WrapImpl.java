// Stand-in for the IDE platform's com.intellij.formatting.WrapImpl, holding only what this project calls.
package com.intellij.formatting;

/** The one kind of wrap. A chopped wrap fires for all its blocks once one of them wraps. */
public final class WrapImpl implements Wrap {
  public enum Type { DO_NOT_WRAP, WRAP_AS_NEEDED, CHOP_IF_NEEDED, WRAP_ALWAYS }

  private final Type myType;
  private final WrapImpl myParent;
  private boolean myActive;

  WrapImpl(WrapType type, boolean wrapFirstElement, Wrap parent) {
    switch (type) {
      case ALWAYS: myType = Type.WRAP_ALWAYS; break;
      case NORMAL: myType = Type.WRAP_AS_NEEDED; break;
      case CHOP_DOWN_IF_LONG: myType = Type.CHOP_IF_NEEDED; break;
      default: myType = Type.DO_NOT_WRAP;
    }
    // wrapFirstElement is ignored here; the platform's wrap honours it.
    myParent = parent instanceof WrapImpl ? (WrapImpl)parent : null;
  }

  public Type getType() {
    return myType;
  }

  public WrapImpl getParent() {
    return myParent;
  }

  public boolean isActive() {
    return myActive;
  }

  public void setActive() {
    myActive = true;
  }

  /** Forgets that the wrap fired, for the next layout. */
  public void reset() {
    myActive = false;
  }
}
