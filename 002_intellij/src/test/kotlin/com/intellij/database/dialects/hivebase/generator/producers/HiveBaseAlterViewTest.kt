/*
 * Tests the HiveBaseAlterView producer. view builds a view from a name, optional query, comment
 * and properties. script runs the producer on an alteration from one view to another and returns
 * the generated text.
 */
package com.intellij.database.dialects.hivebase.generator.producers

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.hivebase.model.HiveBaseView
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.properties.CompositeText
import com.intellij.database.script.SimpleCompositeText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class HiveBaseAlterViewTest {
  private fun view(name: String, query: String? = null, comment: String? = null, vararg properties: Pair<String, String>) =
    HiveBaseView().apply {
      this.name = name
      sourceText = query?.let { SimpleCompositeText(it, CompositeText.Kind.ORIGINAL_TEXT) }
      this.comment = comment
      this.properties = mapOf(*properties)
    }

  private fun script(from: HiveBaseView, to: HiveBaseView): String {
    val context = ScriptingContext(Dbms.HIVE)
    HiveBaseAlterView(context, ElementAlteration(from, to)).produce()
    return context.script
  }

  @Test
  fun renameWithNewQuery() {
    // The rename comes first, and the new query then goes under the new name, quoted with
    // backticks because it contains a space.
    assertEquals("""
      alter view v1 rename to `new v`;
      alter view `new v` as
      select a, b from t;
    """.trimIndent() + "\n", script(view("v1", "select a from t"), view("new v", "select a, b from t")))
  }

  @Test
  fun propertiesOnlyWhenChanged() {
    // When any property differs, the whole property set is written, including the unchanged b;
    // identical views produce an empty script.
    assertEquals("alter view v set tblproperties ('a'='2', 'b'='1');\n",
                 script(view("v", "q", null, "a" to "1", "b" to "1"), view("v", "q", null, "a" to "2", "b" to "1")))
    assertEquals("", script(view("v", "q", null, "a" to "1"), view("v", "q", null, "a" to "1")))
  }

  @Test
  fun commentThroughTblproperties() {
    // The comment is changed through tblproperties under the key comment, and its single quote is
    // escaped with a backslash.
    assertEquals("alter view v set tblproperties ('comment'='it\\'s new');\n",
                 script(view("v", "q", "old", "a" to "1"), view("v", "q", "it's new", "a" to "1")))
  }
}
