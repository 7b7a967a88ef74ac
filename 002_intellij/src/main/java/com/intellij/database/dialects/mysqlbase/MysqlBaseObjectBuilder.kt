/*
 * Fills MySQL-family model objects (tables, columns, indexes, routines, views, triggers, events)
 * from either a stub-backed model element of the same type or a parsed SQL statement. Each build
 * step runs the shared or base setup first. When the source resolves to a model object, it copies
 * the MySQL-specific fields directly; otherwise it walks the statement's child clauses by their
 * first token and assigns defaults where nothing is written. buildGrants separately turns a GRANT
 * statement into role or object grants, delivered through callbacks. getUserSpec formats every
 * definer parsed from text.
 */
package com.intellij.database.dialects.mysqlbase

import com.intellij.database.dialects.base.SqlObjectBuilderImpl
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseEvent
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseIndex
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoutine
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTableColumn
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTrigger
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseView
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlEventStatus
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlObjectGrant
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlRoleGrant
import com.intellij.database.dialects.mysqlbase.model.properties.references.MysqlBaseBinaryCollationReference
import com.intellij.database.dialects.mysqlbase.model.properties.references.MysqlBaseCharsetReference
import com.intellij.database.model.DasObject
import com.intellij.database.model.NameValue
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.ObjectKind.AGGREGATE
import com.intellij.database.model.ObjectKind.ROOT
import com.intellij.database.model.ObjectKind.ROUTINE
import com.intellij.database.model.ObjectKind.SCHEMA
import com.intellij.database.model.PsiObject
import com.intellij.database.model.SqlObjectBuilder.Context
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModIndex
import com.intellij.database.model.basic.BasicModRoutine
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.basic.BasicModTrigger
import com.intellij.database.model.basic.BasicModView
import com.intellij.database.model.properties.references.BasicReference
import com.intellij.database.model.properties.ColumnKind
import com.intellij.database.model.properties.CompositeText
import com.intellij.database.model.properties.Grants
import com.intellij.database.model.properties.RoutineSqlAccess
import com.intellij.database.model.properties.references.BasicNameReference
import com.intellij.database.util.ObjectPath
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.sql.dialects.mysql.MysqlTokens
import com.intellij.sql.dialects.mysql.MysqlTokens.MYSQL_OFFLINE
import com.intellij.sql.dialects.mysql.MysqlTokens.MYSQL_ONLINE
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_ADMIN
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_AT
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_AUTO_INCREMENT
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_BINARY
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_CHAR
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_CHARACTER
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_CHARSET
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_COLLATE
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_COMMA
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_COMMENT
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_CONTAINS
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_DEFINER
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_DETERMINISTIC
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_DISABLE
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_ENABLE
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_ENDS
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_ENGINE
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_EVERY
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_FUNCTION
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_GRANT
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_MODIFIES
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_NO
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_NOT
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_ON
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_OP_EQ
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_PRESERVE
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_PROCEDURE
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_PROXY
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_READS
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_SLAVE
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_SQL
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_STARTS
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_TABLE
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_TO
import com.intellij.sql.psi.SqlClause
import com.intellij.sql.psi.SqlColumnDefinition
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_CLAUSE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_COLLATE_CLAUSE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_COLUMN_GENERATED_AS_IDENTITY_CLAUSE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_COLUMN_GENERATED_CLAUSE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_GENERIC_AT_REFERENCE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_GENERIC_SETTINGS_CLAUSE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_GRANT_LIST_CLAUSE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_PRIMARY_KEY_DEFINITION
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_ROLE_REFERENCE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TYPE_SUFFIX
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_USER_REFERENCE
import com.intellij.sql.psi.SqlCreateProcedureStatement
import com.intellij.sql.psi.SqlCreateStatement
import com.intellij.sql.psi.SqlCreateTableStatement
import com.intellij.sql.psi.SqlCreateTriggerStatement
import com.intellij.sql.psi.SqlCreateViewStatement
import com.intellij.sql.psi.SqlElement
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlGrantStatement
import com.intellij.sql.psi.SqlIntervalLiteralExpression
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlStatement
import com.intellij.sql.psi.SqlTableDefinition
import com.intellij.sql.psi.SqlTokens
import com.intellij.sql.psi.SqlTokens.SQL_CREATE
import com.intellij.sql.psi.SqlTokens.SQL_INDEX
import com.intellij.sql.psi.SqlTokens.SQL_KEY
import com.intellij.sql.psi.SqlTokens.SQL_OR
import com.intellij.sql.psi.SqlTokens.SQL_REPLACE
import com.intellij.sql.psi.SqlTokens.SQL_UNIQUE
import com.intellij.sql.psi.SqlTokens.WS_OR_COMMENTS
import com.intellij.sql.psi.SqlTypeElement
import com.intellij.sql.psi.impl.SqlAlterTableStatementImpl
import com.intellij.sql.psi.stubs.SqlDefinitionStub
import com.intellij.sql.psi.stubs.SqlStubbedElement
import java.math.BigInteger
import java.util.Date

/**
 * These tokens mark a generated column as STORED or VIRTUAL; buildColumn searches for them after a
 * generated clause.
 */
internal val computedTypeTokens: Set<IElementType> = setOf(MysqlTokens.MYSQL_STORED, MysqlTokens.MYSQL_VIRTUAL)

open class MysqlBaseObjectBuilder : SqlObjectBuilderImpl() {
  // Dispatches on the model type: tables, columns, events and triggers use the private builders in
  // this class, and everything else goes to the base builder.
  override fun build(obj: BasicModElement, source: DasObject, context: Context) {
    when {
      obj is MysqlBaseTable -> buildTable(obj, source, context)
      obj is MysqlBaseTableColumn -> buildColumn(obj, source, context)
      obj is MysqlBaseEvent -> buildEvent(obj, source, context)
      obj is MysqlBaseTrigger -> buildTrigger(obj, source, context)
      else -> super.build(obj, source, context)
    }
  }

  override fun buildStatement(obj: BasicModElement, source: SqlElement, context: Context) {
    // Only the first column whose autoIncrement is already non-null is updated, and only when the
    // source is an ALTER TABLE statement. Tables without such a column are left unchanged.
    if (obj is MysqlBaseTable) {
      // ALTER TABLE ... AUTO_INCREMENT = n updates the auto-increment column of the table
      obj.columns.find { it.autoIncrement != null }?.let { column ->
        (source as? SqlAlterTableStatementImpl)?.alterInstructions?.forEach { instruction ->
          instruction.firstChild?.takeIf { it.elementType == SQL_GENERIC_SETTINGS_CLAUSE }?.apply {
            firstChild?.elementType?.let {
              when (it) {
                // The value is the text of the settings clause's last child: AUTO_INCREMENT = 500
                // gives 500, while non-numeric text sets the column's value to null.
                MYSQL_AUTO_INCREMENT -> column.autoIncrement = lastChild?.text?.toBigIntegerOrNull()
              }
            }
          }
        }
      }
    }
    // The base statement handling runs after the auto-increment update, for every object type.
    super.buildStatement(obj, source, context)
  }

  override fun buildIndex(obj: BasicModIndex, source: DasObject, context: Context) {
    super.buildIndex(obj, source, context)
    if (obj !is MysqlBaseIndex) return
    // The type is recomputed from the source each time, so it becomes null when the statement
    // names no type.
    obj.type = getIndexType(source)
  }

  private fun getIndexType(source: DasObject): String? {
    // A source that is not PSI gives a null psi and an empty sequence, and findIndexTypePrefix
    // also returns null, so the type is null.
    val psi = source as? PsiElement
    // An explicit USING clause among the direct children wins: its last child is the type token,
    // so USING BTREE yields btree after lowercasing.
    val typeToken = generateSequence(psi?.firstChild) { it.nextSibling }
               .firstOrNull { it is SqlClause && it.firstChild?.elementType == SqlTokens.SQL_USING }
               ?.lastChild
             ?: findIndexTypePrefix(psi)
             ?: return null
    return StringUtil.toLowerCase(typeToken.text)
  }

  private fun findIndexTypePrefix(psi: PsiElement?): PsiElement? {
    // Skips the leading CREATE, OR, REPLACE, ONLINE, OFFLINE, UNIQUE and whitespace or comment
    // tokens, then takes the next element as the type prefix unless it is INDEX or KEY. CREATE
    // FULLTEXT INDEX gives FULLTEXT, while CREATE UNIQUE INDEX gives null.
    return generateSequence(psi?.firstChild) { it.nextSibling }
      .dropWhile {
        val t = it.elementType
        (t == SQL_CREATE || t == SQL_OR || t == SQL_REPLACE || t == MYSQL_ONLINE || t == MYSQL_OFFLINE || t == SQL_UNIQUE
         || WS_OR_COMMENTS.contains(t))
      }
      .firstOrNull()
      ?.takeIf {
        val t = it.elementType
        !(t == SQL_INDEX || t == SQL_KEY)
      }
  }

  override fun getCompactDefinition(path: ObjectPath, text: CompositeText, def: PsiObject?): TextRange? {
    return when (path.kind) {
      // For routines the compact definition is only the body range; other kinds keep the base
      // behavior.
      ROUTINE -> getRoutineBodyRange(def)
      else -> super.getCompactDefinition(path, text, def)
    }
  }

  // Parses one GRANT statement in two passes. First the direct children set the grant-option flag,
  // the grantee and the grant list; then the grant list's first child decides between a role grant
  // and object privileges. Nothing is reported when no grant list clause exists.
  fun buildGrants(objectGrants: (String?, MysqlObjectGrant) -> Unit,
                  roleGrants: (String?, String?, MysqlRoleGrant) -> Unit,
                  stmt: SqlGrantStatement) {
    var adminOrGrant = false
    var grantList: PsiElement? = null
    var user: String? = null
    var host: String? = null
    generateSequence(stmt.firstChild) { it.nextSibling }
      .forEach {
        when {
          // A clause opening with ADMIN or GRANT sets the flag wherever it appears among the
          // children. The flag later selects GRANT_WITH_GRANT_OPTION, or the third MysqlRoleGrant
          // argument.
          it is SqlClause && it.firstChild?.elementType.let { it == MYSQL_ADMIN || it == MYSQL_GRANT } -> adminOrGrant = true
          it is SqlClause && it.firstChild?.elementType == MYSQL_TO -> {
            val userRef = it.findChild(SQL_USER_REFERENCE) as? SqlReferenceExpression
            if (userRef != null) {
              // A nested user reference supplies the user part; without nesting, the TO reference
              // itself names the user and the host stays null. A later TO clause overwrites an
              // earlier one.
              val expression = userRef.findChild(SQL_USER_REFERENCE) as? SqlReferenceExpression ?: userRef
              user = expression.name
              host = (userRef.findChild(SQL_GENERIC_AT_REFERENCE) as? SqlReferenceExpression)?.name
            }
          }
          it is SqlClause && it.elementType == SQL_GRANT_LIST_CLAUSE -> grantList = it
        }
      }
    val first = grantList?.firstChild ?: return
    when (first.elementType) {
      SQL_ROLE_REFERENCE -> {
        first.extractName()?.let {
          // Only the first role in the list is reported, with an empty second argument and the
          // grant-option flag from the first pass.
          roleGrants(user, host, MysqlRoleGrant(it, "", adminOrGrant))
        }
      }
      MYSQL_PROXY -> {
        //MySQL: PROXY ON user TO user [ IDENTIFIED BY PASSWORD 'encrypted_password' ) ] [ WITH GRANT OPTION ]
      }
      else -> {
        val privileges = mutableListOf<String>()
        val path = mutableListOf<String>()
        var kind: ObjectKind? = null
        var star = false
        // Privilege texts are cut out of the grant list's own characters, so document offsets are
        // shifted back by the list's start offset.
        val offset = grantList?.textRange?.startOffset ?: 0
        val chars = grantList!!.node.chars
        var privilegeStart = offset
        generateSequence(grantList!!.firstChild) { it.nextSibling }
          .forEach {
            val elementType = it.elementType
            if (elementType.let { it == MYSQL_COMMA || it == SqlCompositeElementTypes.SQL_CLAUSE }) {
              // Each comma or nested clause ends the current privilege and the next one starts
              // right after that separator. SELECT, INSERT ON db.t yields SELECT and INSERT, each
              // trimmed of surrounding whitespace.
              privileges.add(chars.subSequence(privilegeStart - offset, it.textRange.startOffset - offset).toString().trim())
              privilegeStart = it.textRange.endOffset
            }
            if (elementType == SqlCompositeElementTypes.SQL_CLAUSE && it.firstChild?.elementType == MYSQL_ON) {
              // The object keyword inside the ON clause sets the kind: PROCEDURE maps to ROUTINE
              // and FUNCTION to AGGREGATE. TABLE or no keyword leaves it null for the fallback
              // below.
              kind = generateSequence(it.firstChild) { it.nextSibling }
                .firstOrNull { it.elementType.let { t -> t == MYSQL_PROCEDURE || t == MYSQL_FUNCTION || t == MYSQL_TABLE } }
                ?.elementType
                ?.let {
                  when (it) {
                    MYSQL_PROCEDURE -> ROUTINE
                    MYSQL_FUNCTION -> AGGREGATE
                    else -> null
                  }
                }
              val targetRef = generateSequence(it.firstChild) { it.nextSibling }
                .mapNotNull { it as? SqlReferenceExpression }.firstOrNull()
              // star records whether the innermost target name is *, which separates db.* from a
              // single plain name.
              star = targetRef?.name == "*"
              grantTargetRef(targetRef, path)
            }
          }
        // path is filled innermost first, so db.t gives [t, db], with owner db and object name t.
        // db.* gives [db] with no owner, and *.* gives an empty path and an empty object name.
        val owner = path.getOrNull(1)
        val objectName = path.firstOrNull() ?: ""
        // usage => If no privileges are granted, then the grant just sets the password, without granting anything to a user.
        if ((!path.isEmpty() || !("usage".equals(privileges.singleOrNull(), ignoreCase = true) && !adminOrGrant))) {
          privileges.forEach {
            // One MysqlObjectGrant is reported per privilege. When no keyword set the kind, an
            // empty path means ROOT, a single starred name means SCHEMA, and anything else means
            // NONE. A missing user or host becomes an empty string.
            objectGrants(owner, MysqlObjectGrant(objectName,
                                             kind ?: when {
                                               path.isEmpty() -> ROOT
                                               path.size == 1 && star -> SCHEMA
                                               else -> ObjectKind.NONE
                                             }
                                             ,
                                             null, user ?: "", host ?: "", it,
                                             if (adminOrGrant) Grants.State.GRANT_WITH_GRANT_OPTION else Grants.State.GRANT
              ))
          }
        }
      }
    }
  }

  // Recurses from the innermost name outward through the qualifiers, appending each name except *.
  private fun grantTargetRef(reference: SqlReferenceExpression?, path: MutableList<String>) {
    if (reference == null) return
    val qualifierExpression = reference.qualifierExpression as? SqlReferenceExpression
    reference.name!!.takeIf { it != "*" }?.let {
      path.add(it)
    }
    grantTargetRef(qualifierExpression, path)
  }

  private fun buildTrigger(obj: MysqlBaseTrigger, source: DasObject, context: Context) {
    // The cast selects the BasicModTrigger overload, so the shared trigger setup runs before the
    // MySQL definer is filled in.
    buildTrigger(obj as BasicModTrigger, source, context)
    val sourceObj = when {
      source is MysqlBaseTrigger -> source
      // A stubbed PSI element resolves to its stub's model element when that element is a trigger;
      // otherwise the definer is parsed from the statement.
      source is SqlStubbedElement -> (source.greenStub as? SqlDefinitionStub)?.element as? MysqlBaseTrigger
      else -> null
    }
    if (sourceObj != null) {
      obj.definer = sourceObj.definer
    }
    else {
      var definer: String? = null
      if (source is SqlCreateTriggerStatement) {
        // If several DEFINER clauses appear, the last one wins. A statement without one sets the
        // definer to null, overwriting any earlier value.
        generateSequence(source.firstChild) { it.nextSibling }.forEach {
          if (it is SqlClause && it.firstChild?.elementType == MYSQL_DEFINER) {
            definer = getUserSpec(it.findChild(SQL_USER_REFERENCE))
          }
        }
      }
      obj.definer = definer
    }
    // The stored source is the text of the first statement nested directly in CREATE TRIGGER;
    // other source kinds yield null from this lambda.
    obj.assignSources(context) {
      ((source as? SqlCreateTriggerStatement)
        ?.let { generateSequence(it.firstChild) { it.nextSibling }.firstNotNullOfOrNull { it as? SqlStatement }?.text?.asComposite() })
    }
  }

  override fun buildRoutine(obj: BasicModRoutine, source: DasObject, context: Context) {
    super.buildRoutine(obj, source, context)
    // Every routine passed here must be a MysqlBaseRoutine, otherwise the cast throws
    // ClassCastException.
    val routine = obj as MysqlBaseRoutine
    val sourceElement = when {
      source is MysqlBaseRoutine -> source
      source is SqlStubbedElement -> (source.greenStub as? SqlDefinitionStub)?.element as? MysqlBaseRoutine
      else -> null
    }

    // Stub-backed sources copy all three MySQL routine fields unchanged.
    if (sourceElement != null) {
      routine.definer = sourceElement.definer
      routine.sqlAccess = sourceElement.sqlAccess
      routine.isDeterministic = sourceElement.isDeterministic
    }
    else {
      var definer: String? = null
      var sqlAccess: RoutineSqlAccess? = null
      var deterministic: Boolean? = null
      if (source is SqlCreateProcedureStatement) {
        generateSequence(source.firstChild) { it.nextSibling }
          .forEach {
            // Clauses are classified in order: DEFINER first, then any clause containing SQL (NO
            // SQL, CONTAINS SQL, READS SQL DATA, MODIFIES SQL DATA, keyed by its first token),
            // then any clause containing DETERMINISTIC.
            if (it is SqlClause) {
              val start = it.firstChild?.elementType
              if (start == MYSQL_DEFINER) {
                definer = getUserSpec(it.findChild(SQL_USER_REFERENCE))
              }
              else if (it.findChild(MYSQL_SQL) != null) {
                when (start) {
                  MYSQL_NO -> sqlAccess = RoutineSqlAccess.NO_SQL
                  MYSQL_CONTAINS -> sqlAccess = RoutineSqlAccess.CONTAINS_SQL
                  MYSQL_READS -> sqlAccess = RoutineSqlAccess.READS_SQL_DATA
                  MYSQL_MODIFIES -> sqlAccess = RoutineSqlAccess.MODIFIES_SQL_DATA
                }
              }
              else if (it.findChild(MYSQL_DETERMINISTIC) != null) {
                // NOT DETERMINISTIC gives false and plain DETERMINISTIC gives true.
                deterministic = start != MYSQL_NOT
              }
            }
          }
      }
      routine.definer = definer
      // Without an access clause the routine counts as CONTAINS SQL, and without a DETERMINISTIC
      // clause it counts as not deterministic.
      routine.sqlAccess = sqlAccess ?: RoutineSqlAccess.CONTAINS_SQL
      routine.isDeterministic = deterministic ?: false
    }
  }

  override fun buildRoutineSources(obj: BasicModSourceAware, source: DasObject, context: Context) {
    obj.assignSources(context) {
      // Replaces the base source handling with getRoutineBody in ORIGINAL_TEXT form.
      getRoutineBody(source, CompositeText.Kind.ORIGINAL_TEXT)
    }
  }

  override fun buildView(obj: BasicModView, source: DasObject, context: Context) {
    super.buildView(obj, source, context)
    // As with routines, views built here must be MysqlBaseView. The stub copy or the last parsed
    // DEFINER clause sets the definer, and a view statement without one sets it to null.
    val view = obj as MysqlBaseView
    val sourceView = when {
      source is MysqlBaseView -> source
      source is SqlStubbedElement -> (source.greenStub as? SqlDefinitionStub)?.element as? MysqlBaseView
      else -> null
    }
    if (sourceView != null) {
      view.definer = sourceView.definer
    }
    else {
      var definer: String? = null
      if (source is SqlCreateViewStatement) {
        generateSequence(source.firstChild) { it.nextSibling }.forEach {
          if (it is SqlClause && it.firstChild?.elementType == MYSQL_DEFINER) {
            definer = getUserSpec(it.findChild(SQL_USER_REFERENCE))
          }
        }
      }
      view.definer = definer
    }
  }

  override fun buildViewSource(obj: BasicModView, source: DasObject, context: Context) {
    obj.assignSources(context) {
      super.getViewQuery(source, CompositeText.Kind.DECOMPILED_TEXT)
    }
  }

  private fun buildTable(obj: MysqlBaseTable, source: DasObject, context: Context) {
    buildBasicElement(obj, source, context)
    val sourceElement = when {
      source is MysqlBaseTable -> source
      source is SqlStubbedElement -> (source.greenStub as? SqlDefinitionStub)?.element as? MysqlBaseTable
      else -> null
    }
    // A stub-backed table copies engine, collation reference and the options list as a whole.
    if (sourceElement != null) {
      obj.engine = sourceElement.engine
      obj.collationRef = sourceElement.collationRef
      obj.options = sourceElement.options
    }
    else {
      var engine: String? = null
      var charset: String? = null
      var collation: String? = null
      val options = ArrayList<NameValue>()
      if (source is SqlCreateTableStatement) {
        generateSequence(source.firstChild) { it.nextSibling }.forEach {
          // Only clauses take part; any other child is skipped by returning from the lambda for
          // that element.
          val type = if (it is SqlClause) {
            it.firstChild?.elementType
          }
          else return@forEach
          when (type) {
            // ENGINE, CHARSET and COLLATE take the name of the clause's last child. COMMENT and
            // AUTO_INCREMENT are ignored here, and every other clause becomes an option if
            // extractOption accepts its shape.
            MYSQL_ENGINE -> engine = it.lastChild.extractName()
            MYSQL_CHARSET -> charset = it.lastChild.extractName()
            MYSQL_COLLATE -> collation = it.lastChild.extractName()
            MYSQL_COMMENT -> null
            MYSQL_AUTO_INCREMENT -> null
            else -> it.extractOption()?.let { options.add(it) }
          }
        }
      }
      obj.engine = engine
      // A parsed COLLATE takes precedence over CHARSET when the table's collation reference is
      // built.
      obj.collationRef = collationRef(collation, charset)
      obj.options = options
    }
  }

  // Accepts clauses of exactly two meaningful parts (NAME value) or three parts with = in the
  // middle. ROW_FORMAT = DYNAMIC and ROW_FORMAT DYNAMIC both give (ROW_FORMAT, DYNAMIC); three
  // parts without =, or any fourth part, give null.
  private fun SqlClause.extractOption(): NameValue? {
    val nameToken = firstChild ?: return null
    val second = nameToken.nextMeaningfulSibling() ?: return null
    val third = second.nextMeaningfulSibling()
    if (third.nextMeaningfulSibling() != null) return null
    return if (third == null || second.elementType == MYSQL_OP_EQ) NameValue(nameToken.text, when (third) {
      null -> second.text
      else -> third.text
    })
    else null
  }

  private fun collationRef(collation: String?, charset: String?): BasicReference? {
    // The collation name is tried first; a charset reference is built only when
    // BasicNameReference.create returns null.
    return BasicNameReference.create(collation) ?: MysqlBaseCharsetReference.create(charset)
  }

  private fun buildEvent(obj: MysqlBaseEvent, source: DasObject, context: Context) {
    buildBasicElement(obj, source, context)
    val stubbed = when {
      source is MysqlBaseEvent -> source
      source is SqlStubbedElement -> (source.greenStub as? SqlDefinitionStub)?.element as? MysqlBaseEvent
      else -> null
    }
    // without a stub the properties are parsed into a fresh data object
    val sourceEvent = stubbed ?: obj.metaObject.newDataObject() as MysqlBaseEvent
    // Parsing happens only without a stub and only for CREATE statements. In every other case the
    // event's fields come from the stub or keep the fresh data object's values.
    if (stubbed == null && source is SqlCreateStatement) {
      generateSequence(source.firstChild) { it.nextSibling }.forEach { clause ->
        if (clause.elementType != SQL_CLAUSE) return@forEach
        when (clause.firstChild?.elementType) {
          MYSQL_DEFINER -> sourceEvent.definer = getUserSpec(clause.findChild(SQL_USER_REFERENCE))
          MYSQL_ENABLE -> sourceEvent.status = MysqlEventStatus.ENABLED
          // DISABLE ON SLAVE gives SLAVESIDE_DISABLED, and plain DISABLE gives DISABLED.
          MYSQL_DISABLE -> sourceEvent.status = when {
            clause.findChild(MYSQL_SLAVE) != null -> MysqlEventStatus.SLAVESIDE_DISABLED
            else -> MysqlEventStatus.DISABLED
          }
          MYSQL_ON -> {
            when {
              // An ON clause ending in PRESERVE is the completion setting: without NOT it sets
              // isPreserve true, with NOT false. Any other ON clause is read as the schedule.
              clause.lastChild?.elementType == MYSQL_PRESERVE -> sourceEvent.isPreserve = clause.findChild(MYSQL_NOT) == null
              else -> {
                val schedule = clause.findChild(SQL_CLAUSE)
                when (schedule?.firstChild?.elementType) {
                  // AT gives a one-time event: starts holds the expression text and the recurring
                  // fields are cleared.
                  MYSQL_AT -> {
                    val expr = generateSequence(schedule?.firstChild) { it.nextSibling }
                      .firstNotNullOfOrNull { it as? SqlExpression }
                    sourceEvent.starts = expr?.text
                    sourceEvent.ends = null
                    sourceEvent.interval = null
                  }
                  // EVERY gives a recurring event: interval holds the interval literal text, and
                  // starts and ends hold the expressions of optional STARTS and ENDS sub-clauses,
                  // or null when those are absent.
                  MYSQL_EVERY -> {
                    val interval = generateSequence(schedule?.firstChild) { it.nextSibling }
                      .firstNotNullOfOrNull { it as? SqlIntervalLiteralExpression }
                    var startsClause: PsiElement? = null
                    var endsClause: PsiElement? = null
                    generateSequence(schedule?.firstChild) { it.nextSibling }.forEach {
                      if (it.elementType == SQL_CLAUSE) when (it.firstChild?.elementType) {
                        MYSQL_STARTS -> startsClause = it
                        MYSQL_ENDS -> endsClause = it
                      }
                    }
                    val starts = generateSequence(startsClause?.firstChild) { it.nextSibling }
                      .firstNotNullOfOrNull { it as? SqlExpression }
                    val ends = generateSequence(endsClause?.firstChild) { it.nextSibling }
                      .firstNotNullOfOrNull { it as? SqlExpression }
                    val intervalText = interval?.text ?: "???"
                    sourceEvent.starts = starts?.text
                    sourceEvent.ends = ends?.text
                    sourceEvent.interval = intervalText
                  }
                  else -> {
                    sourceEvent.starts = null
                    sourceEvent.ends = null
                    sourceEvent.interval = null
                  }
                }
              }
            }
          }
          else -> Unit
        }
      }
    }
    // All six fields are copied from whichever object was used, stub or parsed, so obj does not
    // keep any earlier event values.
    obj.definer = sourceEvent.definer
    obj.interval = sourceEvent.interval
    obj.starts = sourceEvent.starts
    obj.ends = sourceEvent.ends
    obj.isPreserve = sourceEvent.isPreserve
    obj.status = sourceEvent.status
    // The stored source is the text of the first statement nested in the CREATE statement.
    obj.assignSources(context) {
      generateSequence((source as SqlCreateStatement).firstChild) { it.nextSibling }
        .firstNotNullOfOrNull { it as? SqlStatement }
        ?.text
        ?.asComposite()
    }
  }

  private fun getSchedule(schedule: PsiElement?, res: (String?, String?, String?) -> Unit) {
    when (schedule?.firstChild?.elementType) {
      MYSQL_AT -> {
        val expr = generateSequence(schedule?.firstChild) { it.nextSibling }
          .firstNotNullOfOrNull { it as? SqlExpression }
        res(expr?.text, null, null)
      }
      MYSQL_EVERY -> {
        val iv = generateSequence(schedule?.firstChild) { it.nextSibling }
          .firstNotNullOfOrNull { it as? SqlIntervalLiteralExpression }
        var s: PsiElement? = null
        var e: PsiElement? = null
        generateSequence(schedule?.firstChild) { it.nextSibling }.forEach {
          if (it.elementType == SQL_CLAUSE) when (it.firstChild?.elementType) {
            MYSQL_STARTS -> s = it
            MYSQL_ENDS -> e = it
          }
        }
        val starts = generateSequence(s?.firstChild) { it.nextSibling }
          .firstNotNullOfOrNull { it as? SqlExpression }
        val ends = generateSequence(e?.firstChild) { it.nextSibling }
          .firstNotNullOfOrNull { it as? SqlExpression }
        val intervalText = iv?.text ?: "???"
        res(starts?.text, ends?.text, intervalText)
      }
      else -> res(null, null, null)
    }
  }

  private fun getStartsEnds(schedule: PsiElement?, res: (PsiElement?, PsiElement?) -> Unit) {
    var s: PsiElement? = null
    var e: PsiElement? = null
    generateSequence(schedule?.firstChild) { it.nextSibling }.forEach {
      if (it.elementType == SQL_CLAUSE) when (it.firstChild?.elementType) {
        MYSQL_STARTS -> s = it
        MYSQL_ENDS -> e = it
      }
    }
    res(s, e)
  }

  private fun findDate(clause: PsiElement?): Date? {
    return generateSequence(clause?.firstChild) { it.nextSibling }.firstNotNullOfOrNull { it as? SqlExpression }
      ?.let(::evaluateDate)
  }

  private fun evaluateDate(expr: SqlExpression): Date? {
    return null
  }

  // A reference whose first and last children are both references becomes user@host, so u and h
  // give u@h. Any other reference contributes its own name, and a non-reference gives null.
  private fun getUserSpec(ref: PsiElement?): String? {
    if (ref !is SqlReferenceExpression) return null
    val user = ref.firstChild
    val host = ref.lastChild
    if (user is SqlReferenceExpression && host is SqlReferenceExpression) return "${user.name}@${host.name}"
    else return ref.name
  }

  private fun buildColumn(obj: MysqlBaseTableColumn, source: DasObject, context: Context) {
    // In introspector mode the basic element setup is skipped, as are ON UPDATE and collation on
    // the parse path. Column kind, default, NOT NULL and auto-increment are still applied.
    if (!context.isIntrospector) buildBasicElement(obj, source, context)
    val sourceColumn = when {
      source is MysqlBaseTableColumn -> source
      source is SqlStubbedElement -> (source.greenStub as? SqlDefinitionStub)?.element as? MysqlBaseTableColumn
      else -> null
    }
    // A stub-backed column copies only kind, ON UPDATE, auto-increment and collation, then returns
    // before the parse path.
    if (sourceColumn != null) {
      obj.columnKind = sourceColumn.columnKind
      obj.onUpdate = sourceColumn.onUpdate
      obj.autoIncrement = sourceColumn.autoIncrement
      obj.collationRef = sourceColumn.collationRef
      return
    }
    var kind: ColumnKind = ColumnKind.NORMAL
    var defaultExpression: String? = null
    var autoIncrement: BigInteger? = null
    var onUpdate: String? = null
    var isNotNull = false
    var charset: String? = null
    var collate: String? = null
    var binary = false
    if (source is SqlColumnDefinition) {
      generateSequence(source.firstChild) { it.nextSibling }.forEach {
        when (it.elementType) {
          SQL_COLUMN_GENERATED_CLAUSE -> {
            // The STORED or VIRTUAL token is searched from the generated clause onward among its
            // siblings. With neither token present, the column counts as VIRTUAL.
            val type = generateSequence(it) { it.nextSibling }.firstOrNull {
              it.elementType in computedTypeTokens
            }?.elementType ?: MysqlTokens.MYSQL_VIRTUAL
            kind = if (type == MysqlTokens.MYSQL_VIRTUAL) ColumnKind.GENERATED_VIRTUAL else ColumnKind.GENERATED_STORED
            // The generation expression is stored as the column's default expression.
            defaultExpression = generateSequence(it.firstChild) { it.nextSibling }.firstNotNullOfOrNull { it as? SqlExpression }?.text
          }
          // An identity clause marks the column auto-increment with 1, which the table options
          // below may replace.
          SQL_COLUMN_GENERATED_AS_IDENTITY_CLAUSE -> autoIncrement = BigInteger.ONE
          SQL_GENERIC_SETTINGS_CLAUSE -> {
            // The first expression of a settings clause becomes the ON UPDATE value; introspection
            // leaves it unset.
            if (!context.isIntrospector) onUpdate = generateSequence(it.firstChild) { it.nextSibling }.firstNotNullOfOrNull { it as? SqlExpression }?.text
          }
          // A primary key inside the column definition implies NOT NULL.
          SQL_PRIMARY_KEY_DEFINITION -> isNotNull = true
          else -> if (it is SqlTypeElement) {
            // BINARY, COLLATE and CHAR, CHARSET or CHARACTER clauses are read from the type's
            // suffix only.
            generateSequence(it.findChild(SQL_TYPE_SUFFIX)?.firstChild) { it.nextSibling }.forEach {
              when (it.elementType) {
                MYSQL_BINARY -> binary = true
                SQL_COLLATE_CLAUSE -> collate = it.lastChild.extractName()
                SQL_CLAUSE -> {
                  when (it.firstChild?.elementType) {
                    MYSQL_CHAR,
                    MYSQL_CHARSET,
                    MYSQL_CHARACTER,
                    -> charset = it.lastChild.extractName()
                  }
                }
              }
            }
          }
        }
      }
      if (autoIncrement != null) {
        // the starting value comes from the table's AUTO_INCREMENT option
        val table = PsiTreeUtil.getParentOfType(source, SqlTableDefinition::class.java, true)
        // For id INT AUTO_INCREMENT in a table declaring AUTO_INCREMENT = 100, the value becomes
        // 100. Without that option it stays 1, and a non-numeric value makes it null.
        generateSequence(table?.firstChild) { it.nextSibling }.forEach {
          if (it.elementType == SQL_GENERIC_SETTINGS_CLAUSE && it.firstChild?.elementType == MYSQL_AUTO_INCREMENT) {
            autoIncrement = it.lastChild?.text?.toBigIntegerOrNull()
          }
        }
      }
    }
    // NOT NULL is only ever set here, never cleared, and the default expression is replaced only
    // when one was parsed, so existing values otherwise survive.
    if (isNotNull) obj.isNotNull = true
    obj.columnKind = kind
    defaultExpression?.let { obj.defaultExpression = it }
    if (!context.isIntrospector) {
      obj.onUpdate = onUpdate
      obj.collationRef = collationRef(collate, charset).let {
        // BINARY wraps whatever collation reference was built, which may be null, in a binary
        // collation reference.
        if (binary) MysqlBaseBinaryCollationReference.create(it) else it
      }
    }
    // Auto-increment is assigned unconditionally, so a parsed column without an identity clause
    // ends up with null.
    obj.autoIncrement = autoIncrement
  }
}
