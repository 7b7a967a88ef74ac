// Stand-in for the IDE platform's com.intellij.util.ExceptionUtil, holding only what this project calls.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExceptionUtil {
  private ExceptionUtil() {
  }

  /** The throwable or the first of its causes of that class; null for none. */
  public static <T> @Nullable T findCause(@Nullable Throwable e, @NotNull Class<T> cls) {
    for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
      if (cls.isInstance(t)) return cls.cast(t);
    }
    return null;
  }

  /** Throws the throwable as it is, a checked one included. */
  public static void rethrow(@NotNull Throwable t) {
    // A checked throwable leaves unwrapped here; the platform's rethrow wraps it in a
    // RuntimeException.
    ExceptionUtil.<RuntimeException>sneaky(t);
  }

  @SuppressWarnings("unchecked")
  private static <E extends Throwable> void sneaky(Throwable t) throws E {
    throw (E)t;
  }
}
