// Stand-in for the IDE platform's com.intellij.util.TriConsumer, holding only what this project calls.
package com.intellij.util;

@FunctionalInterface
public interface TriConsumer<A, B, C> {
  void accept(A a, B b, C c);
}
