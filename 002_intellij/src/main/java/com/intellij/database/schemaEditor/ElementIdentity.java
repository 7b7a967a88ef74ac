package com.intellij.database.schemaEditor;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element as an editor knows it in both the original model and the edited copy, whatever its name becomes: its
 * parent's identity, the meta object of its kind and the name it was met under. The matcher makes each identity once.
 */
public final class ElementIdentity<T extends BasicElement> {
  private final ElementIdentity<?> myParent;
  private final BasicMetaObject<T> myMetaObject;
  private final String myName;

  /**
   * Identities come only from ElementMatcherImpl.identity, so one parent, kind and name give one
   * object; equality is by reference.
   */
  ElementIdentity(@Nullable ElementIdentity<?> parent, @NotNull BasicMetaObject<T> metaObject, @NotNull String name) {
    myParent = parent;
    myMetaObject = metaObject;
    myName = name;
  }

  /** The identity as one of elements of that class; null when the elements of its kind are not. */
  @SuppressWarnings("unchecked")
  public static <T extends BasicElement> @Nullable ElementIdentity<T> tryCast(@Nullable ElementIdentity<?> id, @NotNull Class<T> clazz) {
    return id != null && id.myMetaObject.kindOf(clazz) ? (ElementIdentity<T>)id : null;
  }

  public @Nullable ElementIdentity<?> getParent() {
    return myParent;
  }

  public @NotNull BasicMetaObject<T> getMetaObject() {
    return myMetaObject;
  }

  /**
   * The name the element was met or created under; a later rename does not change it.
   */
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public String toString() {
    // Ancestors come first, joined by "/", each shown as its meta object and name.
    return (myParent == null ? "" : myParent + "/") + myMetaObject + ":" + myName;
  }
}
