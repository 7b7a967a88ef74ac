package com.intellij.database.util;

import com.intellij.database.model.ObjectKind;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A database object named by its kind and name and those of its parents. Stored as {@code kind:name} segments,
 * root first, separated by {@code /}; a {@code /} or {@code \} in a name is escaped with {@code \}.
 */
public final class ObjectPath {
  public final @NotNull ObjectKind kind;
  public final @NotNull String name;
  public final @Nullable ObjectPath parent;

  public ObjectPath(@NotNull String name, @NotNull ObjectKind kind, @Nullable ObjectPath parent) {
    this.kind = kind;
    this.name = name;
    this.parent = parent;
  }

  public @NotNull String serialize() {
    String segment = kind.name() + ":" + name.replace("\\", "\\\\").replace("/", "\\/");
    return parent == null ? segment : parent.serialize() + "/" + segment;
  }

  /** Reads a stored path; a segment of no known kind is an error. */
  public static @NotNull ObjectPath deserialize(@NotNull String text) {
    List<String> segments = new ArrayList<>();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\\' && i + 1 < text.length()) sb.append(text.charAt(++i));
      else if (c == '/') {
        segments.add(sb.toString());
        sb.setLength(0);
      }
      else sb.append(c);
    }
    segments.add(sb.toString());
    ObjectPath path = null;
    for (String segment : segments) {
      int colon = segment.indexOf(':');
      ObjectKind kind = colon < 0 ? null : ObjectKind.byName(segment.substring(0, colon));
      if (kind == null) throw new IllegalArgumentException("Not an object path: " + text);
      path = new ObjectPath(segment.substring(colon + 1), kind, path);
    }
    return Objects.requireNonNull(path);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ObjectPath p && kind == p.kind && name.equals(p.name) && Objects.equals(parent, p.parent);
  }

  @Override
  public int hashCode() {
    return Objects.hash(kind, name, parent);
  }

  @Override
  public String toString() {
    return serialize();
  }
}
