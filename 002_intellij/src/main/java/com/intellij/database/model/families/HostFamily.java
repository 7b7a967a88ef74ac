package com.intellij.database.model.families;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;

/**
 * A family that holds the elements themselves (rather than references to elements held elsewhere).
 */
public interface HostFamily<E extends BasicElement> extends Family<E> {
  @NotNull ObjectKind getChildrenKind();

  @Override
  default @NotNull String getDisplayName() {
    // A folder shows the plural of its children's kind, such as "tables" for TABLE.
    return getChildrenKind().getPluralPresentableName();
  }
}
