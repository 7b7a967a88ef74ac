package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlLanguage;

/** The type of a definition node that the stub index keeps. */
public class SqlDefinitionStubElementType<S extends SqlNamedElementStub<? extends P>, P extends SqlDefinition> extends IStubElementType<S, P> {
  /**
   * Every definition type is tied to the SQL language; only the debug name differs.
   */
  public SqlDefinitionStubElementType(String debugName) {
    super(debugName, SqlLanguage.INSTANCE);
  }
}
