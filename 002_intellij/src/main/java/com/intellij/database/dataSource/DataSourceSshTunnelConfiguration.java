/*
 * Holds a data source's SSH tunnel switch and SSH configuration id, fixed once built. serialize
 * writes an ssh-properties node with enabled and ssh-config-id children, and deserialize reads
 * such a node into a new instance from whichever of them it finds.
 */
package com.intellij.database.dataSource;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Whether a data source connects through an SSH tunnel, and which of the IDE's SSH configurations it uses.
 * Stored as an {@code ssh-properties} node.
 */
public class DataSourceSshTunnelConfiguration {
  private final boolean myEnabled;
  private final String myConfigId;

  public DataSourceSshTunnelConfiguration(boolean enabled, @Nullable String configId) {
    myEnabled = enabled;
    myConfigId = configId;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public @Nullable String getConfigId() {
    return myConfigId;
  }

  public boolean isEmpty() {
    // Empty means off with a null or empty id; enabled false with id "" counts as empty.
    return !myEnabled && StringUtil.isEmpty(myConfigId);
  }

  public void serialize(@Nullable Project project, @NotNull HierarchicalStreamWriter writer) {
    writer.startNode("ssh-properties");
    LocalDataSourceSerialization.writeTag(writer, "enabled", String.valueOf(myEnabled));
    // The id is written as its own child so deserialize can find it by the same name.
    LocalDataSourceSerialization.writeTag(writer, "ssh-config-id", myConfigId);
    writer.endNode();
  }

  /** Reads the {@code ssh-properties} node the reader is on. */
  public static @NotNull DataSourceSshTunnelConfiguration deserialize(@Nullable Project project,
                                                                      @NotNull HierarchicalStreamReader reader,
                                                                      @NotNull LocalDataSource dataSource) {
    boolean enabled = false;
    String configId = null;
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      // parseBoolean gives true only for "true" in any case, so a missing or malformed enabled
      // child leaves the tunnel off; other children are skipped, and each moveDown is paired with
      // moveUp to stay on the ssh-properties node.
      if ("enabled".equals(reader.getNodeName())) enabled = Boolean.parseBoolean(reader.getValue());
      else if ("ssh-config-id".equals(reader.getNodeName())) configId = reader.getValue();
      reader.moveUp();
    }
    // If a child name repeats, its last value wins.
    return new DataSourceSshTunnelConfiguration(enabled, configId);
  }
}
