// Stand-in for the IDE platform's com.intellij.util.textCompletion.TextCompletionUtil, holding only what this project calls.
package com.intellij.util.textCompletion;

import com.intellij.openapi.editor.ex.EditorEx;
import org.jetbrains.annotations.NotNull;

public final class TextCompletionUtil {
  private TextCompletionUtil() {
  }

  /** Tells the user, over the editor, how to ask for completion. */
  public static void installCompletionHint(@NotNull EditorEx editor) {
    editor.getContentComponent().setToolTipText("Code completion: Ctrl+Space");
  }
}
