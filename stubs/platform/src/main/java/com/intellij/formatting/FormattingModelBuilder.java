// Stand-in for the IDE platform's com.intellij.formatting.FormattingModelBuilder, holding only what this project calls.
package com.intellij.formatting;

/** Makes the formatting model of a file. */
public interface FormattingModelBuilder {
  FormattingModel createModel(FormattingContext formattingContext);
}
