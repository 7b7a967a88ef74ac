package com.intellij.database.dataSource.url;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A JDBC URL's parameters: the {@code key=value} properties after {@code ;}, {@code ?} or {@code &}, and the
 * {@code file} of a file database ({@code jdbc:sqlite:PATH}, {@code jdbc:h2:file:PATH;...}).
 */
public final class JdbcUrlParser {
  private final Map<String, String> myParameters = new HashMap<>();

  public JdbcUrlParser(@NotNull String url) {
    // Cuts up to the second colon: jdbc:h2:file:/d/x;A=1 gives file /d/x and A=1.
    String rest = url.substring(url.indexOf(':', url.indexOf(':') + 1) + 1);
    if (rest.startsWith("file:")) rest = rest.substring(5);
    String[] parts = rest.split("[;?&]");
    // A host URL (//) or an in-memory database has no file.
    if (!parts[0].isEmpty() && !parts[0].contains("//") && !parts[0].startsWith("mem:")) myParameters.put("file", parts[0]);
    for (int i = 1; i < parts.length; i++) {
      int eq = parts[i].indexOf('=');
      // A part without a key is skipped; a repeated key keeps its last value.
      if (eq > 0) myParameters.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
    }
  }

  public @Nullable String getParameter(@NotNull String name) {
    return myParameters.get(name);
  }
}
