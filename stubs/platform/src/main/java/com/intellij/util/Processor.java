// Stand-in for the IDE platform's com.intellij.util.Processor, holding only what this project calls.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  /** False stops the walk. */
  boolean process(T t);
}
