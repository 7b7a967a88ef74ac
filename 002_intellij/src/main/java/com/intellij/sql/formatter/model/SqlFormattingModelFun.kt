/*
 * Maps SQL syntax tree nodes to formatter block objects and provides the helpers those blocks use.
 * makeDefaultBlock picks a block class and then sets it up against its parent: a dialect-specific
 * class registered in the context for the node's element type wins; otherwise
 * instantiateDefaultBlock chooses one. instantiateDefaultBlock runs a fixed sequence of table
 * lookups and token, node-class, dialect and element-type tests, and the first match decides the
 * block. The other functions list and search child nodes, walk up block parents, filter blocks by
 * role or element type, and create alignments.
 */
@file:JvmName("SqlFormattingModelFun")

package com.intellij.sql.formatter.model

import com.intellij.database.Dbms
import com.intellij.database.model.ObjectKind
import com.intellij.formatting.Alignment
import com.intellij.formatting.Block
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapImpl
import com.intellij.lang.ASTNode
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.tree.IElementType
import com.intellij.sql.doesntIntersect
import com.intellij.sql.firstLeaf
import com.intellij.sql.getMeaningfulChild
import com.intellij.sql.getMeaningfulChildType
import com.intellij.sql.isComplex
import com.intellij.sql.isKeyWord
import com.intellij.sql.isLeaf
import com.intellij.sql.isSymbol
import com.intellij.sql.isWhitespace
import com.intellij.sql.isWhitespaceOrComment
import com.intellij.sql.lastLeaf
import com.intellij.sql.matchPhrase
import com.intellij.sql.psi.IsExternal
import com.intellij.sql.psi.SqlCommonKeywords.*
import com.intellij.sql.psi.SqlCommonTokens.*
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlCompositeElementTypes.*
import com.intellij.sql.psi.SqlDdlStatement
import com.intellij.sql.psi.SqlDefinition
import com.intellij.sql.psi.SqlElementTypes.SQL_DUMMY_BLOCK
import com.intellij.sql.psi.SqlElementTypes.SQL_PARENTHESIZED_EXPRESSION
import com.intellij.sql.psi.SqlFunctionCallExpression
import com.intellij.sql.psi.SqlKeywordTokenType
import com.intellij.sql.psi.SqlReferenceElementType
import com.intellij.sql.psi.impl.SqlBlockStatementImpl
import com.intellij.sql.psi.impl.SqlColumnAliasListImpl
import com.intellij.sql.psi.impl.SqlDropStatementImpl
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType
import com.intellij.sql.psi.stubs.SqlFileElementType
import com.intellij.sql.psi.stubs.SqlNamedElementStub
import com.intellij.util.containers.JBIterable
import kotlin.reflect.KClass
import kotlin.reflect.KFunction0
import kotlin.reflect.full.createInstance
import java.util.Locale

/**
 * Lookup table from element type to block constructor, checked in instantiateDefaultBlock after
 * adjust and before every other test. A hit returns a fresh block at once, so a type listed here
 * never reaches the later branches. Many statement and query kinds share SqlQueryBlock.
 */
val COMMON_SIMPLE_ELEMENT_BLOCKS: Map<IElementType, KFunction0<SqlBlock>> = mapOf(
    SQL_AS to ::SqlAS,
    SQL_SPECIAL_LITERAL to ::SqlLiteralBlock,
    SQL_BLOCK_STATEMENT to ::SqlBlockStatementBlock,
    SQL_SELECT_STATEMENT to ::SqlQueryBlock,
    SQL_QUERY_EXPRESSION to ::SqlQueryBlock,
    SQL_UNION_EXPRESSION to ::SqlQueryBlock,
    SQL_INSERT_STATEMENT to ::SqlQueryBlock,
    SQL_UPDATE_STATEMENT to ::SqlQueryBlock,
    SQL_DELETE_STATEMENT to ::SqlQueryBlock,
    SQL_VALUES_EXPRESSION to ::SqlQueryBlock,
    SQL_WITH_QUERY_EXPRESSION to ::SqlQueryBlock,
    SQL_MERGE_STATEMENT to ::SqlMergeBlock,
    SQL_EXPLAIN_STATEMENT to ::SqlQueryBlock,

    SQL_PARENTHESIZED_QUERY_EXPRESSION to ::SqlParenthesizedSubqueryBlock,
    SQL_CASE_EXPRESSION to ::SqlCaseExpressionBlock,
    SQL_CASE_STATEMENT to ::SqlCaseStatementBlock,
    SQL_REFERENCE_LIST to ::SqlReferenceListBlock,

    SQL_CREATE_TABLE_STATEMENT to ::SqlCreateTableBlock,
    SQL_CREATE_SCHEMA_STATEMENT to ::SqlCreateTableBlock,
    SQL_COLUMN_DEFINITION to ::SqlColumnBlock,
    SQL_FOREIGN_KEY_REFERENCES_CLAUSE to ::SqlForeignKeyReferenceBlock,
    SQL_FOREIGN_KEY_CASCADE_OPTION to ::SqlForeignKeyCascadeBlock,
    SQL_CONSTRAINT_CHARACTERISTIC_CLAUSE to ::SqlConstraintCharacteristicBlock,

    SQL_ALTER_TABLE_STATEMENT to ::SqlAlterTableBlock,
    SQL_ALTER_INSTRUCTION to ::SqlAlterInstructionBlock,
    SQL_CREATE_VIEW_STATEMENT to ::SqlViewBlock,
    SQL_CREATE_MATERIALIZED_VIEW_STATEMENT to ::SqlViewBlock,

    SQL_IF_STATEMENT to ::SqlForkBlock,
    SQL_THEN_CLAUSE to ::SqlForkSectionBlock,
    SQL_ELSE_CLAUSE to ::SqlForkSectionBlock,
    SQL_ELSEIF_CLAUSE to ::SqlElsifSectionBlock,

    SQL_FOR_LOOP_STATEMENT to ::SqlHeadLoopBlock,
    SQL_WHILE_LOOP_STATEMENT to ::SqlHeadLoopBlock,
    SQL_REPEAT_LOOP_STATEMENT to ::SqlHeadLoopBlock,

    SQL_SET_ASSIGNMENT to ::SqlSetClauseBlock,
    SQL_BATCH_BLOCK to ::SqlLeafBlock,
    SQL_CREATE_TRIGGER_STATEMENT to ::SqlTriggerBlock,
    SQL_CREATE_ASSERTION_STATEMENT to ::SqlLeafBlock,
    SQL_GENERIC_SETTINGS_CLAUSE to ::SqlStdEqualSignedBlock,

    SQL_TYPE_PARAMETER_LIST to ::SqlTypeParameterListBlock,
    SQL_CREATE_TYPE_STATEMENT to ::SqlCreateTypeBlock,
    SQL_VARIABLE_DEFINITION to ::SqlVariableDefinitionBlock,
    SQL_CASE_WHEN_THEN_CLAUSE to ::SqlCaseClauseBlock,

    SQL_DECLARE_STATEMENT to ::SqlDeclareStatementBlock
)

/**
 * Per-dialect block classes keyed by element type, for example ClickHouse column references
 * formatted as SqlIdentifierBlock. Classes of this kind are created with createInstance, which
 * throws unless the class has a constructor callable without arguments.
 */
val DIALECT_SPECIFIC_BLOCKS = mapOf<Dbms, Map<out IElementType, KClass<out SqlBlock>>>(
    Dbms.CLICKHOUSE to mapOf(
        SQL_COLUMN_REFERENCE to SqlIdentifierBlock::class
    )
)

/**
 * Membership in this set sends a node to createBlockForConstraint. The cast is unchecked, so its
 * declared element type is not verified at runtime.
 */
@Suppress("UNCHECKED_CAST")
val CONSTRAINT_TYPES = setOf(
    SQL_CONSTRAINT_DEFINITION,
    SQL_NOT_NULL_CONSTRAINT_DEFINITION,
    SQL_NULLABLE_CONSTRAINT_DEFINITION,
    SQL_CHECK_CONSTRAINT_DEFINITION,
    SQL_DEFAULT_CONSTRAINT_DEFINITION,
    SQL_COLLATE_CONSTRAINT_DEFINITION,
    SQL_UNIQUE_CONSTRAINT_DEFINITION,
    SQL_PRIMARY_KEY_DEFINITION,
    SQL_FOREIGN_KEY_DEFINITION
) as Set<SqlDefinitionStubElementType<out SqlNamedElementStub<out SqlDefinition>, out SqlDefinition>>

/**
 * Setup depends on the block kind. Node, leaf and injection-host blocks receive the node itself. A
 * range block receives the node's text range and its flattened children from listChildren. A root
 * block is returned without setup.
 */
fun makeDefaultBlock(parent: SqlBlock, node: ASTNode): SqlBlock {
    val type = node.elementType

    val setUp: (block: SqlBlock) -> SqlBlock = { block ->
        when (block) {
            is SqlNodeBlock -> block.setup(parent, node)
            is SqlLeafBlock -> block.setup(parent, node)
            is SqlRangeBlock -> block.setup(parent, node.textRange, node.listChildren())
            is SqlInjectionHostBlock -> block.setup(parent, node)
            is SqlRootBlock -> {}
        }
        block
    }

    // A dialect-specific class registered for this element type takes precedence over the default
    // choice.
    return setUp(
        parent.context.dialectSpecificBlocks[type]
            ?.createInstance()
            ?: instantiateDefaultBlock(node, parent.context)
    )
}

/**
 * Matches by debug-name suffix, so dialect-prefixed routine types count as well; a type named
 * X_CREATE_PROCEDURE_STATEMENT is a routine.
 */
private fun IElementType.isRoutine() = with (debugName) {
    endsWith("_CREATE_FUNCTION_STATEMENT") || endsWith("_CREATE_PROCEDURE_STATEMENT") || endsWith("_CREATE_METHOD_STATEMENT")
}

/**
 * Maps dialect-prefixed create-table and create-view types onto the common types so they can hit
 * COMMON_SIMPLE_ELEMENT_BLOCKS. For example, X_CREATE_TABLE_STATEMENT becomes
 * SQL_CREATE_TABLE_STATEMENT and gets SqlCreateTableBlock. A materialized-view name does not end
 * in _CREATE_VIEW_STATEMENT, so the three suffixes cannot overlap.
 */
private fun IElementType.adjust() = with (debugName) {
    when {
        endsWith("_CREATE_TABLE_STATEMENT") -> SQL_CREATE_TABLE_STATEMENT
        endsWith("_CREATE_VIEW_STATEMENT") -> SQL_CREATE_VIEW_STATEMENT
        endsWith("_CREATE_MATERIALIZED_VIEW_STATEMENT") -> SQL_CREATE_MATERIALIZED_VIEW_STATEMENT
        else -> this@adjust
    }
}

/**
 * The tests run in a fixed order and the first match wins. Moving a test changes which block a
 * node gets wherever two tests would both match.
 */
fun instantiateDefaultBlock(node: ASTNode, context: SqlFormattingContext): SqlBlock {
    val dbms = context.dialect.dbms
    // This when has only an else branch, so adjust is applied whatever the dialect is.
    val type = when (dbms) {
        else -> node.elementType.adjust()
    }

    // common simple blocks
    COMMON_SIMPLE_ELEMENT_BLOCKS[type]?.let { return it() }

    if (type is SqlKeywordTokenType) {
        return if (type == SQL_AS) SqlAS() else SqlKeyword()
    }

    // Symbols get their own blocks here, and a comma gets SqlComma.
    if (isSymbol(node)) {
        return if (type == SQL_COMMA) SqlComma() else SqlSymbol()
    }

    // These tests check the node object's class. The later checks against type test the element
    // type instead.
    if (node is IsExternal) return SqlLeafBlock()
    if (node is PsiErrorElement) return SqlErrorNodeBlock()

    if (node is SqlColumnAliasListImpl) return SqlColumnAliasCortegeBlock()

    if (node is SqlFunctionCallExpression) return node.createFunctionCallOrSubqueryClause()

    // In BigQuery, a node is formatted as one indivisible block only when both its first and its
    // last child are backtick symbols.
    if (dbms == Dbms.BIGQUERY) {
        val n1 = node.firstChildNode
        if (isSymbol(n1, '`')) {
            val n2 = node.lastChildNode
            if (isSymbol(n2, '`')) {
                // assume it's a complete identifier
                return SqlMonolithBlock()
            }
        }
    }

    if (type is IsExternal) return SqlLeafBlock()

    // Parameter references get a separate block; every other reference type gets
    // SqlReferenceBlock.
    if (type is SqlReferenceElementType) {
        return if (type == SQL_PARAMETER_REFERENCE) {
            SqlExternalParameterBlock()
        } else {
            SqlReferenceBlock()
        }
    }

    if (type in LITERAL_TYPES) return SqlLiteralBlock()

    if (type in LINE_COMMENT_TYPES) return SqlLineCommentBlock()
    if (type in BLOCK_COMMENT_TYPES) return SqlBlockCommentBlock()

    // How a string literal is handled depends on the formatted range and on language injection;
    // handleStringLiteral decides.
    if (type == SQL_STRING_LITERAL) return node.handleStringLiteral(context)
    if (type == SQL_IDENTIFIER) return node.createBlockForIdentifier()

    if (type in SqlCompositeElementTypes.SQL_BINARY_EXPRESSION) return node.createBlockForBinaryExpression()

    if (type == SQL_PARENTHESIZED_EXPRESSION) return node.createBlockForParenthesizedExpression()

    // Routines are recognised both by type-name suffix and by the two definition types, and the
    // dialect creates the routine block in either case.
    if (type.isRoutine()) return dbms.createRoutineBlock()
    if (type == SQL_PROCEDURE_DEFINITION || type == SQL_FUNCTION_DEFINITION) return dbms.createRoutineBlock()

    if (type == SQL_LOOP_STATEMENT) return node.createBlockForUnspecifiedLoop()

    if (type == SQL_STATEMENT || type == SQL_CALL_STATEMENT) {
        return node.createBlockForStatement(dbms)
    }

    if (type == SQL_GENERIC_DROP_STATEMENT) return node.createDropBlock()

    // A type element whose first leaf is the TABLE keyword is treated as a table type; any other
    // type element is a simple type.
    if (type in SQL_TYPE_ELEMENT) return if (node.firstLeaf().elementType == SQL_TABLE) SqlTableTypeBlock() else SqlSimpleTypeBlock()

    if (type in CONSTRAINT_TYPES) return node.createBlockForConstraint()

    if (type is SqlFileElementType) return SqlFileBlock()

    // The context helper gets the last chance for types not handled above. If it returns null, the
    // choice falls back on the node's class, then on keyword, complex or leaf.
    return context.helper.instantiateBlock(type) ?: when {
        node is SqlBlockStatementImpl -> SqlBlockStatementBlock()
        node is SqlDdlStatement -> SqlDdlStatementBlock()
        isKeyWord(node) -> SqlKeyword()
        isComplex(node) -> SqlUnsortedBlock()
        else -> SqlLeafBlock()
    }
}

/**
 * Scans direct children for the first one whose type is in LOOP_PRIMARY_WORD_TYPES. If that word
 * is SQL_LOOP the result is a simple loop. Any other word, or no such child at all, gives a head
 * loop.
 */
private fun ASTNode.createBlockForUnspecifiedLoop(): SqlLoopBlock {
    var c = this.firstChildNode
    while (c != null && c.elementType !in LOOP_PRIMARY_WORD_TYPES) c = c.treeNext
    return when (c?.elementType) {
        SQL_LOOP -> SqlSimpleLoopBlock()
        else -> SqlHeadLoopBlock()
    }
}

/**
 * Looks at the meaningful child at index 2. With zero-based indexing, (a, b) has a comma there and
 * becomes a tuple block, while (a) has the closing parenthesis there and stays a parenthesized
 * expression.
 */
private fun ASTNode.createBlockForParenthesizedExpression() = when (getMeaningfulChildType(2)) {
    SQL_COMMA -> SqlCortegeBlock()
    else -> SqlParenthesizedExpressionBlock()
}

/**
 * The meaningful child at index 1 is the operator position. Assignment and left bracket are tested
 * first, then a generic element that starts with IS. After that, a special or boolean literal at
 * index 2 after IS or a generic element also counts as a nullability check. Any other shape is an
 * ordinary binary expression.
 */
private fun ASTNode.createBlockForBinaryExpression(): SqlNodeBlock {
    val n2 = getMeaningfulChild(1)
    val t2 = n2?.elementType
    if (t2 == SQL_OP_ASSIGN) return SqlAssignmentBlock()
    if (t2 == SQL_LEFT_BRACKET) return SqlArrayAccessBlock()
    if (t2 == SQL_GENERIC_ELEMENT && n2?.getMeaningfulChildType(0) == SQL_IS) return SqlNullabilityCheckBlock()
    val t3 = getMeaningfulChildType(2)
    return if ((t3 == SQL_SPECIAL_LITERAL || t3 == SQL_BOOLEAN_LITERAL) && (t2 == SQL_GENERIC_ELEMENT || t2 == SQL_IS))
        SqlNullabilityCheckBlock()
    else SqlBinaryExpressionBlock()
}

/**
 * The first child decides the block. A statement that opens with WITH is formatted as a query, and
 * DO gets a dedicated block only on Postgres.
 */
private fun ASTNode.createBlockForStatement(dbms: Dbms): SqlBlock = when (firstChildNode?.elementType) {
    SQL_WITH_CLAUSE -> SqlQueryBlock()
    SQL_DO -> if (dbms.isPostgres) SqlPgDoStatementBlock() else SqlStatementBlock()
    else -> SqlStatementBlock()
}

/**
 * An identifier directly under an AS expression is an alias; every other identifier gets
 * SqlIdentifierBlock.
 */
private fun ASTNode.createBlockForIdentifier(): SqlLeafBlock {
    return if (treeParent.elementType == SQL_AS_EXPRESSION) SqlAliasBlock() else SqlIdentifierBlock()
}

/**
 * The first leaf is tested before the last leaf. For example, CONSTRAINT c NOT NULL starts with
 * CONSTRAINT, so it becomes a named constraint even though it ends with NULL.
 */
private fun ASTNode.createBlockForConstraint(): SqlBlock {
    val left = firstLeaf().elementType
    val right = lastLeaf().elementType
    return when {
        left == SQL_CONSTRAINT -> SqlNamedConstraintDefinitionBlock()
        left == SQL_DEFAULT -> SqlColumnDefaultBlock()
        right == SQL_NULL -> SqlColumnNullabilityBlock()
        else -> SqlConstraintDefinitionBlock()
    }
}

/**
 * Nodes that are not SqlDropStatementImpl, or that have no target type, count as UNKNOWN_OBJECT
 * and get a plain statement block.
 */
private fun ASTNode.createDropBlock(): SqlBlock {
    val impl = this as? SqlDropStatementImpl
    val type = impl?.targetType ?: ObjectKind.UNKNOWN_OBJECT
    return if (type == ObjectKind.ROUTINE) SqlDropRoutineBlock() else SqlStatementBlock()
}

/**
 * The name is lowercased with Locale.ROOT, so EXISTS and Exists both match. A missing definition
 * or name gives an ordinary function call block.
 */
private fun SqlFunctionCallExpression.createFunctionCallOrSubqueryClause(): SqlFlowBlock {
    val name = functionDefinition?.name?.lowercase(Locale.ROOT)
    return if (name == "exists") SqlExistsClauseBlock() else SqlFunctionCallBlock()
}

/**
 * Runs the initializer with the block as both receiver and argument, then returns that same block,
 * so it can be chained after a constructor.
 */
fun <B : SqlBlock> B.init(initializer: B.(B) -> Unit): B = apply { initializer(this) }

/**
 * Starts at the parent, so the block itself is never returned; returns null when no ancestor is a
 * B.
 */
inline fun <reified B : SqlBlock> SqlBlock.findParent(): B? {
    var p: SqlBlock? = parent
    while (p != null) {
        if (p is B) return p
        p = p.parent
    }
    return null
}

/**
 * A range block has a primary node only when it wraps exactly one nested block; it then recurses
 * into that block. With zero or several nested blocks the result is null.
 */
fun SqlBlock.primaryNode(): ASTNode? {
    return when (this) {
        is SqlLeafBlock -> node
        is SqlNodeBlock -> blockNode
        is SqlRangeBlock -> if (nestedBlocks.size == 1) {
            nestedBlocks[0].primaryNode()
        } else null
        is SqlInjectionHostBlock -> blockNode
        is SqlRootBlock -> blockNode
    }
}

fun SqlBlock.primaryElementType() = primaryNode()?.elementType

/**
 * With this overload only SQL_DUMMY_BLOCK nodes are flattened.
 */
fun ASTNode.listChildren(): List<ASTNode> = listChildren { false }

/**
 * Collects children in tree order. Dummy blocks, and nodes for which flatten returns true, are
 * replaced by their own children recursively, and the container itself is not added. Whitespace
 * nodes are dropped at every level.
 */
fun ASTNode.listChildren(flatten: (ASTNode) -> Boolean): List<ASTNode> {
    val list = ArrayList<ASTNode>()
    fun listChildrenRecursively(parentNode: ASTNode) {
        var node = parentNode.firstChildNode
        while (node != null) {
            val type = node.elementType
            if (type == SQL_DUMMY_BLOCK || flatten(node)) {
                listChildrenRecursively(node)
            } else {
                if (!isWhitespace(node)) {
                    list.add(node)
                }
            }
            node = node.treeNext
        }
    }
    listChildrenRecursively(this)
    return list
}

/**
 * The range test comes first, so literals outside the formatted range never trigger the registry
 * and injection lookup.
 */
private fun ASTNode.handleStringLiteral(context: SqlFormattingContext): SqlBlock {
    return when {
        // outside the range being formatted
        doesntIntersect(this, context.interestingRange) -> SqlLiteralBlock()

        hasInjection() -> SqlLiteralInjectionHostBlock()

        // A composite literal with more than one child, or with no children, gets a text block
        // that keeps its inner parts.
        !isLeaf(this) && !hasOnlyOneChild { true } -> SqlComplexTextBlock()

        else -> SqlLiteralBlock()
    }
}

/**
 * Returns false for a node without children, and true only for exactly one child whose type
 * satisfies the predicate. Called with an always-true predicate, it means exactly one child.
 */
private fun ASTNode.hasOnlyOneChild(predicate: (IElementType) -> Boolean): Boolean {
    val child = firstChildNode ?: return false
    return child.treeNext == null && predicate(child.elementType)
}

/**
 * Returns false whenever the registry key is off. Otherwise the enumerate callback sets result for
 * each injected file, so the answer is true if there is at least one injection.
 */
fun ASTNode.hasInjection(): Boolean {
    if (!Registry.`is`("sql.formatter.consider.language.injection")) return false
    var result = false
    val element = psi
    InjectedLanguageManager.getInstance(element.containingFile.project)
        .enumerate(element) { _, _ -> result = true }
    return result
}

/**
 * Searches the half-open range from since to min(till, size). For example, with size 5, since 2
 * and till 10, indices 2 to 4 are checked. A since at or past size returns notFound before the
 * check for a negative since, which throws IllegalArgumentException.
 */
fun List<ASTNode>.indexOf(type: IElementType, since: Int = 0, till: Int = size, notFound: Int = -1): Int {
    val n = size
    if (since >= n) return notFound
    require(since >= 0) { "Negative since = $since" }
    val min = Math.min(till, n)
    for (i in since..min - 1) {
        if (this[i].elementType == type) return i
    }
    return notFound
}

/**
 * Same search as the single-type overload, but a match is any element type contained in types.
 */
fun List<ASTNode>.indexOf(types: Set<IElementType>, since: Int = 0, till: Int = size, notFound: Int = -1): Int {
    val n = size
    if (since >= n) return notFound
    require(since >= 0) { "Negative since = $since" }
    val min = Math.min(till, n)
    for (i in since..min - 1) {
        if (this[i].elementType in types) return i
    }
    return notFound
}

/**
 * Finds the first run of consecutive nodes that satisfy the predicate, starting at since. For
 * example, if matches are at 3 and 4 but not 5, the result is 3 until 5. The result is null when
 * the first scan stops exactly at size.
 */
fun List<ASTNode>.findConsequence(since: Int = 0, predicate: (ASTNode) -> Boolean): IntRange? {
    var s = since
    val n = size
    while (s < n && !predicate(this[s])) s++
    if (s == n) return null
    var f = s + 1
    while (f < n && predicate(this[f])) f++
    return s until f
}

/**
 * Outer loop over start positions, skipping whitespace and comments; inner loop over patterns in
 * array order. An earlier start position therefore beats pattern order. The result holds the
 * pattern index, the start, and the exclusive end, begin + m.
 */
fun List<ASTNode>.findPhrase(offset: Int, patterns: Array<Array<IElementType>>): FindPhraseResult? {
    val n = size

    for (begin in offset..n - 1) {
        val node = this[begin]
        if (isWhitespaceOrComment(node)) continue

        for (i in patterns.indices) {
            val types = patterns[i]
            val m = matchPhrase(this, begin, *types)
            if (m > 0) return FindPhraseResult(i, begin, begin + m)
        }
    }
    return null
}

/**
 * For a range built as s until f this is f - 1, the last included index.
 */
inline val IntRange.finish: Int get() = endInclusive

inline fun <reified B : Block> Iterable<Block>.find(): B? {
    return firstOrNull { it is B } as? B
}

/**
 * The BS variants allow backward shifting; the others do not. Left and right variants differ only
 * in the anchor.
 */
fun makeLeftAlignment() = Alignment.createAlignment(/* allowBackwardShifting = */ false, /* anchor = */ Alignment.Anchor.LEFT)
fun makeLeftAlignmentBS() = Alignment.createAlignment(/* allowBackwardShifting = */ true, /* anchor = */ Alignment.Anchor.LEFT)

fun makeRightAlignment() = Alignment.createAlignment(/* allowBackwardShifting = */ false, /* anchor = */ Alignment.Anchor.RIGHT)
fun makeRightAlignmentBS() = Alignment.createAlignment(/* allowBackwardShifting = */ true, /* anchor = */ Alignment.Anchor.RIGHT)

/**
 * Only WrapImpl exposes a type. Null or any other Wrap gives null, so isAlways is false for them.
 */
val Wrap?.type get() = (this as? WrapImpl)?.type
val Wrap?.isAlways get() = type == WrapImpl.Type.WRAP_ALWAYS

fun Iterable<SqlBlock>.find(role: BlockRole) = find { it.role == role }

/**
 * Compares against primaryElementType, so a range block with several nested blocks never matches.
 */
fun Iterable<SqlBlock>.find(type: IElementType) = find { it.primaryElementType() == type }

fun Iterable<SqlBlock>.skip(count: Int): JBIterable<SqlBlock> = JBIterable.from(this).skip(count)

fun Iterable<SqlBlock>.filter(role: BlockRole): JBIterable<SqlBlock> = JBIterable.from(this).filter { it.role == role }
fun Iterable<SqlBlock>.filter(role1: BlockRole, role2: BlockRole): JBIterable<SqlBlock> = JBIterable.from(this).filter { it.role == role1 || it.role == role2 }
fun Iterable<SqlBlock>.filter(role1: BlockRole, role2: BlockRole, role3: BlockRole) = JBIterable.from(this).filter { it.role == role1 || it.role == role2 || it.role == role3 }

/**
 * Compares blockElementTypes by identity. The vararg overload below uses in, which compares with
 * equals.
 */
fun Iterable<SqlBlock>.filter(type: IElementType) = JBIterable.from(this).filter { it is SqlSingleNodeBlock && it.blockElementTypes === type }

fun Iterable<SqlBlock>.filter(vararg types: IElementType) = JBIterable.from(this).filter { it is SqlSingleNodeBlock && it.blockElementTypes in types }

inline fun <reified B : Block> Iterable<Block>.filter(): JBIterable<B> = JBIterable.from(this).filter(B::class.java)

inline val <B : Block> Iterable<B>.jbi: JBIterable<B> get() = JBIterable.from(this)

/**
 * A null block reports BlockRole.NOTHING, so callers can compare roles without null checks.
 */
inline val SqlBlock?.role get() = this?.role ?: BlockRole.NOTHING

/**
 * Walks nested blocks from last to first and considers only those starting before offset. It stops
 * at the first block whose start has a newline between it and offset. Among the blocks passed
 * before that, it keeps the leftmost one that satisfies the predicate. For example, with starts 0,
 * 10 and 20, offset 25 and a newline at 5, only the blocks at 20 and 10 are tested.
 */
fun SqlBlock.findFirstInnerBlockOnTheSameLine(offset: Int, predicate: (SqlBlock) -> Boolean): SqlBlock? {
    var candidate: SqlBlock? = null
    for (i in nestedBlocks.size - 1 downTo 0) {
        val b = nestedBlocks[i]
        val x = b.range.startOffset
        if (x < offset) { // left block
            if (context.textContains(x, offset, '\n')) return candidate
            if (predicate(b)) candidate = b
        }
    }
    return candidate
}
