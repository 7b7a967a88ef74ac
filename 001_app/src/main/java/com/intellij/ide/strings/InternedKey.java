package com.intellij.ide.strings;

/**
 * A key kept as two parts; {@link #derive(long)} mixes a salt into them.
 */
public final class InternedKey {

  private final long high;
  private final long low;

  private InternedKey(long high, long low) {
    this.high = high;
    this.low = low;
  }

  public static InternedKey create(long high, long low, Object owner) {
    return new InternedKey(high, low);
  }

  /**
   * For example, high 12, low 10, salt 3 gives 12 ^ 10 = 6, then 6 ^ 3 = 5. The same salt given
   * twice cancels itself.
   */
  public long derive(long salt) {
    return high ^ low ^ salt;
  }
}
