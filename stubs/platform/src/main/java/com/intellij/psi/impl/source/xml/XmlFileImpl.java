// Stand-in for the IDE platform's com.intellij.psi.impl.source.xml.XmlFileImpl, holding only what this project calls.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.xml.XmlElementType;
import org.jetbrains.annotations.NotNull;

/** A parsed XML file: the root of its tree, covering the whole text. */
public class XmlFileImpl extends CompositePsiElement implements PsiFile {
  private final String myName;

  public XmlFileImpl(@NotNull String name) {
    super(XmlElementType.XML_FILE);
    myName = name;
  }

  @Override
  public String getName() {
    return myName;
  }
}
