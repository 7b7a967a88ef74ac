// Stand-in for the IDE platform's com.intellij.psi.impl.source.parsing.xml.XmlParsing, holding only what this project calls.
package com.intellij.psi.impl.source.parsing.xml;

import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.Deque;

import static com.intellij.psi.xml.XmlElementType.*;

/**
 * Parses XML text into a tree whose nodes keep their offsets in the text. Lenient: a tag left open ends with its
 * parent's end tag or the file, an end tag that closes no open tag is read as text.
 */
public final class XmlParsing {
  private final String myText;
  private final int myLength;
  private int myPos;
  /** The open tags, innermost first, above the file. */
  private final Deque<CompositePsiElement> myOpen = new ArrayDeque<>();

  private XmlParsing(String text) {
    myText = text;
    myLength = text.length();
  }

  public static @NotNull XmlFileImpl parse(@NotNull String name, @NotNull String text) {
    XmlParsing parsing = new XmlParsing(text);
    // Content goes straight under the file, unlike the platform's XML tree, which puts a document
    // node, with a prolog, between the file and its tags.
    XmlFileImpl file = new XmlFileImpl(name);
    parsing.myOpen.push(file);
    parsing.parseContent();
    return file;
  }

  private void parseContent() {
    while (myPos < myLength) {
      // A comment, CDATA section, processing instruction or doctype becomes a single token here,
      // unlike the platform's parser, which builds each as a node holding separate start, content
      // and end tokens.
      if (myText.startsWith("<!--", myPos)) add(token(XML_COMMENT, upTo("-->", myPos + 4)));
      else if (myText.startsWith("<![CDATA[", myPos)) add(token(XML_CDATA, upTo("]]>", myPos + 9)));
      else if (myText.startsWith("<?", myPos)) add(token(XML_PROCESSING_INSTRUCTION, upTo("?>", myPos + 2)));
      else if (myText.startsWith("<!", myPos)) add(token(XML_DOCTYPE, upTo(">", myPos + 2)));
      else if (myText.startsWith("</", myPos)) parseEndTag();
      else if (markupAt(myPos)) parseStartTag();
      else parseText();
    }
    while (myOpen.size() > 1) close();
  }

  private void parseStartTag() {
    XmlTagImpl tag = new XmlTagImpl();
    tag.rawAddChildren(token(XML_START_TAG_START, myPos + 1));
    tag.rawAddChildren(token(XML_NAME, nameEnd(myPos)));
    while (myPos < myLength) {
      char c = myText.charAt(myPos);
      if (Character.isWhitespace(c)) {
        tag.rawAddChildren(token(TokenType.WHITE_SPACE, whitespaceEnd(myPos)));
      }
      else if (c == '>') {
        tag.rawAddChildren(token(XML_TAG_END, myPos + 1));
        break;
      }
      else if (myText.startsWith("/>", myPos)) {
        tag.rawAddChildren(token(XML_EMPTY_ELEMENT_END, myPos + 2));
        add(tag);
        return;
      }
      else if (c == '<') {
        break;
      }
      else {
        tag.rawAddChildren(parseAttribute());
      }
    }
    myOpen.push(tag);
  }

  private CompositePsiElement parseAttribute() {
    CompositePsiElement attribute = new CompositePsiElement(XML_ATTRIBUTE);
    // at least one character, so that a stray one moves the parsing on
    attribute.rawAddChildren(token(XML_NAME, Math.max(nameEnd(myPos), myPos + 1)));
    int eq = whitespaceEnd(myPos);
    if (eq < myLength && myText.charAt(eq) == '=') {
      if (eq > myPos) attribute.rawAddChildren(token(TokenType.WHITE_SPACE, eq));
      attribute.rawAddChildren(token(XML_EQ, myPos + 1));
      int value = whitespaceEnd(myPos);
      if (value > myPos) attribute.rawAddChildren(token(TokenType.WHITE_SPACE, value));
      if (myPos < myLength && (isQuote(myText.charAt(myPos)) || isNameChar(myText.charAt(myPos)))) {
        attribute.rawAddChildren(parseAttributeValue());
      }
    }
    return attribute;
  }

  private CompositePsiElement parseAttributeValue() {
    CompositePsiElement value = new CompositePsiElement(XML_ATTRIBUTE_VALUE);
    char quote = myText.charAt(myPos);
    if (isQuote(quote)) {
      value.rawAddChildren(token(XML_ATTRIBUTE_VALUE_START_DELIMITER, myPos + 1));
      int end = myText.indexOf(quote, myPos);
      if (end < 0) end = myLength;
      if (end > myPos) value.rawAddChildren(token(XML_ATTRIBUTE_VALUE_TOKEN, end));
      if (myPos < myLength) value.rawAddChildren(token(XML_ATTRIBUTE_VALUE_END_DELIMITER, myPos + 1));
    }
    else {
      value.rawAddChildren(token(XML_ATTRIBUTE_VALUE_TOKEN, nameEnd(myPos)));
    }
    return value;
  }

  private void parseEndTag() {
    String name = myText.substring(myPos + 2, nameEnd(myPos + 2));
    CompositePsiElement match = null;
    for (CompositePsiElement open : myOpen) {
      if (open instanceof XmlTagImpl && open.getFirstChildNode().getTreeNext().getText().equals(name)) {
        match = open;
        break;
      }
    }
    // An end tag with no open match becomes plain text here, and any tag left open is closed
    // without a mark. The platform's XML parser puts error elements into the tree for both.
    if (match == null) {
      CompositePsiElement text = new CompositePsiElement(XML_TEXT);
      text.rawAddChildren(token(XML_DATA_CHARACTERS, upTo(">", myPos)));
      add(text);
      return;
    }
    // the tags left open inside it end here
    while (myOpen.peek() != match) close();
    match.rawAddChildren(token(XML_END_TAG_START, myPos + 2));
    if (!name.isEmpty()) match.rawAddChildren(token(XML_NAME, myPos + name.length()));
    if (whitespaceEnd(myPos) > myPos) match.rawAddChildren(token(TokenType.WHITE_SPACE, whitespaceEnd(myPos)));
    if (myPos < myLength && myText.charAt(myPos) == '>') match.rawAddChildren(token(XML_TAG_END, myPos + 1));
    close();
  }

  /** Character data up to the next markup, as runs of whitespace and other characters. */
  private void parseText() {
    int start = myPos;
    do {
      myPos++;
    }
    while (myPos < myLength && !markupAt(myPos) && !myText.startsWith("</", myPos));
    CompositePsiElement text = new CompositePsiElement(XML_TEXT);
    for (int i = start; i < myPos; ) {
      boolean whitespace = Character.isWhitespace(myText.charAt(i));
      int j = i;
      while (j < myPos && Character.isWhitespace(myText.charAt(j)) == whitespace) j++;
      text.rawAddChildren(new LeafPsiElement(whitespace ? TokenType.WHITE_SPACE : XML_DATA_CHARACTERS, myText.substring(i, j)));
      i = j;
    }
    add(text);
  }

  private LeafPsiElement token(IElementType type, int end) {
    LeafPsiElement token = new LeafPsiElement(type, myText.substring(myPos, end));
    myPos = end;
    return token;
  }

  private void add(TreeElement element) {
    myOpen.element().rawAddChildren(element);
  }

  private void close() {
    CompositePsiElement tag = myOpen.pop();
    add(tag);
  }

  /** A start tag, a comment, a declaration or a processing instruction starts at the offset. */
  private boolean markupAt(int offset) {
    return myText.charAt(offset) == '<' && offset + 1 < myLength && isNameChar(myText.charAt(offset + 1));
  }

  /** The offset after the terminator, or the end of the text when it is missing. */
  private int upTo(String terminator, int from) {
    int end = myText.indexOf(terminator, from);
    return end < 0 ? myLength : end + terminator.length();
  }

  private int nameEnd(int from) {
    int i = from;
    while (i < myLength && isNameChar(myText.charAt(i))) i++;
    return i;
  }

  private int whitespaceEnd(int from) {
    int i = from;
    while (i < myLength && Character.isWhitespace(myText.charAt(i))) i++;
    return i;
  }

  private static boolean isNameChar(char c) {
    return !Character.isWhitespace(c) && "<>/=\"'".indexOf(c) < 0;
  }

  private static boolean isQuote(char c) {
    return c == '"' || c == '\'';
  }
}
