package com.intellij.sql.formatter.model

import com.intellij.lang.ASTNode
import com.intellij.psi.impl.source.tree.TreeUtil
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlCompositeElementTypes.*
import com.intellij.sql.psi.SqlTokens.*

class SqlQueryBlock : SqlNodeBlock() {
  // Sets of node and token types that mark query sections, unions and joins,
  // and the lists of flow patterns used to split a query into blocks.
  companion object {

    /**
     * shouldFlatten also accepts these composite types in addition to non-empty leaves.
     */
    private val nodesToFlatten: Set<IElementType> = setOf(
      SQL_INSERT_DML_INSTRUCTION,
      SQL_UPDATE_DML_INSTRUCTION,
      SQL_DELETE_DML_INSTRUCTION,
      SQL_DML_INSTRUCTION,
      SQL_VALUES_EXPRESSION,
      SQL_SET_CLAUSE,
      SQL_QUERY_EXPRESSION,
      SQL_WITH_QUERY_EXPRESSION,
      SQL_WITH_CLAUSE,
      SQL_SELECT_CLAUSE,
      SQL_SELECT_INTO_CLAUSE,
      SQL_SELECT_INTO_NEW_TABLE_CLAUSE,
      SQL_TABLE_EXPRESSION,
      SQL_TABLE_COLUMNS_LIST,
      SQL_REFERENCE_LIST,
      SQL_FROM_CLAUSE,
      SQL_WHERE_CLAUSE,
      SQL_HIERARCHICAL_QUERY_CLAUSE,
      SQL_GROUP_BY_CLAUSE,
      SQL_HAVING_CLAUSE,
      SQL_QUALIFY_CLAUSE,
      SQL_UNION_EXPRESSION,
      SQL_ORDER_BY_CLAUSE,
      SQL_OFFSET_CLAUSE,
      SQL_LIMIT_CLAUSE,
      SQL_CONFLICT_ACTION_CLAUSE,
      SQL_CLAUSE
    )

    /**
     * && binds tighter than ||, so this is true for any leaf with text or any node whose type is
     * listed. An empty leaf of an unlisted type is not flattened.
     */
    fun shouldFlatten(node: ASTNode): Boolean = node.firstChildNode == null && node.textLength != 0 || node.elementType in nodesToFlatten


    /**
     * This mixes keyword tokens with whole clause types, so a clause node also ends the preceding
     * section.
     */
    private val sectionMarkers: Set<IElementType> = setOf(
      SQL_INSERT, SQL_REPLACE, SQL_INTO, SQL_ON, SQL_UPDATE, SQL_DELETE, SQL_SET, SQL_VALUES,
      SQL_WITH, SQL_SELECT, SQL_FROM, SQL_WHERE, SQL_START, SQL_CONNECT, SQL_GROUP, SQL_HAVING, SQL_QUALIFY,
      SQL_UNION, SQL_INTERSECT, SQL_MINUS, SQL_EXCEPT, SQL_ORDER, SQL_OPTION, SQL_RETURNING_CLAUSE,
      SQL_OFFSET, SQL_OFFSET_CLAUSE, SQL_LIMIT, SQL_LIMIT_CLAUSE, SQL_LIMIT_OFFSET_CLAUSE,
      SQL_WINDOW_CLAUSE, SQL_QUERY_FLATTEN_CLAUSE
    )

    internal val tableJoinWords: Set<IElementType> = setOf(SQL_NATURAL, SQL_LEFT, SQL_RIGHT, SQL_FULL, SQL_INNER, SQL_OUTER, SQL_CROSS,
                                                           SQL_LOOP, SQL_HASH, SQL_MERGE, SQL_REMOTE,
                                                           SQL_LOOP, SQL_REDUCE, SQL_REPLICATE, SQL_REDISTRIBUTE, SQL_ARRAY,
                                                           SQL_APPLY, SQL_JOIN, SQL_LATERAL)

    private val unionStartWords: Set<IElementType> = setOf(SQL_UNION, SQL_INTERSECT, SQL_MINUS, SQL_EXCEPT)
    /**
     * ALL is added to the operator words so it can follow UNION, INTERSECT, MINUS or EXCEPT.
     */
    private val unionGluedWords = unionStartWords + SQL_ALL

    /**
     * OFFSET and LIMIT are removed so that a block started by one of them runs past the other. For
     * example, LIMIT 10 OFFSET 5 stays in one block and ends at the next section marker.
     */
    private val limitStopMarker = sectionMarkers - setOf(SQL_OFFSET, SQL_LIMIT)


    /**
     * Most patterns run from their keyword up to the next section marker. ON does not stop at ON,
     * UPDATE or SET, so ON ... UPDATE SET stays inside it. START does not stop at WITH, so START
     * WITH stays together. The RETURNING checks compare the first leaf's text case-insensitively,
     * and a node without a leaf never matches them.
     */
    private val commonPatterns: List<FlowPattern> = listOf(
      StartUntilPattern(startPattern = matchType(SQL_INTO), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { SqlClauseBlock() },
      StartUntilPattern(startPattern = matchType(SQL_ON),
                        endPattern = matchType(sectionMarkers - setOf(SQL_ON, SQL_UPDATE, SQL_SET)), role = BlockRole.ELEMENT) { SqlClauseBlock() },

      StartUntilPattern(startPattern = matchType(SQL_UPDATE), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { SqlClauseBlock() },
      StartUntilPattern(startPattern = matchType(SQL_DELETE), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { SqlClauseBlock() },
      StartUntilPattern(startPattern = matchType(SQL_SET), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { SqlClauseBlock() },
      StartUntilPattern(startPattern = matchType(SQL_VALUES), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { SqlClauseBlock() },
      StartUntilPattern(startPattern = matchType(SQL_WITH), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { SqlClauseBlock() },
      StartUntilPattern(startPattern = matchType(SQL_SELECT), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { SqlClauseBlock() },
      StartUntilPattern(startPattern = matchType(SQL_FROM), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { SqlClauseBlock() },
      StartUntilPattern(startPattern = matchType(SQL_WHERE, SQL_HAVING, SQL_CONNECT, SQL_QUALIFY),
                        endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { SqlClauseBlock() },
      StartUntilPattern(startPattern = matchType(SQL_START), endPattern = matchType(sectionMarkers - SQL_WITH), role = BlockRole.ELEMENT) { SqlClauseBlock() },
      StartUntilPattern(startPattern = matchType(SQL_GROUP, SQL_ORDER), endPattern = matchType(sectionMarkers),
                        role = BlockRole.ELEMENT) { SqlClauseBlock() },
      StartUntilPattern(startPattern = matchType(SQL_OFFSET, SQL_LIMIT), endPattern = matchType(limitStopMarker),
                        role = BlockRole.ELEMENT) { SqlClauseBlock() },
      SimplePattern(startPattern = matchType(unionStartWords), endPattern = matchType(unionGluedWords), role = BlockRole.ELEMENT) { SqlClauseBlock() },
      StartUntilPattern(startPattern = matchType(SQL_OPTION), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { SqlClauseBlock() },

      SingletonExpandPattern(pattern = matchType(SQL_OFFSET_CLAUSE, SQL_LIMIT_CLAUSE, SQL_LIMIT_OFFSET_CLAUSE),
                             role = BlockRole.ELEMENT) { SqlClauseBlock() },
      SingletonExpandPattern(pattern = matchTypeWhen(SQL_RETURNING_CLAUSE, "first leaf is RETURNING", { node ->
        TreeUtil.findFirstLeaf(node as ASTNode)?.text.equals("RETURNING", ignoreCase = true)
      }), role = BlockRole.ELEMENT) { SqlClauseBlock() },
      SingletonExpandPattern(pattern = matchTypeWhen(SQL_RETURNING_CLAUSE, "first leaf is OUTPUT", { node ->
        TreeUtil.findFirstLeaf(node as ASTNode)?.text.equals("OUTPUT", ignoreCase = true)
      }), role = BlockRole.ELEMENT) { SqlClauseBlock() },

      // fallback for RETURNING clauses not matched above
      SingletonExpandPattern(pattern = matchType(SQL_RETURNING_CLAUSE), role = BlockRole.ELEMENT) { SqlClauseBlock() },
      SingletonExpandPattern(pattern = matchType(SQL_QUERY_FLATTEN_CLAUSE), role = BlockRole.ELEMENT) { SqlClauseBlock() },
      SingletonExpandPattern(pattern = matchType(SQL_WINDOW_CLAUSE), role = BlockRole.ELEMENT) { SqlClauseBlock() }
    )

    /**
     * INTO is removed from the end markers, so INSERT INTO t stays in one block instead of INTO
     * starting its own clause.
     */
    private val insertIntoTogetherPatterns = commonPatterns + listOf(
      StartUntilPattern(startPattern = matchType(SQL_INSERT, SQL_REPLACE), endPattern = matchType(sectionMarkers - SQL_INTO),
                        role = BlockRole.ELEMENT) { SqlClauseBlock() }
    )

    /**
     * Here INTO ends the INSERT block, so the INTO pattern from commonPatterns starts a separate
     * clause.
     */
    private val insertIntoSeparatedPatterns = commonPatterns + listOf(
      StartUntilPattern(startPattern = matchType(SQL_INSERT, SQL_REPLACE), endPattern = matchType(sectionMarkers),
                        role = BlockRole.ELEMENT) { SqlClauseBlock() }
    )

    /**
     * Extends the common patterns with a PERFORM clause that ends at the next section marker.
     */
    private val postgresQueryPatterns: List<FlowPattern> = commonPatterns + listOf(
      StartUntilPattern(startPattern = matchType(SQL_PERFORM), endPattern = matchType(sectionMarkers),
                        role = BlockRole.ELEMENT) { SqlClauseBlock() }
    )
  }
}
