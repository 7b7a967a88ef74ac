// Stand-in for the IDE platform's com.intellij.psi.impl.source.xml.XmlFileImpl, holding only what this project calls.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.xml.XmlElementType;
import org.jetbrains.annotations.NotNull;

/** A parsed XML file: the root of its tree, covering the whole text. */
public class XmlFileImpl extends TreeElement implements PsiFile {
  public XmlFileImpl(@NotNull CharSequence text) {
    super(XmlElementType.XML_FILE, text, 0, text.length());
  }
}
