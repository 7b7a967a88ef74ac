package com.intellij.database.schemaEditor;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.serialization.ModelSerializationKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pairs the elements of the original model and of its edited copy through identities: an element is found by its
 * parent and by the kind and name of its identity the first time, and kept from then on, renamed or not.
 */
public class ElementMatcherImpl implements ElementMatcher {
  /**
   * The key is parent, kind and name. The parent is compared by reference, which works because it
   * came from this same map.
   */
  private final Map<List<Object>, ElementIdentity<?>> myIdentities = new HashMap<>();
  private final ElementOwnerImpl myOriginalOwner;
  private final ElementOwnerImpl myTargetOwner;

  public ElementMatcherImpl(@Nullable BasicModel original, @NotNull BasicModel target) {
    // With no original model, only the copy is searched and getOriginalOwner returns null.
    myOriginalOwner = original == null ? null : new ElementOwnerImpl(original);
    myTargetOwner = new ElementOwnerImpl(target);
  }

  @Override
  public @Nullable ElementOwner getOriginalOwner() {
    return myOriginalOwner;
  }

  public @NotNull ElementOwnerImpl getTargetOwner() {
    return myTargetOwner;
  }

  @Override
  public @Nullable ElementIdentity<?> getParent(@NotNull ElementIdentity<?> id) {
    return id.getParent();
  }

  /** The element of the identity in the edited copy, else in the original. */
  public <T extends BasicElement> @Nullable T findElement(@NotNull ElementIdentity<T> id) {
    T element = myTargetOwner.find(id);
    // An element found in the copy wins; the original is asked only when the copy has none.
    return element != null || myOriginalOwner == null ? element : myOriginalOwner.find(id);
  }

  /** The identity of an element of either model. */
  public @NotNull ElementIdentity<?> identify(@NotNull BasicElement element) {
    BasicElement parent = element.getParent();
    // Recurses up to the root, so each ancestor's identity is one shared object before the child's
    // is made.
    return identity(parent == null ? null : identify(parent), element.getMetaObject(), element.getName());
  }

  /** The identity of the child of the parent that is of that kind and name. */
  public @NotNull ElementIdentity<?> identity(@Nullable ElementIdentity<?> parent, @NotNull BasicMetaObject<?> metaObject, @NotNull String name) {
    // Keyed by kind rather than by meta object; the meta object given the first time is the one
    // kept.
    return myIdentities.computeIfAbsent(Arrays.asList(parent, metaObject.kind, name), k -> new ElementIdentity<>(parent, metaObject, name));
  }

  /** The elements of one model by identity; those met are kept, in the order they were met. */
  public static class ElementOwnerImpl implements ElementOwner {
    private final BasicModel myModel;
    /**
     * A null value records a miss so the lookup is not repeated. Parents are cached before their
     * children because find resolves the parent first.
     */
    private final Map<ElementIdentity<?>, BasicElement> myCache = new LinkedHashMap<>();

    public ElementOwnerImpl(@NotNull BasicModel model) {
      myModel = model;
    }

    /** The identities found, those of the parents first. */
    public @NotNull Collection<ElementIdentity<?>> getCached() {
      // Recorded misses are left out.
      return myCache.entrySet().stream().filter(e -> e.getValue() != null).map(Map.Entry::getKey).toList();
    }

    /** The element of the identity as it was when first looked for: one not found then stays not found. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BasicElement> @Nullable T find(@NotNull ElementIdentity<T> id) {
      if (myCache.containsKey(id)) return (T)myCache.get(id);
      ElementIdentity<?> parentId = id.getParent();
      // A missing parent makes child() return null, so the miss carries down to every descendant.
      BasicElement element = parentId == null ? myModel.getRoot() : child(find(parentId), id.getMetaObject().kind, id.getName());
      // Cached even when null, so an element added to the model later under this name is not found
      // here.
      myCache.put(id, element);
      return (T)element;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BasicElement> @NotNull T findOrCreate(@NotNull ElementIdentity<T> id) {
      T element = find(id);
      if (element != null) return element;
      // Parents are made first, recursively, down from the nearest one that exists.
      ModFamily<?> family = family(findOrCreate(id.getParent()), id.getMetaObject().kind);
      // A parent whose kind has no family of this kind cannot hold the element.
      if (family == null) throw new IllegalArgumentException("No place for " + id);
      BasicModNamedElement created = (BasicModNamedElement)family.createNewOne();
      created.setName(id.getName());
      // Replaces any cached miss, so later finds return the new element.
      myCache.put(id, created);
      return (T)created;
    }

    @Override
    public @Nullable ElementIdentity<?> getParent(@Nullable ElementIdentity<?> id) {
      return id == null ? null : id.getParent();
    }

    private static @Nullable BasicElement child(@Nullable BasicElement parent, @NotNull ObjectKind kind, @NotNull String name) {
      ModFamily<? extends BasicModElement> family = family(parent, kind);
      if (family == null) return null;
      for (BasicModElement e : family) {
        // The first element with exactly this name, compared case-sensitively.
        if (e.getName().equals(name)) return e;
      }
      return null;
    }

    private static @Nullable ModFamily<? extends BasicModElement> family(@Nullable BasicElement parent, @NotNull ObjectKind kind) {
      // Only mod elements have families; anything else, or null, has no children here.
      return parent instanceof BasicModElement p ? ModelSerializationKt.familyOf(p, kind) : null;
    }
  }
}
