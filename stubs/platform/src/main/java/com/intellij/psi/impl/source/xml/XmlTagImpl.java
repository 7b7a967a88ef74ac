// Stand-in for the IDE platform's com.intellij.psi.impl.source.xml.XmlTagImpl, holding only what this project calls.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagValue;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** A tag of a parsed XML file. */
public class XmlTagImpl extends CompositePsiElement implements XmlTag {
  public XmlTagImpl() {
    super(XmlElementType.XML_TAG);
  }

  /** The children after the start tag's closing {@code >} and before the end tag's {@code </}. */
  @Override
  public @NotNull XmlTagValue getValue() {
    return () -> {
      List<PsiElement> content = new ArrayList<>();
      boolean inContent = false;
      for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
        if (child.getElementType() == XmlElementType.XML_END_TAG_START) break;
        if (inContent) content.add(child.getPsi());
        if (child.getElementType() == XmlElementType.XML_TAG_END) inContent = true;
      }
      return content.toArray(PsiElement[]::new);
    };
  }
}
