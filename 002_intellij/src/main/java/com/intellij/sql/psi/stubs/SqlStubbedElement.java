package com.intellij.sql.psi.stubs;

import org.jetbrains.annotations.Nullable;

/** A node that the stub index can stand for; its stub, when the index has built one. */
public interface SqlStubbedElement {
  /**
   * The return type is Object, so callers cast to the stub type they expect.
   */
  @Nullable Object getGreenStub();
}
