// Stand-in for the IDE platform's com.intellij.psi.formatter.common.InjectedLanguageBlockWrapper, holding only what this project calls.
package com.intellij.psi.formatter.common;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A block of code injected into a host: the injected file's block, placed at the host's offset in the host's text. */
public final class InjectedLanguageBlockWrapper implements Block {
  private final Block myOriginal;
  private final int myOffset;
  private List<Block> mySubBlocks;

  public InjectedLanguageBlockWrapper(@NotNull Block original, int offset) {
    myOriginal = original;
    myOffset = offset;
  }

  public @NotNull Block getOriginal() {
    return myOriginal;
  }

  @Override
  public @NotNull TextRange getTextRange() {
    return myOriginal.getTextRange().shiftRight(myOffset);
  }

  @Override
  public @NotNull List<Block> getSubBlocks() {
    if (mySubBlocks == null) {
      mySubBlocks = myOriginal.getSubBlocks().stream().map(b -> (Block)new InjectedLanguageBlockWrapper(b, myOffset)).toList();
    }
    return mySubBlocks;
  }

  @Override
  public @Nullable Wrap getWrap() {
    return myOriginal.getWrap();
  }

  @Override
  public @Nullable Indent getIndent() {
    return myOriginal.getIndent();
  }

  @Override
  public @Nullable Alignment getAlignment() {
    return myOriginal.getAlignment();
  }

  @Override
  public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    return myOriginal.getSpacing(child1 instanceof InjectedLanguageBlockWrapper w ? w.myOriginal : child1,
                                 child2 instanceof InjectedLanguageBlockWrapper w ? w.myOriginal : child2);
  }

  @Override
  public @NotNull ChildAttributes getChildAttributes(int newChildIndex) {
    return myOriginal.getChildAttributes(newChildIndex);
  }

  @Override
  public boolean isIncomplete() {
    return myOriginal.isIncomplete();
  }

  @Override
  public boolean isLeaf() {
    return myOriginal.isLeaf();
  }
}
