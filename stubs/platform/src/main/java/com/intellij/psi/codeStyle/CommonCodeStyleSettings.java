// Stand-in for the IDE platform's com.intellij.psi.codeStyle.CommonCodeStyleSettings, holding only what this project calls.
package com.intellij.psi.codeStyle;

/** The code style options every language has. */
public class CommonCodeStyleSettings {
  public static final int DO_NOT_WRAP = 0;
  public static final int WRAP_AS_NEEDED = 1;
  public static final int WRAP_ALWAYS = 2;
  public static final int WRAP_ON_EVERY_ITEM = 4;

  public boolean KEEP_LINE_BREAKS = true;
  public int KEEP_BLANK_LINES_IN_CODE = 2;
  public boolean SPACE_BEFORE_METHOD_PARENTHESES = false;
  public int RIGHT_MARGIN = -1;

  private final IndentOptions myIndentOptions = new IndentOptions();

  public IndentOptions getIndentOptions() {
    return myIndentOptions;
  }

  public static class IndentOptions {
    public int INDENT_SIZE = 4;
    public int CONTINUATION_INDENT_SIZE = 8;
    public int TAB_SIZE = 4;
    public boolean USE_TAB_CHARACTER = false;

    @Override
    public String toString() {
      return "INDENT_SIZE=" + INDENT_SIZE + " CONTINUATION_INDENT_SIZE=" + CONTINUATION_INDENT_SIZE + " TAB_SIZE=" + TAB_SIZE +
             " USE_TAB_CHARACTER=" + USE_TAB_CHARACTER;
    }
  }
}
