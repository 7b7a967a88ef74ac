// Stand-in for the IDE platform's SimpleClasspathElementFactory, holding only what this project calls.
package com.intellij.util.ui.classpath;

import com.intellij.openapi.project.Project;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class SimpleClasspathElementFactory {
  private SimpleClasspathElementFactory() {
  }

  public static @NotNull List<SimpleClasspathElement> createElements(@Nullable Project project, @NotNull Element element) {
    return List.of(new SimpleClasspathElement(element));
  }
}
