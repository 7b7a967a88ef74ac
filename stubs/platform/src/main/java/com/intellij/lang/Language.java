// Stand-in for the IDE platform's com.intellij.lang.Language, holding only what this project calls.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A language, known by its id; a dialect names its base language. Each language registers by id when created. */
public abstract class Language {
  private static final Map<String, Language> REGISTERED = new ConcurrentHashMap<>();
  public static final Language ANY = new Language("") {};

  private final String myID;
  private final Language myBaseLanguage;

  protected Language(@NotNull String id) {
    this(null, id);
  }

  protected Language(@Nullable Language baseLanguage, @NotNull String id) {
    myID = id;
    myBaseLanguage = baseLanguage;
    // A repeated id keeps the first language; the platform throws instead.
    REGISTERED.putIfAbsent(id, this);
  }

  public static @Nullable Language findLanguageByID(@Nullable String id) {
    return id == null ? null : REGISTERED.get(id);
  }

  public @NotNull String getID() {
    return myID;
  }

  public @NotNull String getDisplayName() {
    return myID;
  }

  public @Nullable Language getBaseLanguage() {
    return myBaseLanguage;
  }

  @Override
  public String toString() {
    return "Language: " + myID;
  }
}
