// Host example jobs for the helpers: dates, map merging, DOT text, operator entries and stored markup.
package host;

import com.intellij.database.dataSource.srcStorage.PersistentMarkup;
import com.intellij.database.dialects.base.generator.Dot;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmOp;
import com.intellij.database.model.properties.CompositeText;
import com.intellij.database.util.common.MapFun;
import com.intellij.text.dates.DateUtil;
import kotlin.Pair;
import kotlin.Unit;

import java.util.*;

final class BasicsJob {
  /** YEAR MONTH DAY [ZONE]: midnight of that day (MONTH from 1). */
  static void date(String[] args) {
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(args.length > 3 ? args[3] : "UTC"));
    Date date = DateUtil.makeDate(Integer.parseInt(args[0]), Integer.parseInt(args[1]) - 1, Integer.parseInt(args[2]), calendar);
    System.out.println(date.toInstant());
  }

  /** K=V,K=V K=V,...: merges two maps, joining the values of a shared key. */
  static void merge(String[] args) {
    Map<String, String> merged = MapFun.merge(parse(args[0]), parse(args[1]), LinkedHashMap::new, (a, b) -> a + "+" + b);
    System.out.println(merged);
  }

  private static Map<String, String> parse(String text) {
    Map<String, String> map = new LinkedHashMap<>();
    for (String entry : text.split(",")) {
      if (entry.contains("=")) map.put(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
    }
    return map;
  }

  /** A->B... : a digraph of those edges. */
  static void dot(String[] args) {
    StringBuilder sb = new StringBuilder();
    new Dot(sb).graph("g", dot -> {
      dot.nodesAttrs(new Pair<>("shape", "box"));
      for (String edge : args) {
        String[] ends = edge.split("->");
        dot.edge(ends[0], ends[1]);
      }
      return Unit.INSTANCE;
    });
    System.out.print(sb);
  }

  /** ID STRATEGY OP_ID OP_SIG FAMILY_ID [FAMILY], or one serialized entry: the entry serialized and read back. */
  static void pgAmOp(String[] args) {
    PgAmOp op = args.length == 1 ? new PgAmOp(args[0])
                                 : new PgAmOp(Long.parseLong(args[0]), Integer.parseInt(args[1]), Long.parseLong(args[2]), args[3],
                                              Long.parseLong(args[4]), args.length > 5 ? args[5] : null);
    System.out.println(op.serialize());
    System.out.println("read back equal: " + op.equals(new PgAmOp(op.serialize())));
  }

  /** TEXT KIND:FROM:TO...: the stored markup of the text with those fragments (KIND a code such as O, C, ;). */
  static void markup(String[] args) {
    PersistentMarkup.Builder builder = new PersistentMarkup.Builder();
    for (int i = 1; i < args.length; i++) {
      String[] f = args[i].split(":");
      builder.add(CompositeText.Kind.of(f[0].charAt(0)), Integer.parseInt(f[1]), Integer.parseInt(f[2]), null);
    }
    PersistentMarkup markup = builder.build(args[0]);
    for (CompositeText.Fragment f : markup.getFragments()) {
      System.out.println(f.getKind() + " " + f.getBegin() + ".." + f.getEnd() + " '" + f.getText() + "'");
    }
    System.out.println("content: " + markup.getContentRange() + " " + markup.getContent());
    System.out.println("stored kinds: " + new String(markup.getExpectedMetaData(null, 1, 1).kinds));
  }
}
