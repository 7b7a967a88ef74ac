package com.intellij.database.dataSource;

import com.intellij.database.introspection.DBIntrospectionOptions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A configured JDBC driver that data sources refer to by id, with option values that data sources take as
 * their defaults.
 */
public class DatabaseDriver {
  /**
   * The defaults apply when neither the data source nor the driver sets the option.
   */
  public static final EnumOption<SchemaControl> OPTION_SCHEMA_CONTROL =
    new EnumOption<>("schema-control", SchemaControl.class, SchemaControl.AUTOMATIC);
  public static final EnumOption<DBIntrospectionOptions.SourceLoading> OPTION_SOURCE_LOADING =
    new EnumOption<>("load-sources", DBIntrospectionOptions.SourceLoading.class, DBIntrospectionOptions.SourceLoading.USER_SOURCES);

  private final String myId;
  /**
   * Insertion-ordered, so options keep the order they were first set in.
   */
  private final Map<String, String> myOptions = new LinkedHashMap<>();

  public DatabaseDriver(@NotNull String id) {
    myId = id;
  }

  public @NotNull String getId() {
    return myId;
  }

  public @Nullable String getOption(@NotNull String name) {
    return myOptions.get(name);
  }

  public void setOption(@NotNull String name, @Nullable String value) {
    // A null value removes the option, so getOption returns null and the option's default applies.
    if (value == null) myOptions.remove(name);
    else myOptions.put(name, value);
  }

  /** An option stored under a name as an enum constant's name; a driver without it has the default. */
  public static final class EnumOption<E extends Enum<E>> {
    private final String myName;
    private final Class<E> myClass;
    private final E myDefault;

    EnumOption(@NotNull String name, @NotNull Class<E> aClass, @NotNull E defaultValue) {
      myName = name;
      myClass = aClass;
      myDefault = defaultValue;
    }

    public @NotNull E get(@Nullable DatabaseDriver driver) {
      String value = driver == null ? null : driver.getOption(myName);
      // Matching is by exact constant name: "forbid" fails for FORBID, and any unknown name makes
      // valueOf throw IllegalArgumentException.
      return value == null ? myDefault : Enum.valueOf(myClass, value);
    }
  }
}
