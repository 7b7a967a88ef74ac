/*
 * Tests the interceptor that acts on a driver's desktop-actions option at two points. populate
 * adds JVM parameters for the driver's process, and intercept may install a handler on a remote
 * driver. dataSource builds a local data source whose driver carries the option under the option
 * provider's key, or no option at all when mode is null. commandLine runs populate on a fresh
 * parameter list, optionally with an "exports" group, and returns the flattened list.
 */
package com.intellij.database.dataSource;

import com.intellij.database.dataSource.DatabaseConnectionInterceptor.ProtoConnection;
import com.intellij.database.dataSource.ui.DesktopActionsOptionProvider;
import com.intellij.database.remote.jdbc.RemoteDriver;
import com.intellij.database.remote.toolkit.RemoteDesktopActionsHandler;
import com.intellij.execution.configurations.ParametersList;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.HashMap;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DesktopActionsConnectionInterceptorTest {
  /**
   * Prefix of the system property that passes the mode to the driver process; the mode name
   * follows the equals sign.
   */
  private static final String PROPERTY = "-Ddatabase.desktop.actions=";
  /**
   * Module export and open flags expected whenever the list has an exports group and the mode is
   * not disabled, in exactly this order.
   */
  private static final List<String> FLAGS = List.of(
    "--add-exports", "java.desktop/sun.awt=ALL-UNNAMED", "--add-exports", "java.desktop/java.awt.peer=ALL-UNNAMED",
    "--add-opens", "java.desktop/java.awt=ALL-UNNAMED");

  /**
   * Records the handler the interceptor installs; it stays null when intercept leaves the driver
   * alone.
   */
  private static final class Driver implements RemoteDriver {
    RemoteDesktopActionsHandler handler;

    @Override
    public void setDesktopActionsHandler(RemoteDesktopActionsHandler handler) {
      this.handler = handler;
    }
  }

  private static LocalDataSource dataSource(String mode) {
    DatabaseDriver driver = new DatabaseDriver("mariadb");
    if (mode != null) driver.setOption(new DesktopActionsOptionProvider().getKey(), mode);
    LocalDataSource ds = new LocalDataSource();
    ds.setDatabaseDriver(driver);
    return ds;
  }

  private static List<String> commandLine(String mode, boolean exportsGroup) {
    ParametersList params = new ParametersList();
    if (exportsGroup) params.addParamsGroup("exports");
    new DesktopActionsConnectionInterceptor().populate(dataSource(mode), params, new HashMap<>());
    return params.getList();
  }

  @Test
  void commandLinePerMode() {
    // Disabled adds only the property. Toolkit adds the property, then the flags. Enabled adds
    // only the flags, and so does a driver with no option. Without an exports group no flags
    // appear, so enabled yields an empty list and toolkit only the property.
    assertEquals(List.of(PROPERTY + "disabled"), commandLine("disabled", true));
    assertEquals(concat(List.of(PROPERTY + "toolkit"), FLAGS), commandLine("toolkit", true));
    assertEquals(FLAGS, commandLine("enabled", true));
    assertEquals(FLAGS, commandLine(null, true));
    assertEquals(List.of(), commandLine("enabled", false));
    assertEquals(List.of(PROPERTY + "toolkit"), commandLine("toolkit", false));
  }

  private static List<String> concat(List<String> a, List<String> b) {
    return java.util.stream.Stream.concat(a.stream(), b.stream()).toList();
  }

  @Test
  void disabledHandsTheDriverARemoteBrowser() throws Exception {
    Driver driver = new Driver();
    // intercept returns null here, but as a side effect it sets a handler on the driver; the proxy
    // check shows the driver got an exported remote stub rather than the local object.
    assertNull(new DesktopActionsConnectionInterceptor().intercept(new ProtoConnection(dataSource("disabled"), driver, true), false));
    assertNotNull(driver.handler);
    assertTrue(Proxy.isProxyClass(driver.handler.getClass()), "an RMI stub, not the local object");

    // System.out is swapped to capture what browse prints and is restored in finally, so a failing
    // call cannot leave the stream redirected for later tests.
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setOut(new PrintStream(captured, true));
    try {
      driver.handler.browse(URI.create("https://www.example.org/help"));
    }
    finally {
      System.setOut(out);
    }
    assertTrue(captured.toString().contains("browse https://www.example.org/help"), captured.toString());
    // The installed handler serves browse only; opening a file is refused with
    // UnsupportedOperationException.
    assertThrows(UnsupportedOperationException.class, () -> driver.handler.open(new File("a.pdf")));
  }

  @Test
  void otherModesAndStatesLeaveTheDriver() {
    for (String mode : new String[]{"enabled", "toolkit"}) {
      Driver driver = new Driver();
      new DesktopActionsConnectionInterceptor().intercept(new ProtoConnection(dataSource(mode), driver, true), false);
      assertNull(driver.handler, mode);
    }
    Driver driver = new Driver();
    // With false as the third ProtoConnection argument, even disabled mode installs no handler.
    new DesktopActionsConnectionInterceptor().intercept(new ProtoConnection(dataSource("disabled"), driver, false), false);
    assertNull(driver.handler, "a driver already set up");
  }
}
