// Stand-in for the IDE platform's com.intellij.openapi.util.ThrowableComputable, holding only what this project calls.
package com.intellij.openapi.util;

@FunctionalInterface
public interface ThrowableComputable<T, E extends Throwable> {
  T compute() throws E;
}
