package com.intellij.database.model.meta;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The description of one kind of model element in a meta model: its kind, the element type and the kinds it holds.
 */
public class BasicMetaObject<E extends BasicElement> {
  public final ObjectKind kind;
  public final BasicMetaObject<?>[] children;
  private final Class<E> myDataClass;
  private BasicMetaModel myModel;

  public BasicMetaObject(@NotNull ObjectKind kind, @NotNull Class<E> dataClass, BasicMetaObject<?> @NotNull ... children) {
    this.kind = kind;
    this.children = children;
    myDataClass = dataClass;
  }

  /** The meta model this object belongs to; set when the model is made. */
  public @NotNull BasicMetaModel getModel() {
    return myModel;
  }

  void setModel(@NotNull BasicMetaModel model) {
    myModel = model;
    for (BasicMetaObject<?> child : children) child.setModel(model);
  }

  /** Whether the elements this object describes are of the given type. */
  public boolean kindOf(@NotNull Class<?> clazz) {
    return clazz.isAssignableFrom(myDataClass);
  }

  /** A new element of this kind, in no family. */
  public @NotNull E newDataObject() {
    try {
      return myDataClass.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + myDataClass.getName(), e);
    }
  }

  /** The property of this kind's elements with the value a new element holds; null when they have no such property. */
  public <T> @Nullable BasicMetaProperty<T> getObjectProperty(@NotNull BasicMetaPropertyId<T> id) {
    if (!id.getOwner().isAssignableFrom(myDataClass)) return null;
    return new BasicMetaProperty<>(id.getGetter().invoke(newDataObject()));
  }

  @Override
  public String toString() {
    return kind.toString();
  }
}
