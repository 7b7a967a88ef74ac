/*
 * Writes a LocalDataSource to an XStream hierarchical stream as one "data-source" element and
 * reads such an element back. A SaveMode decides which groups of content are written or applied:
 * shared config, local config, database info and the schema model. On write, serialize adds the
 * root attributes, then the database-info and case-sensitivity nodes, then the config and
 * local-config child tags, and last the model. On read, deserializeInner walks the element's
 * children and sends each tag through deserializeHeaderInnerTag, trying schema readers only for
 * tags it does not take. Path macros are collapsed in URLs, properties and libraries on write and
 * expanded on read, and copyBySettings clones a data source by a round trip that leaves out the
 * schema.
 */
package com.intellij.database.dataSource

import com.intellij.database.Dbms
import com.intellij.database.dataSource.srcStorage.DbSrcModelStorageService
import com.intellij.database.introspection.DBIntrospectionOptions
import com.intellij.database.model.NameVersion
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.properties.Level
import com.intellij.database.model.serialization.deserialize as deserializeModel
import com.intellij.database.model.serialization.serialize as serializeModel
import com.intellij.database.remote.jdbc.helpers.JdbcSettings
import com.intellij.database.run.actions.TxIsolation
import com.intellij.database.util.Case
import com.intellij.database.util.Casing
import com.intellij.database.util.DasUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.TreePatternUtils
import com.intellij.database.util.Version
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PathMacroManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Couple
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.util.text.Strings
import com.intellij.util.ObjectUtils
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory
import com.thoughtworks.xstream.io.HierarchicalStreamReader
import com.thoughtworks.xstream.io.HierarchicalStreamWriter
import com.thoughtworks.xstream.io.copy.HierarchicalStreamCopier
import com.thoughtworks.xstream.io.naming.NoNameCoder
import com.thoughtworks.xstream.io.xml.CompactWriter
import com.thoughtworks.xstream.io.xml.JDomReader
import com.thoughtworks.xstream.io.xml.JDomWriter
import com.thoughtworks.xstream.io.xml.XppReader

import io.github.xstream.mxparser.MXParser

import java.io.IOException
import java.io.Reader
import java.io.StringReader
import java.io.StringWriter
import java.util.ArrayList
import java.util.Comparator
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Objects

import kotlin.jvm.JvmStatic

import org.jdom.Attribute
import org.jdom.DefaultJDOMFactory
import org.jdom.Element

object LocalDataSourceSerialization {
  /**
   * Root node name used by every writer here; on read, "dataSource" is also accepted as the root
   * when the mode is ALL.
   */
  const val ELEMENT_NAME: String = "data-source"

  /**
   * Opens the root node, writes the header and then the model, but only when the mode includes the
   * schema. The root is closed before the flush, and the writer is flushed but not closed, so the
   * caller still owns it.
   */
  @JvmStatic
  fun serialize(project: Project?, ds: LocalDataSource, serializer: HierarchicalStreamWriter, mode: SaveMode) {
    serializer.startNode(ELEMENT_NAME)
    serializeHeader(project, ds, serializer, mode)

    if (mode.includeSchema()) {
      serializeModel(ds.model, serializer, ds.introspectionScope)
    }
    serializer.endNode()
    serializer.flush()
  }

  /**
   * Writes root attributes, then database info, then the child tags. All addAttribute calls on the
   * root come before the first startNode, because an XStream writer only attaches attributes to a
   * node that has no children yet.
   */
  private fun serializeHeader(project: Project?, ds: LocalDataSource, serializer: HierarchicalStreamWriter, mode: SaveMode) {
    if (mode.includeConfig()) {
      // "source" is written only in config modes, and nothing on the read side here reads it back.
      serializer.addAttribute("source", ds.sourceName)
    }
    serializer.addAttribute("name", StringUtil.notNullize(ds.name))
    if (mode.includeConfig()) {
      // Each flag is written only when it differs from its default: read-only and
      // single-connection when true, check-outdated and track-namespaces when false.
      // deserializeInner applies the same defaults when the attribute is absent.
      if (ds.isReadOnly) {
        serializer.addAttribute("read-only", ds.isReadOnly.toString())
      }
      if (!ds.shouldCheckOutdated()) serializer.addAttribute("check-outdated",
                                                             ds.shouldCheckOutdated().toString())
      if (!ds.shouldTrackNamespaces()) serializer.addAttribute("track-namespaces", ds.shouldTrackNamespaces().toString())
      if (ds.isSingleConnection) serializer.addAttribute("single-connection", ds.isSingleConnection.toString())
      if (StringUtil.isNotEmpty(ds.groupName)) serializer.addAttribute("group", ds.groupName)
    }
    // "uuid" is written in every mode because deserializeInner needs the id before it builds a
    // model storage factory for it.
    serializer.addAttribute("uuid", ds.uniqueId)

    if (mode.includeDatabaseInfo()) {
      val info = ds.info
      serializer.startNode("database-info")
      serializer.addAttribute("product", info.databaseVersion.name)
      serializer.addAttribute("version", info.databaseVersion.version)
      serializer.addAttribute("jdbc-version", StringUtil.notNullize(info.jdbcVersion))
      serializer.addAttribute("driver-name", info.driverVersion.name)
      serializer.addAttribute("driver-version", info.driverVersion.version)
      serializer.addAttribute("dbms", ds.dbms.name)
      if (info.exactVersion != null) {
        serializer.addAttribute("exact-version", info.exactVersion!!.toString(1, Int.MAX_VALUE))
      }
      // A null exact driver version is left out, and so is Version.ZERO, so a zero version reads
      // back as null.
      if (info.exactDriverVersion != null && info.exactDriverVersion != Version.ZERO) {
        serializer.addAttribute("exact-driver-version", info.exactDriverVersion!!.toString(1, Int.MAX_VALUE))
      }
      if (info.extraNameCharacters != null) {
        // writeTag drops null and empty values, so an empty string here writes no tag at all.
        writeTag(serializer, "extra-name-characters", info.extraNameCharacters)
      }
      if (info.identifierQuoteString != null) {
        writeTag(serializer, "identifier-quote-string", info.identifierQuoteString)
      }
      serializer.endNode()

      // Case sensitivity is written only when either part differs from DasUtil.CASING_MIXED. On
      // read, each missing attribute falls back to the matching part of CASING_MIXED, so leaving
      // the node out restores mixed casing.
      if (info.casing.plain !== DasUtil.CASING_MIXED.plain || info.casing.quoted !== DasUtil.CASING_MIXED.quoted) {
        serializer.startNode("case-sensitivity")
        // Names are lowercased here, and Case.fromString is what parses them on read.
        serializer.addAttribute("plain-identifiers", StringUtil.toLowerCase(info.casing.plain.name))
        serializer.addAttribute("quoted-identifiers", StringUtil.toLowerCase(info.casing.quoted.name))
        serializer.endNode()
      }
    }

    // Config and local-config child tags go after database-info and case-sensitivity inside the
    // same root node.
    serializeHeaderInner(ds, project, serializer, mode)
  }

  /**
   * Emits child tags in four blocks: config, local config, config again, then local config for SSH
   * and SSL. Output order follows these blocks, but the reader dispatches on tag name, so it does
   * not depend on that order.
   */
  private fun serializeHeaderInner(ds: LocalDataSource, project: Project?, serializer: HierarchicalStreamWriter, mode: SaveMode) {
    // May be null when there is neither a project nor an application; every path-collapsing step
    // below then writes values unchanged.
    val pathMacroManager = getPathMacroManager(project)
    val driver = ds.databaseDriver
    if (mode.includeConfig()) {
      val driverRef = ds.driverRef
      // driver-ref is written when a resolved driver's id differs from the stored driver class, or
      // when no driver resolves but a driverRef string exists. For example, driver null and
      // driverRef "x" writes "x".
      if (driver != null && driver.id != ds.driverClass || driver == null && driverRef != null) {
        writeTag(serializer, "driver-ref", if (driver == null) driverRef else driver.id)
      }
      if (ds.isAutoSynchronize) writeTag(serializer, "synchronize", "true")
      if (ds.isImported) writeTag(serializer, "imported", "true")
      if (ds.isConfiguredByUrl) writeTag(serializer, "configured-by-url", "true")
      if (!StringUtil.isEmpty(ds.comment)) writeTag(serializer, "remarks", ds.comment)
      if (!ds.isAutoCommit) writeTag(serializer, "auto-commit", "false")
      val isolation = ds.txIsolation
      // Isolation is written only when it differs from TxIsolation.DEFAULT.isolation. The reader
      // parses it with toInt, so a value that is not an integer fails the read.
      if (isolation != TxIsolation.DEFAULT.isolation) writeTag(serializer, "isolation", isolation.toString())

      val schemaControl = ds.schemaControlOrNull
      // Left out when it equals the value DatabaseDriver.OPTION_SCHEMA_CONTROL gives for this
      // driver, so only overrides of the driver's option are stored.
      if (schemaControl != null && schemaControl != DatabaseDriver.OPTION_SCHEMA_CONTROL[driver]) {
        writeTag(serializer, "schema-control", schemaControl.name)
      }
      if (!ds.isRewriteBounds) writeTag(serializer, "rewrite-bounds", "false")

      val driverClass = ds.driverClass
      if (StringUtil.isNotEmpty(driverClass)) writeTag(serializer, "jdbc-driver", driverClass)
      val url = ds.url
      if (StringUtil.isNotEmpty(url)) writeTag(serializer, "jdbc-url",
                                               if (pathMacroManager == null) url else pathMacroManager.collapsePathsRecursively(url))
      // Works on a copy, so removing "user" and "storage" does not change the data source's own
      // map. The user name is written separately as "user-name" in the local-config block.
      val additionalProperties = LinkedHashMap(LocalDataSource.getAdditionalPropertiesMap(ds))
      additionalProperties.remove("user")
      additionalProperties.remove("storage")
      serializeAdditionalProperties(serializer, additionalProperties, pathMacroManager)
    }

    if (mode.includeLocalConfig()) {
      // secret-storage is always written in local-config modes, even when its value is the
      // default.
      writeTag(serializer, "secret-storage", ds.passwordStorage.serialize())

      val authProviderId = ds.authProviderId
      if (authProviderId !== "user-pass") {
        writeTag(serializer, "auth-provider", authProviderId)
      }
      val userName = ds.username
      if (StringUtil.isNotEmpty(userName)) {
        writeTag(serializer, "user-name", userName)
      }
      // Writes db and sc as attributes of one tag; the six-argument writeTag leaves out either one
      // when it is empty.
      ds.fakeCurrentSchema?.let {
        writeTag(serializer, "fake-current-schema", "db", it.first, "sc", it.second)
      }

      // schema-mapping is written even when the mapping is empty, since its own serialize fills
      // the node.
      serializer.startNode("schema-mapping")
      ds.schemaMapping.serialize(serializer)
      serializer.endNode()

      serializeLinkedDataSources(serializer, ds.linkedDataSourceIds)

      val objectPattern = ds.objectPattern
      if (StringUtil.isNotEmpty(objectPattern)) writeTag(serializer, "table-pattern", objectPattern)

      // Only a true value is written; the reader treats anything other than "true" as false.
      if (ds.useJdbcIntrospector()) writeTag(serializer, "legacy-introspector", java.lang.Boolean.TRUE.toString())
      val introspectionLevel = ds.introspectionLevel
      // Stored as the level's string form and read back through Level.of.
      if (introspectionLevel != null) writeTag(serializer, "introspection-level", introspectionLevel.level.toString())
      val sourceLoading = ds.sourceLoadingOrNull
      // Omitted when it equals the driver's OPTION_SOURCE_LOADING value. The name is lowercased
      // here and uppercased again before valueOf on read.
      if (sourceLoading != null && sourceLoading != DatabaseDriver.OPTION_SOURCE_LOADING[driver]) {
        writeTag(serializer, "load-sources", StringUtil.toLowerCase(sourceLoading.name))
      }
      val introspectorSessionId = ds.introspectorSessionId
      if (introspectorSessionId != null) writeTag(serializer, "introspector-session-template", introspectorSessionId)

      serializeBeforeTasks(serializer, ds.beforeTasks)
      serializeSessionTemplates(serializer, ds.sessionTemplates, pathMacroManager)
    }

    if (mode.includeConfig()) {
      val vmOptions = ds.vmOptions
      if (StringUtil.isNotEmpty(vmOptions)) writeTag(serializer, "vm-options", vmOptions)
      val workingDir = ds.workingDir
      if (workingDir != null) writeTag(serializer, "working-dir", workingDir)

      val vmEnv = ds.vmEnv
      if (!vmEnv.isEmpty()) {
        serializer.startNode("vm-env")
        serializeProperties(serializer, vmEnv, pathMacroManager)
        serializer.endNode()
      }
      val driverProperties = ds.driverProperties
      if (!driverProperties.isEmpty()) {
        serializer.startNode("driver-properties")
        serializeProperties(serializer, driverProperties, pathMacroManager)
        serializer.endNode()
      }
      val initScript = ds.initScript
      if (StringUtil.isNotEmpty(initScript)) writeTag(serializer, "init-script", initScript)
      val keepAliveTimeout = ds.keepAliveTimeout
      // 60 is the timeout the reader assumes when the attribute is missing. For example, keepAlive
      // false with timeout 120 writes only timeout="120", and the reader gets enable=false because
      // parseBoolean(null) is false.
      val customKATimeout = keepAliveTimeout != 60
      val keepAlive = ds.isKeepAlive
      if (keepAlive || customKATimeout) {
        val enabledAtt = if (keepAlive) "enable" else null
        val valueAtt = if (customKATimeout) "timeout" else null
        writeTag(serializer, "keep-alive", enabledAtt, keepAlive.toString(), valueAtt, keepAliveTimeout.toString())
      }
      val autoCloseTimeout = ds.autoCloseTimeout
      // Same scheme as keep-alive, with 300 as the default timeout on both sides; enable true with
      // timeout 300 writes only enable="true".
      val customACTimeout = autoCloseTimeout != 300
      val autoClose = ds.isAutoClose
      if (autoClose || customACTimeout) {
        val enabledAtt = if (autoClose) "enable" else null
        val valueAtt = if (customACTimeout) "timeout" else null
        writeTag(serializer, "auto-close", enabledAtt, autoClose.toString(), valueAtt, autoCloseTimeout.toString())
      }
      if (!StringUtil.isEmptyOrSpaces(ds.timeZone)) {
        writeTag(serializer, "time-zone", ds.timeZone)
      }
      val codeStyleName = ds.codeStyleName
      // A code style named "Default" is not written, so reading leaves codeStyleName as it was.
      if (StringUtil.isNotEmpty(codeStyleName) && "Default" != codeStyleName) {
        writeTag(serializer, "code-style-scheme-name", codeStyleName)
      }
      val configurations = ds.layoutConfigurations
      if (!configurations.isEmpty()) {
        serializeLayoutConfigurations(serializer, configurations)
      }
      val classpathElements = ds.ownClasspath
      if (!classpathElements.isEmpty()) {
        serializer.startNode("libraries")
        for (element in classpathElements) {
          // Each classpath element first serializes itself into a temporary JDOM "library"
          // element. Paths in that element are collapsed, and then the whole tree is copied into
          // the stream. An IOException is ignored, and whatever was written to the element so far
          // is still copied.
          val libraryElement = Element("library")
          try {
            element.serialize(libraryElement)
          }
          catch (ignored: IOException) {
          }
          pathMacroManager?.collapsePaths(libraryElement)
          HierarchicalStreamCopier().copy(JDomReader(libraryElement), serializer)
        }
        serializer.endNode()
      }
    }

    if (mode.includeLocalConfig()) {
      val sshConfiguration = ds.sshConfiguration
      // SSH and SSL settings write their own nodes, and are skipped when null or empty.
      if (sshConfiguration != null && !sshConfiguration.isEmpty) {
        sshConfiguration.serialize(project, serializer)
      }

      val sslCfg = ds.sslCfg
      if (sslCfg != null && !sslCfg.isEmpty) {
        sslCfg.serialize(serializer)
      }
    }
  }

  /**
   * Writes nothing for an empty map, so an empty set of additional properties produces no tag.
   */
  private fun serializeAdditionalProperties(
    serializer: HierarchicalStreamWriter,
    additionalProperties: Map<String, String>,
    pathMacroManager: PathMacroManager?,
  ) {
    if (!additionalProperties.isEmpty()) {
      serializer.startNode("jdbc-additional-properties")
      serializeProperties(serializer, additionalProperties, pathMacroManager)
      serializer.endNode()
    }
  }

  /**
   * Writes one node per linked path with its serialized ObjectPath and the linked id; entries
   * whose id is null are skipped.
   */
  private fun serializeLinkedDataSources(serializer: HierarchicalStreamWriter, linkedDataSourceIds: Map<ObjectPath, String>) {
    if (linkedDataSourceIds.isNotEmpty()) {
      serializer.startNode("linked-data-sources")
      for ((path, id) in linkedDataSourceIds) {
        val linkedId = id ?: continue
        serializer.startNode("linked-data-source")
        serializer.addAttribute("path", path.serialize())
        serializer.addAttribute("linked-id", linkedId)
        serializer.endNode()
      }
      serializer.endNode()
    }
  }

  /**
   * Each task's stored JDOM element is written inline inside a "task" node: its attributes go next
   * to the "id" attribute, and its children are nested below. deserializeBeforeTasks removes "id"
   * again after reading.
   */
  private fun serializeBeforeTasks(serializer: HierarchicalStreamWriter, beforeTasks: List<LocalDataSource.BeforeTask>) {
    if (beforeTasks.isEmpty()) return

    serializer.startNode("before")
    for (task in beforeTasks) {
      serializer.startNode("task")
      serializer.addAttribute("id", task.providerId)
      serializeElementInner(serializer, task.serialized)
      serializer.endNode()
    }
    serializer.endNode()
  }

  /**
   * Writes each session template with its id, name and optional overrides as attributes, then its
   * init script and additional properties as children.
   */
  private fun serializeSessionTemplates(
    serializer: HierarchicalStreamWriter,
    sessionTemplates: List<DataSourceSessionTemplate>,
    pathMacroManager: PathMacroManager?,
  ) {
    if (sessionTemplates.isEmpty()) return

    serializer.startNode("session-templates")
    for (template in sessionTemplates) {
      serializer.startNode("template")
      serializer.addAttribute("id", template.templateId)
      serializer.addAttribute("name", template.templateName)
      if (template.readonlyOverride != null) {
        serializer.addAttribute("read-only", template.readonlyOverride.toString())
      }
      if (template.authProviderIdOverride != null) {
        serializer.addAttribute("auth-provider", template.authProviderIdOverride)
      }
      // The template's init script is written only when it differs from the data source's own init
      // script. For example, both "SET x" writes no tag, so reading leaves the template's
      // initScript unset.
      val initScript = template.initScript?.let { script ->
        script.takeUnless { it == template.dataSource.initScript }
      }
      if (initScript != null) {
        writeTag(serializer, "init-script", initScript)
      }
      serializeAdditionalProperties(serializer, template.myAdditionalProperties, pathMacroManager)
      serializer.endNode()
    }
    serializer.endNode()
  }

  /**
   * Each value is split into lines, and each line is trimmed of characters up to the space
   * character; blank lines are dropped. deserializeLayoutConfigurations joins the lines with "\n",
   * so "a\n\n  b " comes back as "a\nb".
   */
  private fun serializeLayoutConfigurations(serializer: HierarchicalStreamWriter, configurations: Map<String, String>) {
    serializer.startNode("layout-configurations")
    for ((key, value) in configurations) {
      serializer.startNode("namespace")
      serializer.addAttribute("name", key)
      for (line in StringUtil.splitByLines(value)) {
        val s = line.trim { it <= ' ' }
        if (s.isNotEmpty()) {
          writeTag(serializer, "line", s)
        }
      }
      serializer.endNode()
    }
    serializer.endNode()
  }

  /**
   * Each entry becomes a "property" tag with name and value attributes, with path macros collapsed
   * in the value. An empty value is left out as an attribute, so it reads back as null.
   */
  private fun serializeProperties(serializer: HierarchicalStreamWriter, properties: Map<String, String>, pathMacroManager: PathMacroManager?) {
    for (e in properties.entries) {
      val value = if (pathMacroManager == null) e.value else pathMacroManager.collapsePathsRecursively(e.value)
      writeTag(serializer, "property", "name", e.key, "value", value)
    }
  }

  /**
   * Attributes must be written before the children, because an XStream writer cannot add
   * attributes to a node after a child node has been started. Text content of the element is not
   * written.
   */
  private fun serializeElementInner(serializer: HierarchicalStreamWriter, element: Element) {
    for (attribute in element.attributes as List<Attribute>) {
      serializer.addAttribute(attribute.name, attribute.value)
    }
    for (child in element.children as List<Element>) {
      serializeElement(serializer, child)
    }
  }

  private fun serializeElement(serializer: HierarchicalStreamWriter, element: Element) {
    serializer.startNode(element.name)
    serializeElementInner(serializer, element)
    serializer.endNode()
  }

  /**
   * Writes a tag whose text is the value, or writes nothing when the value is null or empty.
   * Because of this, reading never sees that tag, and the matching field keeps whatever the data
   * source already had.
   */
  @JvmStatic
  fun writeTag(serializer: HierarchicalStreamWriter, name: String?, value: String?) {
    if (StringUtil.isEmpty(value)) return
    serializer.startNode(name)
    serializer.setValue(value)
    serializer.endNode()
  }

  /**
   * Always opens and closes the node, even when both attributes are left out. Each attribute is
   * added only when its name is non-null and its value is non-empty.
   */
  private fun writeTag(serializer: HierarchicalStreamWriter, name: String?, a1: String?, v1: String?, a2: String?, v2: String?) {
    serializer.startNode(name)
    if (a1 != null && StringUtil.isNotEmpty(v1)) {
      serializer.addAttribute(a1, v1)
    }
    if (a2 != null && StringUtil.isNotEmpty(v2)) {
      serializer.addAttribute(a2, v2)
    }
    serializer.endNode()
  }

  /**
   * Clones the data source by writing its settings without the schema to a string and parsing that
   * string into a new LocalDataSource.
   */
  fun copyBySettings(project: Project?, ds: LocalDataSource, temporary: Boolean): LocalDataSource {
    val s = serializedSettings(project, ds).toString()
    return createDataSourceFromSettings(project, s, temporary)
  }

  /**
   * Copies SSL, ssh properties, and other from [from] into [to]
   */
  fun copyBySettingsTo(project: Project?, from: LocalDataSource, to: LocalDataSource) {
    // Writes into an in-memory JDOM tree and reads the data-source child back in ALL mode. Since
    // WITHOUT_SCHEMA wrote no model node, the target's model is not replaced.
    val root = Element("settings")
    serialize(project, from, JDomWriter(root), SaveMode.WITHOUT_SCHEMA)
    deserialize(project, to, JDomReader(root.getChild(ELEMENT_NAME)), SaveMode.ALL)
  }

  /**
   * Closing the CompactWriter flushes it into the StringWriter, and the StringWriter's own buffer
   * is returned.
   */
  fun serializedSettings(project: Project?, ds: LocalDataSource): StringBuffer {
    val writer = StringWriter()
    val serializer = CompactWriter(writer)
    serialize(project, ds, serializer, SaveMode.WITHOUT_SCHEMA)
    serializer.close()
    return writer.buffer
  }

  /**
   * Reads the settings into a fresh LocalDataSource. A temporary copy keeps the uuid that was read
   * and is marked temporary; a copy that is not temporary has its uuid cleared.
   */
  fun createDataSourceFromSettings(project: Project?, settings: String, temporary: Boolean): LocalDataSource {
    val clone = LocalDataSource()
    deserialize(project, clone, StringReader(settings))
    if (temporary) clone.myTemporary = true
    else clone.uniqueId = null
    return clone
  }

  /**
   * Parses text with XppReader on an MXParser and applies every part in ALL mode.
   */
  @JvmStatic
  fun deserialize(project: Project?, ds: LocalDataSource, reader: Reader) {
    val xppReader = XppReader(reader, MXParser())

    deserialize(project, ds, xppReader, SaveMode.ALL)
  }

  /**
   * Reads with the given reader positioned on the root element and applies only the parts the mode
   * includes.
   */
  @JvmStatic
  fun deserialize(project: Project?, ds: LocalDataSource, reader: HierarchicalStreamReader, mode: SaveMode) {
    if (mode.includeConfig()) {
      // jdbc-driver and working-dir are only written when set, so they are cleared first; an
      // absent tag then means unset instead of keeping the old value.
      ds.driverClass = null
      ds.workingDir = null
    }

    deserializeInner(project, ds, reader, mode)
  }

  /**
   * Guesses the DBMS from the connection config for the legacy reader. The model factory is keyed
   * by uniqueId, which deserializeInner has already read from the root.
   */
  private fun deserializeLegacyFormat(project: Project?, ds: LocalDataSource, reader: HierarchicalStreamReader): BasicModModel {
    val dbms = DbImplUtilCore.guessDbms(ds.connectionConfig)
    return LegacyDeserializer.deserialize(reader, DbSrcModelStorageService.getInstance().createFactory(project, ds.uniqueId), dbms)
  }

  private fun deserializeInner(project: Project?, ds: LocalDataSource, reader: HierarchicalStreamReader, mode: SaveMode) {
    // Model nodes with these names and no "serializer" attribute are taken as the legacy model
    // format.
    val legacyTags = ContainerUtil.newHashSet("table", "procedure", "schema")

    // When the current node is not a data-source root, nothing is read, and only the jTDS
    // driver-ref rewrite below is applied. For example, driverRef "sqlserver.jtds" with a URL
    // containing "<pipe name>" becomes "sqlserver.localdb.jtds".
    if (reader.nodeName != ELEMENT_NAME && (mode != SaveMode.ALL || "dataSource" != reader.nodeName)) {
      val url = ds.url
      if (ds.driverRef == "sqlserver.jtds" && url != null && url.contains("<pipe name>")) {
        ds.driverRef = "sqlserver.localdb.jtds"
      }
      return
    }

    // The name is read in every mode and becomes empty when missing.
    ds.name = StringUtil.notNullize(reader.getAttribute("name"))
    if (mode.includeConfig()) {
      ds.isReadOnly = "true" == reader.getAttribute("read-only")
      ds.setCheckOutdated("false" != reader.getAttribute("check-outdated"))
      ds.setTrackNamespaces("false" != reader.getAttribute("track-namespaces"))
      ds.setSingleConnection("true" == reader.getAttribute("single-connection"))
      ds.groupName = StringUtil.nullize(reader.getAttribute("group"))
    }

    // uuid is set before any child is read because both model readers below build their storage
    // factory from it.
    ds.uniqueId = StringUtil.nullize(reader.getAttribute("uuid"))

    var model: BasicModModel? = null
    if (mode.includeDatabaseInfo()) {
      // Reads database-info attributes from the root node itself, without descending. A
      // database-info child, when present, then overwrites these values.
      deserializeDatabaseInfo(ds, reader, true)
    }

    while (reader.hasMoreChildren()) {
      reader.moveDown()

      // Set when the legacy deserializer has handled the node; the loop then skips its own moveUp
      // for that child.
      var skipMoveUp = false
      val nodeName = reader.nodeName
      if (mode.includeDatabaseInfo() && "database-info" == nodeName) {
        deserializeDatabaseInfo(ds, reader, false)
      }
      else {
        val info = ds.info
        if (mode.includeDatabaseInfo() && "case-sensitivity" == nodeName) {
          val plain = Case.fromString(reader.getAttribute("plain-identifiers"), DasUtil.CASING_MIXED.plain)
          val quoted = Case.fromString(reader.getAttribute("quoted-identifiers"), DasUtil.CASING_MIXED.quoted)
          info.casing = Casing.create(plain, quoted)
        }
        else if (mode.includeDatabaseInfo() && "extra-name-characters" == nodeName) {
          info.extraNameCharacters = reader.value
        }
        else if (mode.includeDatabaseInfo() && "identifier-quote-string" == nodeName) {
          info.identifierQuoteString = reader.value
        }
        else {
          // Returns false for tags it does not know, or when the mode includes neither config nor
          // local config. Only then, and only in schema modes, is the node tried as a model.
          val ok = deserializeHeaderInnerTag(ds, project, reader, mode)
          if (!ok && mode.includeSchema()) {
            var serializerName = reader.getAttribute("serializer")
            if (serializerName == null && legacyTags.contains(nodeName)) {
              serializerName = "legacy"
            }
            if ("legacy" == serializerName) {
              skipMoveUp = true
              model = deserializeLegacyFormat(project, ds, reader)
              // Collects the scope patterns of every legacy schema, sorted by scope name, appends
              // the current introspection scope, and sets their union as the new scope.
              val scopes = JBIterable.from(model.root.allSchemas).sort(Comparator.comparing(DataScope::scopeName)).map(DataScope::scopePattern)
              ds.introspectionScope = TreePatternUtils.union(scopes.append(ds.introspectionScope))
            }
            else if ("database-model" == nodeName) {
              val factory = DbSrcModelStorageService.getInstance().createFactory(project, ds.uniqueId)
              model = deserializeModel(reader, factory, ds.name)
            }
          }
        }
      }
      if (!skipMoveUp) {
        reader.moveUp()
      }
    }

    // The model is replaced only when a model node was actually read, so settings without a schema
    // leave the existing model in place.
    if (mode.includeSchema() && model != null) {
      ds.model = model
    }

    val url = ds.url
    // Applies the same jTDS named-pipe driver-ref rewrite after all children are read.
    if (ds.driverRef == "sqlserver.jtds" && url != null && url.contains("<pipe name>")) {
      ds.driverRef = "sqlserver.localdb.jtds"
    }
  }

  /**
   * Fills ds.info from the current node's attributes and, unless skipChildren is set, from its
   * extra-name-characters and identifier-quote-string children.
   */
  private fun deserializeDatabaseInfo(ds: LocalDataSource, xmlReader: HierarchicalStreamReader, skipChildren: Boolean) {
    val info = ds.info
    info.databaseVersion = NameVersion(xmlReader.getAttribute("product"), xmlReader.getAttribute("version"))
    info.jdbcVersion = xmlReader.getAttribute("jdbc-version")
    info.driverVersion = NameVersion(xmlReader.getAttribute("driver-name"), xmlReader.getAttribute("driver-version"))
    // "dbms" takes precedence over "family"; when both are missing, the dbms becomes null.
    val family = ObjectUtils.coalesce(xmlReader.getAttribute("dbms"), xmlReader.getAttribute("family"))
    info.dbms = if (family == null) null else Dbms.byName(family)
    val version = xmlReader.getAttribute("exact-version")
    // When parsing throws, the assignment does not happen, so exactVersion keeps its previous
    // value instead of becoming null.
    try {
      info.exactVersion = if (version == null) null else Version.parse(version)
    }
    catch (ignored: Exception) {
    }
    val driverVersion = xmlReader.getAttribute("exact-driver-version")
    try {
      info.exactDriverVersion = if (driverVersion == null) null else Version.parse(driverVersion)
    }
    catch (ignored: Exception) {
    }
    if (skipChildren) return

    while (xmlReader.hasMoreChildren()) {
      xmlReader.moveDown()
      val nodeName = xmlReader.nodeName
      if ("extra-name-characters" == nodeName) {
        info.extraNameCharacters = xmlReader.value
      }
      else if ("identifier-quote-string" == nodeName) {
        info.identifierQuoteString = xmlReader.value
      }
      xmlReader.moveUp()
    }
    // For example, dbms "ORACLE" with no exact version and both name versions UNKNOWN is cleared
    // to null.
    if (info.dbms != null && (info.exactVersion == null || info.exactVersion == Version.ZERO)
        && info.databaseVersion == NameVersion.UNKNOWN
        && info.driverVersion == NameVersion.UNKNOWN) {
      info.dbms = null // reset, because we know nothing about dbms except the name
    }
  }

  /**
   * Applies one config or local-config child tag to the data source and returns true when the tag
   * was taken. Config and local-config tags are accepted alike in either mode. Several old tags
   * are taken and ignored so they are never tried as schema nodes.
   */
  private fun deserializeHeaderInnerTag(
    ds: LocalDataSource,
    project: Project?,
    xmlReader: HierarchicalStreamReader,
    mode: SaveMode,
  ): Boolean {
    if (!mode.includeConfig() && !mode.includeLocalConfig()) return false
    // Stops the read with ProcessCanceledException once the project is disposed.
    if (project != null && project.isDisposed()) throw ProcessCanceledException()
    val pathMacroManager = getPathMacroManager(project)
    val schemaMapping = ds.schemaMapping
    val nodeName = xmlReader.nodeName ?: return false
    when (nodeName) {
      "synchronize" -> {
        ds.isAutoSynchronize = java.lang.Boolean.parseBoolean(xmlReader.value)
        return true
      }

      "ssl-ca-cert" -> {
        // A blank value returns false, so the node falls through to the schema handling in
        // deserializeInner.
        if (!StringUtil.isEmptyOrSpaces(xmlReader.value)) {
          if (ds.sslCfg == null) {
            // With no SSL config yet, a new one is created with this CA path, VERIFY_CA mode,
            // PERSIST storage, and the enabled argument set to false.
            ds.sslCfg = DataSourceSslConfiguration(xmlReader.value, "", "", false,
                                                   JdbcSettings.SslMode.VERIFY_CA, LocalDataSource.Storage.PERSIST)
          }
          else {
            ds.sslCfg!!.myCaCertPath = xmlReader.value
          }
          return true
        }
        return false
      }

      "auth-required" -> {
        // The tag's value is not read; its presence alone switches the data source to "no-auth".
        ds.authProviderId = "no-auth"
        return true
      }

      "session-templates" -> {
        ds.sessionTemplates = deserializeSessionTemplates(xmlReader, ds, pathMacroManager)
        return true
      }

      "table-pattern" -> {
        ds.objectPattern = xmlReader.value
        return true
      }

      "auto-close" -> {
        ds.isAutoClose = java.lang.Boolean.parseBoolean(xmlReader.getAttribute("enable"))
        // A missing timeout falls back to 300, the same default the writer leaves out.
        ds.autoCloseTimeout = StringUtil.parseInt(xmlReader.getAttribute("timeout"), 300)
        return true
      }

      "before" -> {
        val beforeTasks = ds.beforeTasks
        // Clears existing tasks so the tasks read here replace them instead of adding to them.
        beforeTasks.clear()
        deserializeBeforeTasks(xmlReader, beforeTasks)
        return true
      }

      "resolve-scope" -> return true
      "ssh-properties" -> {
        ds.sshConfiguration = DataSourceSshTunnelConfiguration.deserialize(project, xmlReader, ds)
        return true
      }

      "vm-options" -> {
        ds.vmOptions = xmlReader.value
        return true
      }

      "introspection-level" -> {
        ds.introspectionLevel = Level.of(xmlReader.value)
        return true
      }

      "introspection-scope" -> {
        // introspection-scope, schema-pattern and introspection-schemas all set the same scope
        // through different converters; whichever is read last wins.
        schemaMapping.setIntrospectionScope(TreePatternUtils.importPattern(ds.dbms, xmlReader.value))
        return true
      }

      "vm-env" -> {
        deserializeProperties(xmlReader, ds.vmEnv, pathMacroManager)
        return true
      }

      "introspector-session-template" -> {
        ds.introspectorSessionId = xmlReader.value
        return true
      }

      "schema-pattern" -> {
        ds.schemaMapping.setIntrospectionScope(TreePatternUtils.patternFromPattern(ds.dbms, xmlReader.value))
        return true
      }

      "imported" -> {
        ds.isImported = java.lang.Boolean.parseBoolean(xmlReader.value)
        return true
      }

      "rewrite-bounds" -> {
        ds.isRewriteBounds = java.lang.Boolean.parseBoolean(xmlReader.value)
        return true
      }

      "first-sync" -> return true
      "use-ssl" -> {
        // Only a true value is taken; false returns false and leaves any existing SSL config
        // unchanged.
        val useSsl = java.lang.Boolean.parseBoolean(xmlReader.value)
        if (useSsl) {
          if (ds.sslCfg == null) {
            ds.sslCfg = DataSourceSslConfiguration("", "", "", true,
                                                   JdbcSettings.SslMode.VERIFY_CA, LocalDataSource.Storage.PERSIST)
          }
          else {
            ds.sslCfg!!.myEnabled = true
          }
          return true
        }
        return false
      }

      "jdbc-driver" -> {
        ds.driverClass = xmlReader.value
        return true
      }

      "time-zone" -> {
        ds.timeZone = xmlReader.value
        return true
      }

      "init-script" -> {
        ds.initScript = xmlReader.value
        return true
      }

      "domain-auth" -> {
        ds.authProviderId = "ms-sso"
        return true
      }

      "linked-data-sources" -> {
        val linkedDataSourceIds = ds.linkedDataSourceIds
        // Clears the map so the stored links replace the old ones; nodes missing path or linked-id
        // are skipped.
        linkedDataSourceIds.clear()
        while (xmlReader.hasMoreChildren()) {
          xmlReader.moveDown()
          if ("linked-data-source" == xmlReader.nodeName) {
            val path = xmlReader.getAttribute("path")
            val linkedId = xmlReader.getAttribute("linked-id")
            if (path != null && linkedId != null) {
              linkedDataSourceIds.put(ObjectPath.deserialize(path), linkedId)
            }
          }
          xmlReader.moveUp()
        }
        return true
      }

      "working-dir" -> {
        ds.workingDir = xmlReader.value
        return true
      }

      "keep-alive" -> {
        ds.isKeepAlive = java.lang.Boolean.parseBoolean(xmlReader.getAttribute("enable"))
        // A missing timeout falls back to 60, matching the default the writer leaves out.
        ds.keepAliveTimeout = StringUtil.parseInt(xmlReader.getAttribute("timeout"), 60)
        return true
      }

      "user-name" -> {
        ds.username = xmlReader.value
        return true
      }

      "load-sources" -> {
        // valueOf throws for a name that is not a SourceLoading constant, which fails the whole
        // read.
        ds.sourceLoading = DBIntrospectionOptions.SourceLoading.valueOf(StringUtil.toUpperCase(xmlReader.value))
        return true
      }

      "jdbc-additional-properties" -> {
        deserializeProperties(xmlReader, LocalDataSource.getAdditionalPropertiesMap(ds), pathMacroManager)
        return true
      }

      "default-dialect" -> return true
      "code-style-scheme-name" -> {
        ds.codeStyleName = xmlReader.value
        return true
      }

      "legacy-introspector" -> {
        ds.setUseJdbcIntrospector("true" == xmlReader.value)
        return true
      }

      "unqualified-resolve-schemas" -> return true
      "driver-ref" -> {
        ds.driverRef = xmlReader.value
        return true
      }

      "ssl-config" -> {
        ds.sslCfg = DataSourceSslConfiguration.deserialize(xmlReader)
        return true
      }

      "isolation" -> {
        // toInt throws NumberFormatException for a value that is not an integer.
        ds.txIsolation = xmlReader.value.toInt()
        return true
      }

      "default-schemas" -> return true
      "libraries" -> {
        // Library elements replace the current classpath. Each "library" subtree is copied into
        // JDOM, its path macros are expanded, and it is turned into classpath elements.
        ds.classpathElements = null

        while (xmlReader.hasMoreChildren()) {
          xmlReader.moveDown()
          if ("library" == xmlReader.nodeName) {
            val writer = JDomWriter(DefaultJDOMFactory(), NoNameCoder())
            HierarchicalStreamCopier().copy(xmlReader, writer)
            // The copied tree has exactly one top-level node, the library element; requireNonNull
            // fails loudly if there is none.
            val element = Objects.requireNonNull(ContainerUtil.getFirstItem(writer.topLevelNodes) as Element)
            pathMacroManager?.expandPaths(element)
            ds.addClasspathElements(SimpleClasspathElementFactory.createElements(project, element))
          }
          xmlReader.moveUp()
        }
        return true
      }

      "schema-mapping" -> {
        schemaMapping.deserialize(xmlReader)
        return true
      }

      "secret-storage" -> {
        ds.passwordStorage = LocalDataSource.Storage.deserialize(xmlReader.value)
        return true
      }

      "schema-control" -> {
        // valueOf throws for an unknown SchemaControl name.
        ds.setSchemaControl(SchemaControl.valueOf(xmlReader.value))
        return true
      }

      "remarks" -> {
        ds.comment = xmlReader.value
        return true
      }

      "explain-plan-config" -> return true
      "fake-current-schema" -> {
        ds.fakeCurrentSchema = Couple.of(xmlReader.getAttribute("db"), xmlReader.getAttribute("sc"))
        return true
      }

      "auto-commit" -> {
        ds.isAutoCommit = java.lang.Boolean.parseBoolean(xmlReader.value)
        return true
      }

      "introspection-schemas" -> {
      // NOTE: tag name is schemas, but content is a tree pattern
        schemaMapping.setIntrospectionScope(TreePatternUtils.importPattern(ds.dbms, xmlReader.value))
        return true
      }

      "layout-configurations" -> {
        ds.layoutConfigurations = deserializeLayoutConfigurations(xmlReader)
        return true
      }

      "jdbc-url" -> {
        // Expands the path macros that serializeHeaderInner collapsed when writing.
        ds.url = if (pathMacroManager == null) xmlReader.value else pathMacroManager.expandPath(xmlReader.value)
        return true
      }

      "driver-properties" -> {
        deserializeProperties(xmlReader, ds.driverProperties, pathMacroManager)
        return true
      }

      "configured-by-url" -> {
        ds.isConfiguredByUrl = java.lang.Boolean.parseBoolean(xmlReader.value)
        return true
      }

      "auth-provider" -> {
        ds.authProviderId = xmlReader.value
        return true
      }
      else -> return false
    }
  }

  /**
   * Builds one DataSourceSessionTemplate per "template" child, and nodes with any other name are
   * skipped. A missing name becomes "". read-only becomes true for "true", false for any other
   * value, and null when absent. Inside a template, only additional properties and the init script
   * are read.
   */
  private fun deserializeSessionTemplates(
    xmlReader: HierarchicalStreamReader,
    dataSource: LocalDataSource,
    pathMacroManager: PathMacroManager?,
  ): List<DataSourceSessionTemplate> {
    val templates = ArrayList<DataSourceSessionTemplate>()
    while (xmlReader.hasMoreChildren()) {
      xmlReader.moveDown()
      if ("template" == xmlReader.nodeName) {
        val id = xmlReader.getAttribute("id")
        val name = xmlReader.getAttribute("name")
        val readOnly = xmlReader.getAttribute("read-only")
        val authProvider = xmlReader.getAttribute("auth-provider")
        val template = DataSourceSessionTemplate(dataSource, id)
        template.templateName = name ?: ""
        template.readonlyOverride = readOnly?.let { it == "true" }
        template.authProviderIdOverride = authProvider
        while (xmlReader.hasMoreChildren()) {
          xmlReader.moveDown()
          val nodeName = xmlReader.nodeName
          if ("jdbc-additional-properties" == nodeName) {
            deserializeProperties(xmlReader, template.myAdditionalProperties, pathMacroManager)
          }
          else if ("init-script" == nodeName) {
            template.initScript = xmlReader.value
          }
          xmlReader.moveUp()
        }
        templates.add(template)
      }
      xmlReader.moveUp()
    }
    return templates
  }

  /**
   * Appends one BeforeTask per "task" child. The "id" attribute is taken out of the stored element
   * because the writer added it next to the task's own attributes.
   */
  private fun deserializeBeforeTasks(xmlReader: HierarchicalStreamReader, beforeTasks: MutableList<LocalDataSource.BeforeTask>) {
    while (xmlReader.hasMoreChildren()) {
      xmlReader.moveDown()
      if ("task" == xmlReader.nodeName) {
        val id = xmlReader.getAttribute("id")
        val taskElement = deserializeElement(xmlReader)
        taskElement.removeAttribute("id")
        beforeTasks.add(LocalDataSource.BeforeTask(id, taskElement))
      }
      xmlReader.moveUp()
    }
  }

  /**
   * Rebuilds a JDOM element from the current node by recursion, copying its attributes and child
   * elements but not its text, which matches what serializeElementInner writes.
   */
  private fun deserializeElement(reader: HierarchicalStreamReader): Element {
    val res = Element(reader.nodeName)

    for (i in 0..<reader.attributeCount) {
      res.setAttribute(reader.getAttributeName(i), reader.getAttribute(i))
    }

    while (reader.hasMoreChildren()) {
      reader.moveDown()
      res.addContent(deserializeElement(reader))
      reader.moveUp()
    }

    return res
  }

  /**
   * Adds each "property" child to the map, overwriting earlier entries with the same name; a
   * missing value is stored as null.
   */
  private fun deserializeProperties(xmlReader: HierarchicalStreamReader, properties: MutableMap<String, String?>, pathMacroManager: PathMacroManager?) {
    while (xmlReader.hasMoreChildren()) {
      xmlReader.moveDown()
      if (xmlReader.nodeName == "property") {
        var value = xmlReader.getAttribute("value")
        if (value != null && pathMacroManager != null) {
          value = pathMacroManager.expandPath(value)
        }
        properties.put(xmlReader.getAttribute("name"), value)
      }
      xmlReader.moveUp()
    }
  }

  /**
   * Builds a map from namespace name to its "line" texts, each line trimmed and joined with "\n";
   * empty lines are skipped.
   */
  private fun deserializeLayoutConfigurations(xmlReader: HierarchicalStreamReader): Map<String, String?> {
    val configurations = HashMap<String, String?>()
    while (xmlReader.hasMoreChildren()) {
      xmlReader.moveDown()
      if (xmlReader.nodeName == "namespace") {
        val name = xmlReader.getAttribute("name")
        // Namespaces without a name are skipped; moveUp must run before continue because continue
        // bypasses the moveUp at the end of the loop.
        if (name.isNullOrEmpty()) {
          xmlReader.moveUp()
          continue
        }
        val lines = ArrayList<String?>()
        while (xmlReader.hasMoreChildren()) {
          xmlReader.moveDown()
          if (xmlReader.nodeName == "line") {
            val s = xmlReader.value
            if (Strings.isNotEmpty(s)) {
              lines.add(s.trim { it <= ' ' })
            }
          }
          xmlReader.moveUp()
        }
        val configurationText = Strings.join(lines, "\n")
        configurations.put(name, configurationText)
      }
      xmlReader.moveUp()
    }
    return configurations
  }

  /**
   * Prefers the project's PathMacroManager, falls back to the application's, and returns null when
   * neither exists.
   */
  private fun getPathMacroManager(project: Project?): PathMacroManager? {
    val manager = project ?: ApplicationManager.getApplication()
    return if (manager == null) null else PathMacroManager.getInstance(manager)
  }

  /**
   * ALL covers everything. CONFIG covers shared config only. LOCAL_CONFIG covers local config and
   * database info. WITHOUT_SCHEMA covers both config kinds and database info. SCHEMA covers the
   * model and database info.
   */
  enum class SaveMode {
    ALL, CONFIG, LOCAL_CONFIG, WITHOUT_SCHEMA, SCHEMA;

    fun includeSchema(): Boolean {
      return this == ALL || this == SCHEMA
    }

    fun includeConfig(): Boolean {
      return this == ALL || this == CONFIG || this == WITHOUT_SCHEMA
    }

    fun includeLocalConfig(): Boolean {
      return this == ALL || this == LOCAL_CONFIG || this == WITHOUT_SCHEMA
    }

    /**
     * Database info goes with any mode that includes the schema or the local config, so CONFIG
     * alone skips it.
     */
    fun includeDatabaseInfo(): Boolean {
      return includeSchema() || includeLocalConfig()
    }
  }
}
