package com.intellij.database.dataSource.srcStorage;

import org.jetbrains.annotations.NotNull;

/**
 * What the source storage keeps about a data source's stored object sources.
 */
public final class DbSrcStorageDsMetadata {
  private DbSrcStorageDsMetadata() {
  }

  /** What is known of one stored source: its version, the hash of its text, its markup and the versions that made it. */
  public static final class MetaData {
    /**
     * All zeros and empty arrays, for a source nothing is known of. It is shared, so its arrays
     * must not be written.
     */
    public static final MetaData EMPTY = new MetaData(0, 0, new int[0], new char[0], 0, 0);

    public final int srcVersion;
    public final int textHash;
    /**
     * The arrays are kept as given, not copied.
     */
    public final int @NotNull [] offsets;
    public final char @NotNull [] kinds;
    public final int introVersion;
    public final int genVersion;

    public MetaData(int srcVersion, int textHash, int @NotNull [] offsets, char @NotNull [] kinds, int introVersion, int genVersion) {
      this.srcVersion = srcVersion;
      this.textHash = textHash;
      this.offsets = offsets;
      this.kinds = kinds;
      this.introVersion = introVersion;
      this.genVersion = genVersion;
    }
  }
}
