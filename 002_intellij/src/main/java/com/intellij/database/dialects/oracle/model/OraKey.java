package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.NamingIdentifyingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraKey extends OraConstraint, BasicModKey {

  @Override
  @Nullable
  default OraTable getTable() {
    // The getParent override below already narrows the parent to OraTable; a null parent yields null.
    return getParent();
  }

  @Override
  @Nullable
  OraTable getParent();

  @Override
  @Nullable
  default NamingIdentifyingFamily<@NotNull ? extends OraKey> getParentFamily() {
    // Keys expose no parent naming family here, so callers must handle null.
    return null;
  }

  @Override
  @Nullable
  OraSchema getSchema();
}
