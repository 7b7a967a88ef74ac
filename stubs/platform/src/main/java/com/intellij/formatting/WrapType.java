// Stand-in for the IDE platform's com.intellij.formatting.WrapType, holding only what this project calls.
package com.intellij.formatting;

public enum WrapType { ALWAYS, NORMAL, NONE, CHOP_DOWN_IF_LONG }
