package com.intellij.database.model.meta;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * The description of one kind of model element in a meta model: its kind, the element type, the kinds it holds and the
 * properties its elements store.
 */
public class BasicMetaObject<E extends BasicElement> {
  public final ObjectKind kind;
  public final BasicMetaObject<?>[] children;
  public final List<BasicMetaProperty> properties;
  private final Class<E> myDataClass;
  private BasicMetaModel myModel;

  public BasicMetaObject(@NotNull ObjectKind kind, @NotNull Class<E> dataClass, BasicMetaObject<?> @NotNull ... children) {
    // No stored properties: the list is empty and cannot be changed.
    this(kind, dataClass, List.of(), children);
  }

  public BasicMetaObject(@NotNull ObjectKind kind,
                         @NotNull Class<E> dataClass,
                         @NotNull List<BasicMetaProperty> properties,
                         BasicMetaObject<?> @NotNull ... children) {
    this.kind = kind;
    // The varargs array is kept as passed, not copied, so the caller shares it.
    this.children = children;
    this.properties = properties;
    myDataClass = dataClass;
  }

  /** The meta model this object belongs to; set when the model is made. */
  public @NotNull BasicMetaModel getModel() {
    // Set through setModel by the BasicMetaModel constructor; null before that.
    return myModel;
  }

  void setModel(@NotNull BasicMetaModel model) {
    myModel = model;
    // Recurses into the children, so the whole subtree gets the same model; a cycle among meta
    // objects would never end.
    for (BasicMetaObject<?> child : children) child.setModel(model);
  }

  /** Whether the elements this object describes are of the given type. */
  public boolean kindOf(@NotNull Class<?> clazz) {
    // True when the element class is clazz or a subtype; kindOf(BasicElement.class) holds for
    // every meta object.
    return clazz.isAssignableFrom(myDataClass);
  }

  /** The stored property of that name. */
  public @Nullable BasicMetaProperty findProperty(@NotNull String name) {
    for (BasicMetaProperty property : properties) {
      // A linear scan; the first exact name match wins.
      if (property.getName().equals(name)) return property;
    }
    return null;
  }

  /** A new element of this kind, in no family. */
  public @NotNull E newDataObject() {
    try {
      // Needs a declared no-argument constructor that can be called from here; any reflection
      // failure becomes an IllegalStateException.
      return myDataClass.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + myDataClass.getName(), e);
    }
  }

  /** The stored property that id names, when this kind's elements have it. */
  public @Nullable BasicMetaProperty getObjectProperty(@NotNull BasicMetaPropertyId<?> id) {
    // Null when the elements are not of the id's owner type, even if a property has that name.
    return id.getOwner().isAssignableFrom(myDataClass) ? findProperty(id.toString()) : null;
  }

  @Override
  public String toString() {
    return kind.toString();
  }
}
