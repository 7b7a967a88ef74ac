/*
 * Holds a data source's SSL settings in public mutable fields and round-trips them through an
 * ssl-config node. serialize writes one child per field, and deserialize starts from defaults and
 * overwrites each field whose child it meets.
 */
package com.intellij.database.dataSource;

import com.intellij.database.remote.jdbc.helpers.JdbcSettings;
import com.intellij.openapi.util.text.StringUtil;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import org.jetbrains.annotations.NotNull;

/**
 * A data source's SSL settings: CA, client certificate and key files, whether SSL is on, the check mode, and where
 * the key's password is kept. Stored as an {@code ssl-config} node.
 */
public class DataSourceSslConfiguration {
  public String myCaCertPath;
  public String myClientCertPath;
  public String myClientKeyPath;
  public boolean myEnabled;
  public JdbcSettings.SslMode myMode;
  public LocalDataSource.Storage myKeyPasswordStorage;

  public DataSourceSslConfiguration(String caCertPath, String clientCertPath, String clientKeyPath, boolean enabled,
                                    @NotNull JdbcSettings.SslMode mode, @NotNull LocalDataSource.Storage keyPasswordStorage) {
    myCaCertPath = caCertPath;
    myClientCertPath = clientCertPath;
    myClientKeyPath = clientKeyPath;
    myEnabled = enabled;
    myMode = mode;
    myKeyPasswordStorage = keyPasswordStorage;
  }

  public boolean isEmpty() {
    // Mode and key password storage are ignored, so a configuration that differs from the defaults
    // only in those still counts as empty.
    return !myEnabled && StringUtil.isEmpty(myCaCertPath) && StringUtil.isEmpty(myClientCertPath) && StringUtil.isEmpty(myClientKeyPath);
  }

  public void serialize(@NotNull HierarchicalStreamWriter writer) {
    writer.startNode("ssl-config");
    LocalDataSourceSerialization.writeTag(writer, "ca-cert", myCaCertPath);
    LocalDataSourceSerialization.writeTag(writer, "client-cert", myClientCertPath);
    LocalDataSourceSerialization.writeTag(writer, "client-key", myClientKeyPath);
    LocalDataSourceSerialization.writeTag(writer, "enabled", String.valueOf(myEnabled));
    // The mode is written by its enum constant name, the form valueOf reads back in deserialize.
    LocalDataSourceSerialization.writeTag(writer, "mode", myMode.name());
    // Storage round-trips through its own serialize and deserialize pair.
    LocalDataSourceSerialization.writeTag(writer, "key-password-storage", myKeyPasswordStorage.serialize());
    writer.endNode();
  }

  /** Reads the {@code ssl-config} node the reader is on. An unknown mode is an error. */
  public static @NotNull DataSourceSslConfiguration deserialize(@NotNull HierarchicalStreamReader reader) {
    // Defaults are empty paths, SSL off, REQUIRE and PERSIST, so a node missing a child keeps that
    // field's default.
    DataSourceSslConfiguration cfg =
      new DataSourceSslConfiguration("", "", "", false, JdbcSettings.SslMode.REQUIRE, LocalDataSource.Storage.PERSIST);
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      String value = reader.getValue();
      switch (reader.getNodeName()) {
        case "ca-cert" -> cfg.myCaCertPath = value;
        case "client-cert" -> cfg.myClientCertPath = value;
        case "client-key" -> cfg.myClientKeyPath = value;
        // Anything but "true" in any case reads as off.
        case "enabled" -> cfg.myEnabled = Boolean.parseBoolean(value);
        // valueOf throws IllegalArgumentException for a name that is no SslMode constant.
        case "mode" -> cfg.myMode = JdbcSettings.SslMode.valueOf(value);
        case "key-password-storage" -> cfg.myKeyPasswordStorage = LocalDataSource.Storage.deserialize(value);
        // Child names not listed are ignored, so a node with extra children still loads.
        default -> { }
      }
      reader.moveUp();
    }
    return cfg;
  }
}
