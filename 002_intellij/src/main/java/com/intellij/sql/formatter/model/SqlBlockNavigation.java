package com.intellij.sql.formatter.model;

/**
 * The way down a block tree: the first and last nested blocks and leaves. Declared as getters so that the blocks read them
 * as properties ({@code block.lastNestedSqlBlock}).
 */
public interface SqlBlockNavigation {
  /**
   * SqlBlock returns null here when the block has no nested blocks.
   */
  SqlBlock getFirstNestedSqlBlock();

  SqlBlock getLastNestedSqlBlock();

  SqlLeafBlock getFirstLeafBlock();

  SqlLeafBlock getLastLeafBlock();
}
