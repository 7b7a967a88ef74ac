@file:JvmName("SqlUtilFun")

package com.intellij.sql

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlKeywordTokenType
import com.intellij.sql.psi.SqlTokenType
import com.intellij.sql.psi.SqlTokens

fun Boolean.toInt(): Int = if (this) 1 else 0

/** The value put into the range: below it gives its start, above it its end. */
fun Int.fitInto(range: IntRange): Int = if (this < range.first) range.first else if (this > range.last) range.last else this

fun doesntIntersect(node: ASTNode, range: TextRange): Boolean = !node.textRange.intersects(range)

fun ASTNode.firstLeaf(): ASTNode {
  var n = this
  // Follows first children down until a node has none; a leaf returns itself.
  while (true) n = n.firstChildNode ?: return n
}

fun ASTNode.lastLeaf(): ASTNode {
  var n = this
  while (true) n = n.lastChildNode ?: return n
}

/**
 * Children in order, with whitespace and comments included.
 */
fun ASTNode.children(): List<ASTNode> = generateSequence(firstChildNode) { it.treeNext }.toList()

fun ASTNode.hasChildNode(type: IElementType): Boolean = children().any { it.elementType === type }

/** The i-th child that is neither whitespace nor a comment. */
fun ASTNode.getMeaningfulChild(i: Int): ASTNode? = children().filterNot { isWhitespaceOrComment(it) }.getOrNull(i)

fun ASTNode.getMeaningfulChildType(i: Int): IElementType? = getMeaningfulChild(i)?.elementType

fun isLeaf(node: ASTNode): Boolean = node.firstChildNode == null

fun isComplex(node: ASTNode): Boolean = node.firstChildNode != null

fun isKeyWord(node: ASTNode): Boolean = node.elementType is SqlKeywordTokenType

fun isWhitespace(node: ASTNode): Boolean = node.elementType === SqlTokens.SQL_WHITE_SPACE || node.psi is PsiWhiteSpace

fun isWhitespaceOrComment(node: ASTNode): Boolean = isWhitespace(node) || SqlTokens.WS_OR_COMMENTS.contains(node.elementType)

/** A token of punctuation: not a keyword, a literal, a name or a comment. */
fun isSymbol(node: ASTNode?): Boolean {
  val type = node?.elementType as? SqlTokenType ?: return false
  // One to three characters, none a letter, digit, underscore or whitespace. "(", "<=" and "||"
  // count; a keyword or name never does.
  return type !is SqlKeywordTokenType && node.textLength in 1..3 && node.text.none { it.isLetterOrDigit() || it.isWhitespace() || it == '_' } &&
         !SqlTokens.WS_OR_COMMENTS.contains(type)
}

/**
 * node!! holds here because isSymbol is false for null.
 */
fun isSymbol(node: ASTNode?, c: Char): Boolean = isSymbol(node) && node!!.textLength == 1 && node.text[0] == c

/** The number of nodes from begin that match the types in turn, whitespace and comments skipped; 0 when they don't. */
fun matchPhrase(nodes: List<ASTNode>, begin: Int, vararg types: IElementType): Int {
  var k = begin
  for (type in types) {
    // Whitespace and comments are skipped before each type, but not after the last one, so the
    // count ends right after the last match. For example, [CREATE, space, TABLE] from 0 matching
    // CREATE, TABLE gives 3.
    while (k < nodes.size && isWhitespaceOrComment(nodes[k])) k++
    if (k >= nodes.size || nodes[k].elementType !== type) return 0
    k++
  }
  return k - begin
}

/** The index of the first item from since (before to) that meets the predicate, or -1. */
fun <T> List<T>.indexOf(since: Int = 0, to: Int = size, predicate: (T) -> Boolean): Int {
  // A to beyond the size is clamped, and a since at or past the end gives -1.
  for (i in since until minOf(to, size)) if (predicate(this[i])) return i
  return -1
}
