// Host example job: the script generator's ALTER VIEW for Hive, from an old and a new view.
package host;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.generator.ScriptingContext;
import com.intellij.database.dialects.hivebase.generator.producers.HiveBaseAlterView;
import com.intellij.database.dialects.hivebase.model.HiveBaseView;
import com.intellij.database.model.ElementAlteration;
import com.intellij.database.model.properties.CompositeText;
import com.intellij.database.script.SimpleCompositeText;

import java.util.LinkedHashMap;
import java.util.Map;

final class AlterViewJob {
  /** OLD_NAME NEW_NAME [source=SQL] [comment=TEXT] [KEY=VALUE...]: the script that alters view OLD_NAME into NEW_NAME with those settings. */
  static void run(String[] args) {
    HiveBaseView from = new HiveBaseView();
    HiveBaseView to = new HiveBaseView();
    from.setName(args[0]);
    to.setName(args[1]);
    Map<String, String> properties = new LinkedHashMap<>();
    for (int i = 2; i < args.length; i++) {
      String[] setting = args[i].split("=", 2);
      switch (setting[0]) {
        case "source" -> to.setSourceText(new SimpleCompositeText(setting[1], CompositeText.Kind.ORIGINAL_TEXT));
        case "comment" -> to.setComment(setting[1]);
        default -> properties.put(setting[0], setting[1]);
      }
    }
    to.setProperties(properties);
    ScriptingContext context = new ScriptingContext(Dbms.HIVE);
    new HiveBaseAlterView(context, new ElementAlteration<>(from, to)).produce();
    System.out.print(context.getScript());
  }
}
