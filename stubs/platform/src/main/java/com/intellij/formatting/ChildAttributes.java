// Stand-in for the IDE platform's com.intellij.formatting.ChildAttributes, holding only what this project calls.
package com.intellij.formatting;

/** The indent and alignment a new child block would get. */
public class ChildAttributes {
  private final Indent myChildIndent;
  private final Alignment myAlignment;

  public ChildAttributes(Indent childIndent, Alignment alignment) {
    myChildIndent = childIndent;
    myAlignment = alignment;
  }

  public Indent getChildIndent() {
    return myChildIndent;
  }

  public Alignment getAlignment() {
    return myAlignment;
  }
}
