/*
 * Splits a block statement's child nodes into an optional declare section, a prefix phrase, body
 * code sections and suffix blocks, then gives all of them one shared ALWAYS wrap so each part
 * starts on its own line. produceNestedBlocks fills the private fields that
 * configureFormattingAttributes later reads, so it must run first. considerBlock reports a closing
 * semicolon through tailFormed only once a suffix exists.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.sql.psi.SqlCommonTokens
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.util.SmartList

class SqlBlockStatementBlock : SqlNodeBlock(), CodeSectionHostBlock {
  private var declareSection: SqlDeclareSectionBlock? = null
  private var prefix: SqlBlock? = null
  private val codeSections: MutableList<SqlCodeFlowBlock> = SmartList()
  private val suffixes: MutableList<SqlBlock> = SmartList()

  private var semicolonAtTheEnd = false

  override var hostWrap: Wrap? = null

  private fun makeCodeSection(nodes: List<ASTNode>, since: Int, till: Int) {
    val codeSection = SqlCodeFlowBlock()
    codeSection.setup(this, nodes.subList(since, till))
    nestedBlocks += codeSection.withRole(BlockRole.BODY)
    codeSections += codeSection
  }

  override fun whetherToFlatten(node: ASTNode): Boolean = node.elementType == SqlCompositeElementTypes.SQL_EXCEPTION_CLAUSE

  override fun produceNestedBlocks(nodes: List<ASTNode>) {
    val n = nodes.size

    // The prefix search starts at index 0. If no prefix is found, the whole list goes to the base
    // class. If one is found at, say, nodes[3, 5), then nodes 0..2 become the declare section.
    var r = nodes.findPhrase(0, BLOCK_PREFIXES)
    if (r != null) {
      // we have prefix
      if (r.begin > 0) {
        // we have a declare section
        val section = SqlDeclareSectionBlock()
        section.setup(this, nodes.subList(0, r.begin))
        declareSection = section
        nestedBlocks += section
      }

      // A one-node phrase becomes an ordinary block. Longer phrases are grouped into a
      // SqlPhraseBlock.
      if (r.end - r.begin == 1) {
        prefix = makeBlock(nodes[r.begin])
      }
      else {
        val phraseBlock = SqlPhraseBlock()
        phraseBlock.setup(this, nodes.subList(r.begin, r.end))
        prefix = phraseBlock
      }
      nestedBlocks += prefix!!.withRole(BlockRole.PREFIX)
      var scanFrom = r.end
      // The exception search starts after the prefix. Only the exception phrase's first node
      // becomes a block, yet scanning resumes at r.end.
      r = nodes.findPhrase(scanFrom, EXCEPTION_PREFIXES)
      if (r != null) {
        // handle until exception section
        if (scanFrom < r.begin) {
          makeCodeSection(nodes, scanFrom, r.begin)
        }
        val exceptionPhrase = makeBlock(nodes[r.begin])
        nestedBlocks += exceptionPhrase.withRole(BlockRole.SUFFIX)
        suffixes += exceptionPhrase
        scanFrom = r.end
      }


      // The closing suffix is searched for after the exception phrase if there was one, otherwise
      // after the prefix. Any nodes in between become a body section.
      r = nodes.findPhrase(scanFrom, BLOCK_SUFFIXES)
      if (r != null) {
        // we have suffix
        if (scanFrom < r.begin) {
          // we have some code in between

          makeCodeSection(nodes, scanFrom, r.begin)
        }

        val b: SqlBlock
        if (r.end - r.begin == 1) {
          b = makeBlock(nodes[r.begin])
        }
        else {
          val phraseBlock = SqlPhraseBlock()
          phraseBlock.setup(this, nodes.subList(r.begin, r.end))
          b = phraseBlock
        }
        nestedBlocks += b.withRole(BlockRole.SUFFIX)
        suffixes += b

        // Nodes after the suffix, such as a trailing semicolon, are built by the base class.
        if (r.end < n) {
          super.produceNestedBlocks(nodes.subList(r.end, n))
        }
      }
      else if (scanFrom < n) {
        // we do not have any suffix

        val codeSection = SqlCodeFlowBlock()

        // Without a closing suffix, all remaining nodes form one body section. If scanFrom equals
        // n, nothing is added.
        codeSection.setup(this, nodes.subList(scanFrom, n))

        nestedBlocks += codeSection.withRole(BlockRole.BODY)
        codeSections += codeSection
      }
    }
    else {
      super.produceNestedBlocks(nodes)
    }
  }

  override fun considerBlock(block: SqlBlock) {
    super.considerBlock(block)
    // The semicolon only counts once a suffix has been recorded. One seen while suffixes is still
    // empty leaves the flag false.
    if (block is SqlSymbol && block.elementType === SqlCommonTokens.SQL_SEMICOLON && !suffixes.isEmpty()) {
      semicolonAtTheEnd = true
    }
  }

  override fun defaultChildIndent(block: SqlBlock): Indent = NONE_INDENT

  override fun configureFormattingAttributes() {
    // A single wrap is shared by all parts, so each is forced onto a new line.
    val hostWrap = makeWrap(WrapType.ALWAYS, false)
    this.hostWrap = hostWrap
    run {
      declareSection?.apply {
        // Only the wrap is replaced here. The existing indent and alignment are put back
        // unchanged.
        val indent = myIndent
        val alignment = myAlign

        myWrap = hostWrap
        myIndent = indent
        myAlign = alignment
      }
    }

    run {
      prefix?.apply {
        val indent = myIndent
        val alignment = myAlign

        myWrap = hostWrap
        myIndent = indent
        myAlign = alignment
      }
    }
    // Body sections are the only parts given NORMAL_INDENT, which nests them one level in from the
    // prefix and suffixes.
    codeSections.forEach { fb ->
      val indent = NORMAL_INDENT
      val alignment = fb.myAlign

      fb.myWrap = hostWrap
      fb.myIndent = indent
      fb.myAlign = alignment
    }
    suffixes.forEach { b ->
      val indent = b.myIndent
      val alignment = b.myAlign

      b.myWrap = hostWrap
      b.myIndent = indent
      b.myAlign = alignment
    }
  }

  override fun tailFormed(): Boolean = semicolonAtTheEnd

  /**
   * A new line after a suffix, or after an error block starting with ';', gets this block's own
   * current indent rather than a nested one.
   */
  override fun getNewLineIndent(blocks: AdjacentBlocks): String? {
    val b1 = blocks.block1 ?: return super.getNewLineIndent(blocks)
    if (b1.role === BlockRole.SUFFIX) {
      return context.currIndentOf(this)
    }

    if (b1.role === BlockRole.ERROR && startsWith(b1, ';')) {
      return context.currIndentOf(this)
    }
    return super.getNewLineIndent(blocks)
  }

  override fun userRequiresExpand(): Boolean = true
}
