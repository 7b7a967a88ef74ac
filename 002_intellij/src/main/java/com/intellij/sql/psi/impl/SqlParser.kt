package com.intellij.sql.psi.impl

import com.intellij.openapi.project.Project
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType
import com.intellij.sql.dialects.SqlLanguageDialect
import com.intellij.sql.psi.SqlCompositeElementTypes.*
import com.intellij.sql.psi.SqlKeywordTokenType
import com.intellij.sql.psi.SqlReferenceElementType
import com.intellij.sql.psi.SqlTokens.*

/** Parses SQL text into a file tree whose nodes are the PSI. */
fun parseSqlFile(name: String, text: CharSequence, dialect: SqlLanguageDialect, project: Project): SqlFileImpl {
  val file = SqlFileImpl(name, dialect, project)
  SqlParser(text, lexSql(text), file).parseFile()
  return file
}

private fun kw(word: String) = SqlKeywordTokenType.of(word)

private val NOT = kw("NOT")
private val EXISTS = kw("EXISTS")
private val IN = kw("IN")
private val LIKE = kw("LIKE")
private val BETWEEN = kw("BETWEEN")
private val WHEN = kw("WHEN")
private val DISTINCT = kw("DISTINCT")
private val TRUE = kw("TRUE")
private val FALSE = kw("FALSE")
private val PRIMARY = kw("PRIMARY")
private val FOREIGN = kw("FOREIGN")
private val REFERENCES = kw("REFERENCES")
private val UNIQUE = kw("UNIQUE")
private val CHECK = kw("CHECK")
private val COLLATE = kw("COLLATE")
private val DROP = kw("DROP")
private val RECURSIVE = kw("RECURSIVE")
private val TEMPORARY = kw("TEMPORARY")
private val ENGINE = kw("ENGINE")

private val COMPARISONS = setOf(SQL_OP_EQ, SQL_OP_NEQ, SQL_OP_LT, SQL_OP_GT, SQL_OP_LE, SQL_OP_GE)
private val JOIN_WORDS = setOf(SQL_JOIN, SQL_INNER, SQL_LEFT, SQL_RIGHT, SQL_FULL, SQL_OUTER, SQL_CROSS, SQL_NATURAL)
private val UNION_WORDS = setOf(SQL_UNION, SQL_INTERSECT, SQL_EXCEPT, SQL_MINUS)
private val HIDDEN = setOf(SQL_WHITE_SPACE, SQL_LINE_COMMENT, SQL_BLOCK_COMMENT)

private class SqlParser(val text: CharSequence, val tokens: List<SqlToken>, file: CompositePsiElement) {
  private var pos = 0
  private val frames = ArrayList<MutableList<TreeElement>>().apply { add(ArrayList()) }
  private val root = file

  // ---- the builder: an open node is a list of children on a stack ----

  private fun flushHidden() {
    while (pos < tokens.size && tokens[pos].type in HIDDEN) {
      val t = tokens[pos++]
      val chars = text.subSequence(t.start, t.end)
      frames.last().add(if (t.type == SQL_WHITE_SPACE) PsiWhiteSpaceImpl(t.type, chars) else LeafPsiElement(t.type, chars))
    }
  }

  private fun type(): IElementType? {
    var p = pos
    while (p < tokens.size && tokens[p].type in HIDDEN) p++
    return if (p < tokens.size) tokens[p].type else null
  }

  private fun lookAhead(k: Int): IElementType? {
    var p = pos
    var left = k
    while (p < tokens.size) {
      if (tokens[p].type !in HIDDEN && left-- == 0) return tokens[p].type
      p++
    }
    return null
  }

  private fun eof() = type() == null
  private fun at(vararg types: IElementType) = type() in types

  private fun advance() {
    flushHidden()
    if (pos < tokens.size) {
      val t = tokens[pos++]
      frames.last().add(LeafPsiElement(t.type, text.subSequence(t.start, t.end)))
    }
  }

  private fun eat(type: IElementType): Boolean {
    if (type() != type) return false
    advance()
    return true
  }

  private fun expect(type: IElementType) {
    if (!eat(type)) error("$type expected")
  }

  private fun mark() {
    flushHidden()
    frames.add(ArrayList())
  }

  private fun done(type: IElementType): TreeElement = close(makeNode(type))

  private fun close(node: CompositePsiElement): TreeElement {
    val children = frames.removeAt(frames.size - 1)
    children.forEach { node.rawAddChildren(it) }
    frames.last().add(node)
    return node
  }

  /** Opens a node around the last node closed. */
  private fun precede(node: TreeElement) {
    frames.last().remove(node)
    frames.add(arrayListOf(node))
  }

  /** Wraps the next token in an error node; where the statement ends, the node is empty and stays before the whitespace. */
  private fun error(message: String): TreeElement {
    if (eof() || at(SQL_SEMICOLON, SQL_RIGHT_PAREN)) return PsiErrorElementImpl(message).also { frames.last().add(it) }
    mark()
    advance()
    return close(PsiErrorElementImpl(message))
  }

  private fun makeNode(type: IElementType): CompositePsiElement = when {
    type == SQL_FUNCTION_CALL -> SqlFunctionCallExpressionImpl()
    type == SQL_GENERIC_DROP_STATEMENT -> SqlDropStatementImpl()
    type is SqlReferenceElementType -> SqlReferenceImpl(type)
    type == SQL_CREATE_TABLE_STATEMENT || type == SQL_CREATE_VIEW_STATEMENT || type == SQL_ALTER_TABLE_STATEMENT -> SqlDdlStatementImpl(type)
    type == SQL_INSERT_STATEMENT || type == SQL_UPDATE_STATEMENT || type == SQL_DELETE_STATEMENT -> SqlDmlStatementImpl(type)
    type.toString().endsWith("_STATEMENT") -> SqlStatementImpl(type)
    type.toString().endsWith("_EXPRESSION") || type.toString().endsWith("_LITERAL") || type == SQL_FUNCTION_CALL ||
    type == SQL_BINARY_OP_EXPRESSION -> SqlExpressionImpl(type)
    else -> CompositePsiElement(type)
  }

  // ---- the grammar ----

  fun parseFile() {
    while (!eof()) {
      if (!eat(SQL_SEMICOLON)) statement()
    }
    flushHidden()
    frames.single().forEach { root.rawAddChildren(it) }
  }

  private fun statement() {
    when (type()) {
      SQL_SELECT, SQL_WITH, SQL_VALUES, SQL_LEFT_PAREN -> { mark(); query(); done(SQL_SELECT_STATEMENT) }
      SQL_INSERT, SQL_REPLACE -> insert()
      SQL_UPDATE -> update()
      SQL_DELETE -> delete()
      SQL_CREATE -> create()
      SQL_ALTER -> alterTable()
      DROP -> { mark(); untilEnd(); done(SQL_GENERIC_DROP_STATEMENT) }
      else -> { mark(); untilEnd(); done(SQL_STATEMENT) }
    }
    if (!eof() && !at(SQL_SEMICOLON)) {
      mark()
      untilEnd()
      close(PsiErrorElementImpl("';' expected"))
    }
  }

  /** Takes the tokens up to the end of the statement, parentheses balanced. */
  private fun untilEnd(stop: Set<IElementType> = emptySet()) {
    var depth = 0
    while (!eof()) {
      val t = type()
      if (depth == 0 && (t == SQL_SEMICOLON || t in stop)) return
      if (t == SQL_LEFT_PAREN) depth++
      if (t == SQL_RIGHT_PAREN) { if (depth == 0) return; depth-- }
      advance()
    }
  }

  private fun query() {
    if (at(SQL_WITH)) {
      mark()
      mark()
      advance()
      eat(RECURSIVE)
      do {
        mark()
        identifier()
        if (at(SQL_LEFT_PAREN)) columnList(SQL_TABLE_COLUMNS_LIST)
        expect(SQL_AS)
        parenthesizedQuery()
        done(SQL_NAMED_QUERY_DEFINITION)
      } while (eat(SQL_COMMA))
      done(SQL_WITH_CLAUSE)
      when (type()) {
        SQL_INSERT, SQL_REPLACE -> insert()
        SQL_UPDATE -> update()
        SQL_DELETE -> delete()
        else -> query()
      }
      done(SQL_WITH_QUERY_EXPRESSION)
      return
    }
    var left = queryTerm()
    while (at(*UNION_WORDS.toTypedArray())) {
      precede(left)
      advance()
      eat(SQL_ALL) || eat(DISTINCT)
      queryTerm()
      left = done(SQL_UNION_EXPRESSION)
    }
    if (at(SQL_ORDER, SQL_LIMIT, SQL_OFFSET) && left.elementType != SQL_QUERY_EXPRESSION) {
      precede(left)
      queryTail()
      done(SQL_QUERY_EXPRESSION)
    }
  }

  private fun queryTerm(): TreeElement {
    if (at(SQL_LEFT_PAREN)) return parenthesizedQuery()
    if (at(SQL_VALUES)) {
      mark()
      advance()
      do expression() while (eat(SQL_COMMA))
      return done(SQL_VALUES_EXPRESSION)
    }
    mark()
    if (!at(SQL_SELECT)) {
      error("SELECT expected")
      return done(SQL_QUERY_EXPRESSION)
    }
    mark()
    advance()
    eat(SQL_ALL) || eat(DISTINCT)
    do selectItem() while (eat(SQL_COMMA))
    done(SQL_SELECT_CLAUSE)
    if (at(SQL_FROM, SQL_WHERE, SQL_GROUP, SQL_HAVING)) {
      mark()
      if (at(SQL_FROM)) fromClause()
      if (at(SQL_WHERE)) clause(SQL_WHERE_CLAUSE) { expression() }
      if (at(SQL_GROUP)) clause(SQL_GROUP_BY_CLAUSE) { expect(SQL_BY); expressionList() }
      if (at(SQL_HAVING)) clause(SQL_HAVING_CLAUSE) { expression() }
      done(SQL_TABLE_EXPRESSION)
    }
    queryTail()
    return done(SQL_QUERY_EXPRESSION)
  }

  private fun queryTail() {
    if (at(SQL_ORDER)) clause(SQL_ORDER_BY_CLAUSE) {
      expect(SQL_BY)
      do { expression(); eat(SQL_ASC) || eat(SQL_DESC) } while (eat(SQL_COMMA))
    }
    if (at(SQL_LIMIT)) clause(SQL_LIMIT_CLAUSE) { expression(); if (eat(SQL_COMMA) || eat(SQL_OFFSET)) expression() }
    if (at(SQL_OFFSET)) clause(SQL_OFFSET_CLAUSE) { expression() }
  }

  private inline fun clause(type: IElementType, body: () -> Unit) {
    mark()
    advance()
    body()
    done(type)
  }

  private fun parenthesizedQuery(): TreeElement {
    mark()
    expect(SQL_LEFT_PAREN)
    query()
    expect(SQL_RIGHT_PAREN)
    return done(SQL_PARENTHESIZED_QUERY_EXPRESSION)
  }

  private fun selectItem() {
    if (at(SQL_ASTERISK)) { advance(); return }
    val e = expression()
    alias(e)
  }

  /** `e [AS] name` becomes an AS expression; returns the node that stands in e's place. */
  private fun alias(e: TreeElement): TreeElement {
    if (at(SQL_AS) || at(SQL_IDENT)) {
      precede(e)
      eat(SQL_AS)
      identifier()
      return done(SQL_AS_EXPRESSION)
    }
    return e
  }

  private fun fromClause() {
    mark()
    advance()
    do tableItem() while (eat(SQL_COMMA))
    done(SQL_FROM_CLAUSE)
  }

  private fun tableItem() {
    var left = tablePrimary()
    while (at(*JOIN_WORDS.toTypedArray())) {
      precede(left)
      while (at(*JOIN_WORDS.toTypedArray())) advance()
      tablePrimary()
      if (at(SQL_ON)) clause(SQL_JOIN_CONDITION_CLAUSE) { expression() }
      else if (at(SQL_USING)) clause(SQL_JOIN_CONDITION_CLAUSE) { columnList(SQL_TABLE_COLUMNS_LIST) }
      left = done(SQL_JOIN_EXPRESSION)
    }
  }

  private fun tablePrimary(): TreeElement {
    val t = if (at(SQL_LEFT_PAREN)) parenthesizedQuery() else reference(SQL_TABLE_REFERENCE)
    return alias(t)
  }

  private fun reference(type: IElementType): TreeElement {
    mark()
    if (!at(SQL_IDENT)) error("name expected")
    else {
      advance()
      while (at(SQL_PERIOD) && lookAhead(1) in setOf(SQL_IDENT, SQL_ASTERISK)) { advance(); advance() }
    }
    return done(type)
  }

  private fun identifier() {
    mark()
    if (at(SQL_IDENT)) advance() else error("name expected")
    done(SQL_IDENTIFIER)
  }

  private fun columnList(type: IElementType) {
    mark()
    expect(SQL_LEFT_PAREN)
    do reference(SQL_COLUMN_REFERENCE) while (eat(SQL_COMMA))
    expect(SQL_RIGHT_PAREN)
    done(type)
  }

  private fun expressionList() {
    do expression() while (eat(SQL_COMMA))
  }

  // ---- expressions, loosest first ----

  private fun expression(): TreeElement = orExpression()

  private fun orExpression(): TreeElement = binary(::andExpression, SQL_OR)

  private fun andExpression(): TreeElement = binary(::notExpression, SQL_AND)

  private fun binary(operand: () -> TreeElement, vararg ops: IElementType): TreeElement {
    var left = operand()
    while (at(*ops)) {
      precede(left)
      advance()
      operand()
      left = done(SQL_BINARY_OP_EXPRESSION)
    }
    return left
  }

  private fun notExpression(): TreeElement {
    if (!at(NOT)) return comparison()
    mark()
    advance()
    notExpression()
    return done(SQL_UNARY_EXPRESSION)
  }

  private fun comparison(): TreeElement {
    var left = additive()
    while (true) {
      when {
        at(*COMPARISONS.toTypedArray()) -> { precede(left); advance(); additive() }
        at(SQL_IS) -> {
          precede(left)
          if (lookAhead(1) == NOT) { mark(); advance(); advance(); done(SQL_GENERIC_ELEMENT) } else advance()
          additive()
        }
        at(IN, LIKE, BETWEEN) || at(NOT) && lookAhead(1) in setOf(IN, LIKE, BETWEEN) -> {
          precede(left)
          val between = at(BETWEEN) || lookAhead(1) == BETWEEN
          if (at(NOT)) { mark(); advance(); advance(); done(SQL_GENERIC_ELEMENT) } else advance()
          additive()
          if (between) { expect(SQL_AND); additive() }
        }
        else -> return left
      }
      left = done(SQL_BINARY_OP_EXPRESSION)
    }
  }

  private fun additive(): TreeElement = binary(::multiplicative, SQL_OP_PLUS, SQL_OP_MINUS, SQL_OP_CONCAT)

  private fun multiplicative(): TreeElement = binary(::unary, SQL_ASTERISK, SQL_OP_DIV, SQL_PERCENT_SIGN)

  private fun unary(): TreeElement {
    if (!at(SQL_OP_MINUS, SQL_OP_PLUS)) return postfix()
    mark()
    advance()
    unary()
    return done(SQL_UNARY_EXPRESSION)
  }

  private fun postfix(): TreeElement {
    var e = primary()
    while (at(SQL_DOUBLE_COLON)) {
      precede(e)
      advance()
      dataType()
      e = done(SQL_BINARY_OP_EXPRESSION)
    }
    return e
  }

  private fun literal(type: IElementType): TreeElement {
    mark()
    advance()
    return done(type)
  }

  private fun primary(): TreeElement = when (type()) {
    SQL_INTEGER_TOKEN, SQL_FLOAT_TOKEN -> literal(SQL_NUMERIC_LITERAL)
    SQL_STRING_TOKEN -> literal(SQL_STRING_LITERAL)
    SQL_NULL -> literal(SQL_SPECIAL_LITERAL)
    TRUE, FALSE -> literal(SQL_BOOLEAN_LITERAL)
    SQL_CASE -> caseExpression()
    EXISTS -> {
      mark()
      reference(SQL_ANY_CALLABLE_REFERENCE, EXISTS)
      mark()
      parenthesizedQuery()
      done(SQL_ARGUMENT_LIST)
      done(SQL_FUNCTION_CALL)
    }
    SQL_LEFT_PAREN -> when (lookAhead(1)) {
      SQL_SELECT, SQL_WITH, SQL_VALUES -> parenthesizedQuery()
      else -> {
        mark()
        advance()
        expressionList()
        expect(SQL_RIGHT_PAREN)
        done(SQL_PARENTHESIZED_EXPRESSION)
      }
    }
    SQL_IDENT, SQL_LEFT, SQL_RIGHT, SQL_REPLACE -> if (lookAhead(1) == SQL_LEFT_PAREN) functionCall() else reference(SQL_COLUMN_REFERENCE)
    else -> error("expression expected")
  }

  /** A reference whose name is a keyword. */
  private fun reference(type: IElementType, word: IElementType) {
    mark()
    expect(word)
    done(type)
  }

  private fun functionCall(): TreeElement {
    mark()
    mark()
    advance()
    done(SQL_ANY_CALLABLE_REFERENCE)
    mark()
    advance()
    if (!at(SQL_RIGHT_PAREN)) {
      mark()
      eat(DISTINCT)
      do { if (!eat(SQL_ASTERISK)) expression() } while (eat(SQL_COMMA))
      done(SQL_EXPRESSION_LIST)
    }
    expect(SQL_RIGHT_PAREN)
    done(SQL_ARGUMENT_LIST)
    return done(SQL_FUNCTION_CALL)
  }

  private fun caseExpression(): TreeElement {
    mark()
    advance()
    if (!at(WHEN)) expression()
    while (at(WHEN)) {
      mark()
      clause(SQL_WHEN_CLAUSE) { expression() }
      if (at(SQL_THEN)) clause(SQL_THEN_CLAUSE) { expression() } else error("THEN expected")
      done(SQL_CASE_WHEN_THEN_CLAUSE)
    }
    if (at(SQL_ELSE)) clause(SQL_ELSE_CLAUSE) { expression() }
    expect(SQL_END)
    return done(SQL_CASE_EXPRESSION)
  }

  /** A type name, of one or more words, with its parameters: `VARCHAR(10)`, `DOUBLE PRECISION`. */
  private fun dataType() {
    mark()
    if (!at(SQL_IDENT)) error("type expected")
    while (at(SQL_IDENT)) advance()
    if (at(SQL_LEFT_PAREN)) {
      mark()
      advance()
      do expression() while (eat(SQL_COMMA))
      expect(SQL_RIGHT_PAREN)
      done(SQL_TYPE_PARAMETER_LIST)
    }
    done(SQL_BUILTIN_TYPE_ELEMENT)
  }

  // ---- data changes ----

  private fun insert() {
    mark()
    advance()
    eat(SQL_INTO)
    reference(SQL_TABLE_REFERENCE)
    if (at(SQL_LEFT_PAREN) && lookAhead(1) !in setOf(SQL_SELECT, SQL_WITH)) columnList(SQL_TABLE_COLUMNS_LIST)
    when {
      at(SQL_VALUES) -> queryTerm()
      at(SQL_SET) -> setClause()
      else -> query()
    }
    if (at(SQL_ON) && lookAhead(1) == SQL_DUPLICATE) {
      mark()
      advance(); advance(); expect(SQL_KEY); expect(SQL_UPDATE)
      do assignment() while (eat(SQL_COMMA))
      done(SQL_CONFLICT_ACTION_CLAUSE)
    }
    returning()
    done(SQL_INSERT_STATEMENT)
  }

  private fun update() {
    mark()
    advance()
    tablePrimary()
    setClause()
    if (at(SQL_FROM)) fromClause()
    if (at(SQL_WHERE)) clause(SQL_WHERE_CLAUSE) { expression() }
    returning()
    done(SQL_UPDATE_STATEMENT)
  }

  private fun delete() {
    mark()
    advance()
    expect(SQL_FROM)
    tablePrimary()
    if (at(SQL_USING)) clause(SQL_USING_CLAUSE) { do tableItem() while (eat(SQL_COMMA)) }
    if (at(SQL_WHERE)) clause(SQL_WHERE_CLAUSE) { expression() }
    returning()
    done(SQL_DELETE_STATEMENT)
  }

  private fun returning() {
    if (at(kw("RETURNING"))) clause(SQL_RETURNING_CLAUSE) { do selectItem() while (eat(SQL_COMMA)) }
  }

  private fun setClause() {
    mark()
    expect(SQL_SET)
    do assignment() while (eat(SQL_COMMA))
    done(SQL_SET_CLAUSE)
  }

  private fun assignment() {
    mark()
    reference(SQL_COLUMN_REFERENCE)
    expect(SQL_OP_EQ)
    expression()
    done(SQL_SET_ASSIGNMENT)
  }

  // ---- definitions ----

  private fun create() {
    mark()
    advance()
    if (eat(SQL_OR)) expect(SQL_REPLACE)
    eat(TEMPORARY)
    when (type()) {
      SQL_TABLE -> {
        advance()
        if (eat(kw("IF"))) { expect(NOT); expect(EXISTS) }
        reference(SQL_TABLE_REFERENCE)
        if (at(SQL_LEFT_PAREN)) tableElements()
        while (!eof() && !at(SQL_SEMICOLON, SQL_AS)) tableOption()
        if (at(SQL_AS)) clause(SQL_AS_QUERY_CLAUSE) { query() }
        done(SQL_CREATE_TABLE_STATEMENT)
      }
      SQL_VIEW -> {
        advance()
        reference(SQL_VIEW_REFERENCE)
        if (at(SQL_LEFT_PAREN)) columnList(SQL_TABLE_COLUMNS_LIST)
        if (at(SQL_AS)) clause(SQL_AS_QUERY_CLAUSE) { query() } else error("AS expected")
        done(SQL_CREATE_VIEW_STATEMENT)
      }
      else -> { untilEnd(); done(SQL_STATEMENT) }
    }
  }

  private fun tableElements() {
    mark()
    advance()
    do {
      if (at(SQL_CONSTRAINT, PRIMARY, FOREIGN, UNIQUE, CHECK)) tableConstraint() else columnDefinition()
    } while (eat(SQL_COMMA))
    expect(SQL_RIGHT_PAREN)
    done(SQL_TABLE_ELEMENT_LIST)
  }

  private fun columnDefinition() {
    mark()
    identifier()
    dataType()
    while (!eof() && !at(SQL_COMMA, SQL_RIGHT_PAREN, SQL_SEMICOLON)) {
      if (!columnConstraint()) { error("constraint expected") }
    }
    done(SQL_COLUMN_DEFINITION)
  }

  /** A constraint of a column; false if none starts here. */
  private fun columnConstraint(): Boolean {
    mark()
    if (eat(SQL_CONSTRAINT)) identifier()
    val type = when (type()) {
      NOT -> { advance(); expect(SQL_NULL); SQL_NOT_NULL_CONSTRAINT_DEFINITION }
      SQL_NULL -> { advance(); SQL_NULLABLE_CONSTRAINT_DEFINITION }
      SQL_DEFAULT -> { advance(); expression(); SQL_DEFAULT_CONSTRAINT_DEFINITION }
      PRIMARY -> { advance(); expect(SQL_KEY); SQL_PRIMARY_KEY_DEFINITION }
      UNIQUE -> { advance(); eat(SQL_KEY); SQL_UNIQUE_CONSTRAINT_DEFINITION }
      CHECK -> { advance(); expression(); SQL_CHECK_CONSTRAINT_DEFINITION }
      COLLATE -> { advance(); identifier(); SQL_COLLATE_CONSTRAINT_DEFINITION }
      REFERENCES -> { referencesClause(); SQL_FOREIGN_KEY_DEFINITION }
      else -> null
    }
    if (type == null) {
      frames.last().let { if (it.isEmpty()) { frames.removeAt(frames.size - 1); return false } }
      done(SQL_CONSTRAINT_DEFINITION)
      return true
    }
    done(type)
    return true
  }

  private fun tableConstraint() {
    mark()
    if (eat(SQL_CONSTRAINT)) identifier()
    val type = when (type()) {
      PRIMARY -> { advance(); expect(SQL_KEY); columnList(SQL_TABLE_COLUMNS_LIST); SQL_PRIMARY_KEY_DEFINITION }
      UNIQUE -> { advance(); eat(SQL_KEY); columnList(SQL_TABLE_COLUMNS_LIST); SQL_UNIQUE_CONSTRAINT_DEFINITION }
      FOREIGN -> { advance(); expect(SQL_KEY); columnList(SQL_TABLE_COLUMNS_LIST); referencesClause(); SQL_FOREIGN_KEY_DEFINITION }
      CHECK -> { advance(); expression(); SQL_CHECK_CONSTRAINT_DEFINITION }
      else -> { error("constraint expected"); SQL_CONSTRAINT_DEFINITION }
    }
    done(type)
  }

  private fun referencesClause() {
    mark()
    expect(REFERENCES)
    reference(SQL_TABLE_REFERENCE)
    if (at(SQL_LEFT_PAREN)) columnList(SQL_TABLE_COLUMNS_LIST)
    while (at(SQL_ON)) {
      mark()
      advance()
      advance()
      while (at(SQL_IDENT, SQL_SET, SQL_NULL, SQL_DEFAULT, SQL_NO, kw("CASCADE"))) advance()
      done(SQL_FOREIGN_KEY_CASCADE_OPTION)
    }
    done(SQL_FOREIGN_KEY_REFERENCES_CLAUSE)
  }

  /** A table option after the column list: `ENGINE = InnoDB`, `DEFAULT CHARSET = utf8`... */
  private fun tableOption() {
    mark()
    val engine = at(ENGINE)
    while (!eof() && !at(SQL_OP_EQ, SQL_SEMICOLON, SQL_AS)) advance()
    if (eat(SQL_OP_EQ)) advance()
    done(if (engine) SQL_ENGINE_CLAUSE else SQL_GENERIC_SETTINGS_CLAUSE)
  }

  private fun alterTable() {
    mark()
    advance()
    expect(SQL_TABLE)
    reference(SQL_TABLE_REFERENCE)
    do {
      mark()
      if (at(kw("ADD"))) {
        advance()
        if (at(SQL_CONSTRAINT, PRIMARY, FOREIGN, UNIQUE, CHECK)) tableConstraint()
        else { eat(kw("COLUMN")); columnDefinition() }
      } else untilEnd(setOf(SQL_COMMA))
      done(SQL_ALTER_INSTRUCTION)
    } while (eat(SQL_COMMA))
    done(SQL_ALTER_TABLE_STATEMENT)
  }
}
