// The duplicate search's part for `./run xml-duplicates`: reads XML files through the stand-in tree, walks them with the
// XML duplicate scope's rules and prints each group of equal fragments, after the scope's processDuplicate, as line ranges.
package host;

import com.intellij.codeInspection.options.OptionController;
import com.intellij.lang.LighterAST;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.TreeBackedLighterAST;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.local.CoreLocalVirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.clones.configuration.DuplicateInspectionConfiguration;
import com.jetbrains.clones.core.LighterAstNodeHashCache;
import com.jetbrains.clones.core.NodeHash;
import com.jetbrains.clones.core.NodeHashKt;
import com.jetbrains.clones.languagescope.xml.BaseXMLDuplicateScope;
import com.jetbrains.clones.languagescope.xml.XmlIndexConfiguration;
import com.jetbrains.clones.structures.TextClone;
import com.jetbrains.clones.structures.TextFragment;

import java.nio.file.Path;
import java.util.*;

final class XmlDuplicatesJob {
  /** Fragments are grouped by their hash; a run of siblings and a whole node never share a group. */
  private record Key(boolean siblings, long hash) {}

  private record Fragment(VirtualFile file, TextRange range, int weight) {}

  private record Walked(NodeHash hash, int weight) {}

  private final BaseXMLDuplicateScope myScope = new BaseXMLDuplicateScope("XML");
  private final Project myProject = new ProjectImpl("xml-duplicates", ".");
  private final Map<Key, List<Fragment>> myFragments = new LinkedHashMap<>();
  private final Map<VirtualFile, String> myPaths = new HashMap<>();
  private final Map<VirtualFile, String> myTexts = new HashMap<>();
  private int myMinSize;
  private int myWindowSize;

  static void run(String[] args) {
    new XmlDuplicatesJob().search(args);
  }

  private void search(String[] args) {
    XmlIndexConfiguration index = myScope.getIndexConfiguration();
    DuplicateInspectionConfiguration inspection = myScope.createDefaultConfiguration();
    OptionController options = myScope.createOptionController(inspection);
    List<String> paths = new ArrayList<>();
    for (String arg : args) {
      int eq = arg.indexOf('=');
      if (eq < 0) {
        paths.add(arg);
        continue;
      }
      String value = arg.substring(eq + 1);
      switch (arg.substring(0, eq)) {
        case "minSize" -> options.setOption("minSize", Integer.parseInt(value));
        case "windowSize" -> index.setWindowSize(Integer.parseInt(value));
        case "anonymizeAttributes" -> index.setAnonymizeAttributes(Boolean.parseBoolean(value));
        case "anonymizeNames" -> index.setAnonymizeNames(Boolean.parseBoolean(value));
        case "anonymizeText" -> index.setAnonymizeText(Boolean.parseBoolean(value));
        case "enabled" -> index.setEnabled(Boolean.parseBoolean(value));
        default -> throw new IllegalArgumentException("Unknown option " + arg);
      }
    }
    if (paths.isEmpty()) throw new IllegalArgumentException("No XML file given");
    myMinSize = inspection.getMinSize();
    myWindowSize = index.getWindowSize();
    System.out.println("index options (" + index.getKey() + "): enabled=" + index.isEnabled() + " windowSize=" + myWindowSize +
                       " anonymizeAttributes=" + index.getAnonymizeAttributes() + " anonymizeNames=" + index.getAnonymizeNames() +
                       " anonymizeText=" + index.getAnonymizeText());
    System.out.println("inspection options: minSize=" + options.getOption("minSize"));

    for (String path : paths) {
      VirtualFile file = new CoreLocalVirtualFile(Path.of(path));
      PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
      if (psiFile == null) {
        System.out.println(path + ": cannot be read");
        continue;
      }
      if (myPaths.putIfAbsent(file, path) != null) continue;
      myTexts.put(file, psiFile.getNode().getText());
      LighterAST ast = new TreeBackedLighterAST(psiFile.getNode());
      walk(file, ast, ast.getRoot(), new LighterAstNodeHashCache());
    }
    report();
  }

  /** Hashes and weighs the node from its non-noise children, and keeps it and its runs of siblings when heavy enough. */
  private Walked walk(VirtualFile file, LighterAST ast, LighterASTNode node, LighterAstNodeHashCache cache) {
    List<NodeHash> children = new ArrayList<>();
    List<Integer> weights = new ArrayList<>();
    int weight = myScope.weightOf(ast, node);
    for (LighterASTNode child : ast.getChildren(node)) {
      if (myScope.isNoise(ast, child)) continue;
      Walked walked = walk(file, ast, child, cache);
      children.add(walked.hash());
      weights.add(walked.weight());
      weight += walked.weight();
    }
    long hash = myScope.hashOf(cache, ast, node, children);
    if (weight >= myMinSize && !myScope.isIgnoredAsDuplicate(ast, node)) {
      keep(new Key(false, hash), file, node.getStartOffset(), node.getEndOffset(), weight);
    }
    if (myScope.shouldAnalyzeChildSubsequences(ast, node)) {
      for (int i = 0; i + myWindowSize < children.size(); i++) {
        List<NodeHash> window = children.subList(i, i + myWindowSize);
        int windowWeight = weights.subList(i, i + myWindowSize).stream().mapToInt(Integer::intValue).sum();
        if (windowWeight >= myMinSize) {
          keep(new Key(true, NodeHashKt.nodeListHash(window)), file, window.get(0).getNode().getStartOffset(),
               window.get(window.size() - 1).getNode().getEndOffset(), windowWeight);
        }
      }
    }
    return new Walked(new NodeHash(node, hash), weight);
  }

  /** Keeps the fragment in its group, unless it overlaps the group's last one (runs of siblings come in order). */
  private void keep(Key key, VirtualFile file, int start, int end, int weight) {
    List<Fragment> group = myFragments.computeIfAbsent(key, k -> new ArrayList<>());
    Fragment last = group.isEmpty() ? null : group.get(group.size() - 1);
    if (last != null && last.file().equals(file) && last.range().getEndOffset() > start) return;
    group.add(new Fragment(file, new TextRange(start, end), weight));
  }

  /**
   * Prints the groups, heaviest first, leaving out those that lie wholly in groups already printed, and those whose places
   * were printed already (a node and the one child it wraps, such as the file and its root tag, differ only by noise).
   */
  private void report() {
    List<List<Fragment>> groups = new ArrayList<>(myFragments.values().stream().filter(g -> g.size() > 1).toList());
    groups.sort(Comparator.comparingInt(g -> -g.get(0).weight()));
    List<Fragment> reported = new ArrayList<>();
    Set<List<String>> printed = new HashSet<>();
    int count = 0;
    for (List<Fragment> group : groups) {
      if (group.stream().allMatch(f -> reported.stream().anyMatch(r -> r.file().equals(f.file()) && r.range().contains(f.range())))) {
        continue;
      }
      reported.addAll(group);
      List<TextFragment> fragments = group.stream().map(f -> new TextFragment(f.file(), f.range())).toList();
      TextClone clone = myScope.processDuplicate(myProject, new TextClone(fragments.get(0), fragments.subList(1, fragments.size())));
      if (clone == null) continue;
      List<String> places = new ArrayList<>(List.of(place(clone.getMain())));
      clone.getDuplicates().forEach(f -> places.add(place(f)));
      if (!printed.add(places)) continue;
      count++;
      System.out.println("duplicate, weight " + group.get(0).weight() + ", " + fragments.size() + " places:");
      places.forEach(p -> System.out.println("  " + p));
    }
    System.out.println(count + " duplicate group(s)");
  }

  private String place(TextFragment fragment) {
    String text = myTexts.get(fragment.getFile());
    TextRange range = fragment.getRange();
    return myPaths.get(fragment.getFile()) + ":" + line(text, range.getStartOffset()) + "-" +
           line(text, Math.max(range.getStartOffset(), range.getEndOffset() - 1));
  }

  private static int line(String text, int offset) {
    int line = 1;
    for (int i = 0; i < offset; i++) {
      if (text.charAt(i) == '\n') line++;
    }
    return line;
  }
}
