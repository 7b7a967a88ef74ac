// Stand-in for the IDE platform's PathMacroManager, holding only what this project calls.
package com.intellij.openapi.components;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Text;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.function.UnaryOperator;

/** Replaces the user's home folder in stored paths with the {@code $USER_HOME$} macro, and back. */
public final class PathMacroManager {
  private final Map<String, String> myMacros;

  private PathMacroManager(Map<String, String> macros) {
    myMacros = macros;
  }

  public static @NotNull PathMacroManager getInstance(@NotNull ComponentManager componentManager) {
    // The platform's managers, one per application, project or module, also know macros such as
    // $PROJECT_DIR$ and $APPLICATION_HOME_DIR$; this one, made anew on each call, knows only
    // USER_HOME.
    return new PathMacroManager(Map.of("USER_HOME", System.getProperty("user.home").replace('\\', '/')));
  }

  public String collapsePathsRecursively(String text) {
    if (text == null) return null;
    for (Map.Entry<String, String> e : myMacros.entrySet()) {
      if (e.getValue().length() > 1) text = text.replace(e.getValue(), "$" + e.getKey() + "$");
    }
    return text;
  }

  public String expandPath(String text) {
    if (text == null) return null;
    for (Map.Entry<String, String> e : myMacros.entrySet()) {
      text = text.replace("$" + e.getKey() + "$", e.getValue());
    }
    return text;
  }

  public void collapsePaths(@NotNull Element element) {
    substitute(element, this::collapsePathsRecursively);
  }

  public void expandPaths(@NotNull Element element) {
    substitute(element, this::expandPath);
  }

  private static void substitute(Element element, UnaryOperator<String> fun) {
    for (Object a : element.getAttributes()) ((Attribute)a).setValue(fun.apply(((Attribute)a).getValue()));
    for (Object c : element.getContent()) {
      if (c instanceof Element e) substitute(e, fun);
      else if (c instanceof Text t) t.setText(fun.apply(t.getText()));
    }
  }
}
