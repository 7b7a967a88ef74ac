// Stand-in for the IDE platform's com.intellij.openapi.extensions.ExtensionPoint, holding only what this project calls.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiPredicate;

public final class ExtensionPoint<T> {
  /** One registration: the extension's class name, its order id and the extension. */
  public static final class Adapter {
    private final String myClassName;
    private final String myOrderId;
    private final Object myInstance;

    Adapter(String className, String orderId, Object instance) {
      myClassName = className;
      myOrderId = orderId;
      myInstance = instance;
    }

    public @Nullable String getOrderId() {
      return myOrderId;
    }
  }

  private final List<Adapter> myAdapters = new ArrayList<>();

  public synchronized void registerExtension(@NotNull String className, @Nullable String orderId, @NotNull T extension) {
    myAdapters.add(new Adapter(className, orderId, extension));
  }

  /** Unregisters every extension the filter does not keep (returns false for); with stopAfterFirstMatch, only the first. */
  public synchronized void unregisterExtensions(@NotNull BiPredicate<String, Adapter> keep, boolean stopAfterFirstMatch) {
    for (Iterator<Adapter> it = myAdapters.iterator(); it.hasNext(); ) {
      Adapter adapter = it.next();
      if (!keep.test(adapter.myClassName, adapter)) {
        it.remove();
        if (stopAfterFirstMatch) return;
      }
    }
  }

  @SuppressWarnings("unchecked")
  public synchronized @NotNull List<T> getExtensionList() {
    List<T> result = new ArrayList<>();
    // Registration order; the order ids are kept but never sorted by, unlike the platform.
    for (Adapter adapter : myAdapters) result.add((T)adapter.myInstance);
    return result;
  }
}
