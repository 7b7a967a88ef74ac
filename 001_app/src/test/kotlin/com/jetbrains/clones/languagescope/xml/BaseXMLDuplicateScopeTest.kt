/*
 * Checks BaseXMLDuplicateScope against small XML samples. It covers which tree nodes the scope
 * treats as noise and how it weighs them, and how its tag hashes react to attribute order, child
 * order and the anonymize options. It also covers how its per-language options are stored and how
 * processDuplicate trims clone fragments to whole tags. Each sample is written to a new file in
 * the JUnit temp directory, parsed through the project's PsiManager and wrapped as a tree-backed
 * lighter AST, and the tags directly inside its root tag are what get hashed.
 */
package com.jetbrains.clones.languagescope.xml

import com.intellij.ide.util.PropertiesComponent
import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.TreeBackedLighterAST
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.local.CoreLocalVirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.tree.LightTreeUtil
import com.intellij.psi.xml.XmlElementType
import com.jetbrains.clones.core.LighterAstNodeHashCache
import com.jetbrains.clones.core.NodeHash
import com.jetbrains.clones.structures.TextClone
import com.jetbrains.clones.structures.TextFragment
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class BaseXMLDuplicateScopeTest {
  @TempDir
  lateinit var dir: Path
  private val project = object : Project { override fun getName() = "test" }
  /**
   * Counts files written so far; each call of file takes the next number, so the files of one
   * test, f0.xml, f1.xml and so on, never overwrite one another.
   */
  private var files = 0

  private fun file(xml: String) = CoreLocalVirtualFile(Files.writeString(dir.resolve("f${files++}.xml"), xml))

  /**
   * Wraps the PSI file's node, so the lighter AST has the parsed tree; the !! fails the test if no
   * PSI file is found for the written file.
   */
  private fun ast(xml: String): LighterAST = TreeBackedLighterAST(PsiManager.getInstance(project).findFile(file(xml))!!.node)

  /** The tags inside the file's root tag. */
  private fun tags(ast: LighterAST): List<LighterASTNode> {
    val root = ast.getChildren(ast.root).first { it.tokenType == XmlElementType.XML_TAG }
    return ast.getChildren(root).filter { it.tokenType == XmlElementType.XML_TAG }
  }

  /** The hash as the duplicate search computes it: bottom up, over the non-noise children. */
  private fun hash(scope: BaseXMLDuplicateScope, ast: LighterAST, node: LighterASTNode): Long {
    // Children are hashed first, recursively, so each NodeHash already carries its child's
    // finished hash; a new cache is passed at every level.
    val children = ast.getChildren(node).filterNot { scope.isNoise(ast, it) }.map { NodeHash(it, hash(scope, ast, it)) }
    return scope.hashOf(LighterAstNodeHashCache(), ast, node, children)
  }

  private fun LighterAST.text(node: LighterASTNode) = LightTreeUtil.toFilteredString(this, node, null)

  private fun hashes(scope: BaseXMLDuplicateScope, xml: String): List<Long> {
    val ast = ast(xml)
    return tags(ast).map { hash(scope, ast, it) }
  }

  @Test
  fun noiseAndWeights() {
    val scope = BaseXMLDuplicateScope("noise")
    val ast = ast("<r>\n  <a x=\"1\" />text<!-- c --> two words</r>")
    val root = ast.getChildren(ast.root).single()
    val kept = ast.getChildren(root).filterNot { scope.isNoise(ast, it) }
    // Whitespace and the comment are dropped as noise, while the root tag's tokens, the nested tag
    // and both pieces of text stay.
    assertEquals(listOf("<", "r", ">", "<a x=\"1\" />", "text", " two words", "</", "r", ">"),
                 kept.map { ast.text(it) })
    val a = tags(ast).single()
    assertEquals(listOf("<", "a", "x=\"1\"", "/>"), ast.getChildren(a).filterNot { scope.isNoise(ast, it) }.map { ast.text(it) })
    // Tags weigh 1, while the text "text" and the child at index 3 of a's unfiltered children
    // weigh 0.
    assertEquals(listOf(1, 1, 0, 0), listOf(root, a, kept[4], ast.getChildren(a)[3]).map { scope.weightOf(ast, it) })
  }

  @Test
  fun tagHashIgnoresAttributeOrderOnly() {
    val scope = BaseXMLDuplicateScope("order")
    // Tag 1 only reorders the attributes and adds a space, so it matches tag 0; tag 2 swaps the
    // values between the names and tag 3 changes one value, so both differ.
    val h = hashes(scope, """<r><t a="1" b="2">x</t><t  b="2" a="1">x</t><t b="1" a="2">x</t><t a="1" b="3">x</t></r>""")
    assertEquals(h[0], h[1])
    assertNotEquals(h[0], h[2])
    assertNotEquals(h[0], h[3])
    val children = hashes(scope, "<r><t><u/><v/></t><t><v/><u/></t></r>")
    // Child tags, unlike attributes, count in their order.
    assertNotEquals(children[0], children[1])
  }

  @Test
  fun anonymizedHashing() {
    val xml = """<r><p> one </p><p>one</p><p>two</p><p k="1">one</p><p k="2">one</p><q>one</q></r>"""
    val plain = hashes(BaseXMLDuplicateScope("plain"), xml)
    // Without anonymization, spaces around the text leave the hash unchanged, but the text itself,
    // attribute values and the tag name each change it.
    assertEquals(plain[0], plain[1])
    assertNotEquals(plain[1], plain[2])
    assertNotEquals(plain[3], plain[4])
    assertNotEquals(plain[1], plain[5])

    val scope = BaseXMLDuplicateScope("anonymized")
    scope.indexConfiguration.anonymizeText = true
    scope.indexConfiguration.anonymizeAttributes = true
    val anonymized = hashes(scope, xml)
    // Anonymizing text and attributes makes their values irrelevant yet still tells p from q,
    // until anonymizeNames is set as well.
    assertEquals(anonymized[1], anonymized[2])
    assertEquals(anonymized[3], anonymized[4])
    assertNotEquals(anonymized[1], anonymized[5])
    scope.indexConfiguration.anonymizeNames = true
    val names = hashes(scope, xml)
    assertEquals(names[1], names[5])
  }

  @Test
  fun optionsKeptPerLanguageAndOffByDefault() {
    val xml = XmlIndexConfiguration("XML-test")
    assertFalse(xml.isEnabled())
    assertEquals(5, xml.windowSize)
    assertFalse(xml.anonymizeAttributes || xml.anonymizeNames || xml.anonymizeText)
    xml.setEnabled(true)
    xml.windowSize = 7
    assertTrue(XmlIndexConfiguration("XML-test").isEnabled())
    // Options are kept in the application PropertiesComponent under
    // duplicate.index.options.<language>.<option>, so a new configuration of the same language
    // reads them back while another language keeps its defaults.
    assertEquals("7", PropertiesComponent.getInstance().getValue("duplicate.index.options.XML-test.windowSize"))
    val other = BaseXMLDuplicateScope("HTML-test").indexConfiguration
    assertFalse(other.isEnabled())
    assertEquals(5, other.windowSize)

    val scope = BaseXMLDuplicateScope("XML-test")
    val state = scope.createDefaultConfiguration()
    assertEquals(10, state.minSize)
    // The controller sets an option by its name on the state it was created for.
    scope.createOptionController(state).setOption("minSize", 20)
    assertEquals(20, state.minSize)
  }

  @Test
  fun processDuplicateNarrowsEachFragmentToItsTags() {
    val scope = BaseXMLDuplicateScope("narrow")
    val text = "<r>\n  <!-- c -->\n  <a/>\n  <b>x</b>\n</r>\n"
    val tags = TextRange(text.indexOf("<a/>"), text.indexOf("</b>") + 4)
    // In text, noisy runs from 3 to 35, from the first newline through the whitespace before </r>,
    // comment included, and tags runs from 19 to 34, from <a/> through </b>.
    val noisy = TextRange(text.indexOf('\n'), text.indexOf("</r>"))
    val main = file(text)
    val duplicate = file("<x>$text</x>")
    // The duplicate file wraps text in <x>, so its fragment is shifted by 3 and its narrowed range
    // is expected at 22 to 37.
    val clone = scope.processDuplicate(project, TextClone(TextFragment(main, noisy), listOf(TextFragment(duplicate, noisy.shiftRight(3)))))!!
    assertEquals(TextFragment(main, tags), clone.main)
    assertEquals(listOf(TextFragment(duplicate, tags.shiftRight(3))), clone.duplicates)

    // a fragment that holds its elements' common parent whole, or whose common parent is no tag, stays as it is
    val whole = TextFragment(main, TextRange(0, text.indexOf("</r>") + 4))
    // whole is 0 to 39, the entire <r> element; file is 0 to 40, the whole text including its
    // final newline.
    val file = TextFragment(main, TextRange(0, text.length))
    assertEquals(TextClone(whole, listOf(file)), scope.processDuplicate(project, TextClone(whole, listOf(file))))
  }
}
