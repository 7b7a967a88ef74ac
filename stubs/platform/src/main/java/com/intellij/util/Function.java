// Stand-in for the IDE platform's com.intellij.util.Function, holding only what this project calls.
package com.intellij.util;

@FunctionalInterface
public interface Function<Param, Result> {
  Result fun(Param param);
}
