// Stand-in for the IDE platform's com.intellij.psi.impl.source.tree.TreeElement, holding only what this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** A node of a parsed file's tree, which is at once its syntax node and its program structure element. */
public class TreeElement implements ASTNode, PsiElement {
  private final IElementType myType;
  private final CharSequence myFileText;
  private final int myStartOffset;
  private int myEndOffset;
  private TreeElement myParent;
  private final List<TreeElement> myChildren = new ArrayList<>();

  public TreeElement(@NotNull IElementType type, @NotNull CharSequence fileText, int startOffset, int endOffset) {
    myType = type;
    myFileText = fileText;
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  /** Appends a child; the node then ends where the child ends. */
  public void addChild(@NotNull TreeElement child) {
    child.myParent = this;
    myChildren.add(child);
    myEndOffset = Math.max(myEndOffset, child.myEndOffset);
  }

  public @NotNull List<TreeElement> getChildList() {
    return myChildren;
  }

  @Override
  public @NotNull IElementType getElementType() {
    return myType;
  }

  @Override
  public @NotNull String getText() {
    return myFileText.subSequence(myStartOffset, myEndOffset).toString();
  }

  @Override
  public @NotNull TextRange getTextRange() {
    return new TextRange(myStartOffset, myEndOffset);
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    return myChildren.toArray(new PsiElement[0]);
  }

  @Override
  public ASTNode @NotNull [] getChildren(@Nullable TokenSet filter) {
    return myChildren.stream().filter(c -> filter == null || filter.contains(c.myType)).toArray(ASTNode[]::new);
  }

  @Override
  public @Nullable PsiElement getParent() {
    return myParent;
  }

  @Override
  public ASTNode getNode() {
    return this;
  }

  @Override
  public @Nullable PsiElement findElementAt(int offset) {
    int absolute = myStartOffset + offset;
    if (absolute < myStartOffset || absolute >= myEndOffset) return null;
    TreeElement element = this;
    loop:
    while (!element.myChildren.isEmpty()) {
      for (TreeElement child : element.myChildren) {
        if (child.myStartOffset <= absolute && absolute < child.myEndOffset) {
          element = child;
          continue loop;
        }
      }
      break;
    }
    return element;
  }

  @Override
  public String toString() {
    return myType + getTextRange().toString();
  }
}
