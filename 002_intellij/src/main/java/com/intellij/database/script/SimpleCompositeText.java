/*
 * Implements `CompositeText` as one character sequence plus fragments that point into it by
 * offsets. The first constructor covers a whole string with a single fragment. The second takes
 * fragments `s` until `e` of another composite text, cuts out the span from the first fragment's
 * begin to the last one's end, and shifts each fragment's offsets to count from that span's start.
 */
package com.intellij.database.script;

import com.intellij.database.model.properties.CompositeText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A composite text held as its fragments: one fragment of a kind over a whole text, or the fragments s..e of another
 * composite text with their own text (offsets counted from the first of them).
 */
public final class SimpleCompositeText implements CompositeText {
  private final CharSequence myText;
  private final List<Fragment> myFragments;

  public SimpleCompositeText(@NotNull String text, @NotNull Kind kind) {
    myText = text;
    // The one fragment spans 0 to the text's length and carries no error.
    myFragments = Collections.singletonList(new SimpleFragment(text, kind, 0, text.length(), null));
  }

  public SimpleCompositeText(@NotNull CompositeText base, int s, int e) {
    // `s` is inclusive and `e` is exclusive. Indices out of range throw
    // `IndexOutOfBoundsException`.
    List<Fragment> fragments = base.getFragments().subList(s, e);
    // Example: fragments [3,7) and [7,12) give from = 3 and to = 12, so the new fragments become
    // [0,4) and [4,9). An empty range gives an empty text.
    int from = fragments.isEmpty() ? 0 : fragments.get(0).getBegin();
    int to = fragments.isEmpty() ? 0 : fragments.get(fragments.size() - 1).getEnd();
    myText = base.getText().subSequence(from, to);
    // The fragments are copied into a new list, so this text holds no view of the base's list.
    myFragments = new ArrayList<>(fragments.size());
    for (Fragment f : fragments) {
      myFragments.add(new SimpleFragment(myText, f.getKind(), f.getBegin() - from, f.getEnd() - from, f.getError()));
    }
  }

  @Override
  public @NotNull List<Fragment> getFragments() {
    return myFragments;
  }

  @Override
  public @NotNull CharSequence getText() {
    return myText;
  }

  @Override
  public @NotNull CompositeText subFragments(int s, int e) {
    return new SimpleCompositeText(this, s, e);
  }

  @Override
  public String toString() {
    return myText.toString();
  }

  private static final class SimpleFragment implements Fragment {
    private final CharSequence myOwner;
    private final Kind myKind;
    private final int myBegin;
    private final int myEnd;
    private final String myError;

    SimpleFragment(CharSequence owner, Kind kind, int begin, int end, String error) {
      myOwner = owner;
      myKind = kind;
      myBegin = begin;
      myEnd = end;
      myError = error;
    }

    @Override
    public @NotNull Kind getKind() {
      return myKind;
    }

    @Override
    public int getBegin() {
      return myBegin;
    }

    @Override
    public int getEnd() {
      return myEnd;
    }

    @Override
    public @NotNull CharSequence getText() {
      // Each call cuts a new sub-sequence from the text that all fragments of one composite share.
      return myOwner.subSequence(myBegin, myEnd);
    }

    @Override
    public @Nullable String getError() {
      return myError;
    }
  }
}
