// Stand-in for a Redis JDBC driver (no Redis server runs here): a connection to jdbc:redis://HOST:PORT/N reports
// the database N (0 when the URL names none) as its schema, and takes another through setSchema. Registered as a
// JDBC driver service, so DriverManager finds it for jdbc:redis: URLs.
package stubs.redis;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public final class RedisJdbcDriver implements Driver {
  static {
    try {
      DriverManager.registerDriver(new RedisJdbcDriver());
    }
    catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public Connection connect(String url, Properties info) {
    if (!acceptsURL(url)) return null;
    String[] schema = {url.replaceFirst("^jdbc:redis://[^/]*/?", "")};
    if (schema[0].isEmpty()) schema[0] = "0";
    return (Connection)Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class}, (proxy, method, args) ->
      switch (method.getName()) {
        case "getSchema" -> schema[0];
        case "setSchema" -> schema[0] = (String)args[0];
        case "close", "setReadOnly", "setCatalog" -> null;
        default -> throw new SQLFeatureNotSupportedException(method.getName());
      });
  }

  @Override
  public boolean acceptsURL(String url) {
    return url.startsWith("jdbc:redis:");
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion() {
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
