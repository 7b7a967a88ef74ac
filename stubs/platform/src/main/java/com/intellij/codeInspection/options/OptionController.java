// Stand-in for the IDE platform's com.intellij.codeInspection.options.OptionController, holding only what this project calls.
package com.intellij.codeInspection.options;

import kotlin.reflect.KMutableProperty0;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

/** Reads and writes the options that an options pane's controls are bound to, by their bind id. */
public final class OptionController {
  private final Map<String, KMutableProperty0<?>> myProperties;

  private OptionController(Map<String, KMutableProperty0<?>> properties) {
    myProperties = properties;
  }

  public static @NotNull OptionController empty() {
    return new OptionController(Map.of());
  }

  /** A controller that also binds {@code bindId} to the property. */
  public <T> @NotNull OptionController onValue(@NotNull String bindId, @NotNull KMutableProperty0<T> property) {
    Map<String, KMutableProperty0<?>> properties = new HashMap<>(myProperties);
    properties.put(bindId, property);
    return new OptionController(properties);
  }

  public Object getOption(@NotNull String bindId) {
    return property(bindId).get();
  }

  @SuppressWarnings("unchecked")
  public void setOption(@NotNull String bindId, Object value) {
    ((KMutableProperty0<Object>)property(bindId)).set(value);
  }

  private KMutableProperty0<?> property(String bindId) {
    KMutableProperty0<?> property = myProperties.get(bindId);
    if (property == null) throw new IllegalArgumentException("No option " + bindId);
    return property;
  }
}
