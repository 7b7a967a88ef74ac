// Stand-in for the IDE platform's com.intellij.psi.xml.IXmlTagElementType, holding only what this project calls.
package com.intellij.psi.xml;

/** Marks the element types of tags. */
public interface IXmlTagElementType {
}
