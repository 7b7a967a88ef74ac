// Stand-in for the IDE platform's com.intellij.formatting.FormatterEx, holding only what this project calls.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The formatting engine: lays a model's blocks out over the text. Between two leaf blocks it writes the whitespace that
 * their common parent's spacing asks for, breaks lines where wraps fire, indents each line by the indents of the
 * blocks that start it and lines aligned blocks up. Only whitespace that touches the range changes; when adjusting
 * indents only, the line breaks stay and only the indents of lines change.
 */
public final class FormatterEx {
  private static final FormatterEx INSTANCE = new FormatterEx();

  public static FormatterEx getInstance() {
    return INSTANCE;
  }

  /**
   * Returns the laid-out text and never touches the model's document, unlike the platform's
   * engine, which returns nothing and writes whitespace through the model.
   */
  public String format(FormattingModel model, CharSequence text, CommonCodeStyleSettings.IndentOptions options, int rightMargin,
                       TextRange range, boolean adjustIndentOnly) {
    Layout layout = new Layout(model.getRootBlock(), text, options, rightMargin, range, adjustIndentOnly);
    String result = layout.run(null);
    // aligned blocks found further right in a pass move the earlier ones of their alignment in the next
    for (int pass = 0; pass < 4 && layout.anchorsMoved(); pass++) {
      result = layout.run(layout.anchors());
    }
    return result;
  }

  private static final class Leaf {
    final Block block;
    final List<Block> path; // from the root down to the leaf

    Leaf(Block block, List<Block> path) {
      this.block = block;
      this.path = path;
    }
  }

  private static final class Layout {
    private final CharSequence text;
    private final CommonCodeStyleSettings.IndentOptions options;
    private final int margin;
    private final TextRange range;
    private final boolean adjustOnly;
    private final List<Leaf> leaves = new ArrayList<>();
    private final Map<Block, Block> parents = new IdentityHashMap<>();

    private Map<Alignment, Integer> previousAnchors = new HashMap<>();
    private Map<Alignment, Integer> anchors = new HashMap<>();
    private final Map<Block, Integer> startColumns = new IdentityHashMap<>();
    private final Map<Block, Boolean> startsLine = new IdentityHashMap<>();
    /** The line where each alignment was last met: a second block of an alignment on one line is not aligned. */
    private final Map<Alignment, Integer> alignmentLines = new HashMap<>();
    private int line;

    Layout(Block root, CharSequence text, CommonCodeStyleSettings.IndentOptions options, int margin, TextRange range, boolean adjustOnly) {
      this.text = text;
      this.options = options;
      this.margin = margin;
      this.range = range;
      this.adjustOnly = adjustOnly;
      collect(root, new ArrayList<>());
    }

    private void collect(Block block, List<Block> path) {
      path.add(block);
      List<Block> children = block.getSubBlocks();
      if (children.isEmpty()) {
        if (!block.getTextRange().isEmpty()) leaves.add(new Leaf(block, new ArrayList<>(path)));
      }
      else {
        for (Block child : children) {
          parents.put(child, block);
          collect(child, path);
        }
      }
      path.remove(path.size() - 1);
    }

    boolean anchorsMoved() {
      return !anchors.equals(previousAnchors);
    }

    Map<Alignment, Integer> anchors() {
      return anchors;
    }

    String run(Map<Alignment, Integer> knownAnchors) {
      previousAnchors = knownAnchors == null ? new HashMap<>() : new HashMap<>(knownAnchors);
      anchors = new HashMap<>();
      startColumns.clear();
      startsLine.clear();
      alignmentLines.clear();
      line = 0;
      List<WrapImpl> fired = new ArrayList<>();
      StringBuilder out = new StringBuilder();
      int prevEnd = 0;
      for (int i = 0; i < leaves.size(); i++) {
        Leaf leaf = leaves.get(i);
        TextRange r = leaf.block.getTextRange();
        String gap = text.subSequence(prevEnd, r.getStartOffset()).toString();
        boolean lineStart;
        if (i == 0 || !gap.isBlank() || !touchesRange(prevEnd, r.getStartOffset())) {
          out.append(gap);
          line += count(gap, '\n');
          lineStart = out.substring(out.lastIndexOf("\n") + 1).isBlank();
          List<Block> starting = startingBlocks(i);
          record(starting, column(out), lineStart);
        }
        else {
          whitespace(out, i, gap, fired);
        }
        out.append(text, r.getStartOffset(), r.getEndOffset());
        line += count(text.subSequence(r.getStartOffset(), r.getEndOffset()).toString(), '\n');
        prevEnd = r.getEndOffset();
      }
      out.append(text, prevEnd, text.length());
      for (WrapImpl w : fired) w.reset();
      return out.toString();
    }

    private boolean touchesRange(int from, int to) {
      return from <= range.getEndOffset() && to >= range.getStartOffset();
    }

    private static int column(StringBuilder out) {
      return out.length() - out.lastIndexOf("\n") - 1;
    }

    /** The blocks that begin with the i-th leaf, the outermost first, and the parent that holds the outermost. */
    private List<Block> startingBlocks(int i) {
      Leaf leaf = leaves.get(i);
      List<Block> result = new ArrayList<>();
      int start = leaf.block.getTextRange().getStartOffset();
      if (i == 0) {
        for (Block b : leaf.path) if (b.getTextRange().getStartOffset() == start) result.add(b);
        return result;
      }
      Leaf prev = leaves.get(i - 1);
      int k = 0;
      while (k < prev.path.size() && k < leaf.path.size() && prev.path.get(k) == leaf.path.get(k)) k++;
      result.add(leaf.path.get(k - 1)); // the common parent
      for (int j = k; j < leaf.path.size(); j++) result.add(leaf.path.get(j));
      return result;
    }

    private void whitespace(StringBuilder out, int i, String gap, List<WrapImpl> fired) {
      List<Block> chain = startingBlocks(i);
      Block parent = chain.get(0);
      List<Block> starting = chain.subList(1, chain.size());
      Block prevChild = childOf(parent, leaves.get(i - 1).path);
      Spacing spacing = parent.getSpacing(prevChild, starting.get(0));
      int originalBreaks = count(gap, '\n');
      // the gap's characters after its last line break (all of them without one)
      int lastLineSpaces = gap.length() - gap.lastIndexOf('\n') - 1;
      int breaks;
      int spaces;
      if (adjustOnly) {
        breaks = originalBreaks;
        spaces = gap.length();
      }
      else if (spacing == null || spacing.isReadOnly()) {
        breaks = spacing == null ? originalBreaks : Math.min(originalBreaks, spacing.getKeepBlankLines() + 1);
        if (spacing != null && !spacing.shouldKeepLineFeeds()) breaks = 0;
        spaces = gap.isEmpty() ? 0 : Math.max(1, lastLineSpaces);
        if (spacing != null && gap.isEmpty()) spaces = 0;
      }
      else {
        breaks = spacing.shouldKeepLineFeeds() ? Math.min(originalBreaks, spacing.getKeepBlankLines() + 1) : 0;
        breaks = Math.max(breaks, spacing.getMinLineFeeds());
        TextRange dependency = spacing.getDependency();
        if (breaks == 0 && dependency != null && contains(dependency, '\n')) breaks = 1;
        // the spaces of the text, as many as the spacing allows
        spaces = Math.max(spacing.getMinSpaces(), Math.min(spacing.getMaxSpaces(), lastLineSpaces));
      }
      int col = column(out);
      if (breaks == 0 && !adjustOnly) {
        int width = lineLength(starting.get(0));
        for (Block b : starting) {
          if (wrapFires(b.getWrap(), col + spaces, width, parent)) {
            breaks = 1;
            break;
          }
        }
      }
      if (breaks > 0) {
        for (Block b : starting) {
          if (b.getWrap() instanceof WrapImpl w && !w.isActive()) {
            w.setActive();
            fired.add(w);
          }
        }
        out.append("\n".repeat(breaks));
        line += breaks;
        int indent = adjustOnly && leaves.get(i).block.getTextRange().getStartOffset() > range.getEndOffset() ? lastLineSpaces
                                                                                                               : indentOf(starting);
        out.append(indentText(indent));
        record(starting, indent, true);
      }
      else {
        if (adjustOnly) {
          out.append(gap);
          line += count(gap, '\n');
        }
        else {
          int target = col + spaces;
          for (Block b : starting) {
            Integer anchor = anchor(b, false);
            if (anchor != null && anchor > target) target = anchor;
          }
          out.append(" ".repeat(target - col));
        }
        record(starting, column(out), false);
      }
    }

    private Block childOf(Block parent, List<Block> path) {
      for (int k = 0; k + 1 < path.size(); k++) if (path.get(k) == parent) return path.get(k + 1);
      return null;
    }

    private boolean wrapFires(Wrap wrap, int col, int width, Block parent) {
      if (!(wrap instanceof WrapImpl w)) return false;
      if (w.getParent() != null && !w.getParent().isActive()) return false;
      switch (w.getType()) {
        case WRAP_ALWAYS:
          return true;
        case CHOP_IF_NEEDED:
          return w.isActive() || col + lineLength(parent) - Math.min(lineLength(parent), width) > margin || col + width > margin;
        case WRAP_AS_NEEDED:
          return col + width > margin;
        default:
          return false;
      }
    }

    /** The length of the block's text with each run of whitespace taken as one space. */
    private int lineLength(Block block) {
      TextRange r = block.getTextRange();
      int length = 0;
      boolean space = false;
      for (int k = r.getStartOffset(); k < r.getEndOffset(); k++) {
        if (Character.isWhitespace(text.charAt(k))) {
          space = true;
        }
        else {
          if (space) length++;
          space = false;
          length++;
        }
      }
      return length;
    }

    /** The column of a line that the blocks start: the column of their alignment, or the indents of their parents. */
    private int indentOf(List<Block> starting) {
      for (Block b : starting) {
        Integer anchor = anchor(b, true);
        if (anchor != null) return anchor;
      }
      Block b = starting.get(0);
      return childIndent(parents.get(b), b);
    }

    /** The column of a child that starts a line: its indent from its parent, or from the nearest parent that starts a line. */
    private int childIndent(Block parent, Block child) {
      if (parent == null) return 0;
      Indent indent = child.getIndent();
      int width = indent == null ? 0 : indent.getWidth(options.INDENT_SIZE, options.CONTINUATION_INDENT_SIZE);
      if (indent != null && indent.isRelativeToDirectParent() && startColumns.containsKey(parent)) return startColumns.get(parent) + width;
      return lineIndent(parent) + width;
    }

    private int lineIndent(Block block) {
      if (Boolean.TRUE.equals(startsLine.get(block))) return startColumns.get(block);
      Block parent = parents.get(block);
      return parent == null ? 0 : lineIndent(parent);
    }

    /** The column of the block's alignment; a block within a line moves to it only when the alignment may shift back. */
    private Integer anchor(Block b, boolean lineStart) {
      Alignment a = b.getAlignment();
      if (a == null || a.getAnchor() != Alignment.Anchor.LEFT || !lineStart && !a.isAllowBackwardShift()) return null;
      if (Integer.valueOf(line).equals(alignmentLines.get(a))) return null;
      Integer known = a.isAllowBackwardShift() ? previousAnchors.get(a) : null;
      Integer now = anchors.get(a);
      if (known == null) return now;
      return now == null ? known : Math.max(known, now);
    }

    private void record(List<Block> starting, int column, boolean lineStart) {
      for (Block b : starting) {
        if (startColumns.containsKey(b)) continue;
        startColumns.put(b, column);
        startsLine.put(b, lineStart);
        Alignment a = b.getAlignment();
        if (a == null || a.getAnchor() != Alignment.Anchor.LEFT) continue;
        if (Integer.valueOf(line).equals(alignmentLines.put(a, line))) continue;
        if (a.isAllowBackwardShift()) anchors.merge(a, column, Math::max);
        else anchors.putIfAbsent(a, column);
      }
    }

    private String indentText(int width) {
      if (!options.USE_TAB_CHARACTER) return " ".repeat(width);
      return "\t".repeat(width / options.TAB_SIZE) + " ".repeat(width % options.TAB_SIZE);
    }

    private boolean contains(TextRange r, char c) {
      for (int k = r.getStartOffset(); k < r.getEndOffset() && k < text.length(); k++) if (text.charAt(k) == c) return true;
      return false;
    }

    private static int count(String s, char c) {
      int n = 0;
      for (int k = 0; k < s.length(); k++) if (s.charAt(k) == c) n++;
      return n;
    }
  }
}
