// Stand-in for the IDE platform's com.intellij.openapi.fileTypes.FileTypeRegistry, holding only what this project calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Locale;
import java.util.Map;

/** The file types of the host's languages, by extension; any other file is plain text. */
public final class FileTypeRegistry {
  private static final FileTypeRegistry INSTANCE = new FileTypeRegistry();
  private static final Map<String, String> BY_EXTENSION =
    Map.of("sql", "SQL", "js", "JavaScript", "mjs", "JavaScript", "cjs", "JavaScript", "json", "JSON", "xml", "XML");

  public static @NotNull FileTypeRegistry getInstance() {
    return INSTANCE;
  }

  public @NotNull FileType getFileTypeByFile(@NotNull VirtualFile file) {
    String extension = file.getExtension();
    String name = extension == null ? null : BY_EXTENSION.get(extension.toLowerCase(Locale.ROOT));
    // New object each call; compare names, not identity.
    return () -> name == null ? "PLAIN_TEXT" : name;
  }
}
