// Stand-in for the IDE platform's com.intellij.formatting.Indent, holding only what this project calls.
package com.intellij.formatting;

/** The indent of a block relative to its parent: none, normal, continuation or a count of spaces. */
public final class Indent {
  public enum Type { NONE, NORMAL, CONTINUATION, SPACES }

  private static final Indent NONE = new Indent(Type.NONE, 0, false);
  private static final Indent NORMAL = new Indent(Type.NORMAL, 0, false);
  private static final Indent NORMAL_REL = new Indent(Type.NORMAL, 0, true);
  private static final Indent CONTINUATION = new Indent(Type.CONTINUATION, 0, false);

  private final Type myType;
  private final int mySpaces;
  private final boolean myRelativeToDirectParent;

  private Indent(Type type, int spaces, boolean relativeToDirectParent) {
    myType = type;
    mySpaces = spaces;
    myRelativeToDirectParent = relativeToDirectParent;
  }

  public static Indent getNoneIndent() {
    return NONE;
  }

  public static Indent getNormalIndent() {
    return NORMAL;
  }

  public static Indent getNormalIndent(boolean relativeToDirectParent) {
    return relativeToDirectParent ? NORMAL_REL : NORMAL;
  }

  public static Indent getContinuationIndent() {
    return CONTINUATION;
  }

  public static Indent getSpaceIndent(int spaces) {
    return new Indent(Type.SPACES, spaces, false);
  }

  public static Indent getSpaceIndent(int spaces, boolean relativeToDirectParent) {
    return new Indent(Type.SPACES, spaces, relativeToDirectParent);
  }

  public Type getType() {
    return myType;
  }

  /** The width in columns, given the indent and continuation sizes. */
  public int getWidth(int indentSize, int continuationSize) {
    switch (myType) {
      case NORMAL: return indentSize;
      case CONTINUATION: return continuationSize;
      case SPACES: return mySpaces;
      default: return 0;
    }
  }

  public boolean isRelativeToDirectParent() {
    return myRelativeToDirectParent;
  }
}
