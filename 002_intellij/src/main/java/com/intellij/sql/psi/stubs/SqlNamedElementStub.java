package com.intellij.sql.psi.stubs;

/** The stub of a named element. */
public interface SqlNamedElementStub<T> {
  /**
   * SqlDefinitionStubElementType bounds T by the definition type the stub stands for.
   */
  String getName();
}
