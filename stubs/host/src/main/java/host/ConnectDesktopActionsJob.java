// The host's connect-desktop-actions job: the IDE's driver command-line builder and connection pipeline around the
// desktop-actions interceptor, with a stand-in driver process that opens a link.
package host;

import com.intellij.database.dataSource.DatabaseConnectionInterceptor.ProtoConnection;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DesktopActionsConnectionInterceptor;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.ui.DesktopActionsOptionProvider;
import com.intellij.database.remote.jdbc.RemoteDriver;
import com.intellij.database.remote.toolkit.RemoteDesktopActionsHandler;
import com.intellij.execution.configurations.ParametersList;

import java.io.File;
import java.net.URI;
import java.util.HashMap;

final class ConnectDesktopActionsJob {
  /** The driver process's side: it keeps the handler the IDE hands it and uses it to open links. */
  static final class DriverProcess implements RemoteDriver {
    RemoteDesktopActionsHandler handler;

    @Override
    public void setDesktopActionsHandler(RemoteDesktopActionsHandler handler) {
      this.handler = handler;
    }
  }

  static void run(String[] args) throws Exception {
    if (args.length == 0) throw new IllegalArgumentException("usage: connect-desktop-actions enabled|disabled|toolkit [URL]");
    DatabaseDriver driver = new DatabaseDriver("mariadb");
    driver.setOption(new DesktopActionsOptionProvider().getKey(), args[0]);
    LocalDataSource ds = new LocalDataSource();
    ds.setName("db");
    ds.setDatabaseDriver(driver);
    DesktopActionsConnectionInterceptor interceptor = new DesktopActionsConnectionInterceptor();

    ParametersList params = new ParametersList();
    params.add("-cp");
    params.add("jdbc-driver.jar");
    params.addParamsGroup("exports");
    interceptor.populate(ds, params, new HashMap<>());
    System.out.println("driver process command line: java " + String.join(" ", params.getList()));

    DriverProcess process = new DriverProcess();
    Object result = interceptor.intercept(new ProtoConnection(ds, process, true), false);
    System.out.println("intercept returned " + result + " (connection unchanged)");
    if (process.handler == null) {
      System.out.println("no handler handed to the driver: it uses its own desktop");
      return;
    }
    System.out.println("driver got " + process.handler.getClass().getSimpleName());
    process.handler.browse(URI.create(args.length > 1 ? args[1] : "https://www.example.org/"));
    try {
      process.handler.open(new File("report.pdf"));
    }
    catch (UnsupportedOperationException e) {
      System.out.println("driver's open(file) refused: " + e);
    }
    System.exit(0);  // the exported handler would keep the RMI runtime alive
  }
}
