// Stand-in for the IDE platform's com.intellij.psi.xml.XmlTagValue, holding only what this project calls.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/** A tag's content: what stands between its start tag and its end tag. */
public interface XmlTagValue {
  PsiElement @NotNull [] getChildren();
}
