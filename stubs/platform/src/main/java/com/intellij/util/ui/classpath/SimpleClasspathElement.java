// Stand-in for the IDE platform's SimpleClasspathElement, holding only what this project calls.
package com.intellij.util.ui.classpath;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

/** One library of a classpath, kept as the state element it was read from. */
public final class SimpleClasspathElement {
  private final Element myState;

  public SimpleClasspathElement(@NotNull Element state) {
    myState = (Element)state.clone();
  }

  /** Writes this library's attributes and content into {@code element}. */
  public void serialize(@NotNull Element element) throws IOException {
    for (Object a : myState.getAttributes()) element.setAttribute((Attribute)((Attribute)a).clone());
    for (Object c : myState.getContent()) element.addContent((Content)((Content)c).clone());
  }
}
