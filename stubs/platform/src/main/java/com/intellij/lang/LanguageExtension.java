// Stand-in for the IDE platform's com.intellij.lang.LanguageExtension, holding only what this project calls.
package com.intellij.lang;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extensions by language; a language without one gets its base language's. The extensions that the plugins'
 * descriptors (each {@code META-INF/plugin.xml} on the class path) register for a language id are made on first use, as
 * the platform loads them.
 */
public class LanguageExtension<T> {
  private final String myName;
  private final Map<Language, T> myExtensions = new ConcurrentHashMap<>();
  private Map<String, String> myDeclared;

  public LanguageExtension(String epName) {
    myName = epName;
  }

  public String getName() {
    return myName;
  }

  public T forLanguage(Language language) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      T extension = myExtensions.get(l);
      if (extension == null) extension = registered(l);
      if (extension != null) return extension;
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private T registered(Language language) {
    String className = declared().get(language.getID());
    return className == null ? null : myExtensions.computeIfAbsent(language, l -> {
      try {
        return (T)Class.forName(className, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot make " + className, e);
      }
    });
  }

  /** Language id to implementation class, from the {@code <extensions defaultExtensionNs="...">} entries named as this point. */
  private synchronized Map<String, String> declared() {
    if (myDeclared != null) return myDeclared;
    Map<String, String> declared = new HashMap<>();
    try {
      for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources("META-INF/plugin.xml"))) {
        NodeList extensions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.toString()).getElementsByTagName("extensions");
        for (int i = 0; i < extensions.getLength(); i++) {
          Element group = (Element)extensions.item(i);
          for (Node n = group.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && (group.getAttribute("defaultExtensionNs") + "." + e.getTagName()).equals(myName)) {
              declared.put(e.getAttribute("language"), e.getAttribute("implementationClass"));
            }
          }
        }
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read the plugin descriptors", e);
    }
    return myDeclared = declared;
  }
}
