/*
 * Checks that a LocalDataSource and its model are written to XML and read back through
 * LocalDataSourceSerialization. read parses a string with SAX into a JDOM tree and deserialises it
 * into a new data source; write serialises with a CompactWriter. Since both use SaveMode.ALL, two
 * writes of equal data can be compared as strings. The tests cover a full MariaDB model round
 * trip, reading the older flat tag layout, a stored schema pattern that limits what is written,
 * and the storage service keeping one model per data source id.
 */
package com.intellij.database.model.serialization

import com.intellij.database.Dbms
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.LocalDataSourceSerialization
import com.intellij.database.dataSource.LocalDataSourceSerialization.SaveMode
import com.intellij.database.dataSource.srcStorage.DbSrcModelStorageService
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoot
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlObjectGrant
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlRoleGrant
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModRootImpl
import com.intellij.database.model.ArgumentDirection
import com.intellij.database.model.properties.CascadeRule
import com.intellij.database.model.properties.ColumnKind
import com.intellij.database.model.properties.CompositeText
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.model.properties.Grants
import com.intellij.database.model.properties.references.BasicNameReference
import com.intellij.database.model.properties.references.BasicParentReference
import com.intellij.database.script.SimpleCompositeText
import com.intellij.database.types.DasUnresolvedTypeReference
import com.intellij.database.util.TreePattern
import com.intellij.database.util.Version
import com.thoughtworks.xstream.io.xml.CompactWriter
import com.thoughtworks.xstream.io.xml.JDomReader
import org.jdom.input.SAXBuilder
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.io.StringReader
import java.io.StringWriter
import java.math.BigInteger
import java.util.BitSet

class ModelSerializationTest {
  private fun read(xml: String) = LocalDataSource().also {
    LocalDataSourceSerialization.deserialize(null, it, JDomReader(SAXBuilder().build(StringReader(xml)).rootElement), SaveMode.ALL)
  }

  private fun write(ds: LocalDataSource) =
    StringWriter().also { LocalDataSourceSerialization.serialize(null, ds, CompactWriter(it), SaveMode.ALL) }.toString()

  @Test
  fun modelWrittenAndReadBackEqual() {
    val ds = LocalDataSource().apply { name = "shop"; uniqueId = "i14-round-trip"; url = "jdbc:mariadb://localhost/shop" }
    // The factory is keyed by the id string; the last test shows that the same id returns the same
    // model.
    val model = DbSrcModelStorageService.getInstance().createFactory(null, "i14-written").createModel(Dbms.MARIADB)
    val root = model.root as MysqlBaseRoot
    root.serverVersion = Version.parse("10.11.6")
    // A schema-level grant for app@% whose subs has only bit 2 set, which the final assertion
    // reads back.
    root.grants = Grants.empty<MysqlObjectGrant>().with(listOf(MysqlObjectGrant("shop", ObjectKind.SCHEMA, BitSet().apply { set(2) }, "app", "%", "SELECT", Grants.State.GRANT)))
    val shop = root.schemas.createOrGet("shop").apply { collationRef = BasicNameReference("utf8mb4_general_ci") }
    val customer = shop.tables.createOrGet("customer").apply { comment = "who buys" }
    // renewAt places the column at position 1.
    customer.columns.renewAt(1, "id").apply { notNull = true; autoIncrement = BigInteger.TEN; dasType = DasUnresolvedTypeReference.of(DataTypeFactory.of("int(11)")) }
    customer.keys.createOrGet("PRIMARY").apply { primary = true; colNames = listOf("id") }
    val order = shop.tables.createOrGet("order")
    order.columns.renewAt(1, "twice").apply { columnKind = ColumnKind.GENERATED_VIRTUAL; defaultExpression = "`id` * 2" }
    order.foreignKeys.createOrGet("fk_customer").apply {
      colNames = listOf("customer_id"); refColNames = listOf("id"); onDelete = CascadeRule.cascade
      refTableRef = BasicParentReference("shop", BasicNameReference("customer"))
    }
    // One prefix length per column, 10 for a and -1 for b, with b marked descending.
    order.indices.createOrGet("ix").apply { colNames = listOf("a", "b"); prefixLengths = listOf(10, -1); reverseColNames = setOf("b") }
    val count = shop.routines.createOrGet("order_count").apply {
      routineKind = DasRoutine.Kind.FUNCTION
      // The text holds < and &, which XML must escape; the check after the round trip shows they
      // come back unchanged.
      sourceText = SimpleCompositeText("return 1 < 2 & true", CompositeText.Kind.ORIGINAL_TEXT)
    }
    // The return argument takes position 0, so p_customer, renewed at 1, reads back second.
    count.createOrGetReturnArgument()
    count.arguments.renewAt(1, "p_customer").argumentDirection = ArgumentDirection.OUT
    root.users.createOrGet("app").roleGrants = listOf(MysqlRoleGrant("reader", null, true))
    ds.model = model

    val written = write(ds)
    val back = read(written)
    // Writing the read-back data source must give the identical string, so nothing is lost or
    // reordered on the way.
    assertEquals(written, write(back))
    val backRoot = back.model!!.root as MysqlBaseRoot
    assertEquals(Dbms.MARIADB, back.model!!.dbms)
    val backOrder = backRoot.schemas["shop"]!!.tables["order"]!!
    assertEquals(BasicParentReference("shop", BasicNameReference("customer")), backOrder.foreignKeys["fk_customer"]!!.refTableRef)
    assertEquals(setOf("b"), backOrder.indices["ix"]!!.reverseColNames)
    assertEquals(BigInteger.TEN, backRoot.schemas["shop"]!!.tables["customer"]!!.columns["id"]!!.autoIncrement)
    val backCount = backRoot.schemas["shop"]!!.routines["order_count"]!!
    assertEquals("return 1 < 2 & true", backCount.sourceText!!.text.toString())
    assertEquals(listOf("" to 0.toShort(), "p_customer" to 1.toShort()), backCount.arguments.map { it.name to it.position })
    // subs comes back as a BitSet with only bit 2 set.
    assertEquals(listOf(2), backRoot.grants.single().subs!!.stream().toArray().toList())
  }

  @Test
  fun oldFormatRead() {
    // The older layout uses flat table, column and procedure tags that name their schema by
    // attribute. It uses remarks for comments, and nullable and def on columns. The archive schema
    // and the audit table carry nothing else.
    val ds = read("""<data-source name="old" uuid="i14-old"><jdbc-url>jdbc:mysql://localhost/shop</jdbc-url>
      <introspection-scope>kept</introspection-scope><schema name="archive"/>
      <table name="customer" schema="shop" remarks="who buys"><column name="id" sqlType="int(11)" nullable="false"/>
        <column name="email" sqlType="varchar(100)" def="'x'"/></table>
      <procedure name="order_count" schema="shop" type="function"/>
      <table serializer="legacy" name="log" schema="audit"/><user-name>shop</user-name></data-source>""")
    val shop = (ds.model!!.root as MysqlBaseRoot).schemas["shop"]!!
    val customer = shop.tables["customer"]!!
    assertEquals("who buys", customer.comment)
    // nullable="false" becomes notNull true; email has no nullable attribute and reads as
    // nullable.
    assertEquals(listOf("id" to true, "email" to false), customer.columns.map { it.name to it.notNull })
    assertEquals("'x'", customer.columns["email"]!!.defaultExpression)
    assertEquals(DasRoutine.Kind.FUNCTION, shop.routines["order_count"]!!.routineKind)
    // The scope lists the schemas seen, archive, audit and shop in name order, then the stored
    // "kept" text, all joined by ';'.
    assertEquals("archive;audit;shop;kept", ds.introspectionScope!!.text)
    assertEquals("shop", ds.username)   // the tag after the model tags is read too

    // Without a MySQL-family URL the root is the generic BasicModRootImpl, and the table's schema
    // attribute still creates the schema.
    val other = read("""<data-source name="pg" uuid="i14-pg"><jdbc-url>jdbc:postgresql://h/db</jdbc-url><table name="t" schema="public"/></data-source>""")
    assertEquals(listOf("public"), (other.model!!.root as BasicModRootImpl).schemas.map { it.name })
  }

  @Test
  fun storedSchemaPatternSelectsTheSchemasItNames() {
    val ds = read("""<data-source name="scoped" uuid="i14-scoped"><jdbc-url>jdbc:mariadb://localhost/shop</jdbc-url>
      <schema-pattern>shop.*,audit</schema-pattern><database-model dbms="MARIADB">
      <root><schema name="shop"/><schema name="audit"/><schema name="other"/></root></database-model></data-source>""")
    // Reading keeps all three schemas. Only writing applies the stored pattern, so "other" is left
    // out of the output.
    assertEquals(3, (ds.model!!.root as MysqlBaseRoot).schemas.count())
    assertTrue(write(ds).contains("<root><schema name=\"shop\"/><schema name=\"audit\"/></root>"))
    // A "*" pattern does include "other", so its exclusion above comes from "shop.*,audit".
    assertTrue(TreePattern(listOf("*")).containsSchema("other"))
  }

  @Test
  fun storageServiceKeepsEachDataSourceModel() {
    val service = DbSrcModelStorageService.getInstance()
    val model = service.createFactory(null, "i14-kept").createModel(Dbms.MYSQL)
    // The same id and Dbms give the same model instance, and a different id gives a different one.
    assertSame(model, service.createFactory(null, "i14-kept").createModel(Dbms.MYSQL))
    assertNotSame(model, service.createFactory(null, "i14-other").createModel(Dbms.MYSQL))
    // For the same id, a POSTGRES model has the generic root rather than MysqlBaseRoot.
    assertTrue(service.createFactory(null, "i14-kept").createModel(Dbms.POSTGRES).root is BasicModRootImpl)
  }
}
