// Part of the stand-in XML parser: a node of a parsed XML file's tree, which is at once its syntax node and its PSI.
package com.intellij.psi.impl.source.parsing.xml;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** A node of a parsed XML file's tree, which is at once its syntax node and its program structure element. */
public class XmlTreeElement implements ASTNode, PsiElement {
  private final IElementType myType;
  private final CharSequence myFileText;
  private final int myStartOffset;
  private int myEndOffset;
  private XmlTreeElement myParent;
  private final List<XmlTreeElement> myChildren = new ArrayList<>();

  public XmlTreeElement(@NotNull IElementType type, @NotNull CharSequence fileText, int startOffset, int endOffset) {
    myType = type;
    myFileText = fileText;
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  /** Appends a child; the node then ends where the child ends. */
  public void addChild(@NotNull XmlTreeElement child) {
    child.myParent = this;
    myChildren.add(child);
    myEndOffset = Math.max(myEndOffset, child.myEndOffset);
  }

  public @NotNull List<XmlTreeElement> getChildList() {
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
    XmlTreeElement element = this;
    loop:
    while (!element.myChildren.isEmpty()) {
      for (XmlTreeElement child : element.myChildren) {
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
  public @NotNull CharSequence getChars() {
    return myFileText.subSequence(myStartOffset, myEndOffset);
  }

  @Override
  public boolean textContains(char c) {
    return getText().indexOf(c) >= 0;
  }

  @Override
  public int getStartOffset() {
    return myStartOffset;
  }

  @Override
  public int getTextLength() {
    return myEndOffset - myStartOffset;
  }

  @Override
  public ASTNode getTreeParent() {
    return myParent;
  }

  @Override
  public ASTNode getFirstChildNode() {
    return myChildren.isEmpty() ? null : myChildren.get(0);
  }

  @Override
  public ASTNode getLastChildNode() {
    return myChildren.isEmpty() ? null : myChildren.get(myChildren.size() - 1);
  }

  @Override
  public ASTNode getTreeNext() {
    return sibling(1);
  }

  @Override
  public ASTNode getTreePrev() {
    return sibling(-1);
  }

  private XmlTreeElement sibling(int step) {
    if (myParent == null) return null;
    int i = myParent.myChildren.indexOf(this) + step;
    return i >= 0 && i < myParent.myChildren.size() ? myParent.myChildren.get(i) : null;
  }

  @Override
  public ASTNode findChildByType(IElementType type) {
    for (XmlTreeElement child : myChildren) {
      if (child.myType == type) return child;
    }
    return null;
  }

  @Override
  public PsiElement getPsi() {
    return this;
  }

  @Override
  public PsiFile getContainingFile() {
    XmlTreeElement e = this;
    while (e.myParent != null) e = e.myParent;
    return e instanceof PsiFile ? (PsiFile)e : null;
  }

  @Override
  public Language getLanguage() {
    return myType.getLanguage();
  }

  @Override
  public String toString() {
    return myType + getTextRange().toString();
  }
}
