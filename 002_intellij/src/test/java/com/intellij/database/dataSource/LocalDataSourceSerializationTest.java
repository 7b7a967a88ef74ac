/*
 * Tests reading and writing a local data source's XML through LocalDataSourceSerialization. read
 * fills a new data source from a parsed element with SaveMode.ALL. write emits it through a
 * compact writer under a chosen SaveMode, so round trips compare exact strings. FULL sets nearly
 * every section once; other tests use small inline snippets, including an older root name and
 * older option names. The settings helpers copy data sources by writing their settings and reading
 * them back.
 */
package com.intellij.database.dataSource;

import com.intellij.database.dataSource.LocalDataSourceSerialization.SaveMode;
import com.thoughtworks.xstream.io.xml.CompactWriter;
import com.thoughtworks.xstream.io.xml.JDomReader;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class LocalDataSourceSerializationTest {
  /**
   * The shared instance, used for the helpers that build and copy data sources from settings text.
   */
  private static final LocalDataSourceSerialization S = LocalDataSourceSerialization.INSTANCE;

  /**
   * Listed in the order the serializer emits sections and attributes, because round-trip equality
   * is checked on the exact string; reordering anything here breaks twoDataSourcesRoundTrip.
   */
  private static final String FULL =
    "<data-source source=\"LOCAL\" name=\"shop\" read-only=\"true\" group=\"dev\" uuid=\"u-1\">" +
    "<database-info product=\"MariaDB\" version=\"10.11\" driver-name=\"Connector/J\" driver-version=\"3.5\" dbms=\"MARIADB\"" +
    " exact-version=\"10.11.6\" exact-driver-version=\"0\">" +
    "<extra-name-characters>#@</extra-name-characters><identifier-quote-string>`</identifier-quote-string></database-info>" +
    "<case-sensitivity plain-identifiers=\"upper\" quoted-identifiers=\"exact\"/>" +
    "<driver-ref>mariadb</driver-ref><remarks>orders</remarks><auto-commit>false</auto-commit><isolation>2</isolation>" +
    "<schema-control>FORBID</schema-control><jdbc-driver>org.mariadb.jdbc.Driver</jdbc-driver>" +
    "<jdbc-url>jdbc:mariadb://localhost/shop</jdbc-url>" +
    "<jdbc-additional-properties><property name=\"sslMode\" value=\"disable\"/></jdbc-additional-properties>" +
    "<secret-storage>session</secret-storage><user-name>shop</user-name><fake-current-schema db=\"shop\" sc=\"main\"/>" +
    "<schema-mapping><introspection-scope>shop:main</introspection-scope></schema-mapping>" +
    "<linked-data-sources><linked-data-source path=\"database:shop/schema:main\" linked-id=\"u-2\"/></linked-data-sources>" +
    "<load-sources>all_sources</load-sources>" +
    "<before><task id=\"build\" name=\"make\"><option value=\"1\"/></task></before>" +
    "<session-templates><template id=\"t1\" name=\"Reports\" read-only=\"true\"><init-script>set role reports</init-script>" +
    "<jdbc-additional-properties><property name=\"a\" value=\"b\"/></jdbc-additional-properties></template></session-templates>" +
    "<vm-env><property name=\"TZ\" value=\"UTC\"/></vm-env>" +
    "<driver-properties><property name=\"useCompression\" value=\"true\"/></driver-properties>" +
    "<init-script>set names utf8</init-script><keep-alive enable=\"true\" timeout=\"30\"/><auto-close enable=\"true\"/>" +
    "<layout-configurations><namespace name=\"shop\"><line>  a b  </line><line>c</line></namespace></layout-configurations>" +
    "<libraries><library><url>file:///lib/extra.jar</url></library></libraries>" +
    "<ssh-properties><enabled>true</enabled><ssh-config-id>ssh-1</ssh-config-id></ssh-properties>" +
    "<ssl-config><ca-cert>/certs/ca.pem</ca-cert><enabled>true</enabled><mode>VERIFY_CA</mode>" +
    "<key-password-storage>persist</key-password-storage></ssl-config>" +
    "</data-source>";

  private static Element parse(String xml) throws Exception {
    return new SAXBuilder().build(new StringReader(xml)).getRootElement();
  }

  private static LocalDataSource read(Element element) {
    LocalDataSource ds = new LocalDataSource();
    // Every read in these tests uses SaveMode.ALL, so what each test checks depends only on the
    // mode passed to write.
    LocalDataSourceSerialization.deserialize(null, ds, new JDomReader(element), SaveMode.ALL);
    return ds;
  }

  private static String write(LocalDataSource ds, SaveMode mode) {
    StringWriter out = new StringWriter();
    // CompactWriter emits no indentation or line breaks, which is why the expected strings are
    // single lines.
    LocalDataSourceSerialization.serialize(null, ds, new CompactWriter(out), mode);
    return out.toString();
  }

  @Test
  void twoDataSourcesRoundTrip() throws Exception {
    Element component = parse("<component name=\"DataSourceManagerImpl\">" + FULL +
                              "<data-source source=\"LOCAL\" name=\"scratch\" uuid=\"u-2\"/></component>");
    List<String> written = new ArrayList<>();
    // Each data-source child is read and written back on its own with WITHOUT_SCHEMA, in document
    // order.
    for (Object child : component.getChildren()) written.add(write(read((Element)child), SaveMode.WITHOUT_SCHEMA));

    // The three replacements are the only differences the writer introduces; everything else in
    // FULL, including attribute order, comes back as read.
    String expected = FULL
      .replace(" exact-driver-version=\"0\"", "")                     // a ZERO driver version is not written
      .replace(" driver-name=", " jdbc-version=\"\" driver-name=")   // a missing jdbc version comes back empty
      .replace("<line>  a b  </line>", "<line>a b</line>");          // layout lines are trimmed
    assertEquals(expected, written.get(0));
    // A data source with just a name and uuid still gets written defaults: a database-info with
    // empty strings and dbms UNKNOWN, secret storage persist and an empty schema-mapping.
    assertEquals("<data-source source=\"LOCAL\" name=\"scratch\" uuid=\"u-2\">" +
                 "<database-info product=\"\" version=\"\" jdbc-version=\"\" driver-name=\"\" driver-version=\"\" dbms=\"UNKNOWN\"/>" +
                 "<secret-storage>persist</secret-storage><schema-mapping/></data-source>", written.get(1));
  }

  @Test
  void modesWriteTheirSections() throws Exception {
    // The modes split one data source differently. CONFIG keeps connection settings such as the
    // URL and libraries, but not the user name, database info or SSL config. LOCAL_CONFIG keeps
    // those three and drops the URL and libraries. SCHEMA keeps the database info without the URL
    // or user name.
    LocalDataSource ds = read(parse(FULL));
    String config = write(ds, SaveMode.CONFIG);
    assertTrue(config.contains("<jdbc-url>") && config.contains("<libraries>"));
    assertFalse(config.contains("<user-name>") || config.contains("<database-info") || config.contains("<ssl-config>"));
    String local = write(ds, SaveMode.LOCAL_CONFIG);
    // In LOCAL_CONFIG the root carries only name and uuid, without source, read-only or group, and
    // database-info comes first.
    assertTrue(local.startsWith("<data-source name=\"shop\" uuid=\"u-1\"><database-info"));
    assertTrue(local.contains("<user-name>shop</user-name>") && local.contains("<ssl-config>"));
    assertFalse(local.contains("<jdbc-url>") || local.contains("<libraries>"));
    String schema = write(ds, SaveMode.SCHEMA);
    assertTrue(schema.contains("<database-info") && !schema.contains("<jdbc-url>") && !schema.contains("<user-name>"));
  }

  @Test
  void dbmsOnlyInfoIsDropped() throws Exception {
    // A database-info that sets nothing but dbms is dropped as a whole, so getDbms falls back to
    // the kind the JDBC URL gives, here POSTGRES from jdbc:postgresql.
    LocalDataSource ds = read(parse("<data-source name=\"x\" uuid=\"u\"><database-info dbms=\"MYSQL\"/>" +
                                    "<jdbc-url>jdbc:postgresql://h/db</jdbc-url></data-source>"));
    assertNull(ds.getInfo().getDbms());
    assertEquals("POSTGRES", ds.getDbms().getName());
  }

  @Test
  void legacyFormat() throws Exception {
    // The root element is named dataSource here. use-ssl and ssl-ca-cert fill the SSL config, and
    // auth-required with domain-auth maps to the ms-sso auth provider. The driver ref
    // sqlserver.jtds, paired with this named-pipe URL, reads back as sqlserver.localdb.jtds.
    LocalDataSource ds = read(parse(
      "<dataSource name=\"old\" uuid=\"u-3\"><use-ssl>true</use-ssl><ssl-ca-cert>/ca.pem</ssl-ca-cert>" +
      "<auth-required>true</auth-required><domain-auth>true</domain-auth><driver-ref>sqlserver.jtds</driver-ref>" +
      "<jdbc-url>jdbc:jtds:sqlserver://./db;namedPipe=true;pipe=&lt;pipe name&gt;</jdbc-url></dataSource>"));
    assertEquals("old", ds.getName());
    assertNotNull(ds.getSslCfg());
    assertTrue(ds.getSslCfg().myEnabled);
    assertEquals("/ca.pem", ds.getSslCfg().myCaCertPath);
    assertEquals("ms-sso", ds.getAuthProviderId());
    assertEquals("sqlserver.localdb.jtds", ds.getDriverRef());
  }

  @Test
  void copyThroughSettings() throws Exception {
    LocalDataSource ds = read(parse(FULL));
    // serializedSettings yields the same text as a WITHOUT_SCHEMA write of the same data source.
    String settings = S.serializedSettings(null, ds).toString();
    assertEquals(write(ds, SaveMode.WITHOUT_SCHEMA), settings);

    // Building from settings leaves the unique id null, and passing false leaves the result
    // non-temporary; once the id is set back, its settings equal the source's exactly.
    LocalDataSource duplicate = S.createDataSourceFromSettings(null, settings, false);
    assertNull(duplicate.getUniqueId());
    assertFalse(duplicate.myTemporary);
    duplicate.setUniqueId("u-1");
    assertEquals(settings, S.serializedSettings(null, duplicate).toString());

    // With true the copy is temporary, but unlike createDataSourceFromSettings it keeps the
    // source's unique id.
    LocalDataSource temporary = S.copyBySettings(null, ds, true);
    assertTrue(temporary.myTemporary);
    assertEquals("u-1", temporary.getUniqueId());

    temporary.setComment("edited");
    temporary.setDriverClass(null);
    // Copying back overwrites fields, including a driver class set to null. The before tasks and
    // classpath still hold exactly one entry each, not a second appended copy.
    S.copyBySettingsTo(null, temporary, ds);
    assertEquals("edited", ds.getComment());
    assertNull(ds.getDriverClass());
    assertEquals(1, ds.getBeforeTasks().size());
    assertEquals(1, ds.getOwnClasspath().size());
  }

  @Test
  void libraryNamesComeBackAsWritten() throws Exception {
    LocalDataSource ds = new LocalDataSource();
    // This overload reads straight from a character reader. In the XML, jar__file is the escaped
    // form of jar_file; serializing the entry into a plain JDOM element writes the unescaped name.
    LocalDataSourceSerialization.deserialize(null, ds, new StringReader(
      "<data-source name=\"x\" uuid=\"u\"><libraries><library><jar__file path=\"/a.jar\"/></library></libraries></data-source>"));
    Element library = new Element("library");
    ds.getOwnClasspath().get(0).serialize(library);
    assertEquals("jar_file", ((Element)library.getChildren().get(0)).getName());
  }

  @Test
  void badIsolationAbortsTheRead() throws Exception {
    // A non-numeric isolation is not replaced by a default: the number parse throws and the whole
    // read fails.
    Element element = parse("<data-source name=\"x\" uuid=\"u\"><isolation>serializable</isolation></data-source>");
    assertThrows(NumberFormatException.class, () -> read(element));
  }
}
