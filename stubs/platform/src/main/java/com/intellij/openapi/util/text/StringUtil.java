// Stand-in for the IDE platform's com.intellij.openapi.util.text.StringUtil, holding only what this project calls.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** String helpers. */
public final class StringUtil {
  /** Appends {@code str[0, length)} to {@code buffer} with control characters, the backslash (when asked) and {@code additionalChars} escaped. */
  public static @NotNull StringBuilder escapeStringCharacters(int length, @NotNull String str, @Nullable String additionalChars,
                                                              boolean escapeSlash, boolean escapeUnicode, @NotNull StringBuilder buffer) {
    for (int i = 0; i < length; i++) {
      char ch = str.charAt(i);
      switch (ch) {
        case '\b': buffer.append("\\b"); break;
        case '\t': buffer.append("\\t"); break;
        case '\n': buffer.append("\\n"); break;
        case '\f': buffer.append("\\f"); break;
        case '\r': buffer.append("\\r"); break;
        default:
          if (escapeSlash && ch == '\\') {
            buffer.append("\\\\");
          }
          else if (additionalChars != null && additionalChars.indexOf(ch) > -1) {
            buffer.append('\\').append(ch);
          }
          else if (escapeUnicode && (ch < 0x20 || ch > 0x7e)) {
            buffer.append(String.format("\\u%04x", (int)ch));
          }
          else {
            buffer.append(ch);
          }
      }
    }
    return buffer;
  }

  /** Reverses the escapes above: {@code \n}, {@code \t}, {@code \\}, {@code \'}, {@code \"}, {@code \\uXXXX}... */
  public static @NotNull String unescapeStringCharacters(@NotNull String s) {
    StringBuilder buffer = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      if (ch != '\\' || i == s.length() - 1) {
        buffer.append(ch);
        continue;
      }
      char next = s.charAt(++i);
      switch (next) {
        case 'n': buffer.append('\n'); break;
        case 't': buffer.append('\t'); break;
        case 'r': buffer.append('\r'); break;
        case 'b': buffer.append('\b'); break;
        case 'f': buffer.append('\f'); break;
        case 'u':
          if (i + 4 < s.length()) {
            try {
              buffer.append((char)Integer.parseInt(s.substring(i + 1, i + 5), 16));
              i += 4;
              break;
            }
            catch (NumberFormatException ignored) {
            }
          }
          buffer.append("\\u");
          break;
        default: buffer.append(next);
      }
    }
    return buffer.toString();
  }

  /** Drops the backslash before each {@code ch}. */
  public static @NotNull String unescapeChar(@NotNull String s, char ch) {
    return s.replace("\\" + ch, String.valueOf(ch));
  }

  public static boolean equalsIgnoreCase(@Nullable String s1, @Nullable String s2) {
    return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
  }

  public static boolean containsIgnoreCase(@NotNull String where, @NotNull String what) {
    return where.toLowerCase(Locale.ROOT).contains(what.toLowerCase(Locale.ROOT));
  }

  public static boolean startsWithIgnoreCase(@NotNull String str, @NotNull String prefix) {
    return str.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  public static String toLowerCase(@Nullable String s) {
    return s == null ? null : s.toLowerCase(Locale.ROOT);
  }

  /** Replaces every occurrence of {@code from[i]} by {@code to[i]}, scanning the text once. */
  public static @NotNull String replace(@NotNull String text, @NotNull List<String> from, @NotNull List<String> to) {
    StringBuilder sb = new StringBuilder(text.length());
    outer:
    for (int i = 0; i < text.length(); ) {
      for (int j = 0; j < from.size(); j++) {
        String f = from.get(j);
        if (!f.isEmpty() && text.startsWith(f, i)) {
          sb.append(to.get(j));
          i += f.length();
          continue outer;
        }
      }
      sb.append(text.charAt(i++));
    }
    return sb.toString();
  }

  /** The non-empty lines of a text. */
  public static String @NotNull [] splitByLines(@NotNull String s) {
    List<String> lines = new ArrayList<>();
    // Spaces next to each break stay in the lines here. The platform's split also strips them, so
    // " a \n b" gives " a " and " b" here.
    for (String line : s.split("\r\n|\r|\n")) {
      if (!line.isEmpty()) lines.add(line);
    }
    return lines.toArray(new String[0]);
  }

  public static boolean isEmpty(@Nullable String s) {
    return s == null || s.isEmpty();
  }

  /** English plural of a noun: "schema" gives "schemas", "index" gives "indices", "entry" gives "entries". */
  public static @NotNull String pluralize(@NotNull String word) {
    String lower = word.toLowerCase();
    if (lower.isEmpty()) return word;
    // Every word ending in ex or ix gets "ices" here, so "suffix" gives "suffices". The platform's
    // pluralizer uses that rule for only a few stems and also knows irregular plurals.
    if (lower.endsWith("ex") || lower.endsWith("ix")) return word.substring(0, word.length() - 2) + "ices";
    if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("ch") || lower.endsWith("sh")) return word + "es";
    if (lower.endsWith("y") && lower.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
      return word.substring(0, word.length() - 1) + "ies";
    }
    return word + "s";
  }

  /** Upper-cases the first letter of each word, or of the first word only when {@code allWords} is false. */
  public static @NotNull String capitalizeWords(@NotNull String text, boolean allWords) {
    StringBuilder sb = new StringBuilder(text.length());
    boolean start = true, first = true;
    for (char c : text.toCharArray()) {
      if (Character.isWhitespace(c)) {
        start = true;
        sb.append(c);
        continue;
      }
      sb.append(start && (allWords || first) ? Character.toUpperCase(c) : c);
      if (start) first = false;
      start = false;
    }
    return sb.toString();
  }

  public static boolean contains(CharSequence s, int start, int end, char c) {
    for (int i = start; i < end; i++) {
      if (s.charAt(i) == c) return true;
    }
    return false;
  }

  public static String trimMiddle(String text, int maxLength) {
    if (text.length() <= maxLength) return text;
    int head = (maxLength - 1) / 2;
    int tail = maxLength - 1 - head;
    return text.substring(0, head) + "\u2026" + text.substring(text.length() - tail);
  }

  public static @NotNull String notNullize(@Nullable String s) {
    return s == null ? "" : s;
  }

  public static @Nullable String nullize(@Nullable String s, boolean nullizeSpaces) {
    return s == null || s.isEmpty() || nullizeSpaces && s.isBlank() ? null : s;
  }

  public static @Nullable String nullize(@Nullable String s) {
    return nullize(s, false);
  }

  public static boolean isNotEmpty(@Nullable String s) {
    return !isEmpty(s);
  }

  public static boolean isEmptyOrSpaces(@Nullable String s) {
    return s == null || s.trim().isEmpty();
  }

  public static @NotNull String toUpperCase(@NotNull String s) {
    return s.toUpperCase(Locale.ROOT);
  }

  public static int parseInt(@Nullable String s, int defaultValue) {
    if (s == null) return defaultValue;
    try {
      return Integer.parseInt(s);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** Doubles the mnemonic marks, so that {@code _} and {@code &} show literally in a menu item. */
  public static @NotNull String escapeMnemonics(@NotNull String text) {
    return text.replace("_", "__").replace("&", "&&");
  }
}
