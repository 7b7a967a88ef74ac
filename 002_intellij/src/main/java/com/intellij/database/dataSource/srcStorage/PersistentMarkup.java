/*
 * Stores a text split into consecutive typed fragments using two parallel arrays: a fragment's end
 * offset and its kind code, with optional error messages keyed by fragment index. Fragment i
 * covers the span from the previous end offset (0 for the first) to its own. The Builder appends
 * fragments in order, drops empty non-content ones and merges adjacent plain text, and
 * asPersistent uses it to convert any CompositeText. getContent and getContentRange locate the
 * first run of content-kind fragments.
 */
package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.model.properties.CompositeText;
import com.intellij.database.script.SimpleCompositeText;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.ObjectUtils;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.AbstractList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PersistentMarkup implements CompositeText {
  private final CharSequence myText;
  /**
   * End offset of each fragment, expected non-decreasing; same length as myKinds.
   */
  private final int[] myOffsets;
  /**
   * Kind code per fragment, decoded by Kind.of.
   */
  private final char[] myKinds;
  /**
   * Error per fragment index; null when no fragment has one.
   */
  private final Int2ObjectMap<String> myErrors;

  public PersistentMarkup(@NotNull CharSequence text, int @NotNull [] offsets, char @NotNull [] kinds, @Nullable Int2ObjectMap<String> errors) {
    assert offsets.length == kinds.length;
    myText = text;
    myOffsets = offsets;
    myKinds = kinds;
    myErrors = errors;
  }

  @Override
  public int getLength() {
    return myText.length();
  }

  @Override
  public @NotNull List<Fragment> getFragments() {
    return new AbstractList<>() {
      @Override
      public Fragment get(int index) {
        return createFragment(index);
      }

      @Override
      public int size() {
        return myOffsets.length;
      }
    };
  }

  @Override
  public @NotNull CharSequence getText() {
    return myText;
  }

  @Override
  public String toString() {
    return getText().toString();
  }

  @Override
  public @Nullable TextRange getContentRange() {
    // Example: kinds PLAIN, ORIGINAL, ORIGINAL, PLAIN with ends 5, 20, 30, 32 give s=1, e=3 and
    // the range 5..30. A run that begins with a compact definition yields null.
    int s = findContent(0, true);
    if (s >= myKinds.length || myKinds[s] == ord(Kind.COMPACT_DEFINITION)) return null;
    int e = findContent(s, false);
    return TextRange.create(getOffset(s - 1), getOffset(e - 1));
  }

  @Override
  public @Nullable CompositeText getContent() {
    int s = findContent(0, true);
    if (s >= myKinds.length || myKinds[s] == ord(Kind.COMPACT_DEFINITION)) return null;
    int e = findContent(s, false);
    return subFragments(s, e);
  }

  /**
   * With positive true, skips to the first content-kind fragment; with false, skips to the first
   * fragment after a content run. Either call returns myKinds.length if the scan reaches the end.
   */
  private int findContent(int s, boolean positive) {
    char ot = ord(Kind.ORIGINAL_TEXT);
    char dt = ord(Kind.DECOMPILED_TEXT);
    char ct = ord(Kind.COMPACT_DEFINITION);
    while (s < myKinds.length && ((myKinds[s] == ot || myKinds[s] == dt || myKinds[s] == ct) != positive)) s++;
    return s;
  }

  private @NotNull Fragment createFragment(int idx) {
    return new Fragment() {
      @Override
      public @NotNull CharSequence getText() {
        return myText.subSequence(getBegin(), getEnd());
      }

      @Override
      public @Nullable String getError() {
        return myErrors == null ? null : myErrors.get(idx);
      }

      @Override
      public @NotNull Kind getKind() {
        // An unknown code is reported as PLAIN_TEXT.
        return ObjectUtils.chooseNotNull(Kind.of(myKinds[idx]), Kind.PLAIN_TEXT);
      }

      @Override
      public int getBegin() {
        // Both bounds are clamped to the text length, so offsets beyond a shorter text give empty
        // fragments.
        return Math.min(getOffset(idx - 1), myText.length());
      }

      @Override
      public int getEnd() {
        // Taking the max with the start keeps the end from falling below it when offsets decrease,
        // giving an empty fragment.
        return Math.min(Math.max(getOffset(idx - 1), getOffset(idx)), myText.length());
      }

      @Override
      public int getLength() {
        return getEnd() - getBegin();
      }
    };
  }

  private int getOffset(int i) {
    // Index -1 stands for the start of the text, so the first fragment begins at 0.
    return i < 0 ? 0 : myOffsets[i];
  }

  public @NotNull DbSrcStorageDsMetadata.MetaData getExpectedMetaData(@Nullable DbSrcStorageDsMetadata.MetaData md,
                                                                      int introVersion,
                                                                      int genVersion) {
    // A null metadata keeps EMPTY's source version; the text hash and the fragment arrays come
    // from this markup.
    if (md == null) md = DbSrcStorageDsMetadata.MetaData.EMPTY;
    return new DbSrcStorageDsMetadata.MetaData(md.srcVersion, DbSrcUtilsCore.hashCode(myText), myOffsets, myKinds, introVersion, genVersion);
  }

  public static final class Builder {
    private final StringBuilder kinds = new StringBuilder();
    private final IntList offsets = new IntArrayList();
    private Int2ObjectMap<String> errors;

    public Builder add(Kind k, int offset, String error) {
      // An empty fragment of a non-content kind, at offset 0 or at the previous end, is dropped;
      // content kinds are kept even when empty.
      if (!k.getContent() && (offset == 0 || !offsets.isEmpty() && offsets.getInt(offsets.size() - 1) == offset)) return this;
      int sz = kinds.length();
      char ord = ord(k);
      // Consecutive plain text with an equal error is merged by moving the last end forward:
      // adding plain at 10 and then at 15 leaves one entry ending at 15.
      if (k == Kind.PLAIN_TEXT && sz > 0 && kinds.charAt(sz - 1) == ord && Objects.equals(error, getError(sz - 1))) {
        offsets.set(sz - 1, offset);
      }
      else {
        offsets.add(offset);
        kinds.append(ord);
        if (error != null) {
          if (errors == null) {
            errors = new Int2ObjectOpenHashMap<>();
          }
          // The key is the new fragment's index, matching how fragments look up their error.
          errors.put(offsets.size() - 1, error);
        }
      }
      return this;
    }

    private String getError(int pos) {
      return errors == null ? null : errors.get(pos);
    }

    /**
     * Fills the gap up to from with plain text, then adds k ending at to.
     */
    public void add(Kind k, int from, int to, String error) {
      add(Kind.PLAIN_TEXT, from, null);
      add(k, to, error);
    }

    /**
     * Resets the builder so it can be reused for another text.
     */
    public void clear() {
      kinds.setLength(0);
      offsets.clear();
      errors = null;
    }

    public PersistentMarkup build(CharSequence text) {
      char[] kindsArray = new char[kinds.length()];
      kinds.getChars(0, kinds.length(), kindsArray, 0);
      return new PersistentMarkup(text, offsets.toIntArray(), kindsArray, errors);
    }
  }

  private static char ord(Kind k) {
    return k.getCode();
  }

  @Override
  public @NotNull CompositeText subFragments(int s, int e) {
    return new SimpleCompositeText(this, s, e);
  }

  public static @NotNull PersistentMarkup asPersistent(@NotNull CompositeText text) {
    // Other implementations are rebuilt from each fragment's bounds, so gaps between fragments
    // become plain text.
    if (text instanceof PersistentMarkup) return (PersistentMarkup)text;
    Builder builder = new Builder();
    for (Fragment f : text.getFragments()) {
      builder.add(f.getKind(), f.getBegin(), f.getEnd(), f.getError());
    }
    return builder.build(text.getText());
  }
}
