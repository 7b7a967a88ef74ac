// Stand-in for the IDE platform's com.intellij.openapi.util.Condition, holding only what this project calls.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Condition<T> {
  boolean value(T t);
}
