package com.intellij.sql.psi.stubs;

import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/** The stub of a definition: the model element it was read into, and its other properties. */
public interface SqlDefinitionStub {
  /**
   * Both values are nullable, so callers must handle a stub with neither an element nor
   * properties.
   */
  @Nullable BasicElement getElement();

  @Nullable Map<String, String> getProperties();
}
