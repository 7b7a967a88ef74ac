// Stand-in for the IDE platform's com.intellij.psi.impl.source.tree.TreeElement, holding only what this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A node of a syntax tree that is also its own PSI element. Offsets are counted once the tree is built. */
public abstract class TreeElement implements ASTNode, PsiElement {
  private final IElementType myType;
  CompositePsiElement myParent;
  TreeElement myNext;
  TreeElement myPrev;
  private int myStartOffset = -1;
  private Map<Key<?>, Object> myUserData;

  protected TreeElement(IElementType type) {
    myType = type;
  }

  @Override
  public IElementType getElementType() {
    return myType;
  }

  @Override
  public abstract int getTextLength();

  @Override
  public CharSequence getChars() {
    return getText();
  }

  @Override
  public boolean textContains(char c) {
    return getText().indexOf(c) >= 0;
  }

  @Override
  public int getStartOffset() {
    // The start offset is worked out on first call and then kept: with a previous sibling at 10 of
    // length 4, this node gets 14. The platform's tree recomputes offsets after the tree changes,
    // but this stub never clears the cached value.
    if (myStartOffset < 0) {
      if (myPrev != null) myStartOffset = myPrev.getStartOffset() + myPrev.getTextLength();
      else myStartOffset = myParent == null ? 0 : myParent.getStartOffset();
    }
    return myStartOffset;
  }

  @Override
  public TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  @Override
  public ASTNode getTreeParent() {
    return myParent;
  }

  @Override
  public ASTNode getTreeNext() {
    return myNext;
  }

  @Override
  public ASTNode getTreePrev() {
    return myPrev;
  }

  @Override
  public ASTNode getFirstChildNode() {
    return null;
  }

  @Override
  public ASTNode getLastChildNode() {
    return null;
  }

  @Override
  public ASTNode[] getChildren(TokenSet filter) {
    List<ASTNode> list = new ArrayList<>();
    for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) {
      if (filter == null || filter.contains(c.getElementType())) list.add(c);
    }
    return list.toArray(new ASTNode[0]);
  }

  @Override
  public ASTNode findChildByType(IElementType type) {
    for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) {
      if (c.getElementType() == type) return c;
    }
    return null;
  }

  @Override
  public PsiElement getPsi() {
    return this;
  }

  @Override
  public ASTNode getNode() {
    return this;
  }

  @Override
  public PsiElement getParent() {
    return myParent;
  }

  @Override
  public PsiFile getContainingFile() {
    TreeElement e = this;
    while (e.myParent != null) e = e.myParent;
    return e instanceof PsiFile ? (PsiFile)e : null;
  }

  /** The value kept under the key (a file's user data, for one). */
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return myUserData == null ? null : (T)myUserData.get(key);
  }

  public <T> void putUserData(Key<T> key, T value) {
    if (myUserData == null) myUserData = new HashMap<>();
    myUserData.put(key, value);
  }

  @Override
  public Language getLanguage() {
    return myType.getLanguage();
  }

  @Override
  public PsiElement[] getChildren() {
    List<PsiElement> list = new ArrayList<>();
    for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) list.add(c.getPsi());
    return list.toArray(new PsiElement[0]);
  }

  @Override
  public PsiElement findElementAt(int offset) {
    if (offset < 0 || offset >= getTextLength()) return null;
    int absolute = getStartOffset() + offset;
    ASTNode node = this;
    for (ASTNode c = node.getFirstChildNode(); c != null; ) {
      if (c.getTextRange().contains(absolute)) {
        node = c;
        c = c.getFirstChildNode();
      }
      else {
        c = c.getTreeNext();
      }
    }
    return node.getPsi();
  }

  @Override
  public String toString() {
    return myType.toString();
  }
}
