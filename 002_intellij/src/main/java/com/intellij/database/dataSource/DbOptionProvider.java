package com.intellij.database.dataSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.InvocationTargetException;

/**
 * One option of a driver, stored in the driver under {@link #getName()} as text.
 */
public abstract class DbOptionProvider<T> {
  public abstract @NotNull String getName();

  /** The value of a stored text, or null when the text means nothing to this option. */
  protected abstract @Nullable T parse(@NotNull String text);

  public static <T, P extends DbOptionProvider<T>> @Nullable T getOptionValue(@NotNull DatabaseDriver driver,
                                                                              @NotNull Class<P> providerClass) {
    P provider;
    try {
      provider = providerClass.getDeclaredConstructor().newInstance();
    }
    catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
      throw new IllegalStateException(e);
    }
    String text = driver.getOption(provider.getName());
    return text == null ? null : provider.parse(text);
  }

  /** The option of the data source's driver; null without a driver. */
  public static <T, P extends DbOptionProvider<T>> @Nullable T getOptionValue(@NotNull LocalDataSource dataSource,
                                                                              @NotNull Class<P> providerClass) {
    DatabaseDriver driver = dataSource.getDatabaseDriver();
    return driver == null ? null : getOptionValue(driver, providerClass);
  }
}
