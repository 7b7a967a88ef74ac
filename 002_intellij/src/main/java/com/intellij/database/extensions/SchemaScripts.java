package com.intellij.database.extensions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

/**
 * The user's extension scripts of a plugin: files in {@code <config>/extensions/<plugin id>/<directory>}, each run
 * by the script engine of its extension (.groovy, ...) with the project bound as {@code PROJECT} and the selected objects
 * as {@code SELECTION}.
 */
public final class SchemaScripts {
  private SchemaScripts() {
  }

  /** Scripts run against a project: they apply where the context has one. */
  public static boolean areAvailableIn(@NotNull DataContext context) {
    return context.getData(DataContext.PROJECT) != null;
  }

  /** The plugin's scripts folder, or null when there is none. */
  public static @Nullable Path getScriptsDirectory(@NotNull PluginId pluginId, @NotNull String directory) {
    // Resolved under the IDE config path; a plain file of that name counts as no folder.
    Path dir = Path.of(PathManager.getConfigPath(), "extensions", pluginId.getIdString(), directory);
    return Files.isDirectory(dir) ? dir : null;
  }

  /** The files in the plugin's scripts folder, by name; none when there is no folder. */
  public static @NotNull Collection<Path> getScriptFiles(@NotNull PluginId pluginId, @NotNull String directory) {
    Path dir = getScriptsDirectory(pluginId, directory);
    if (dir == null) return List.of();
    try (Stream<Path> files = Files.list(dir)) {
      // Sorted by path, so scripts come in name order; subfolders are left out.
      return files.filter(Files::isRegularFile).sorted().toList();
    }
    catch (IOException e) {
      // An unreadable folder yields no scripts rather than an error.
      return List.of();
    }
  }

  /**
   * Runs the script with the engine for its extension; IllegalStateException when there is no
   * engine or it fails.
   */
  public static void runScript(@NotNull DataContext context, @NotNull Path script, @NotNull PluginId pluginId) {
    String name = script.getFileName().toString();
    // Text after the last dot; a name with no dot yields the whole name.
    String extension = name.substring(name.lastIndexOf('.') + 1);
    // Engines are looked up through this class's loader.
    ScriptEngine engine = new ScriptEngineManager(SchemaScripts.class.getClassLoader()).getEngineByExtension(extension);
    if (engine == null) throw new IllegalStateException("No script engine for " + name + " (plugin " + pluginId + ")");
    engine.put("PROJECT", context.getData(DataContext.PROJECT));
    // May be null when the context has no selection.
    engine.put("SELECTION", PlatformCoreDataKeys.SELECTED_ITEMS.getData(context));
    try (Reader reader = Files.newBufferedReader(script)) {
      engine.eval(reader);
    }
    catch (IOException | ScriptException e) {
      // Read and script failures alike surface as IllegalStateException, keeping the cause.
      throw new IllegalStateException("Script " + name + " failed: " + e.getMessage(), e);
    }
  }
}
