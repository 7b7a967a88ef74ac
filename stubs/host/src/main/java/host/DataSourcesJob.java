// The host's data-sources job: the IDE's data source storage reading a project's data sources file and writing
// each data source back, or copying it through its settings text.
package host;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.LocalDataSourceSerialization;
import com.intellij.database.dataSource.LocalDataSourceSerialization.SaveMode;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.MessageBus;
import com.thoughtworks.xstream.io.xml.JDomReader;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

final class DataSourcesJob {
  static void run(String[] args) throws Exception {
    boolean copy = args.length > 0 && args[0].equals("--copy");
    int first = copy ? 1 : 0;
    if (args.length <= first) throw new IllegalArgumentException("usage: data-sources [--copy] FILE.xml [MODE]");
    SaveMode mode = args.length > first + 1 ? SaveMode.valueOf(args[first + 1].toUpperCase()) : SaveMode.ALL;
    // In the IntelliJ Platform, MessageBus is an interface that cannot be constructed with new;
    // this stub makes it a concrete class.
    MessageBus bus = new MessageBus();
    // In the IntelliJ Platform, Application is an interface with many more abstract methods than
    // these two, so this anonymous class compiles only against the stub.
    ApplicationManager.setApplication(new Application() {
      @Override
      public boolean isHeadlessEnvironment() {
        return true;
      }

      @Override
      public MessageBus getMessageBus() {
        return bus;
      }
    });

    Document document = new SAXBuilder().build(new File(args[first]));
    List<Element> elements = new ArrayList<>();
    collect(document.getRootElement(), elements);
    PrintWriter out = new PrintWriter(System.out, true);
    for (Element element : elements) {
      LocalDataSource ds = new LocalDataSource();
      LocalDataSourceSerialization.deserialize(null, ds, new JDomReader(element), SaveMode.ALL);
      if (!copy) {
        PrettyPrintWriter writer = new PrettyPrintWriter(out);
        LocalDataSourceSerialization.serialize(null, ds, writer, mode);
        out.println();
        continue;
      }
      LocalDataSourceSerialization serialization = LocalDataSourceSerialization.INSTANCE;
      String settings = serialization.serializedSettings(null, ds).toString();
      out.println("settings of '" + ds.getName() + "':\n" + settings);
      LocalDataSource duplicate = serialization.createDataSourceFromSettings(null, settings, false);
      out.println("duplicate: name '" + duplicate.getName() + "', uuid " + duplicate.getUniqueId());
      LocalDataSource temporary = serialization.copyBySettings(null, ds, true);
      out.println("temporary copy: name '" + temporary.getName() + "', uuid " + temporary.getUniqueId());
      temporary.setComment("edited in the dialog");
      serialization.copyBySettingsTo(null, temporary, ds);
      out.println("applied back: remarks '" + ds.getComment() + "'\n");
    }
  }

  /** The data sources of a file: every data-source element, or the legacy dataSource root. */
  private static void collect(Element element, List<Element> result) {
    if (element.getName().equals(LocalDataSourceSerialization.ELEMENT_NAME) || element.getName().equals("dataSource")) {
      result.add(element);
      return;
    }
    for (Object child : element.getChildren()) collect((Element)child, result);
  }
}
