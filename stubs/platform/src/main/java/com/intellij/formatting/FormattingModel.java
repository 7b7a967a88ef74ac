// Stand-in for the IDE platform's com.intellij.formatting.FormattingModel, holding only what this project calls.
package com.intellij.formatting;

/** The root block of a formatted file. */
public interface FormattingModel {
  Block getRootBlock();
}
