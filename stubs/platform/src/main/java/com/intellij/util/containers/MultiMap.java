// Stand-in for the IDE platform's com.intellij.util.containers.MultiMap, holding only what this project calls.
package com.intellij.util.containers;

import java.util.*;

/** A map from a key to a collection of values, in insertion order. */
public class MultiMap<K, V> {
  private final Map<K, Collection<V>> myMap = new LinkedHashMap<>();

  public void putValue(K key, V value) {
    myMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  public Collection<V> get(K key) {
    Collection<V> values = myMap.get(key);
    return values == null ? Collections.emptyList() : values;
  }
}
