// Stand-in for the IDE platform's com.intellij.formatting.Alignment, holding only what this project calls.
package com.intellij.formatting;

/** Blocks that share an alignment start (LEFT) or end (RIGHT) in the same column. */
public final class Alignment {
  public enum Anchor { LEFT, RIGHT }

  private final boolean myAllowBackwardShift;
  private final Anchor myAnchor;

  private Alignment(boolean allowBackwardShift, Anchor anchor) {
    myAllowBackwardShift = allowBackwardShift;
    myAnchor = anchor;
  }

  public static Alignment createAlignment() {
    return new Alignment(false, Anchor.LEFT);
  }

  public static Alignment createAlignment(boolean allowBackwardShift, Anchor anchor) {
    return new Alignment(allowBackwardShift, anchor);
  }

  public boolean isAllowBackwardShift() {
    return myAllowBackwardShift;
  }

  public Anchor getAnchor() {
    return myAnchor;
  }
}
