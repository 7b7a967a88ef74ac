package com.intellij.database.dataSource;

import com.intellij.database.util.TreePattern;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Which parts of a data source are introspected (its introspection scope). Stored inside {@code schema-mapping}.
 */
public class DataSourceSchemaMapping {
  private TreePattern myIntrospectionScope;

  public @Nullable TreePattern getIntrospectionScope() {
    return myIntrospectionScope;
  }

  public void setIntrospectionScope(@Nullable TreePattern introspectionScope) {
    myIntrospectionScope = introspectionScope;
  }

  public void serialize(@NotNull HierarchicalStreamWriter writer) {
    if (myIntrospectionScope != null) {
      // Nothing is written when there is no scope, so it reads back as null.
      LocalDataSourceSerialization.writeTag(writer, "introspection-scope", myIntrospectionScope.getText());
    }
  }

  /** Reads the {@code schema-mapping} node the reader is on; no scope in it means none. */
  public void deserialize(@NotNull HierarchicalStreamReader reader) {
    // Reset first so that a reused mapping keeps no scope from an earlier read.
    myIntrospectionScope = null;
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      // A blank value counts as no scope. The value is trimmed and split on ';', so "a;b" gives
      // ["a", "b"]. If the tag repeats, the last non-blank one wins.
      if ("introspection-scope".equals(reader.getNodeName()) && !reader.getValue().isBlank()) {
        myIntrospectionScope = new TreePattern(List.of(reader.getValue().trim().split(";")));
      }
      reader.moveUp();
    }
  }
}
