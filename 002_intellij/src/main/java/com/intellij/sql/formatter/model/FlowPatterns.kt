package com.intellij.sql.formatter.model

import com.intellij.database.model.ObjectKind
import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType
import com.intellij.sql.isWhitespaceOrComment
import com.intellij.sql.psi.SqlKeywordTokenType
import com.intellij.sql.psi.impl.SqlReferenceExpressionImpl
import java.util.Locale

/** Tells whether a node is the one a pattern looks for. */
fun interface NodeMatcher {
  fun matches(node: ASTNode): Boolean
}

fun matchType(vararg types: IElementType): NodeMatcher = matchType(types.toSet())

fun matchType(types: Set<IElementType>): NodeMatcher = NodeMatcher { it.elementType in types }

fun matchTypeWhen(type: IElementType, @Suppress("UNUSED_PARAMETER") description: String, condition: (ASTNode) -> Boolean): NodeMatcher =
  NodeMatcher { it.elementType === type && condition(it) }

fun matchTypeName(name: String): NodeMatcher = NodeMatcher { it.elementType.toString() == name }

/**
 * Both sides are lowercased with Locale.ROOT, so the match is case-insensitive and the same in
 * every default locale.
 */
fun matchSingleText(text: String): NodeMatcher = NodeMatcher { it.text.lowercase(Locale.ROOT) == text.lowercase(Locale.ROOT) }

fun matchAnyKeyword(): NodeMatcher = NodeMatcher { it.elementType is SqlKeywordTokenType }

inline fun <reified T> matchElementClass(): NodeMatcher = NodeMatcher { it is T }

/** Any node; comments too when asked. */
fun matchEverything(withComments: Boolean = false): NodeMatcher = NodeMatcher { withComments || !isWhitespaceOrComment(it) }

fun matchExcept(matcher: NodeMatcher, except: NodeMatcher): NodeMatcher = NodeMatcher { matcher.matches(it) && !except.matches(it) }

/**
 * A rule of a flow: in state [from] (any state when null) it takes a run of nodes, makes them one block with
 * [factory] and the [role], and moves the flow to state [to] (keeps it when null).
 */
abstract class FlowPattern(val from: Int?, val to: Int?, val role: BlockRole, val factory: () -> SqlBlock) {
  /** The number of nodes taken from [start]; 0 when the pattern does not match there. */
  abstract fun match(nodes: List<ASTNode>, start: Int): Int

  /** The block of the taken nodes, set up under the host. */
  open fun makeBlock(host: SqlFlowBlock, nodes: List<ASTNode>): SqlBlock {
    val block = factory()
    if (nodes.size == 1) {
      val node = nodes[0]
      when (block) {
        is SqlNodeBlock -> return block.setup(host, node)
        is SqlLeafBlock -> return block.also { it.setup(host, node) }
        is SqlRangeBlock -> return block.also { it.setup(host, nodes) }
        else -> {}
      }
    }
    // With several nodes, or a single node whose block is none of the three kinds above, a factory
    // block that is not a range is dropped for a plain SqlRangeBlock.
    val range = block as? SqlRangeBlock ?: SqlRangeBlock()
    range.setup(host, nodes)
    return range
  }
}

/** One node. */
open class SingletonPattern(from: Int?, to: Int?, val matcher: NodeMatcher, role: BlockRole, factory: () -> SqlBlock) :
  FlowPattern(from, to, role, factory) {
  constructor(matcher: NodeMatcher, role: BlockRole = BlockRole.NOTHING, factory: () -> SqlBlock) : this(null, null, matcher, role, factory)

  override fun match(nodes: List<ASTNode>, start: Int): Int = if (matcher.matches(nodes[start])) 1 else 0
}

/** One node, whose children make the nested blocks of the block. */
class SingletonExpandPattern(from: Int? = null, to: Int? = null, pattern: NodeMatcher, role: BlockRole, factory: () -> SqlBlock) :
  SingletonPattern(from, to, pattern, role, factory) {
  constructor(pattern: NodeMatcher, role: BlockRole, factory: () -> SqlBlock) : this(null, null, pattern, role, factory)

  override fun makeBlock(host: SqlFlowBlock, nodes: List<ASTNode>): SqlBlock {
    val node = nodes[0]
    val children = node.listChildren()
    val block = factory()
    // A childless node, or a block that is not a range, falls back to the base, which covers the
    // node itself.
    if (block is SqlRangeBlock && children.isNotEmpty()) {
      // The block spans the whole node while its nested blocks come from the children.
      block.setup(host, node.textRange, children)
      return block
    }
    return super.makeBlock(host, nodes)
  }
}

/** A run of nodes that all match. */
class TypePattern(from: Int?, to: Int?, val matcher: NodeMatcher, role: BlockRole, factory: () -> SqlBlock) :
  FlowPattern(from, to, role, factory) {
  override fun match(nodes: List<ASTNode>, start: Int): Int {
    var k = start
    while (k < nodes.size && matcher.matches(nodes[k])) k++
    return k - start
  }
}

/** One node a matcher, in this order. */
class RowPattern(from: Int?, to: Int?, val matchers: List<NodeMatcher>, role: BlockRole, factory: () -> SqlBlock) :
  FlowPattern(from, to, role, factory) {
  override fun match(nodes: List<ASTNode>, start: Int): Int {
    // Too few nodes left for every matcher means no match, and keeps the indexes below in range.
    if (start + matchers.size > nodes.size) return 0
    for ((i, m) in matchers.withIndex()) if (!m.matches(nodes[start + i])) return 0
    return matchers.size
  }
}

/** A start node and the nodes after it that match [endPattern]; with [nextRequired], at least one must follow. */
class SimplePattern(from: Int? = null, to: Int? = null, val startPattern: NodeMatcher, val endPattern: NodeMatcher,
                    val nextRequired: Boolean = false, role: BlockRole, factory: () -> SqlBlock) : FlowPattern(from, to, role, factory) {
  override fun match(nodes: List<ASTNode>, start: Int): Int {
    if (!startPattern.matches(nodes[start])) return 0
    var k = start + 1
    while (k < nodes.size && endPattern.matches(nodes[k])) k++
    return if (nextRequired && k == start + 1) 0 else k - start
  }
}

/** A start node through the stop node, both included; up to the end when no stop node comes. */
class StartStopPattern(from: Int?, to: Int?, val start: NodeMatcher, val stop: NodeMatcher, role: BlockRole, factory: () -> SqlBlock) :
  FlowPattern(from, to, role, factory) {
  override fun match(nodes: List<ASTNode>, start: Int): Int {
    if (!this.start.matches(nodes[start])) return 0
    var k = start + 1
    // The stop node is counted because k moves past it before the break. Example: start at 2 and
    // stop node at 4 give k 5 and a count of 3; with no stop node the count runs to the end.
    while (k < nodes.size) if (stop.matches(nodes[k++])) break
    return k - start
  }
}

/** A start node and the nodes after it, up to the first that matches [endPattern], which is left out. */
class StartUntilPattern(from: Int? = null, to: Int? = null, val startPattern: NodeMatcher, val endPattern: NodeMatcher, role: BlockRole,
                        factory: () -> SqlBlock) : FlowPattern(from, to, role, factory) {
  override fun match(nodes: List<ASTNode>, start: Int): Int {
    if (!startPattern.matches(nodes[start])) return 0
    var k = start + 1
    while (k < nodes.size && !endPattern.matches(nodes[k])) k++
    return k - start
  }
}

/**
 * The nodes up to the first that matches [end], which is left out; at least one. When no such node comes, the pattern
 * takes the rest if [orToTheEnd] and does not match otherwise.
 */
class UntilPattern(from: Int?, to: Int?, val end: NodeMatcher, val orToTheEnd: Boolean, role: BlockRole, factory: () -> SqlBlock) :
  FlowPattern(from, to, role, factory) {
  override fun match(nodes: List<ASTNode>, start: Int): Int {
    var k = start
    // When the end node is at start itself the count is 0, so the pattern does not match there.
    while (k < nodes.size && !end.matches(nodes[k])) k++
    if (k == nodes.size && !orToTheEnd) return 0
    return k - start
  }
}

/** From a matching node to the end. */
class TailPattern(from: Int?, to: Int?, val matcher: NodeMatcher, role: BlockRole, factory: () -> SqlBlock) :
  FlowPattern(from, to, role, factory) {
  override fun match(nodes: List<ASTNode>, start: Int): Int = if (matcher.matches(nodes[start])) nodes.size - start else 0
}

/** How far a run goes on after its first node. */
abstract class ContinuePattern(val role: BlockRole, val factory: () -> SqlBlock) {
  /** The number of nodes taken after [start]. */
  abstract fun continuation(nodes: List<ASTNode>, start: Int): Int
}

/** The nodes after the first one while their types are in the set. */
class ElementTypeSetContinuePattern(val types: Set<IElementType>, role: BlockRole, factory: () -> SqlBlock) : ContinuePattern(role, factory) {
  constructor(types: Set<IElementType>, factory: () -> SqlBlock) : this(types, BlockRole.NOTHING, factory)

  override fun continuation(nodes: List<ASTNode>, start: Int): Int {
    var k = start + 1
    // Whitespace and comments never end the run, so those between or after matching nodes are
    // taken too.
    while (k < nodes.size && (nodes[k].elementType in types || isWhitespaceOrComment(nodes[k]))) k++
    return k - start - 1
  }
}

/** The nodes after the first one through a node of [endInc], or up to a node of [endExc], which is left out. */
open class EndIncElementContinuePattern(val endInc: Set<IElementType>, val endExc: Set<IElementType>, role: BlockRole, factory: () -> SqlBlock) :
  ContinuePattern(role, factory) {
  constructor(endInc: Set<IElementType>, endExc: Set<IElementType>, factory: () -> SqlBlock) : this(endInc, endExc, BlockRole.NOTHING, factory)

  override fun continuation(nodes: List<ASTNode>, start: Int): Int {
    var k = start + 1
    while (k < nodes.size) {
      val t = nodes[k].elementType
      // An excluding type stops before k moves, so that node is left out; an including type stops
      // after, so it is taken. Example: after the start come x, then y in endInc, and the count is
      // 2.
      if (t in endExc) break
      k++
      if (t in endInc) break
    }
    return k - start - 1
  }
}

/** As [EndIncElementContinuePattern]; the role comes first in its callers' eyes. */
class EndExcElementContinuePattern(endInc: Set<IElementType>, endExc: Set<IElementType>, role: BlockRole, factory: () -> SqlBlock) :
  EndIncElementContinuePattern(endInc, endExc, role, factory)

/** The nodes after the first one through the reference to an object of the kinds, or up to a node of [endExc]. */
class EndObjectKindContinuePattern(val kinds: Set<ObjectKind>, val endExc: Set<IElementType>, role: BlockRole, factory: () -> SqlBlock) :
  ContinuePattern(role, factory) {
  override fun continuation(nodes: List<ASTNode>, start: Int): Int {
    var k = start + 1
    while (k < nodes.size) {
      val n = nodes[k]
      if (n.elementType in endExc) break
      k++
      if (n is SqlReferenceExpressionImpl && n.objectKind in kinds) break
    }
    return k - start - 1
  }
}

/** A node that [start] matches, and the run the continuation takes after it. */
fun followedBy(start: NodeMatcher, continuation: ContinuePattern): FlowPattern {
  // The object's match parameter is also called start, so the matcher is kept under another name.
  val first = start
  return object : FlowPattern(null, null, continuation.role, continuation.factory) {
    override fun match(nodes: List<ASTNode>, start: Int): Int =
      if (first.matches(nodes[start])) 1 + continuation.continuation(nodes, start) else 0
  }
}

/**
 * Both functions take a matcher and a continuation, so without a distinct JVM name their
 * signatures would clash.
 */
@JvmName("thenFollowedBy")
fun NodeMatcher.followedBy(continuation: ContinuePattern): FlowPattern = followedBy(this, continuation)

/**
 * Runs a flow: in each state it tries the patterns in order; the nodes that no pattern takes become blocks of their own.
 */
class FlowProcessor(val context: SqlFormattingContext, val host: SqlFlowBlock, val nodes: List<ASTNode>, val patterns: List<FlowPattern>,
                    @Suppress("unused") val commentsFlow: Boolean) {
  // Every flow starts in state 0; patterns with a from of 0 apply only while the state is still 0.
  private var state = 0

  fun processAll() {
    var i = 0
    while (i < nodes.size) {
      // Patterns are tried in list order, and the first one allowed in the current state that
      // takes at least one node wins, so earlier patterns take precedence.
      val pattern = patterns.firstOrNull { (it.from == null || it.from == state) && it.match(nodes, i) > 0 }
      if (pattern == null) {
        // A node no pattern takes becomes its own block; the host gives it a role only when its
        // block set none.
        val block = host.makeBlock(nodes[i])
        if (block.role == BlockRole.NOTHING) block.role = host.determineRole(nodes[i])
        host.addNestedBlock(block)
        i++
        continue
      }
      // match runs a second time here, so a pattern must return the same count for the same nodes
      // as it did in the search above.
      val count = pattern.match(nodes, i)
      val taken = nodes.subList(i, i + count)
      val block = pattern.makeBlock(host, taken)
      // The pattern's role, else one the factory set, else the host's for a single node.
      if (pattern.role != BlockRole.NOTHING) block.role = pattern.role
      else if (block.role == BlockRole.NOTHING && count == 1) block.role = host.determineRole(taken[0])
      host.addNestedBlock(block)
      // The state changes only after the block is added, and affects the nodes from i + count on.
      pattern.to?.let { state = it }
      i += count
    }
  }
}
