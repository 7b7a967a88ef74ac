/*
 * Formats a trigger definition. The flow patterns group the statement's children into
 * option-clause range blocks (event, target table, referencing, granularity, condition) and one
 * body block for the routine call or block statement. configureFormattingAttributes then gives
 * every option clause and the body the same always-wrap, so each starts on its own line, and keeps
 * CREATE and the body unindented. tailFormed reports true only once a body block exists.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.WrapType
import com.intellij.sql.psi.SqlCommonKeywords
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.util.containers.JBIterable

class SqlTriggerBlock : SqlNodeBlock() {
  override fun flowPatterns(): List<FlowPattern> = patterns

  override fun userRequiresExpand(): Boolean = true

  override fun configureFormattingAttributes() {
    val w = makeWrap(WrapType.ALWAYS)
    nestedBlocks.find(SqlCommonKeywords.SQL_CREATE)?.myIndent = NONE_INDENT
    for (optionClause in JBIterable.from(nestedBlocks).filter(SqlTriggerOptionClauseBlock::class.java)) optionClause.myWrap = w

    val body = nestedBlocks.find(BlockRole.BODY)
    if (body != null) {
      body.myWrap = w
      body.myIndent = NONE_INDENT
    }
  }

  override fun tailFormed(): Boolean = nestedBlocks.find(BlockRole.BODY) != null

  companion object {
    /**
     * The trigger time clause is merged with any following OR keywords and event clauses into a
     * single EVENT option, so BEFORE INSERT OR UPDATE forms one range.
     */
    val patterns: List<FlowPattern> = listOf(
      followedBy(matchType(SqlCompositeElementTypes.SQL_TRIGGER_TIME_CLAUSE),
                 ElementTypeSetContinuePattern(setOf(SqlCommonKeywords.SQL_OR, SqlCompositeElementTypes.SQL_TRIGGER_EVENT_CLAUSE)) {
                   SqlTriggerOptionClauseBlock(Option.EVENT)
                 }),
      SingletonPattern(matchType(SqlCompositeElementTypes.SQL_ON_TARGET_CLAUSE)) {
        SqlTriggerOptionClauseBlock(Option.TABLE)
      },
      SingletonPattern(matchType(SqlCompositeElementTypes.SQL_REFERENCING_CLAUSE)) {
        SqlTriggerOptionClauseBlock(Option.REFERENCING)
      },
      SingletonPattern(matchType(SqlCompositeElementTypes.SQL_TRIGGER_GRANULARITY_CLAUSE)) {
        SqlTriggerOptionClauseBlock(Option.GRANULARITY)
      },
      SingletonPattern(matchType(SqlCompositeElementTypes.SQL_WHEN_CLAUSE)) {
        SqlTriggerOptionClauseBlock(Option.CONDITION)
      },
      SingletonPattern(matchType(SqlCompositeElementTypes.SQL_BLOCK_STATEMENT)) {
        SqlCallRoutineBlock().withRole(BlockRole.BODY)
      },
      followedBy(matchType(SqlCommonKeywords.SQL_CALL),
                 ElementTypeSetContinuePattern(setOf(SqlCompositeElementTypes.SQL_FUNCTION_CALL)) {
                   SqlCallRoutineBlock().withRole(BlockRole.BODY)
                 }),
      followedBy(matchType(SqlCommonKeywords.SQL_EXECUTE),
                 ElementTypeSetContinuePattern(setOf(SqlCommonKeywords.SQL_PROCEDURE, SqlCompositeElementTypes.SQL_FUNCTION_CALL)) {
                   SqlCallRoutineBlock().withRole(BlockRole.BODY)
                 })
    )
  }

  private enum class Option { EVENT, TABLE, REFERENCING, GRANULARITY, CONDITION, UNKNOWN }

  private class SqlTriggerOptionClauseBlock(val option: Option) : SqlRangeBlock()


  private class SqlCallRoutineBlock : SqlRangeBlock()
}
