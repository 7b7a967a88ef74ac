// Stand-in for the IDE platform's com.intellij.psi.xml.XmlElementType, holding only what this project calls.
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;

/** The element and token types of an XML file's tree. */
public interface XmlElementType {
  /**
   * Each type here is made with a null language, so getLanguage gives Language.ANY. The platform's
   * XML element and token types belong to the XML language.
   */
  IElementType XML_FILE = new IElementType("XML_FILE", null);
  IElementType XML_TAG = new TagElementType("XML_TAG");
  IElementType XML_ATTRIBUTE = new IElementType("XML_ATTRIBUTE", null);
  IElementType XML_ATTRIBUTE_VALUE = new IElementType("XML_ATTRIBUTE_VALUE", null);
  IElementType XML_TEXT = new IElementType("XML_TEXT", null);
  IElementType XML_COMMENT = new IElementType("XML_COMMENT", null);
  IElementType XML_CDATA = new IElementType("XML_CDATA", null);
  IElementType XML_PROCESSING_INSTRUCTION = new IElementType("XML_PROCESSING_INSTRUCTION", null);
  IElementType XML_DOCTYPE = new IElementType("XML_DOCTYPE", null);

  IElementType XML_NAME = new IElementType("XML_NAME", null);
  IElementType XML_START_TAG_START = new IElementType("XML_START_TAG_START", null);
  IElementType XML_END_TAG_START = new IElementType("XML_END_TAG_START", null);
  IElementType XML_TAG_END = new IElementType("XML_TAG_END", null);
  IElementType XML_EMPTY_ELEMENT_END = new IElementType("XML_EMPTY_ELEMENT_END", null);
  IElementType XML_EQ = new IElementType("XML_EQ", null);
  IElementType XML_ATTRIBUTE_VALUE_START_DELIMITER = new IElementType("XML_ATTRIBUTE_VALUE_START_DELIMITER", null);
  IElementType XML_ATTRIBUTE_VALUE_TOKEN = new IElementType("XML_ATTRIBUTE_VALUE_TOKEN", null);
  IElementType XML_ATTRIBUTE_VALUE_END_DELIMITER = new IElementType("XML_ATTRIBUTE_VALUE_END_DELIMITER", null);
  IElementType XML_DATA_CHARACTERS = new IElementType("XML_DATA_CHARACTERS", null);

  final class TagElementType extends IElementType implements IXmlTagElementType {
    TagElementType(String debugName) {
      super(debugName, null);
    }
  }
}
