// Stand-in for the IDE platform's com.intellij.psi.stubs.IStubElementType, holding only what this project calls.
package com.intellij.psi.stubs;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;

/** The type of a node that is kept in the stub index. */
public abstract class IStubElementType<StubT, PsiT> extends IElementType {
  public IStubElementType(String debugName, Language language) {
    super(debugName, language);
  }
}
