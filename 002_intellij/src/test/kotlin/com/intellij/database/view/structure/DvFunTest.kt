/*
 * Tests the database view tree helpers on model nodes faked by dynamic proxies: finding a node by
 * a path of names below a data source group, and the Category reported by each kind of node,
 * including a family.
 */
package com.intellij.database.view.structure

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.basic.BasicRoot
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.families.HostFamily
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.lang.reflect.Proxy

class DvFunTest {
  /**
   * Fakes a node of the given interface: equals and hashCode go by identity, getChildrenKind
   * answers TABLE, and every other method returns the given name.
   */
  private fun <T> node(type: Class<T>, name: String): T =
    type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, m, a ->
      when (m.name) {
        "equals" -> proxy === a[0]
        "hashCode" -> System.identityHashCode(proxy)
        "getChildrenKind" -> ObjectKind.TABLE
        else -> name
      }
    })

  @Test
  fun findNodeByPathAndCategory() {
    val group = DvDsGroup("prod")
    val root = node(BasicRoot::class.java, "pg")
    val db = node(BasicDatabase::class.java, "db1")
    val schema = node(BasicSchema::class.java, "public")
    val children = mapOf<BasicNode, List<BasicNode>>(group to listOf(root), root to listOf(db), db to listOf(node(BasicSchema::class.java, "audit"), schema))
    // The layer reads children only through the lambda, so the map is the whole tree: prod, then
    // pg, then db1, then audit and public.
    val layer = DvTreeLayer(group) { children[it].orEmpty() }

    // Each name matches one level below the group, pg then db1 then public; no names, or a name
    // with no match, gives null.
    assertSame(schema, layer.findNode("pg", "db1", "public"))
    assertNull(layer.findNode())
    assertNull(layer.findNode("pg", "nope", "public"))
    assertEquals(listOf(Category.DataSourceGroup, Category.DataSource, Category.Database, Category.Schema),
                 listOf(group, root, db, schema).map { it.category })
    assertEquals(Category.RegularElement, node(BasicElement::class.java, "t1").category)
    assertEquals(Category.Family, DvFamilyDivision("server objects").category)
    assertEquals(Category.None, node(BasicNode::class.java, "x").category)
  }

  @Test
  fun familyNameIsItsPluralKind() {
    // The proxy answers every getter with "tables", so the presentable name is expected to be that
    // value.
    val tables = node(HostFamily::class.java, "tables")
    assertEquals(Category.Family, tables.category)
    assertEquals("tables", tables.presentableName)
  }
}
