/*
 * Reads a MySQL or MariaDB server's catalog through a DBTransaction, one query per method, and
 * keeps no state between calls. Most process methods go through process, which turns every result
 * row into a new instance of one of the nested row classes and passes each one to a callback in
 * the query's order. The ORDER BY clauses put the rows of one table, constraint or grantee next to
 * each other so callers can group them. The retrieve methods return values instead: server
 * variables, the schema list, or a single statement read with SHOW CREATE and a backtick-quoted
 * name.
 */
@file:Suppress("PropertyName")

package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.Dbms
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseEvent
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoot
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoutine
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTrigger
import com.intellij.database.layoutedQueries.DBTransaction
import com.intellij.database.remote.jdba.core.Layouts
import java.math.BigInteger

/**
 * The queries of the MySQL-family introspector. Each row class has a field for each column label it reads (labels
 * are matched ignoring case); `select *` is used where servers differ in the columns they have, so a missing column
 * leaves its field null. Schema names are bound as parameters.
 */
object MysqlBaseIntroQueries {
  /**
   * Both fields come straight from SCHEMATA; default_collation_name is null if the server returns
   * null.
   */
  class Schema { lateinit var schema_name: String; var default_collation_name: String? = null }
  class Collation { lateinit var collation_name: String; var character_set_name: String? = null; var is_default: String? = null }
  class User {
    lateinit var User: String; lateinit var Host: String
    var ssl_cipher: String? = null; var ssl_type: String? = null; var x509_issuer: String? = null; var x509_subject: String? = null
    /**
     * is_role and plugin are left null when mysql.user has no column with that label, because
     * processUsers selects every column.
     */
    var is_role: String? = null; var plugin: String? = null
    lateinit var max_connections: String; lateinit var max_questions: String; lateinit var max_updates: String; lateinit var max_user_connections: String
  }
  /**
   * from_host is nullable; on MariaDB the query fills it with an empty string because
   * roles_mapping has no role host.
   */
  class RoleGrant { lateinit var to_user: String; lateinit var to_host: String; lateinit var from_user: String; var from_host: String? = null; lateinit var with_admin_option: String }
  class ServerGrant { lateinit var grantee: String; lateinit var privilege_type: String; lateinit var is_grantable: String }
  class SchemaGrant { lateinit var table_schema: String; lateinit var grantee: String; lateinit var privilege_type: String; lateinit var is_grantable: String }
  class Table {
    /**
     * create_options is declared non-null; processTablesAndViews turns a SQL null into an empty
     * string so this field always gets a string.
     */
    lateinit var table_name: String; lateinit var table_type: String; var table_comment: String? = null; var engine: String? = null
    var table_collation: String? = null; lateinit var create_options: String
  }
  class Column {
    /**
     * ordinal_position starts at 1 within each table, and processColumns sorts by it.
     */
    lateinit var table_name: String; lateinit var column_name: String; var ordinal_position: Short = 0; lateinit var is_nullable: String
    lateinit var column_type: String; var column_default: String? = null; var extra: String? = null; var collation_name: String? = null
    var column_comment: String? = null; var generation_expression: String? = null
  }
  /**
   * BigInteger can hold unsigned 64-bit counters above Long.MAX_VALUE.
   */
  class AutoIncrement { lateinit var table_name: String; var auto_increment: BigInteger? = null }
  class IndexColumn {
    /**
     * There is one row for each indexed column or expression; column_name is nullable so a row
     * with only an expression still fits.
     */
    lateinit var table_name: String; lateinit var index_name: String; var non_unique: Boolean = false; var column_name: String? = null
    /**
     * sub_part is null when the whole column is indexed, and holds a prefix length otherwise;
     * collation is the STATISTICS sort flag, such as A for ascending or D for descending.
     */
    var expression: String? = null; var sub_part: Int? = null; var index_type: String? = null; var index_comment: String? = null; var collation: String? = null
  }
  class Constraint { lateinit var constraint_schema: String; lateinit var table_name: String; lateinit var constraint_name: String; lateinit var constraint_type: String }
  class ForeignKey { lateinit var constraint_name: String; lateinit var table_name: String; var update_rule: String? = null; var delete_rule: String? = null }
  class CheckConstraint { lateinit var constraint_name: String; var table_name: String? = null; var check_clause: String? = null }
  class ConstraintColumn {
    lateinit var table_name: String; lateinit var constraint_name: String; lateinit var column_name: String
    /**
     * All three referenced fields are set on every row, because processConstraintColumns keeps
     * only rows that have a referenced table.
     */
    var referenced_table_schema: String? = null; var referenced_table_name: String? = null; var referenced_column_name: String? = null
  }
  class Partition {
    /**
     * subpartition_name stays null for a partition that has no subpartitions.
     */
    lateinit var table_name: String; lateinit var partition_name: String; var subpartition_name: String? = null
    var partition_method: String? = null; var subpartition_method: String? = null; var partition_expression: String? = null
    var subpartition_expression: String? = null; var partition_description: String? = null
  }
  /**
   * routine_definition is filled only by processRoutineSources; processRoutines leaves it null.
   */
  class Routine { lateinit var routine_name: String; lateinit var routine_type: String; var routine_definition: String? = null }
  class RoutineParam {
    lateinit var specific_name: String; lateinit var routine_type: String; var ordinal_position: Short = 0
    /**
     * dtd_identifier is the declared type text; parameter_mode and parameter_name may be null, as
     * they are for a function's result at position 0.
     */
    var parameter_mode: String? = null; var parameter_name: String? = null; lateinit var dtd_identifier: String
  }
  /**
   * action_statement is set only by processTriggerSources; action_timing and event_manipulation
   * are set only by processTriggers.
   */
  class Trigger { lateinit var trigger_name: String; lateinit var event_object_table: String; var action_timing: String? = null; var event_manipulation: String? = null; var action_statement: String? = null }
  class Event { lateinit var event_name: String; lateinit var status: String; var event_definition: String? = null }
  class View { lateinit var table_name: String; var view_definition: String? = null }
  /**
   * grantee is built by the query as 'user'@'host' so that it has the same form as
   * information_schema grantees.
   */
  class RoutineGrant { lateinit var grantee: String; lateinit var routine_name: String; lateinit var routine_type: String; lateinit var proc_priv: String }
  class ColumnGrant { lateinit var grantee: String; lateinit var table_name: String; lateinit var column_name: String; lateinit var privilege_type: String; lateinit var is_grantable: String }

  /**
   * The reified T gives the row class to classOf, and params are spread into the query's bind
   * markers in order. All rows are read as a list first, and then action runs on each row in the
   * result order.
   */
  private inline fun <reified T : Any> process(tran: DBTransaction, sql: String, vararg params: Any?, action: (T) -> Unit) =
    tran.runQuery(sql, Layouts.listOf(Layouts.classOf(T::class.java)), *params).forEach(action)

  /**
   * Compares the JDBC product name without regard to case, so any product name containing MariaDB
   * picks the MariaDB branch.
   */
  private fun isMariaDb(tran: DBTransaction) = tran.connection.metaData.databaseProductName.contains("MariaDB", true)

  @Suppress("UNUSED_PARAMETER")
  fun retrieveSchedulerStatus(tran: DBTransaction, dbms: Dbms): String? =
    tran.runQuery("select @@event_scheduler", Layouts.rowOf(Layouts.arrayOf(1, String::class.java)))[0]

  /** The values of the server variables [engineVar] and [tmpEngineVar] (names the introspector chooses by version). */
  @Suppress("UNUSED_PARAMETER")
  fun retrieveDefaultEngines(tran: DBTransaction, dbms: Dbms, engineVar: String, tmpEngineVar: String): List<String?>? =
    tran.runQuery("select @@$engineVar, @@$tmpEngineVar", Layouts.rowOf(Layouts.arrayOf(2, String::class.java))).toList()

  /**
   * Reads the value as a Number, which may be null, and converts it to Int, so the result is null
   * when the server returns null.
   */
  fun retrieveCasing(tran: DBTransaction): Int? =
    tran.runQuery("select @@lower_case_table_names", Layouts.rowOf(Layouts.arrayOf(1, Number::class.java)))[0]?.toInt()

  /**
   * Unlike the process methods, this returns the whole sorted list instead of calling a callback.
   */
  fun retrieveSchemas(tran: DBTransaction): List<Schema> =
    tran.runQuery("select schema_name, default_collation_name from information_schema.SCHEMATA order by schema_name",
                  Layouts.listOf(Layouts.classOf(Schema::class.java)))

  /**
   * root is not used; rows are sorted by collation_name.
   */
  @Suppress("UNUSED_PARAMETER")
  fun processCollations(tran: DBTransaction, root: MysqlBaseRoot, action: (Collation) -> Unit) =
    process(tran, "select collation_name, character_set_name, is_default from information_schema.COLLATIONS order by collation_name", action = action)

  /**
   * Selects every column because servers differ in which columns mysql.user has; the rows are
   * sorted so that each account's User and Host pair appears in order.
   */
  @Suppress("UNUSED_PARAMETER")
  fun processUsers(tran: DBTransaction, root: MysqlBaseRoot, action: (User) -> Unit) =
    process(tran, "select * from mysql.user order by User, Host", action = action)

  /** Rows come grouped by grantee: MariaDB keeps role grants in roles_mapping, MySQL 8 in role_edges. */
  @Suppress("UNUSED_PARAMETER")
  fun processRoleGrants(tran: DBTransaction, root: MysqlBaseRoot, action: (RoleGrant) -> Unit) =
    if (isMariaDb(tran))
      /**
       * The aliases rename the roles_mapping columns to the RoleGrant field labels, so process can
       * fill the same class on both server kinds.
       */
      process(tran, "select User to_user, Host to_host, Role from_user, '' from_host, Admin_option with_admin_option " +
                    "from mysql.roles_mapping order by User, Host, Role", action = action)
    else
      process(tran, "select to_user, to_host, from_user, from_host, with_admin_option from mysql.role_edges " +
                    "order by to_user, to_host, from_user", action = action)

  /**
   * Rows are sorted by grantee only, so the order of privileges within one grantee is not fixed.
   */
  fun processServerGrants(tran: DBTransaction, action: (ServerGrant) -> Unit) =
    process(tran, "select grantee, privilege_type, is_grantable from information_schema.USER_PRIVILEGES order by grantee", action = action)

  /**
   * Rows come grouped by schema, then by grantee.
   */
  fun processSchemaGrants(tran: DBTransaction, action: (SchemaGrant) -> Unit) =
    process(tran, "select table_schema, grantee, privilege_type, is_grantable from information_schema.SCHEMA_PRIVILEGES " +
                  "order by table_schema, grantee", action = action)

  /**
   * One schema per call, bound as the only parameter; both base tables and views come back, told
   * apart by table_type.
   */
  fun processTablesAndViews(tran: DBTransaction, schema: MysqlBaseSchema, action: (Table) -> Unit) =
    process(tran, "select table_name, table_type, table_comment, engine, table_collation, ifnull(create_options, '') create_options " +
                  "from information_schema.TABLES where table_schema = ? order by table_name", schema.name, action = action)

  /**
   * Selects every column so that generation_expression stays null on servers that lack it; root is
   * not used. Sorting by table, then by position, delivers each table's columns one after another
   * in their declared order.
   */
  @Suppress("UNUSED_PARAMETER")
  fun processColumns(tran: DBTransaction, root: MysqlBaseRoot, schema: MysqlBaseSchema, action: (Column) -> Unit) =
    process(tran, "select * from information_schema.COLUMNS where table_schema = ? order by table_name, ordinal_position",
            schema.name, action = action)

  /**
   * Tables without a counter are filtered out, so the callback sees only tables that have an
   * AUTO_INCREMENT value.
   */
  fun processAutoIncrements(tran: DBTransaction, schema: MysqlBaseSchema, action: (AutoIncrement) -> Unit) =
    process(tran, "select table_name, auto_increment from information_schema.TABLES where table_schema = ? and auto_increment is not null",
            schema.name, action = action)

  /** MariaDB and MySQL before 8.0.13 have no EXPRESSION column: it stays null. */
  fun processIndices(tran: DBTransaction, schema: MysqlBaseSchema, action: (IndexColumn) -> Unit) =
    process(tran, "select * from information_schema.STATISTICS where table_schema = ? order by table_name, index_name, seq_in_index",
            schema.name, action = action)

  /**
   * hasChecks is bound as the second parameter: when it is true the OR is always true and CHECK
   * rows are kept; when it is false every row with type CHECK is dropped.
   */
  fun processConstraints(tran: DBTransaction, schema: MysqlBaseSchema, hasChecks: Boolean, action: (Constraint) -> Unit) =
    process(tran, "select constraint_schema, table_name, constraint_name, constraint_type from information_schema.TABLE_CONSTRAINTS " +
                  "where table_schema = ? and (? or constraint_type <> 'CHECK') order by table_name, constraint_name",
            schema.name, hasChecks, action = action)

  /**
   * The filter is on constraint_schema, not table_schema, and there is no ORDER BY, so rows come
   * in the server's order.
   */
  fun processForeignKeys(tran: DBTransaction, conSchema: MysqlBaseSchema, action: (ForeignKey) -> Unit) =
    process(tran, "select constraint_name, table_name, update_rule, delete_rule from information_schema.REFERENTIAL_CONSTRAINTS " +
                  "where constraint_schema = ?", conSchema.name, action = action)

  /** MySQL has no TABLE_NAME column here: it stays null. */
  fun processCheckConstraints(tran: DBTransaction, conSchema: MysqlBaseSchema, action: (CheckConstraint) -> Unit) =
    process(tran, "select * from information_schema.CHECK_CONSTRAINTS where constraint_schema = ?", conSchema.name, action = action)

  /** The columns of foreign keys, grouped by table and constraint. */
  fun processConstraintColumns(tran: DBTransaction, schema: MysqlBaseSchema, action: (ConstraintColumn) -> Unit) =
    process(tran, "select table_name, constraint_name, column_name, referenced_table_schema, referenced_table_name, referenced_column_name " +
                  "from information_schema.KEY_COLUMN_USAGE where table_schema = ? and referenced_table_name is not null " +
                  "order by table_name, constraint_name, ordinal_position", schema.name, action = action)

  /** Partitioned tables only (an unpartitioned table has a row with no partition name). */
  fun processSubpartitions(tran: DBTransaction, schema: MysqlBaseSchema, action: (Partition) -> Unit) =
    process(tran, "select table_name, partition_name, subpartition_name, partition_method, subpartition_method, partition_expression, " +
                  "subpartition_expression, partition_description from information_schema.PARTITIONS " +
                  "where table_schema = ? and partition_name is not null " +
                  "order by table_name, partition_ordinal_position, subpartition_ordinal_position", schema.name, action = action)

  /**
   * Lists names and types only; definitions come from processRoutineSources.
   */
  fun processRoutines(tran: DBTransaction, schema: MysqlBaseSchema, action: (Routine) -> Unit) =
    process(tran, "select routine_name, routine_type from information_schema.ROUTINES where routine_schema = ? order by routine_name",
            schema.name, action = action)

  /** Position 0 is a function's result. */
  fun processRoutineParams(tran: DBTransaction, schema: MysqlBaseSchema, action: (RoutineParam) -> Unit) =
    process(tran, "select specific_name, routine_type, ordinal_position, parameter_mode, parameter_name, dtd_identifier " +
                  "from information_schema.PARAMETERS where specific_schema = ? order by specific_name, ordinal_position",
            schema.name, action = action)

  /**
   * Sorted by table, then by action_order, so each table's triggers arrive in the order they fire;
   * action_statement is not selected.
   */
  fun processTriggers(tran: DBTransaction, schema: MysqlBaseSchema, action: (Trigger) -> Unit) =
    process(tran, "select trigger_name, event_object_table, action_timing, event_manipulation from information_schema.TRIGGERS " +
                  "where trigger_schema = ? order by event_object_table, action_order", schema.name, action = action)

  /**
   * Lists names and status only; definitions come from processEventSources.
   */
  fun processEvents(tran: DBTransaction, schema: MysqlBaseSchema, action: (Event) -> Unit) =
    process(tran, "select event_name, status from information_schema.EVENTS where event_schema = ? order by event_name",
            schema.name, action = action)

  /**
   * There is no ORDER BY, so views come in the server's order.
   */
  fun processViews(tran: DBTransaction, schema: MysqlBaseSchema, action: (View) -> Unit) =
    process(tran, "select table_name, view_definition from information_schema.VIEWS where table_schema = ?", schema.name, action = action)

  /**
   * Fills the same Routine class as processRoutines, this time with routine_definition set; there
   * is no ORDER BY.
   */
  fun processRoutineSources(tran: DBTransaction, schema: MysqlBaseSchema, action: (Routine) -> Unit) =
    process(tran, "select routine_name, routine_type, routine_definition from information_schema.ROUTINES where routine_schema = ?",
            schema.name, action = action)

  /**
   * Fills Trigger with its body but without timing or event, in no fixed order.
   */
  fun processTriggerSources(tran: DBTransaction, schema: MysqlBaseSchema, action: (Trigger) -> Unit) =
    process(tran, "select trigger_name, event_object_table, action_statement from information_schema.TRIGGERS where trigger_schema = ?",
            schema.name, action = action)

  /**
   * Same as processEvents but also selects event_definition, with no ORDER BY.
   */
  fun processEventSources(tran: DBTransaction, schema: MysqlBaseSchema, action: (Event) -> Unit) =
    process(tran, "select event_name, status, event_definition from information_schema.EVENTS where event_schema = ?",
            schema.name, action = action)

  /** Proc_priv is a set such as "Execute,Alter Routine,Grant". */
  fun processRoutineGrants(tran: DBTransaction, schema: MysqlBaseSchema, action: (RoutineGrant) -> Unit) =
    process(tran, "select concat('''', User, '''@''', Host, '''') grantee, Routine_name, Routine_type, Proc_priv " +
                  "from mysql.procs_priv where Db = ? order by grantee, Routine_name", schema.name, action = action)

  /** Grouped by grantee, table, privilege and grantability. */
  fun processColumnGrants(tran: DBTransaction, schema: MysqlBaseSchema, action: (ColumnGrant) -> Unit) =
    process(tran, "select grantee, table_name, column_name, privilege_type, is_grantable from information_schema.COLUMN_PRIVILEGES " +
                  "where table_schema = ? order by grantee, table_name, privilege_type, is_grantable", schema.name, action = action)

  /**
   * The lowercased name of routineKind becomes the SHOW CREATE keyword, and the statement is taken
   * from the third result column. With a null schema the name is not qualified, so the server
   * resolves it in the current database.
   */
  fun retrieveOneRoutineSource(tran: DBTransaction, routine: MysqlBaseRoutine): String? =
    showCreate(tran, "${routine.routineKind.name.lowercase()} ${qualified(routine.schema?.realName, routine.name)}", 3)

  /**
   * SHOW CREATE TRIGGER puts the statement in the third column.
   */
  fun retrieveOneTriggerSource(tran: DBTransaction, trigger: MysqlBaseTrigger): String? =
    showCreate(tran, "trigger ${qualified(trigger.schema?.realName, trigger.name)}", 3)

  /**
   * SHOW CREATE EVENT puts the statement in the fourth column, after sql_mode and time_zone.
   */
  fun retrieveOneEventSource(tran: DBTransaction, event: MysqlBaseEvent): String? =
    showCreate(tran, "event ${qualified(event.schema?.realName, event.name)}", 4)

  /**
   * SHOW CREATE TABLE puts the statement in the second column, after the name.
   */
  fun retrieveOneTableSource(tran: DBTransaction, table: MysqlBaseTable): String? =
    showCreate(tran, "table ${qualified(table.schema?.realName, table.name)}", 2)

  /** [qualify]: the name is given with its schema. */
  fun retrieveOneViewSource(tran: DBTransaction, schema: MysqlBaseSchema, name: String, qualify: Boolean): String? =
    showCreate(tran, "view ${qualified(if (qualify) schema.realName else null, name)}", 2)

  /**
   * Reads the first column values of the single result row as strings and returns the last one;
   * for example, column 3 reads three values and returns element 2.
   */
  private fun showCreate(tran: DBTransaction, what: String, column: Int): String? =
    tran.runQuery("show create $what", Layouts.rowOf(Layouts.arrayOf(column, String::class.java)))[column - 1]

  /**
   * Wraps the name in backticks and doubles any backtick inside it; for example, a`b becomes
   * `a``b`.
   */
  private fun quoted(name: String) = "`${name.replace("`", "``")}`"

  /**
   * With a schema the result is `s`.`t`; with a null schema it is only `t`.
   */
  private fun qualified(schema: String?, name: String) = (schema?.let { quoted(it) + "." } ?: "") + quoted(name)
}
