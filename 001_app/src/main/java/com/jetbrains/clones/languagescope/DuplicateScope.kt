package com.jetbrains.clones.languagescope

import com.intellij.codeInspection.options.OptPane
import com.intellij.codeInspection.options.OptionController
import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.jetbrains.clones.configuration.DuplicateIndexConfiguration
import com.jetbrains.clones.configuration.DuplicateInspectionConfiguration
import com.jetbrains.clones.core.LighterAstNodeHashCache
import com.jetbrains.clones.core.NodeHash
import com.jetbrains.clones.core.hash
import com.jetbrains.clones.core.nodeListHash
import com.jetbrains.clones.structures.TextClone

/**
 * Tells the duplicate search how to read one language's trees: which nodes are noise, what each node weighs, how it
 * hashes, where duplicates may start, and how a found duplicate is reported.
 */
interface DuplicateScope {
  val languageName: String

  val indexConfiguration: DuplicateIndexConfiguration

  fun createOptions(): OptPane

  fun createOptionController(state: DuplicateInspectionConfiguration): OptionController

  fun createIndexConfigurable(): Configurable

  fun createDefaultConfiguration(): DuplicateInspectionConfiguration

  /**
   * Noise nodes are left out of the hashes, the weights and the duplicates.
   */
  fun isNoise(ast: LighterAST, node: LighterASTNode): Boolean

  /**
   * An anonymized token hashes by its type alone, not by its text.
   */
  fun isAnonymized(ast: LighterAST, node: LighterASTTokenNode): Boolean

  /**
   * Whether runs of the parent's consecutive children are compared, besides whole nodes.
   */
  fun shouldAnalyzeChildSubsequences(ast: LighterAST, parent: LighterASTNode): Boolean

  fun isIgnoredAsDuplicate(ast: LighterAST, node: LighterASTNode): Boolean

  /**
   * The clone as it is reported, or null to drop it.
   */
  fun processDuplicate(project: Project, textClone: TextClone): TextClone?

  fun weightOf(ast: LighterAST, node: LighterASTNode): Int

  /**
   * Hash of a node from its type and its non-noise children's hashes; a token hashes its text unless anonymized.
   */
  fun hashOf(cache: LighterAstNodeHashCache, ast: LighterAST, node: LighterASTNode, children: List<NodeHash>): Long {
    // An anonymized token falls through to the branch below, so tokens of one type hash alike
    // whatever their text.
    if (node is LighterASTTokenNode && !isAnonymized(ast, node)) {
      // Long arithmetic wraps on overflow, which a hash can bear. If hash(tokenType) were 2, the
      // result is 62 plus the text's Int hash.
      return hash(node.tokenType) * 31 + node.text.toString().hashCode()
    }
    // Same type and same child hashes always give the same value, so equal subtrees meet wherever
    // they occur.
    return hash(node.tokenType) * 31 + nodeListHash(children)
  }
}
