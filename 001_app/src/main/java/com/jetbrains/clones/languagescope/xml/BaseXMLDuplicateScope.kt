/*
 * Sets the duplicate-detection rules for XML-like languages: which nodes count as noise, which
 * tokens are anonymized, how tags and text are hashed, and how reported clones are narrowed to
 * drop surrounding noise. The indexConfiguration instance is shared by isAnonymized, hashOfText
 * and the configurable, so index settings steer both hashing and anonymizing. Inspection settings
 * expose one option, minSize.
 */
package com.jetbrains.clones.languagescope.xml

import com.intellij.codeInspection.options.OptPane
import com.intellij.codeInspection.options.OptionController
import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.lang.TreeBackedLighterAST
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiManager
import com.intellij.psi.TokenType
import com.intellij.psi.impl.source.tree.LightTreeUtil
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.IXmlTagElementType
import com.intellij.psi.xml.XmlElementType
import com.intellij.psi.xml.XmlTag
import com.jetbrains.clones.configuration.DuplicateInspectionConfiguration
import com.jetbrains.clones.core.LighterAstNodeHashCache
import com.jetbrains.clones.core.NodeHash
import com.jetbrains.clones.core.hash
import com.jetbrains.clones.core.nodeListHash
import com.jetbrains.clones.languagescope.DuplicateScope
import com.jetbrains.clones.languagescope.common.CommonDuplicateInspectionConfiguration
import com.jetbrains.clones.structures.TextClone
import com.jetbrains.clones.structures.TextFragment

/**
 * Duplicate search scope for XML and similar languages.
 */
open class BaseXMLDuplicateScope(@NlsSafe override val languageName: String) : DuplicateScope {

  /**
   * This same instance is passed to the configurable below and read by isAnonymized and
   * hashOfText.
   */
  override val indexConfiguration: XmlIndexConfiguration = XmlIndexConfiguration(languageName)

  /**
   * Nodes of these types are always noise, whatever their content.
   */
  private val noiseElements: TokenSet by lazy {
    TokenSet.create(TokenType.WHITE_SPACE, XmlElementType.XML_COMMENT)
  }

  override fun createOptions(): OptPane {
    // minSize is bounded to the range 15 to 10000 in the options pane.
    return OptPane.pane(
      OptPane.number("minSize", XmlDuplicatesDetectionBundle.message("duplicate.settings.inspection.xml.length"), 15, 10000),
    )
  }

  override fun createOptionController(state: DuplicateInspectionConfiguration): OptionController {
    // Binds the option to the state's minSize property, so edits are written back into that
    // configuration.
    return OptionController.empty()
      .onValue("minSize", state::minSize)
  }

  override fun createIndexConfigurable(): Configurable {
    return XMLDuplicateConfigurable(languageName, indexConfiguration)
  }

  override fun createDefaultConfiguration(): DuplicateInspectionConfiguration {
    return CommonDuplicateInspectionConfiguration(
      minSize = 10,
      ignoreLiterals = true,
    )
  }

  override fun isNoise(ast: LighterAST, node: LighterASTNode): Boolean {
    return when {
      node.tokenType in noiseElements -> true
      // A text node is noise only when it has exactly one child and that child is whitespace; text
      // with no children or several children is kept.
      node.tokenType == XmlElementType.XML_TEXT -> ast.getChildren(node).singleOrNull()?.tokenType == TokenType.WHITE_SPACE
      else -> false
    }
  }

  override fun isAnonymized(ast: LighterAST, node: LighterASTTokenNode): Boolean {
    return when (node.tokenType) {
      XmlElementType.XML_ATTRIBUTE_VALUE_TOKEN -> indexConfiguration.anonymizeAttributes
      XmlElementType.XML_TEXT -> indexConfiguration.anonymizeText
      XmlElementType.XML_NAME -> indexConfiguration.anonymizeNames
      else -> false
    }
  }

  override fun shouldAnalyzeChildSubsequences(ast: LighterAST, parent: LighterASTNode): Boolean {
    return parent.tokenType is IXmlTagElementType
  }

  override fun isIgnoredAsDuplicate(ast: LighterAST, node: LighterASTNode): Boolean = false

  /**
   * Both the main fragment and each duplicate are narrowed; this implementation always returns a
   * clone.
   */
  override fun processDuplicate(project: Project, textClone: TextClone): TextClone? {
    val mainFragment = narrowFragment(project, textClone.main)
    val duplicateFragments = textClone.duplicates.map { narrowFragment(project, it) }
    return TextClone(mainFragment, duplicateFragments)
  }

  override fun weightOf(ast: LighterAST, node: LighterASTNode): Int {
    // Only tag elements add weight; every other node weighs 0.
    return if (node.tokenType is IXmlTagElementType) 1 else 0
  }

  override fun hashOf(cache: LighterAstNodeHashCache, ast: LighterAST, node: LighterASTNode, children: List<NodeHash>): Long {
    // Tags and text get custom hashes; all other nodes fall back to the default DuplicateScope
    // hash.
    return when(node.tokenType) {
      is IXmlTagElementType -> hashOfTagChildren(children)
      XmlElementType.XML_TEXT -> hashOfText(ast, node)
      else -> super.hashOf(cache, ast, node, children)
    }
  }

  private fun hashOfTagChildren(children: List<NodeHash>): Long {
    // Attributes are hashed apart from the other children and sorted first,
    // so their order in the tag does not change the tag hash.
    val attributes = mutableListOf<NodeHash>()
    val other = mutableListOf<NodeHash>()
    for (hash in children) {
      if (hash.node.tokenType == XmlElementType.XML_ATTRIBUTE) {
        attributes.add(hash)
      }
      else {
        other.add(hash)
      }
    }

    // With attribute list hash A and other children hash B, the result is 37 * A + B, which wraps
    // on Long overflow.
    return nodeListHash(attributes.sortedBy { it.hash }) * 37 + nodeListHash(other)
  }

  private fun hashOfText(ast: LighterAST, node: LighterASTNode): Long {
    if (indexConfiguration.anonymizeText) {
      // With text anonymized, every text node hashes by token type alone, so any two texts match.
      return hash(node.tokenType)
    }
    val text = LightTreeUtil.toFilteredString(ast, node, null)
    // Leading and trailing whitespace is trimmed first, so the same text with different
    // indentation hashes equal.
    return text.trim().hashCode().toLong()
  }

  /**
   * Shrinks a fragment to the span between the first and last non-noise children of the tag
   * enclosing it; any failed lookup returns the fragment unchanged.
   */
  private fun narrowFragment(project: Project, textFragment: TextFragment): TextFragment {
    val range = textFragment.range
    val file = PsiManager.getInstance(project).findFile(textFragment.file) ?: return textFragment
    val first = file.findElementAt(range.startOffset) ?: return textFragment
    // endOffset is exclusive, so the last character of the range is at endOffset - 1.
    val last = file.findElementAt(range.endOffset - 1) ?: return textFragment
    val commonParent = PsiTreeUtil.findCommonParent(first, last) ?: return textFragment
    val commonRange = commonParent.textRange ?: return textFragment
    // If the whole common parent lies inside the range, the fragment is kept as is.
    if (range.contains(commonRange)) {
      return textFragment
    }
    if (commonParent is XmlTag) {
      // there are cases, when entire tag is included in duplicate but ending elements count some noise like spaces or commentaries.
      // In that case duplicate range could be narrowed to reduce the noise that could be trimmed
      val lighterAst = TreeBackedLighterAST(file.node)
      // Children are wrapped as lighter nodes so isNoise can be applied to PSI elements.
      val children = commonParent.value.children.mapNotNull { it.node }.map(TreeBackedLighterAST::wrap)
      val firstChild = children.firstOrNull { !isNoise(lighterAst, it) } ?: return textFragment
      val lastChild = children.lastOrNull { !isNoise(lighterAst, it) } ?: return textFragment
      val narrowedRange = TextRange(firstChild.startOffset, lastChild.endOffset)
      // Intersecting keeps the result inside the original range, e.g. range 10..50 with non-noise
      // children spanning 14..60 gives 14..50; disjoint ranges keep the fragment.
      val intersection = narrowedRange.intersection(range) ?: return textFragment
      return TextFragment(textFragment.file, intersection)
    }

    return textFragment
  }
}
