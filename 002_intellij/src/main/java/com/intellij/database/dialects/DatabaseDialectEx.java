package com.intellij.database.dialects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A dialect as the IDE's implementation sees it. */
public interface DatabaseDialectEx extends DatabaseDialect {
  /** Whether a value of that type is matched with LIKE instead of = where a row is identified. */
  @NotNull LikeSupport getLikeSupport(@Nullable String typeName);

  interface LikeSupport {
    /**
     * inUpdate tells an UPDATE's row match from other uses; the base dialect answers false for
     * both.
     */
    boolean isSupported(boolean inUpdate);
  }
}
