// Stand-in for the IDE platform's com.intellij.formatting.FormattingMode, holding only what this project calls.
package com.intellij.formatting;

public enum FormattingMode { REFORMAT, ADJUST_INDENT, ADJUST_INDENT_ON_ENTER }
