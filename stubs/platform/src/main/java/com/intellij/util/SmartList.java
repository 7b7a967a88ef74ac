// Stand-in for the IDE platform's com.intellij.util.SmartList, holding only what this project calls.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() {
  }

  public SmartList(Collection<? extends E> elements) {
    super(elements);
  }
}
