package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The dialect of each family, created from its class as the plug-in registers it, once. */
public final class DatabaseDialects {
  private static final Map<Dbms, String> CLASSES = Map.of(Dbms.REDIS, "com.intellij.database.dialects.redis.RedisDialect");
  private static final Map<Dbms, DatabaseDialectEx> INSTANCES = new ConcurrentHashMap<>();

  private DatabaseDialects() {
  }

  /** The family's dialect; null for a family with none. */
  public static @Nullable DatabaseDialectEx forDbms(@Nullable Dbms dbms) {
    String className = dbms == null ? null : CLASSES.get(dbms);
    return className == null ? null : INSTANCES.computeIfAbsent(dbms, d -> create(className));
  }

  private static DatabaseDialectEx create(@NotNull String className) {
    try {
      var constructor = Class.forName(className).asSubclass(DatabaseDialectEx.class).getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create the dialect " + className, e);
    }
  }
}
