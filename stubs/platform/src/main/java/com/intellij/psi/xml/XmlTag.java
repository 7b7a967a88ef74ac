// Stand-in for the IDE platform's com.intellij.psi.xml.XmlTag, holding only what this project calls.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/** An XML tag. */
public interface XmlTag extends PsiElement {
  @NotNull XmlTagValue getValue();
}
