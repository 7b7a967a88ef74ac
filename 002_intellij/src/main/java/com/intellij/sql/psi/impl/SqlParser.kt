/*
 * Turns SQL text into an IntelliJ PSI tree by recursive descent: parseSqlFile and parseSqlFragment
 * lex the text, give the tokens to an SqlParser, and let it attach the top-level nodes to a new
 * SqlFileImpl. The parser keeps a cursor into the token list and a stack of open child lists. mark
 * opens a node, done or close turns the innermost list into a node of the matching PSI class and
 * appends it to its parent, and precede reopens the node just closed so that it becomes the first
 * child of a wider one. Whitespace and comments are flushed into the open list just before the
 * next real token or node, so they sit between nodes rather than at their edges. Grammar methods
 * descend from statements through queries, data changes, definitions and procedural blocks down to
 * expressions, with dialect choices made by lookahead on words and by the file's dbms; a
 * PostgreSQL body in dollar quotes is re-lexed and spliced into the token list.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.model.ObjectKind
import com.intellij.openapi.project.Project
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.PsiCommentImpl
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType
import com.intellij.sql.dialects.SqlLanguageDialect
import com.intellij.sql.dialects.mysql.MysqlTokens
import com.intellij.sql.dialects.oracle.OraTypes.*
import com.intellij.sql.psi.SqlCompositeElementTypes.*
import com.intellij.sql.psi.SqlKeywordTokenType
import com.intellij.sql.psi.SqlReferenceElementType
import com.intellij.sql.psi.SqlTokens.*

/** Parses SQL text into a file tree whose nodes are the PSI. */
fun parseSqlFile(name: String, text: CharSequence, dialect: SqlLanguageDialect, project: Project): SqlFileImpl {
  // The file is created before parsing because the parser hands the finished top-level nodes
  // straight to it as their parent.
  val file = SqlFileImpl(name, dialect, project)
  // The tokens are copied into a mutable list because the parser may replace a body string with
  // the tokens lexed from inside it.
  SqlParser(text, lexSql(text).toMutableList(), file).parseFile()
  return file
}

/** A file of one type or one expression, as an editor field of that kind holds it; what follows it is an error. */
fun parseSqlFragment(name: String, text: CharSequence, dialect: SqlLanguageDialect, project: Project, type: Boolean): SqlFileImpl {
  val file = SqlFileImpl(name, dialect, project)
  // When type is true one data type is parsed, otherwise one expression; tokens left after it
  // become errors.
  SqlParser(text, lexSql(text).toMutableList(), file).parseFragment(type)
  return file
}

/**
 * Gives the keyword token type of a word; the parser compares these with the current token and,
 * through keyword(), retypes a name token as the keyword it acts as here.
 */
private fun kw(word: String) = SqlKeywordTokenType.of(word)

private val NOT = kw("NOT")
private val EXISTS = kw("EXISTS")
private val IN = kw("IN")
private val LIKE = kw("LIKE")
private val BETWEEN = kw("BETWEEN")
private val WHEN = kw("WHEN")
private val IF = kw("IF")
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

/**
 * Comparison operators; chained ones nest to the left, so a = b < c becomes (a = b) < c.
 */
private val COMPARISONS = setOf(SQL_OP_EQ, SQL_OP_NEQ, SQL_OP_LT, SQL_OP_GT, SQL_OP_LE, SQL_OP_GE)
/**
 * Tokens that may start or continue a join; a run of them, such as LEFT OUTER JOIN, is taken
 * together before the right-hand table.
 */
private val JOIN_WORDS = setOf(SQL_JOIN, SQL_INNER, SQL_LEFT, SQL_RIGHT, SQL_FULL, SQL_OUTER, SQL_CROSS, SQL_NATURAL)
/**
 * Set operators between query terms; ALL or DISTINCT may follow one.
 */
private val UNION_WORDS = setOf(SQL_UNION, SQL_INTERSECT, SQL_EXCEPT, SQL_MINUS)
/**
 * Tokens that never take part in the grammar: lookahead skips them, and flushHidden turns them
 * into whitespace or comment leaves.
 */
private val HIDDEN = setOf(SQL_WHITE_SPACE, SQL_LINE_COMMENT, SQL_BLOCK_COMMENT)
/** Words that end a type's name: what follows a column's or a routine's type. */
private val NOT_TYPE_WORDS = arrayOf("AUTO_INCREMENT", "COMMENT", "GENERATED", "INVISIBLE", "VIRTUAL", "STORED", "PERSISTENT",
                                    "DETERMINISTIC", "READS", "MODIFIES", "CONTAINS", "LANGUAGE", "SQL", "RETURN", "BEGIN")

/**
 * Builds the tree bottom-up: each grammar method consumes its tokens and leaves its node, or its
 * leaves, in the innermost open child list.
 */
private class SqlParser(val text: CharSequence, val tokens: MutableList<SqlToken>, file: SqlFileImpl) {
  // Index of the next token not yet placed in the tree; it may point at whitespace or comments,
  // which are taken only when a token or node follows them.
  private var pos = 0
  // Stack of open nodes, each a list of the children gathered so far; the bottom list holds the
  // file's top-level children, so every mark needs a matching done or close for parseFile to find
  // exactly one list left.
  private val frames = ArrayList<MutableList<TreeElement>>().apply { add(ArrayList()) }
  // Receives the top-level nodes only at the end, in parseFile or parseFragment.
  private val root = file
  // The database of the file's dialect, used to choose between grammars for BEGIN and DECLARE.
  private val dbms = file.sqlLanguage.dbms
  /** Whether DECLARE opens a block (PL/SQL, PL/pgSQL) rather than being a statement of one (MySQL). */
  private val declareOpensBlock = dbms.isOracle || dbms.isPostgres

  // ---- the builder: an open node is a list of children on a stack ----

  private fun flushHidden() {
    // Moves the hidden tokens at the cursor into the innermost open node; mark and advance call
    // this first, so hidden tokens before a node land in its parent and those after its last token
    // stay outside it.
    while (pos < tokens.size && tokens[pos].type in HIDDEN) {
      val t = tokens[pos++]
      val chars = text.subSequence(t.start, t.end)
      frames.last().add(if (t.type == SQL_WHITE_SPACE) PsiWhiteSpaceImpl(t.type, chars) else PsiCommentImpl(t.type, chars))
    }
  }

  /** The index of the [k]-th token ahead that is not whitespace or a comment; the number of tokens when there is none. */
  private fun next(k: Int = 0): Int {
    // Counts down only on significant tokens: for k = 1 over [space, a, space, b] it returns the
    // index of b.
    var p = pos
    var left = k
    while (p < tokens.size) {
      if (tokens[p].type !in HIDDEN && left-- == 0) return p
      p++
    }
    return p
  }

  // The type of the next significant token, or null when none is left.
  private fun type(): IElementType? = tokens.getOrNull(next())?.type

  // Same scan as next, but gives the type of the k-th significant token, or null when fewer
  // remain.
  private fun lookAhead(k: Int): IElementType? {
    var p = pos
    var left = k
    while (p < tokens.size) {
      if (tokens[p].type !in HIDDEN && left-- == 0) return tokens[p].type
      p++
    }
    return null
  }

  // End means no significant token is left, even if whitespace or comments remain after the
  // cursor.
  private fun eof() = type() == null
  private fun at(vararg types: IElementType) = type() in types

  /** Takes the next token, as a token of [type] when given (a word that is a keyword here). */
  private fun advance(type: IElementType? = null) {
    // Hidden tokens go in first so that they precede the leaf in the same node.
    flushHidden()
    if (pos < tokens.size) {
      val t = tokens[pos++]
      // With a type given, the leaf keeps the token's text but takes that type, which is how a
      // name becomes the keyword it acts as here.
      frames.last().add(LeafPsiElement(type ?: t.type, text.subSequence(t.start, t.end)))
    }
  }

  /** The text of the [k]-th token ahead that is not whitespace or a comment. */
  private fun tokenText(k: Int = 0): String = tokens.getOrNull(next(k))?.let { text.substring(it.start, it.end) } ?: ""

  /** Whether the next token is one of the words, written as a name or a keyword. */
  private fun atWord(vararg words: String): Boolean {
    // Only names and keywords count, so a string literal whose text equals a word never matches.
    if (!atName()) return false
    val word = tokenText()
    // Case is ignored: begin, Begin and BEGIN all match BEGIN.
    return words.any { it.equals(word, ignoreCase = true) }
  }

  /** Takes the next word as the keyword it is here. */
  private fun keyword() = advance(kw(tokenText()))

  // Takes the word only when it is there and reports whether it did; used for optional words.
  private fun eatWord(vararg words: String): Boolean = atWord(*words).also { if (it) keyword() }

  private fun expectWord(word: String) {
    // On a missing word the next token is wrapped as the error, unless a statement or list end is
    // next.
    if (!eatWord(word)) error("$word expected")
  }

  private fun eat(type: IElementType): Boolean {
    // Compares with the next significant token; the hidden tokens before it are left for advance
    // to flush.
    if (type() != type) return false
    advance()
    return true
  }

  private fun expect(type: IElementType) {
    if (!eat(type)) error("$type expected")
  }

  // Hidden tokens are flushed first so that they belong to the parent, not to the node being
  // opened.
  private fun mark() {
    flushHidden()
    frames.add(ArrayList())
  }

  private fun done(type: IElementType): TreeElement = close(makeNode(type))

  private fun close(node: CompositePsiElement): TreeElement {
    // Pops the innermost list, gives its elements to the node in order and appends the node to the
    // list below, which becomes innermost.
    val children = frames.removeAt(frames.size - 1)
    children.forEach { node.rawAddChildren(it) }
    frames.last().add(node)
    return node
  }

  /** Opens a node around the last node closed. */
  private fun precede(node: TreeElement) {
    // Callers call this right after the node closed, before any mark or advance, so it is still
    // the last element of the innermost list. For a + b, the node for a moves into a new list, +
    // and b are added, and done wraps all three.
    frames.last().remove(node)
    frames.add(arrayListOf(node))
  }

  /** Wraps the next token in an error node; where the statement or a list item ends, the node is empty and stays before the whitespace. */
  private fun error(message: String): TreeElement {
    // At the end or before ; ) or , the error node is empty and nothing is consumed, so the
    // enclosing loop or statement can end normally; elsewhere exactly one token is consumed inside
    // the error node.
    if (eof() || at(SQL_SEMICOLON, SQL_RIGHT_PAREN, SQL_COMMA)) return PsiErrorElementImpl(message).also { frames.last().add(it) }
    mark()
    advance()
    return close(PsiErrorElementImpl(message))
  }

  // Chooses the PSI class for a node type: listed types first, then, for the rest, the kind of
  // node read from the end of the type's text.
  private fun makeNode(type: IElementType): CompositePsiElement = when (type) {
    SQL_FUNCTION_CALL -> SqlFunctionCallExpressionImpl()
    SQL_GENERIC_DROP_STATEMENT -> SqlDropStatementImpl()
    SQL_IDENTIFIER -> SqlIdentifierImpl()
    SQL_QUERY_EXPRESSION, SQL_PARENTHESIZED_QUERY_EXPRESSION, SQL_WITH_QUERY_EXPRESSION -> SqlResultSetExpressionImpl(type)
    SQL_STRING_LITERAL -> SqlStringLiteralExpressionImpl()
    SQL_AS_EXPRESSION -> SqlAsExpressionImpl()
    SQL_INTERVAL_LITERAL -> SqlIntervalLiteralExpressionImpl()
    SQL_BUILTIN_TYPE_ELEMENT -> SqlTypeElementImpl()
    SQL_WHERE_CLAUSE -> SqlWhereClauseImpl()
    SQL_COMMENT_CLAUSE -> SqlCommentClauseImpl()
    SQL_COLUMN_DEFINITION -> SqlColumnDefinitionImpl()
    SQL_PARAMETER_DEFINITION -> SqlParameterDefinitionImpl()
    SQL_FOREIGN_KEY_DEFINITION -> SqlForeignKeyDefinitionImpl()
    SQL_INDEX_DEFINITION -> SqlIndexDefinitionImpl(type)
    SQL_CREATE_INDEX_STATEMENT -> SqlCreateIndexStatementImpl()
    SQL_CREATE_TABLE_STATEMENT -> SqlCreateTableStatementImpl()
    SQL_CREATE_VIEW_STATEMENT -> SqlCreateViewStatementImpl()
    SQL_CREATE_FUNCTION_STATEMENT, SQL_CREATE_PROCEDURE_STATEMENT -> SqlCreateProcedureStatementImpl(type)
    SQL_CREATE_TRIGGER_STATEMENT -> SqlCreateTriggerStatementImpl()
    SQL_CREATE_EVENT_STATEMENT -> SqlCreateStatementImpl(type, ObjectKind.SCHEDULED_EVENT)
    SQL_CREATE_SEQUENCE_STATEMENT -> SqlCreateSequenceStatementImpl()
    SQL_CREATE_TYPE_STATEMENT -> SqlCreateTypeStatementImpl()
    SQL_ALTER_TABLE_STATEMENT -> SqlAlterTableStatementImpl()
    SQL_COMMENT_STATEMENT -> SqlCommentStatementImpl()
    SQL_GRANT_STATEMENT -> SqlGrantStatementImpl()
    SQL_INSERT_STATEMENT, SQL_UPDATE_STATEMENT, SQL_DELETE_STATEMENT -> SqlDmlStatementImpl(type)
    SQL_BLOCK_STATEMENT -> SqlBlockStatementImpl()
    else -> {
      val name = type.toString()
      when {
        // Reference element types are tested first, whatever their text ends with.
        type is SqlReferenceElementType -> SqlReferenceExpressionImpl(type)
        // The primary key definition is listed next to the suffix test, so it gets the constraint
        // class too; constraints are tested before the _STATEMENT and _EXPRESSION suffixes.
        name.endsWith("_CONSTRAINT_DEFINITION") || type == SQL_PRIMARY_KEY_DEFINITION -> SqlConstraintDefinitionImpl(type)
        name.endsWith("_STATEMENT") -> SqlStatementImpl(type)
        name.endsWith("_EXPRESSION") || name.endsWith("_LITERAL") || type == SQL_BINARY_OP_EXPRESSION -> SqlExpressionImpl(type)
        name.endsWith("_CLAUSE") -> SqlClauseImpl(type)
        else -> CompositePsiElement(type)
      }
    }
  }

  // ---- the grammar ----

  fun parseFile() {
    // Parses statements until the end of input; the end condition never fires, so only running out
    // of tokens stops the loop.
    statements({ false }, ::statement)
    // Whitespace and comments after the last statement still go into the file.
    flushHidden()
    // single() fails unless every opened node was closed; the remaining list becomes the file's
    // children.
    frames.single().forEach { root.rawAddChildren(it) }
  }

  fun parseFragment(type: Boolean) {
    // Empty text gives an empty file; otherwise one type or one expression is parsed.
    if (!eof()) if (type) dataType() else expression()
    // Every leftover token becomes an error node of its own.
    while (!eof()) skip("end of the fragment expected")
    flushHidden()
    frames.single().forEach { root.rawAddChildren(it) }
  }

  /** Statements and their `;` up to [end]; a token that no statement takes becomes an error. */
  private fun statements(end: () -> Boolean, statement: () -> Unit) {
    // Each round takes a lone ; or one statement; if neither consumed a token, that token is
    // skipped into an error node, so the loop always moves forward.
    while (!eof() && !end()) {
      val at = next()
      if (!eat(SQL_SEMICOLON)) statement()
      // For a stray ) the statement takes nothing, since untilEnd stops before an unmatched ), so
      // it is skipped as statement expected.
      if (next() == at) skip("statement expected")
    }
  }

  private fun statement() {
    // Dispatches on the first token; words such as GRANT or MERGE are recognised by their text
    // and, where needed, the token after them.
    when (type()) {
      // A statement that starts with ( is taken as a parenthesized query.
      SQL_SELECT, SQL_WITH, SQL_VALUES, SQL_LEFT_PAREN -> { mark(); query(); done(SQL_SELECT_STATEMENT) }
      SQL_INSERT, SQL_REPLACE -> insert()
      SQL_UPDATE -> update()
      SQL_DELETE -> delete()
      SQL_CREATE -> create()
      SQL_ALTER -> alterTable()
      // DO followed by a string is a PostgreSQL anonymous block; any other DO is kept as plain
      // tokens.
      SQL_DO -> if (lookAhead(1) == SQL_STRING_TOKEN) doStatement() else { mark(); untilEnd(); done(SQL_STATEMENT) }
      // DROP of any object is kept as its tokens up to ; inside a drop statement node.
      DROP -> { mark(); untilEnd(); done(SQL_GENERIC_DROP_STATEMENT) }
      else -> when {
        atWord("GRANT") -> grant()
        atWord("COMMENT") && lookAhead(1) == SQL_ON -> commentOn()
        atWord("MERGE") && lookAhead(1) == SQL_INTO -> merge()
        // BEGIN and DECLARE open a block at this level only for Oracle; elsewhere they become
        // plain statements.
        atWord("BEGIN", "DECLARE") && dbms.isOracle -> block()
        else -> { mark(); untilEnd(); done(SQL_STATEMENT) }
      }
    }
    // Whatever the statement left before its ; is gathered into one error node, so the next
    // statement starts after it.
    if (!eof() && !at(SQL_SEMICOLON)) {
      mark()
      untilEnd()
      close(PsiErrorElementImpl("';' expected"))
    }
  }

  /** Takes the tokens up to the end of the statement, parentheses balanced. */
  private fun untilEnd(stop: Set<IElementType> = emptySet()) {
    // Depth counts open parentheses: ; or a stop token ends the run only at depth 0, and an
    // unmatched ) ends it before the ), for the enclosing construct to take. With stop {,} over a
    // (b, c), d it takes a (b, c) and stops at the second comma.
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
    // Two nodes are opened: the outer one becomes the WITH query expression, the inner one the
    // WITH clause with its named queries.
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
      // After the WITH clause comes the statement it qualifies, a data change or a query, nested
      // inside the WITH query expression.
      when (type()) {
        SQL_INSERT, SQL_REPLACE -> insert()
        SQL_UPDATE -> update()
        SQL_DELETE -> delete()
        else -> query()
      }
      done(SQL_WITH_QUERY_EXPRESSION)
      return
    }
    // Set operators nest to the left: a UNION b EXCEPT c becomes ((a UNION b) EXCEPT c).
    var left = queryTerm()
    while (at(*UNION_WORDS.toTypedArray())) {
      precede(left)
      advance()
      eat(SQL_ALL) || eat(DISTINCT)
      queryTerm()
      left = done(SQL_UNION_EXPRESSION)
    }
    // A simple SELECT has already taken its own ORDER BY, LIMIT and OFFSET in queryTerm, so only a
    // compound, VALUES or parenthesized query is wrapped here; for (SELECT 1) UNION (SELECT 2)
    // ORDER BY 1 the union node becomes the first child of a query expression with the ORDER BY
    // clause.
    if (at(SQL_ORDER, SQL_LIMIT, SQL_OFFSET) && left.elementType != SQL_QUERY_EXPRESSION) {
      precede(left)
      queryTail()
      done(SQL_QUERY_EXPRESSION)
    }
  }

  private fun queryTerm(): TreeElement {
    // Returns the node it closed so that query can wrap it with precede.
    if (at(SQL_LEFT_PAREN)) return parenthesizedQuery()
    if (at(SQL_VALUES)) {
      mark()
      advance()
      do expression() while (eat(SQL_COMMA))
      return done(SQL_VALUES_EXPRESSION)
    }
    mark()
    // Without SELECT, the query expression holds only the error.
    if (!at(SQL_SELECT)) {
      error("SELECT expected")
      return done(SQL_QUERY_EXPRESSION)
    }
    mark()
    advance()
    eat(SQL_ALL) || eat(DISTINCT)
    do selectItem() while (eat(SQL_COMMA))
    done(SQL_SELECT_CLAUSE)
    // SELECT ... INTO targets form their own clause right after the select list.
    if (at(SQL_INTO)) clause(SQL_SELECT_INTO_CLAUSE) { expressionList() }
    // FROM, WHERE, GROUP BY and HAVING share one table expression node, present only when at least
    // one of them is; they are accepted only in this order.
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
    // LIMIT takes a second value after a comma or OFFSET: LIMIT 5, 10 and LIMIT 10 OFFSET 5 both
    // give two expressions in the clause.
    if (at(SQL_LIMIT)) clause(SQL_LIMIT_CLAUSE) { expression(); if (eat(SQL_COMMA) || eat(SQL_OFFSET)) expression() }
    if (at(SQL_OFFSET)) clause(SQL_OFFSET_CLAUSE) { expression() }
  }

  // The keyword that starts the clause is taken with its own token type, then body fills the
  // clause.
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
    // A bare * is a leaf of the list, not an expression; a qualified t.* is parsed as a column
    // reference.
    if (at(SQL_ASTERISK)) { advance(); return }
    val e = expression()
    alias(e)
  }

  /** `e [AS] name` becomes an AS expression; the node that stands for e after it. */
  private fun alias(e: TreeElement): TreeElement {
    // A name right after the expression counts as an alias even without AS, so SELECT a b names a
    // as b.
    if (!at(SQL_AS) && !at(SQL_IDENT)) return e
    precede(e)
    eat(SQL_AS)
    identifier()
    return done(SQL_AS_EXPRESSION)
  }

  private fun fromClause() {
    mark()
    advance()
    // Comma-separated table items share one FROM clause.
    do tableItem() while (eat(SQL_COMMA))
    done(SQL_FROM_CLAUSE)
  }

  private fun tableItem() {
    var left = tablePrimary()
    // Joins nest to the left: a JOIN b ON x JOIN c ON y gives ((a JOIN b ON x) JOIN c ON y).
    while (at(*JOIN_WORDS.toTypedArray())) {
      precede(left)
      while (at(*JOIN_WORDS.toTypedArray())) advance()
      tablePrimary()
      // ON takes a condition and USING a column list; with neither, the join node has no condition
      // clause.
      if (at(SQL_ON)) clause(SQL_JOIN_CONDITION_CLAUSE) { expression() }
      else if (at(SQL_USING)) clause(SQL_JOIN_CONDITION_CLAUSE) { columnList(SQL_TABLE_COLUMNS_LIST) }
      left = done(SQL_JOIN_EXPRESSION)
    }
  }

  private fun tablePrimary(): TreeElement {
    val t = when {
      // A ( followed by SELECT, WITH or VALUES starts a subquery; any other ( wraps a join such as
      // (a JOIN b ON x).
      at(SQL_LEFT_PAREN) && lookAhead(1) !in setOf(SQL_SELECT, SQL_WITH, SQL_VALUES) -> {
        mark()
        advance()
        tableItem()
        expect(SQL_RIGHT_PAREN)
        done(SQL_PARENTHESIZED_JOIN_EXPRESSION)
      }
      at(SQL_LEFT_PAREN) -> parenthesizedQuery()
      else -> reference(SQL_TABLE_REFERENCE)
    }
    // Any table source, including a subquery, may take an alias.
    return alias(t)
  }

  private fun reference(type: IElementType): TreeElement {
    mark()
    // The error, if any, sits inside the reference node.
    if (!at(SQL_IDENT)) error("name expected")
    else {
      advance()
      // Qualifiers are taken in pairs of . and a name or *, so s.t.* is one node of five leaves; a
      // . followed by anything else is left for the caller.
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

  // Each level parses its operands with the next tighter one: OR, AND, NOT, comparison, additive,
  // multiplicative, sign, :: cast, then primaries.
  private fun orExpression(): TreeElement = binary(::andExpression, SQL_OR)

  private fun andExpression(): TreeElement = binary(::notExpression, SQL_AND)

  // Left-associative operator loop: a - b - c becomes ((a - b) - c), each step wrapping the
  // previous result with precede.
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
    // NOT nests to the right, so NOT NOT a gives two unary nodes.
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
        // Comparison operands are additive expressions, so a + 1 = b groups as (a + 1) = b.
        at(*COMPARISONS.toTypedArray()) -> { precede(left); advance(); additive() }
        at(SQL_IS) -> {
          precede(left)
          // IS NOT is wrapped in one generic element so that the operator stays one child of the
          // binary node.
          if (lookAhead(1) == NOT) { mark(); advance(); advance(); done(SQL_GENERIC_ELEMENT) } else advance()
          additive()
        }
        // NOT counts here only right before IN, LIKE or BETWEEN; a leading NOT elsewhere belongs
        // to notExpression.
        at(IN, LIKE, BETWEEN) || at(NOT) && lookAhead(1) in setOf(IN, LIKE, BETWEEN) -> {
          precede(left)
          // Checked before the operator is taken, to cover both BETWEEN and NOT BETWEEN.
          val between = at(BETWEEN) || lookAhead(1) == BETWEEN
          if (at(NOT)) { mark(); advance(); advance(); done(SQL_GENERIC_ELEMENT) } else advance()
          additive()
          // The AND of BETWEEN is taken here between additive bounds, so a BETWEEN 1 AND 2 AND b
          // becomes ((a BETWEEN 1 AND 2) AND b).
          if (between) { expect(SQL_AND); additive() }
        }
        else -> return left
      }
      // Each matched operator closes one binary node over the previous result and the loop looks
      // for another.
      left = done(SQL_BINARY_OP_EXPRESSION)
    }
  }

  private fun additive(): TreeElement = binary(::multiplicative, SQL_OP_PLUS, SQL_OP_MINUS, SQL_OP_CONCAT)

  // Here * is multiplication; a bare * in a select list or argument list is taken before an
  // expression is parsed.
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
    // Casts chain: x::int::text gives ((x::int)::text), the right side of each a data type.
    while (at(SQL_DOUBLE_COLON)) {
      precede(e)
      advance()
      dataType()
      e = done(SQL_BINARY_OP_EXPRESSION)
    }
    return e
  }

  // One token wrapped in a node of the given type.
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
    // EXISTS (query) is built as a call: the node opened here is the call, the keyword its callee
    // reference and the parenthesized query its argument list.
    EXISTS -> {
      mark()
      reference(SQL_ANY_CALLABLE_REFERENCE, EXISTS)
      mark()
      parenthesizedQuery()
      done(SQL_ARGUMENT_LIST)
      done(SQL_FUNCTION_CALL)
    }
    // A ( before a query word is a subquery; otherwise one or more comma-separated expressions,
    // such as the list of IN (1, 2, 3), share one parenthesized node.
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
    // LEFT, RIGHT and REPLACE are keyword tokens that are accepted where a name is.
    SQL_IDENT, SQL_LEFT, SQL_RIGHT, SQL_REPLACE -> when {
      // A name followed by ( is a call; this test comes first, so INTERVAL( is a call too.
      lookAhead(1) == SQL_LEFT_PAREN -> functionCall()
      // The interval node opened here is closed by interval().
      atWord("INTERVAL") -> { mark(); keyword(); interval() }
      else -> reference(SQL_COLUMN_REFERENCE)
    }
    else -> error("expression expected")
  }

  /** A reference whose name is a keyword. */
  private fun reference(type: IElementType, word: IElementType) {
    // The keyword must be next; the reference node wraps it.
    mark()
    expect(word)
    done(type)
  }

  private fun functionCall(): TreeElement {
    // Two nodes open: the outer becomes the call, the inner the callee reference around the name.
    mark()
    mark()
    advance()
    done(SQL_ANY_CALLABLE_REFERENCE)
    mark()
    // The token after the name is taken as the opening parenthesis without a check.
    advance()
    // An empty () gives an argument list with no expression list inside.
    if (!at(SQL_RIGHT_PAREN)) {
      mark()
      eat(DISTINCT)
      // * is allowed as an argument, as in count(*); DISTINCT may precede only the first argument.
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
    // Without a value after CASE it is the searched form, CASE WHEN condition THEN ...
    if (!at(WHEN)) expression()
    while (at(WHEN)) {
      // Each WHEN and its THEN form one pair node holding a WHEN clause and a THEN clause.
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
    // SET is also accepted as the first word of a type.
    if (!at(SQL_IDENT, SQL_SET)) error("type expected")
    else advance()
    // Further name tokens extend the type until a suffix word or one of NOT_TYPE_WORDS: INT
    // AUTO_INCREMENT stops before AUTO_INCREMENT, while a run of plain names such as DOUBLE
    // PRECISION stays one type.
    while (at(SQL_IDENT) && !atTypeSuffix() && !atWord(*NOT_TYPE_WORDS)) advance()
    while (at(SQL_PERIOD, SQL_PERCENT_SIGN) && lookAhead(1) == SQL_IDENT) { advance(); advance() } // t.col%TYPE, t%ROWTYPE
    // Parameters are expressions, so VARCHAR(10) and NUMERIC(10, 2) both parse, each parameter a
    // child of the parameter list.
    if (at(SQL_LEFT_PAREN)) {
      mark()
      advance()
      do expression() while (eat(SQL_COMMA))
      expect(SQL_RIGHT_PAREN)
      done(SQL_TYPE_PARAMETER_LIST)
    }
    // [] marks an array type; the closing bracket is required at once.
    if (at(SQL_LEFT_BRACKET)) { advance(); expect(SQL_RIGHT_BRACKET) }
    // Numeric modifiers in any number and order.
    while (atWord("UNSIGNED", "SIGNED", "ZEROFILL")) advance()
    // The suffix comes after the parameters, as in VARCHAR(10) CHARACTER SET utf8 COLLATE
    // utf8_bin.
    if (atTypeSuffix() || at(COLLATE)) typeSuffix()
    done(SQL_BUILTIN_TYPE_ELEMENT)
  }

  // CHAR counts only when SET follows, so that CHAR alone stays a type name.
  private fun atTypeSuffix() = atWord("BINARY", "CHARACTER", "CHARSET") || atWord("CHAR") && lookAhead(1) == SQL_SET

  /** What follows a MySQL type: BINARY, the character set and the collation. */
  private fun typeSuffix() {
    mark()
    // Suffix parts in any order until a token matches none; every part but BINARY is a clause of
    // its own.
    while (true) when {
      atWord("BINARY") -> keyword()
      atWord("CHARACTER", "CHAR") -> wordClause(SQL_CLAUSE) { expect(SQL_SET); nameValue() }
      atWord("CHARSET") -> wordClause(SQL_CLAUSE) { eat(SQL_OP_EQ); nameValue() }
      at(COLLATE) -> clause(SQL_COLLATE_CLAUSE) { eat(SQL_OP_EQ); nameValue() }
      else -> break
    }
    done(SQL_TYPE_SUFFIX)
  }

  /** A name given as a value: a word, or a string. */
  private fun nameValue() {
    // Any other token is taken as a leaf, whatever its type.
    if (at(SQL_STRING_TOKEN)) literal(SQL_STRING_LITERAL) else advance()
  }

  // ---- data changes ----

  private fun insert() {
    mark()
    advance()
    eat(SQL_INTO)
    reference(SQL_TABLE_REFERENCE)
    // A ( before SELECT or WITH opens the source query rather than a column list.
    if (at(SQL_LEFT_PAREN) && lookAhead(1) !in setOf(SQL_SELECT, SQL_WITH)) columnList(SQL_TABLE_COLUMNS_LIST)
    when {
      // VALUES rows come from queryTerm; the SET form assigns columns one by one.
      at(SQL_VALUES) -> queryTerm()
      at(SQL_SET) -> setClause()
      else -> query()
    }
    // ON DUPLICATE KEY UPDATE and its assignments form one conflict action clause.
    if (at(SQL_ON) && lookAhead(1) == SQL_DUPLICATE) {
      mark()
      advance(); advance(); expect(SQL_KEY); expect(SQL_UPDATE)
      do assignment() while (eat(SQL_COMMA))
      done(SQL_CONFLICT_ACTION_CLAUSE)
    }
    // RETURNING may end any of the three data-change statements.
    returning()
    done(SQL_INSERT_STATEMENT)
  }

  private fun update() {
    mark()
    advance()
    // The target may carry an alias.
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
    // FROM is required; a missing one becomes an error node.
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

  // column = expression inside one node.
  private fun assignment() {
    mark()
    reference(SQL_COLUMN_REFERENCE)
    expect(SQL_OP_EQ)
    expression()
    done(SQL_SET_ASSIGNMENT)
  }

  // ---- definitions ----

  private inline fun wordClause(type: IElementType, body: () -> Unit) {
    // Like clause, but the leading word, which may be a plain name token, is retyped as its
    // keyword.
    mark()
    keyword()
    body()
    done(type)
  }

  /** Takes the next token into an error node, whatever it is, so that a loop over clauses moves on. */
  private fun skip(message: String) {
    // Unlike error, this consumes even a ; ) or , so that loops stopping only at ; or the end
    // still move on; at the end it leaves an empty error node.
    mark()
    advance()
    close(PsiErrorElementImpl(message))
  }

  // A keyword token counts as a name, so words the lexer marks as keywords can still be names.
  private fun atName() = type() == SQL_IDENT || type() is SqlKeywordTokenType

  // Once IF is seen, NOT and EXISTS are required.
  private fun ifNotExists() {
    if (eat(IF)) { expect(NOT); expect(EXISTS) }
  }

  /** A name with its qualifiers, each qualifier a reference of its own: `db.t` is [[db] . t]; `*` names all objects. */
  private fun qualifiedReference(type: IElementType): TreeElement {
    // Each part's node type depends on whether a period follows: parts before a period are generic
    // references and the last gets the given type, so a.b.c gives [[[a] . b] . c] with only the
    // outermost of that type.
    mark()
    nameToken()
    var ref = done(if (at(SQL_PERIOD)) SQL_GENERIC_REFERENCE else type)
    while (at(SQL_PERIOD)) {
      precede(ref)
      advance()
      nameToken()
      ref = done(if (at(SQL_PERIOD)) SQL_GENERIC_REFERENCE else type)
    }
    return ref
  }

  private fun nameToken() {
    // Besides names and keywords, * and string tokens are accepted as a part.
    if (atName() || at(SQL_ASTERISK, SQL_STRING_TOKEN)) advance() else error("name expected")
  }

  /** A user or a role, `name` or `name@host`: then [[name] [@host]]. */
  private fun userReference(type: IElementType) {
    mark()
    // The host is detected by the text of the second token: either a lone @ followed by the host,
    // or one token whose text starts with @.
    if (tokenText(1).startsWith("@")) {
      // The outer node holds an inner node of the same type around the name and a generic
      // at-reference around the host.
      mark()
      advance()
      done(type)
      mark()
      val at = tokenText()
      advance()
      if (at == "@") advance()
      done(SQL_GENERIC_AT_REFERENCE)
    }
    else {
      advance()
      // An empty () right after the name stays part of the reference.
      if (at(SQL_LEFT_PAREN) && lookAhead(1) == SQL_RIGHT_PAREN) { advance(); advance() }
    }
    done(type)
  }

  private fun commentClause() = wordClause(SQL_COMMENT_CLAUSE) { eat(SQL_OP_EQ); nameValue() }

  // The node opened here is closed by the branch that parses the object kind, each of which ends
  // with its own done and opens no node of its own for the statement.
  private fun create() {
    mark()
    advance()
    if (eat(SQL_OR)) expect(SQL_REPLACE)
    eat(TEMPORARY)
    // Options before the object kind: DEFINER = user, ALGORITHM = word and SQL SECURITY word are
    // clauses, and ONLINE, OFFLINE and AGGREGATE single keywords.
    while (atWord("DEFINER", "ALGORITHM", "SQL", "ONLINE", "OFFLINE", "AGGREGATE")) when {
      atWord("DEFINER") -> wordClause(SQL_CLAUSE) { expect(SQL_OP_EQ); userReference(SQL_USER_REFERENCE) }
      atWord("ALGORITHM") -> wordClause(SQL_CLAUSE) { expect(SQL_OP_EQ); keyword() }
      atWord("SQL") -> wordClause(SQL_CLAUSE) { expectWord("SECURITY"); keyword() }
      else -> keyword()
    }
    when {
      at(SQL_TABLE) -> createTable()
      at(SQL_VIEW) -> createView()
      at(SQL_FUNCTION, SQL_PROCEDURE) -> createRoutine()
      atWord("TRIGGER") -> createTrigger()
      atWord("EVENT") -> createEvent()
      atWord("SEQUENCE") -> createSequence()
      atWord("TYPE") -> createType()
      atWord("PACKAGE") -> createPackage()
      // A database link may start with PUBLIC or SHARED, or with DATABASE when LINK follows.
      atWord("PUBLIC", "SHARED") || atWord("DATABASE") && followedBy("LINK") -> createDatabaseLink()
      at(UNIQUE, SQL_INDEX) || atWord("FULLTEXT", "SPATIAL") -> createIndex()
      else -> { untilEnd(); done(SQL_STATEMENT) }
    }
  }

  private fun createTable() {
    // Takes TABLE; the CREATE node is still open and is closed at the end of this method.
    advance()
    ifNotExists()
    qualifiedReference(SQL_TABLE_REFERENCE)
    // The element list is optional, since CREATE TABLE ... AS query needs none.
    if (at(SQL_LEFT_PAREN)) tableElements()
    // Options run up to ; or AS, so that AS query after them is still seen.
    tableOptions()
    if (at(SQL_AS)) clause(SQL_AS_QUERY_CLAUSE) { query() }
    done(SQL_CREATE_TABLE_STATEMENT)
  }

  private fun createView() {
    advance()
    ifNotExists()
    qualifiedReference(SQL_VIEW_REFERENCE)
    if (at(SQL_LEFT_PAREN)) columnList(SQL_TABLE_COLUMNS_LIST)
    // A view requires AS and its query.
    if (at(SQL_AS)) clause(SQL_AS_QUERY_CLAUSE) { query() } else error("AS expected")
    // Anything after WITH, up to ;, is one clause of plain tokens.
    if (at(SQL_WITH)) clause(SQL_CLAUSE) { untilEnd() }
    done(SQL_CREATE_VIEW_STATEMENT)
  }

  private fun tableElements() {
    mark()
    elements()
    done(SQL_TABLE_ELEMENT_LIST)
  }

  /** `(element, ...)`: columns, constraints, indexes, and an object type's member routines. */
  private fun elements() {
    // Takes the opening ( without a check.
    advance()
    do {
      when {
        at(SQL_CONSTRAINT, PRIMARY, FOREIGN, UNIQUE, CHECK) -> tableConstraint()
        at(SQL_INDEX, SQL_KEY) || atWord("FULLTEXT", "SPATIAL") -> indexDefinition()
        // MEMBER or STATIC before FUNCTION or PROCEDURE declares a member routine of an object
        // type; no body is required for it.
        atWord("MEMBER", "STATIC") && lookAhead(1) in setOf(SQL_FUNCTION, SQL_PROCEDURE) -> {
          keyword()
          mark()
          routine(true)
          done(ORA_MEMBER_FUNCTION_DEFINITION)
        }
        else -> columnDefinition()
      }
    } while (eat(SQL_COMMA))
    expect(SQL_RIGHT_PAREN)
  }

  private fun columnDefinition() {
    mark()
    identifier()
    dataType()
    // Column attributes continue until the element ends; an unknown token becomes an error node
    // that consumes it, so the loop moves on.
    while (!eof() && !at(SQL_COMMA, SQL_RIGHT_PAREN, SQL_SEMICOLON)) {
      when {
        // VIRTUAL, STORED and PERSISTENT are given MySQL token types rather than generic keywords.
        atWord("VIRTUAL") -> advance(MysqlTokens.MYSQL_VIRTUAL)
        atWord("STORED", "PERSISTENT") -> advance(MysqlTokens.MYSQL_STORED)
        atWord("INVISIBLE") -> keyword()
        !columnConstraint() -> error("constraint expected")
      }
    }
    done(SQL_COLUMN_DEFINITION)
  }

  /** A constraint of a column; false if none starts here. */
  private fun columnConstraint(): Boolean {
    // The node opens before the optional CONSTRAINT name so that the name belongs to the
    // constraint.
    mark()
    // CONSTRAINT without a name after it is taken alone.
    if (eat(SQL_CONSTRAINT) && at(SQL_IDENT)) identifier()
    val type = when {
      at(NOT) -> { advance(); expect(SQL_NULL); SQL_NOT_NULL_CONSTRAINT_DEFINITION }
      at(SQL_NULL) -> { advance(); SQL_NULLABLE_CONSTRAINT_DEFINITION }
      // DEFAULT, or the assignment operator, followed by any expression.
      at(SQL_DEFAULT, SQL_OP_ASSIGN) -> { advance(); expression(); SQL_DEFAULT_CONSTRAINT_DEFINITION }
      at(PRIMARY) -> { advance(); expect(SQL_KEY); SQL_PRIMARY_KEY_DEFINITION }
      at(UNIQUE) -> { advance(); eat(SQL_KEY); SQL_UNIQUE_CONSTRAINT_DEFINITION }
      at(CHECK) -> { advance(); expression(); SQL_CHECK_CONSTRAINT_DEFINITION }
      at(COLLATE) -> { advance(); identifier(); SQL_COLLATE_CONSTRAINT_DEFINITION }
      at(REFERENCES) -> { referencesClause(); SQL_FOREIGN_KEY_DEFINITION }
      atWord("AUTO_INCREMENT") -> { keyword(); SQL_COLUMN_GENERATED_AS_IDENTITY_CLAUSE }
      // GENERATED ALWAYS AS expression, or AS expression alone.
      atWord("GENERATED") || at(SQL_AS) -> {
        if (eatWord("GENERATED")) expectWord("ALWAYS")
        expect(SQL_AS)
        expression()
        SQL_COLUMN_GENERATED_CLAUSE
      }
      // ON UPDATE expression becomes a settings clause.
      at(SQL_ON) && lookAhead(1) == SQL_UPDATE -> { advance(); advance(); expression(); SQL_GENERIC_SETTINGS_CLAUSE }
      atWord("COMMENT") -> { keyword(); nameValue(); SQL_COMMENT_CLAUSE }
      else -> null
    }
    if (type == null) {
      // Nothing was taken: the empty list is dropped without a node and false lets the caller
      // report the token.
      frames.last().let { if (it.isEmpty()) { frames.removeAt(frames.size - 1); return false } }
      // A CONSTRAINT name with no recognised kind still closes as a generic constraint definition.
      done(SQL_CONSTRAINT_DEFINITION)
      return true
    }
    done(type)
    return true
  }

  private fun tableConstraint() {
    mark()
    // Optional CONSTRAINT name first, inside the constraint node.
    if (eat(SQL_CONSTRAINT) && at(SQL_IDENT)) identifier()
    val type = when (type()) {
      PRIMARY -> { advance(); expect(SQL_KEY); indexTail(); SQL_PRIMARY_KEY_DEFINITION }
      UNIQUE -> {
        advance()
        // UNIQUE, UNIQUE KEY or UNIQUE INDEX, then an optional index name.
        eat(SQL_KEY) || eat(SQL_INDEX)
        if (at(SQL_IDENT)) identifier()
        indexTail()
        SQL_UNIQUE_CONSTRAINT_DEFINITION
      }
      FOREIGN -> {
        advance()
        expect(SQL_KEY)
        if (at(SQL_IDENT)) identifier()
        columnList(SQL_TABLE_COLUMNS_LIST)
        referencesClause()
        SQL_FOREIGN_KEY_DEFINITION
      }
      CHECK -> { advance(); expression(); SQL_CHECK_CONSTRAINT_DEFINITION }
      else -> { error("constraint expected"); SQL_CONSTRAINT_DEFINITION }
    }
    done(type)
  }

  /** `{INDEX | KEY | FULLTEXT | SPATIAL} [name] (columns)` in a table's definition. */
  private fun indexDefinition() {
    mark()
    // If neither INDEX nor KEY comes first, the FULLTEXT or SPATIAL word is taken and INDEX or KEY
    // may follow it.
    if (!eat(SQL_INDEX) && !eat(SQL_KEY)) { keyword(); eat(SQL_INDEX) || eat(SQL_KEY) }
    if (at(SQL_IDENT)) identifier()
    indexTail()
    done(SQL_INDEX_DEFINITION)
  }

  /** The columns of a key or an index, `(a(10) DESC, b)`, with the index type and comment around them. */
  private fun indexTail() {
    // USING may come before or after the column list.
    usingClause()
    mark()
    expect(SQL_LEFT_PAREN)
    do {
      // A key part is either a parenthesized expression or a column name.
      if (at(SQL_LEFT_PAREN)) primary() else reference(SQL_COLUMN_REFERENCE)
      // A prefix length after a column, as in a(10): the ( and the next token are taken, then ) is
      // required.
      if (at(SQL_LEFT_PAREN)) { advance(); advance(); expect(SQL_RIGHT_PAREN) }
      eat(SQL_ASC) || eat(SQL_DESC)
    } while (eat(SQL_COMMA))
    expect(SQL_RIGHT_PAREN)
    done(SQL_TABLE_COLUMNS_LIST)
    usingClause()
    if (atWord("COMMENT")) commentClause()
  }

  private fun usingClause() {
    if (at(SQL_USING)) clause(SQL_CLAUSE) { keyword() }
  }

  private fun referencesClause() {
    mark()
    expect(REFERENCES)
    qualifiedReference(SQL_TABLE_REFERENCE)
    if (at(SQL_LEFT_PAREN)) columnList(SQL_TABLE_COLUMNS_LIST)
    // Each ON DELETE or ON UPDATE action becomes a cascade option: ON and the event word are taken
    // unchecked, then the action words such as SET NULL, NO ACTION or CASCADE.
    while (at(SQL_ON)) {
      mark()
      advance()
      advance()
      while (at(SQL_IDENT, SQL_SET, SQL_NULL, SQL_DEFAULT, SQL_NO, kw("CASCADE"))) advance()
      done(SQL_FOREIGN_KEY_CASCADE_OPTION)
    }
    done(SQL_FOREIGN_KEY_REFERENCES_CLAUSE)
  }

  private fun tableOptions() {
    // Options may be separated by commas or not; a token that is not a name is skipped as an
    // error, one token at a time.
    while (!eof() && !at(SQL_SEMICOLON, SQL_AS)) {
      eat(SQL_COMMA)
      if (atName()) tableOption() else skip("table option expected")
    }
  }

  /** A table option, `ENGINE = InnoDB`, `COMMENT 'x'`: its name, then its value; DEFAULT before CHARSET or COLLATE stays outside. */
  private fun tableOption() {
    // DEFAULT is taken before the node opens, so it stays a leaf of the parent.
    eat(SQL_DEFAULT)
    mark()
    val type = when {
      at(ENGINE) -> SQL_ENGINE_CLAUSE
      atWord("COMMENT") -> SQL_COMMENT_CLAUSE
      else -> SQL_GENERIC_SETTINGS_CLAUSE
    }
    // PARTITION takes the rest of the statement as its value.
    val partition = atWord("PARTITION")
    keyword()
    if (partition) untilEnd()
    else {
      // Second words of two-word option names, as in CHARACTER SET and DATA DIRECTORY.
      eatWord("SET", "DIRECTORY")
      eat(SQL_OP_EQ)
      when {
        // A parenthesized value is kept as tokens inside a parenthesized expression; otherwise one
        // word or string is the value, so ENGINE = InnoDB gives one engine clause of three leaves.
        at(SQL_LEFT_PAREN) -> { mark(); advance(); untilEnd(); expect(SQL_RIGHT_PAREN); done(SQL_PARENTHESIZED_EXPRESSION) }
        // No value is taken when the option ends at once.
        !eof() && !at(SQL_SEMICOLON, SQL_COMMA) -> nameValue()
      }
    }
    done(type)
  }

  private fun alterTable() {
    mark()
    advance()
    // Any ALTER that is not ALTER TABLE reports TABLE expected here.
    expect(SQL_TABLE)
    qualifiedReference(SQL_TABLE_REFERENCE)
    // Instructions are separated by commas, each in its own alter instruction node.
    do {
      mark()
      when {
        at(kw("ADD")) -> {
          advance()
          when {
            at(SQL_CONSTRAINT, PRIMARY, FOREIGN, UNIQUE, CHECK) -> tableConstraint()
            at(SQL_INDEX, SQL_KEY) || atWord("FULLTEXT", "SPATIAL") -> indexDefinition()
            else -> { eat(kw("COLUMN")); columnDefinition() }
          }
        }
        atWord("MODIFY") -> { keyword(); eat(kw("COLUMN")); columnDefinition() }
        // CHANGE names the old column, then gives the new column's full definition.
        atWord("CHANGE") -> { keyword(); eat(kw("COLUMN")); identifier(); columnDefinition() }
        // An = as the second token marks a table option, as do DEFAULT, ENGINE and the listed
        // words; anything else is kept as tokens up to the next top-level comma.
        lookAhead(1) == SQL_OP_EQ || at(SQL_DEFAULT, ENGINE) || atWord("COMMENT", "AUTO_INCREMENT", "CHARACTER", "CHARSET") -> tableOption()
        else -> untilEnd(setOf(SQL_COMMA))
      }
      done(SQL_ALTER_INSTRUCTION)
    } while (eat(SQL_COMMA))
    done(SQL_ALTER_TABLE_STATEMENT)
  }

  /** `[UNIQUE | FULLTEXT | SPATIAL] INDEX name ON table (columns)`, after CREATE. */
  private fun createIndex() {
    if (!eat(UNIQUE)) eatWord("FULLTEXT", "SPATIAL")
    expect(SQL_INDEX)
    ifNotExists()
    // The index name is required.
    identifier()
    usingClause()
    expect(SQL_ON)
    qualifiedReference(SQL_TABLE_REFERENCE)
    indexTail()
    if (at(SQL_WHERE)) clause(SQL_WHERE_CLAUSE) { expression() }
    // Trailing options are parsed as table options; other tokens are skipped one by one.
    while (!eof() && !at(SQL_SEMICOLON)) if (atName()) tableOption() else skip("index option expected")
    done(SQL_CREATE_INDEX_STATEMENT)
  }

  private fun createRoutine() {
    // routine leaves the CREATE node open; its result picks the statement type.
    done(if (routine(false)) SQL_CREATE_FUNCTION_STATEMENT else SQL_CREATE_PROCEDURE_STATEMENT)
  }

  /**
   * A routine after CREATE, or one [declared] in a package or an object type: its parameters, what it returns, its
   * characteristics and its body: a statement (MySQL), declarations and a block after IS or AS (Oracle), or a string
   * after AS (PostgreSQL); a declared one may have none. True for a function.
   */
  private fun routine(declared: Boolean): Boolean {
    // Called at FUNCTION or PROCEDURE; that word is taken unchecked and decides the result.
    val function = at(SQL_FUNCTION)
    advance()
    ifNotExists()
    qualifiedReference(SQL_FUNCTION_REFERENCE)
    if (at(SQL_LEFT_PAREN)) {
      mark()
      advance()
      // An empty () gives a parameter list node with no parameters.
      if (!at(SQL_RIGHT_PAREN)) do parameter() while (eat(SQL_COMMA))
      expect(SQL_RIGHT_PAREN)
      done(SQL_PARAMETER_LIST)
    }
    when {
      // RETURNS TABLE (columns) takes an element list; any other RETURNS takes a type.
      atWord("RETURNS") -> wordClause(SQL_RETURNS_CLAUSE) { if (at(SQL_TABLE)) { advance(); tableElements() } else dataType() }
      // RETURN type is accepted only for functions.
      function && atWord("RETURN") -> wordClause(SQL_RETURNS_CLAUSE) { dataType() }
    }
    // Characteristics may come before and after the body; each loop stops at the first token none
    // matches.
    while (characteristic()) continue
    when {
      // AS or IS before a string is a PostgreSQL body; further strings after commas are taken the
      // same way.
      at(SQL_AS, SQL_IS) && lookAhead(1) == SQL_STRING_TOKEN -> { advance(); do pgBody() while (eat(SQL_COMMA)) }
      // AS or IS otherwise starts the declarations and block of Oracle code.
      at(SQL_AS, SQL_IS) -> { advance(); declarations(); block() }
      // With neither, a created routine has one procedural statement as its body; a declared one
      // ends here.
      !declared -> procedural()
    }
    while (characteristic()) continue
    return function
  }

  /** `[IN | OUT | INOUT | VARIADIC] [name] [IN] [OUT] [NOCOPY] type [DEFAULT | := | = value]`. */
  private fun parameter() {
    mark()
    if (!eat(IN)) eatWord("OUT", "INOUT", "VARIADIC")
    // A name is taken unless the token after the current one ends the parameter or starts its
    // default, so (a INT, INT) gives a named and an unnamed parameter.
    if (lookAhead(1) !in setOf(SQL_COMMA, SQL_RIGHT_PAREN, SQL_DEFAULT, SQL_OP_EQ)) identifier()
    // The mode may also follow the name: a IN OUT NOCOPY type.
    eat(IN)
    eatWord("OUT")
    eatWord("NOCOPY")
    dataType()
    // A default may be given by DEFAULT, := or =.
    if (eat(SQL_DEFAULT) || eat(SQL_OP_ASSIGN) || eat(SQL_OP_EQ)) expression()
    done(SQL_PARAMETER_DEFINITION)
  }

  // Returns false when no characteristic starts here, so callers loop until it fails.
  private fun characteristic(): Boolean {
    when {
      atWord("LANGUAGE") -> wordClause(SQL_LANGUAGE_CLAUSE) { keyword() }
      atWord("COMMENT") -> commentClause()
      atWord("DETERMINISTIC") || at(NOT) && followedBy("DETERMINISTIC") -> wordClause(SQL_CLAUSE) { eatWord("DETERMINISTIC") }
      // CONTAINS SQL, NO SQL, READS SQL DATA, MODIFIES SQL DATA: the first word, then SQL, then an
      // optional DATA.
      atWord("CONTAINS", "READS", "MODIFIES") || at(SQL_NO) && followedBy("SQL") -> wordClause(SQL_CLAUSE) { expectWord("SQL"); eatWord("DATA") }
      atWord("SQL") -> wordClause(SQL_CLAUSE) { expectWord("SECURITY"); keyword() }
      atWord("IMMUTABLE", "STABLE", "VOLATILE", "STRICT", "LEAKPROOF", "PIPELINED") -> wordClause(SQL_CLAUSE) {}
      // These take exactly one value token, as in SECURITY DEFINER or COST 100.
      atWord("SECURITY", "PARALLEL", "COST", "AUTHID") -> wordClause(SQL_CLAUSE) { advance() }
      else -> return false
    }
    return true
  }

  private fun createTrigger() {
    // Starts at TRIGGER with the CREATE node open; each required part that is missing becomes an
    // error node and parsing goes on.
    keyword()
    ifNotExists()
    qualifiedReference(SQL_GENERIC_REFERENCE)
    if (atWord("BEFORE", "AFTER")) wordClause(SQL_TRIGGER_TIME_CLAUSE) {} else error("BEFORE or AFTER expected")
    do {
      // Events are joined by OR: INSERT OR UPDATE gives two event clauses.
      if (at(SQL_INSERT, SQL_UPDATE, SQL_DELETE)) clause(SQL_TRIGGER_EVENT_CLAUSE) {} else error("INSERT, UPDATE or DELETE expected")
    } while (eat(SQL_OR))
    if (at(SQL_ON)) clause(SQL_ON_TARGET_CLAUSE) { qualifiedReference(SQL_TABLE_REFERENCE) } else error("ON expected")
    // FOR EACH ROW or FOR EACH STATEMENT.
    if (atWord("FOR")) wordClause(SQL_TRIGGER_GRANULARITY_CLAUSE) { expectWord("EACH"); if (!eatWord("STATEMENT")) expectWord("ROW") }
    if (atWord("FOLLOWS", "PRECEDES")) wordClause(SQL_CLAUSE) { identifier() }
    if (at(WHEN)) clause(SQL_WHEN_CLAUSE) { expression() }
    // EXECUTE [FUNCTION | PROCEDURE] name(args) is parsed as a call; without EXECUTE the body is
    // one procedural statement.
    if (atWord("EXECUTE")) {
      keyword()
      eat(SQL_FUNCTION) || eat(SQL_PROCEDURE)
      functionCall()
    }
    else procedural()
    done(SQL_CREATE_TRIGGER_STATEMENT)
  }

  /** A MySQL event: ON SCHEDULE, ON COMPLETION, ENABLE or DISABLE, COMMENT, then DO and its body. */
  private fun createEvent() {
    keyword()
    ifNotExists()
    qualifiedReference(SQL_GENERIC_REFERENCE)
    // Clauses until DO or the end; an unknown token is skipped so the loop moves on.
    while (!eof() && !at(SQL_SEMICOLON, SQL_DO)) when {
      // ON SCHEDULE and ON COMPLETION are told apart by the word after ON.
      at(SQL_ON) && followedBy("SCHEDULE") -> clause(SQL_CLAUSE) { keyword(); schedule() }
      at(SQL_ON) -> clause(SQL_CLAUSE) { expectWord("COMPLETION"); eat(NOT); expectWord("PRESERVE") }
      atWord("ENABLE") -> wordClause(SQL_CLAUSE) {}
      atWord("DISABLE") -> wordClause(SQL_CLAUSE) { if (eat(SQL_ON)) expectWord("SLAVE") }
      atWord("COMMENT") -> commentClause()
      else -> skip("event clause expected")
    }
    if (eat(SQL_DO)) procedural() else error("DO expected")
    done(SQL_CREATE_EVENT_STATEMENT)
  }

  /** Whether the word comes after the next token. */
  private fun followedBy(word: String) = tokenText(1).equals(word, ignoreCase = true)

  /** `AT time` or `EVERY interval [STARTS time] [ENDS time]`. */
  private fun schedule() {
    // The schedule node wraps AT time, or EVERY with its interval and optional STARTS and ENDS.
    mark()
    if (eatWord("AT")) expression()
    else {
      expectWord("EVERY")
      // Opened here and closed by interval() as the interval literal.
      mark()
      interval()
      if (atWord("STARTS")) wordClause(SQL_CLAUSE) { expression() }
      if (atWord("ENDS")) wordClause(SQL_CLAUSE) { expression() }
    }
    done(SQL_CLAUSE)
  }

  /** The rest of an interval, a quantity and its unit: `1 DAY`; the node is open. */
  private fun interval(): TreeElement {
    // The quantity is a unary expression, so a sign is allowed but a binary operator after it is
    // not taken: EVERY 1 DAY takes 1, then DAY as the unit.
    unary()
    // Any name or keyword is accepted as the unit.
    if (atName()) keyword() else error("interval unit expected")
    return done(SQL_INTERVAL_LITERAL)
  }

  /** A MariaDB sequence: each option is a clause, its keyword first and its value last. */
  private fun createSequence() {
    keyword()
    ifNotExists()
    qualifiedReference(SQL_GENERIC_REFERENCE)
    while (!eof() && !at(SQL_SEMICOLON)) when {
      at(SQL_AS) -> clause(SQL_CLAUSE) { dataType() }
      // The keyword may be joined to its value by BY, WITH or =, and the value may carry a sign,
      // as in INCREMENT BY -1.
      atWord("INCREMENT", "START", "MINVALUE", "MAXVALUE", "CACHE") -> wordClause(SQL_CLAUSE) {
        eat(SQL_BY) || eat(SQL_WITH) || eat(SQL_OP_EQ)
        unary()
      }
      // NO and the next word, as in NO MAXVALUE.
      at(SQL_NO) -> wordClause(SQL_CLAUSE) { keyword() }
      atWord("CYCLE", "NOCYCLE", "NOCACHE", "NOMINVALUE", "NOMAXVALUE") -> wordClause(SQL_CLAUSE) {}
      // Other named options go through tableOption.
      atName() -> tableOption()
      else -> skip("sequence option expected")
    }
    done(SQL_CREATE_SEQUENCE_STATEMENT)
  }

  /**
   * `CREATE TYPE name AS type` (or FROM type): a type under another name; `AS [OBJECT] (attributes and member routines)`;
   * other forms are taken as text.
   */
  private fun createType() {
    keyword()
    qualifiedReference(SQL_TYPE_REFERENCE)
    if (eat(SQL_AS) || eat(SQL_IS) || eat(SQL_FROM)) {
      eatWord("OBJECT")
      // A ( gives attributes and member routines as an element list; a name gives the underlying
      // type.
      if (at(SQL_LEFT_PAREN)) tableElements() else if (at(SQL_IDENT)) dataType()
    }
    // Whatever remains before ; is kept as tokens.
    untilEnd()
    done(SQL_CREATE_TYPE_STATEMENT)
  }

  /** An Oracle package or package body: its declarations, the statements that initialize it after BEGIN, END [name]. */
  private fun createPackage() {
    keyword()
    eatWord("BODY")
    qualifiedReference(SQL_PACKAGE_REFERENCE)
    // Tokens between the name and AS or IS are kept as leaves.
    while (!eof() && !at(SQL_AS, SQL_IS, SQL_SEMICOLON)) advance()
    if (!eat(SQL_AS) && !eat(SQL_IS)) error("AS expected")
    declarations()
    // Initialization statements are optional and end at END.
    if (eatWord("BEGIN")) statements(::atCodeEnd, ::procedural)
    expect(SQL_END)
    // The name after END is a label back reference.
    if (at(SQL_IDENT)) reference(SQL_LABEL_BACK_REFERENCE)
    done(ORA_CREATE_PACKAGE_STATEMENT)
  }

  /** `[SHARED] [PUBLIC] DATABASE LINK name [CONNECT TO user IDENTIFIED BY password] [AUTHENTICATED BY ...] [USING 'service']`. */
  private fun createDatabaseLink() {
    // Takes PUBLIC, SHARED or DATABASE as keywords up to LINK, then LINK itself.
    while (!eof() && !atWord("LINK")) keyword()
    keyword()
    qualifiedReference(SQL_GENERIC_REFERENCE)
    while (!eof() && !at(SQL_SEMICOLON)) when {
      // Listed words become keywords, strings literals, and any other token a plain leaf.
      atWord("CONNECT", "TO", "IDENTIFIED", "BY", "AUTHENTICATED", "USING", "CURRENT_USER") -> keyword()
      at(SQL_STRING_TOKEN) -> literal(SQL_STRING_LITERAL)
      else -> advance()
    }
    done(ORA_CREATE_DATABASE_LINK_STATEMENT)
  }

  /** MERGE INTO target USING source ON condition, then WHEN [NOT] MATCHED [AND condition] THEN an UPDATE, DELETE or INSERT. */
  private fun merge() {
    mark()
    keyword()
    expect(SQL_INTO)
    tablePrimary()
    // USING source ON condition form one using clause.
    if (at(SQL_USING)) clause(SQL_USING_CLAUSE) {
      tablePrimary()
      if (at(SQL_ON)) clause(SQL_JOIN_CONDITION_CLAUSE) { expression() } else error("ON expected")
    } else error("USING expected")
    // Each WHEN branch is a when clause holding its action instruction.
    while (at(WHEN)) clause(SQL_WHEN_CLAUSE) {
      eat(NOT)
      expectWord("MATCHED")
      if (eat(SQL_AND)) expression()
      expect(SQL_THEN)
      mark()
      when {
        // UPDATE with its SET clause and optional WHERE.
        at(SQL_UPDATE) -> { advance(); setClause(); if (at(SQL_WHERE)) clause(SQL_WHERE_CLAUSE) { expression() } ; done(SQL_UPDATE_DML_INSTRUCTION) }
        at(SQL_INSERT) -> {
          advance()
          if (at(SQL_LEFT_PAREN)) columnList(SQL_TABLE_COLUMNS_LIST)
          if (at(SQL_VALUES)) queryTerm() else error("VALUES expected")
          done(SQL_INSERT_DML_INSTRUCTION)
        }
        else -> { expect(SQL_DELETE); done(SQL_DELETE_DML_INSTRUCTION) }
      }
    }
    done(SQL_MERGE_STATEMENT)
  }

  /** PostgreSQL's DO and its body. */
  private fun doStatement() {
    mark()
    advance()
    pgBody()
    // Characteristics after the body, such as LANGUAGE, belong to the statement.
    while (characteristic()) continue
    done(SQL_STATEMENT)
  }

  /**
   * A PostgreSQL body string. One in dollar quotes that holds procedural code (DECLARE or BEGIN first) is parsed between
   * its quotes, which become tokens of their own; any other is a literal.
   */
  private fun pgBody() {
    // The splice below works at index p, the next significant token, which may lie after hidden
    // tokens at pos.
    val p = next()
    val t = tokens.getOrNull(p)
    if (t == null || t.type != SQL_STRING_TOKEN) return run { error("body expected") }
    // Only a string starting with $ is given the dollar quote found by dollarQuote; any other
    // string gets an empty quote and stays a literal.
    val quote = if (text[t.start] == '$') dollarQuote(text, t.start)!! else ""
    val q = quote.length
    // The inner text is lexed only if the token holds the quote at both ends; its tokens are
    // shifted by t.start + q so their offsets index the whole text. For a token from 10 to 26 with
    // a 2-character quote, the inner text runs from 12 to 24 and a token lexed at 0 to 5 becomes
    // 12 to 17.
    val inner = if (q > 0 && t.end - t.start >= 2 * q && text.subSequence(t.end - q, t.end).toString() == quote) {
      lexSql(text.subSequence(t.start + q, t.end - q)).map { SqlToken(it.type, it.start + t.start + q, it.end + t.start + q) }
    } else emptyList()
    // The first significant word of the body, in upper case, decides whether it is code.
    val first = inner.firstOrNull { it.type !in HIDDEN }?.let { text.substring(it.start, it.end).uppercase() }
    if (first != "BEGIN" && first != "DECLARE") return run { literal(SQL_STRING_LITERAL) }
    // The string token is replaced by a left quote token over the opening quote, and the inner
    // tokens and a right quote token are inserted after it, so next and lookAhead see the body as
    // ordinary tokens.
    tokens[p] = SqlToken(SQL_CUSTOM_LQUOTE, t.start, t.start + q)
    tokens.addAll(p + 1, inner + SqlToken(SQL_CUSTOM_RQUOTE, t.end - q, t.end))
    mark()
    // Takes the left quote, flushing hidden tokens before it outside the body node.
    advance()
    statements({ at(SQL_CUSTOM_RQUOTE) }, ::procedural)
    expect(SQL_CUSTOM_RQUOTE)
    done(SQL_LAZY_BODY_BLOCK)
  }

  /** The declarations of a block, a routine or a package, up to its BEGIN or its end. */
  private fun declarations() = statements({ atWord("BEGIN") || atCodeEnd() }, ::declaration)

  /** Whether the code of a block, a branch or a loop ends here: at END, or at the quote that closes a body. */
  private fun atCodeEnd() = at(SQL_END, SQL_CUSTOM_RQUOTE)

  /** Whether a branch of IF or CASE, or an exception handler, ends here. */
  private fun atBranchEnd() = atCodeEnd() || at(SQL_ELSE, WHEN) || atWord("ELSEIF", "ELSIF")

  // A label is a name followed by a colon, as in outer: LOOP.
  private fun atLabel() = at(SQL_IDENT) && lookAhead(1) == SQL_COLON

  /** `label:` before a block or a loop. */
  private fun label() {
    if (atLabel()) { advance(); advance() }
  }

  /** `[label:] [DECLARE declarations] BEGIN statements [EXCEPTION handlers] END [label]`. */
  private fun block() {
    // The optional label comes inside the block node.
    mark()
    label()
    if (eatWord("DECLARE")) declarations()
    expectWord("BEGIN")
    // Statements until END, the closing quote of a body, or EXCEPTION.
    statements({ atCodeEnd() || atWord("EXCEPTION") }, ::procedural)
    if (atWord("EXCEPTION")) {
      mark()
      keyword()
      // Handlers are WHEN branches, each with its condition and statements.
      while (at(WHEN)) whenBranch()
      done(SQL_EXCEPTION_CLAUSE)
    }
    expect(SQL_END)
    // The name after END is kept as a label back reference.
    if (at(SQL_IDENT)) reference(SQL_LABEL_BACK_REFERENCE)
    done(SQL_BLOCK_STATEMENT)
  }

  /** A statement inside a block: blocks, IF, CASE, loops and DECLARE (labelled or not) of procedural code, or any other. */
  private fun procedural() {
    // The deciding word is the one after label: when a label is present.
    val word = tokenText(if (atLabel()) 2 else 0).uppercase()
    when {
      // DECLARE opens a block only for Oracle and PostgreSQL; otherwise an unlabelled DECLARE
      // reaches declareStatement below.
      word == "BEGIN" || word == "DECLARE" && declareOpensBlock -> block()
      word in setOf("LOOP", "WHILE", "REPEAT", "FOR", "FOREACH") -> loop()
      // A labelled statement that is not a block or loop goes to statement() with its label, so a
      // labelled IF, CASE or DECLARE is not parsed as one.
      atLabel() -> statement()
      word == "IF" -> ifStatement()
      word == "CASE" -> caseStatement()
      word == "DECLARE" -> declareStatement()
      else -> statement()
    }
  }

  /** IF condition THEN statements, its ELSEIF (ELSIF) branches, ELSE statements, END IF. */
  private fun ifStatement() {
    mark()
    advance()
    expression()
    branch(SQL_THEN_CLAUSE)
    while (atWord("ELSEIF", "ELSIF")) {
      mark()
      keyword()
      expression()
      branch(SQL_THEN_CLAUSE)
      done(SQL_ELSEIF_CLAUSE)
    }
    if (at(SQL_ELSE)) branch(SQL_ELSE_CLAUSE)
    expect(SQL_END)
    // END IF: both words are required.
    expect(IF)
    done(SQL_IF_STATEMENT)
  }

  /** THEN or ELSE and the statements after it. */
  private fun branch(type: IElementType) {
    mark()
    if (at(SQL_THEN, SQL_ELSE)) advance() else error("THEN expected")
    // Statements stop at the next ELSE, ELSEIF, ELSIF, WHEN or the end of the code.
    statements(::atBranchEnd, ::procedural)
    done(type)
  }

  /** CASE [value] WHEN ... THEN statements ... [ELSE statements] END CASE. */
  private fun caseStatement() {
    mark()
    advance()
    if (!at(WHEN)) expression()
    while (at(WHEN)) whenBranch()
    if (at(SQL_ELSE)) branch(SQL_ELSE_CLAUSE)
    expect(SQL_END)
    // CASE after END is optional.
    eat(SQL_CASE)
    done(SQL_CASE_STATEMENT)
  }

  /** `WHEN condition THEN statements` of a CASE statement or of an exception handler. */
  private fun whenBranch() {
    mark()
    advance()
    expression()
    // The condition is parsed as an expression, so a handler name becomes a column reference.
    if (at(SQL_THEN)) advance() else error("THEN expected")
    statements(::atBranchEnd, ::procedural)
    done(SQL_CASE_WHEN_THEN_CLAUSE)
  }

  /**
   * `[label:] WHILE condition DO|LOOP ... END WHILE|LOOP`, `FOR i IN range|query LOOP ... END LOOP`,
   * `REPEAT ... UNTIL condition END REPEAT`, `LOOP ... END LOOP`; a label may follow END.
   */
  private fun loop() {
    mark()
    label()
    // The loop word, upper-cased, selects the header, the closing word and the node type.
    val word = tokenText().uppercase()
    keyword()
    when (word) {
      "WHILE" -> expression()
      "FOR", "FOREACH" -> {
        // FOR and FOREACH take one or more loop variables.
        do identifier() while (eat(SQL_COMMA))
        expect(IN)
        eatWord("REVERSE", "ARRAY")
        // A query gives the rows to loop over; otherwise a value or a range a .. b, with an
        // optional BY step.
        if (at(SQL_SELECT, SQL_WITH)) query()
        else {
          expression()
          if (eat(SQL_ELLIPSES)) expression()
          if (eat(SQL_BY)) expression()
        }
      }
    }
    // Every header other than LOOP and REPEAT needs DO or LOOP before the body.
    if (word != "LOOP" && word != "REPEAT" && !eat(SQL_DO)) expectWord("LOOP")
    // The body ends at END, the closing quote, or UNTIL for REPEAT.
    statements({ atCodeEnd() || atWord("UNTIL") }, ::procedural)
    if (eatWord("UNTIL")) expression()
    expect(SQL_END)
    // END may be followed by the loop word or LOOP: END WHILE, END LOOP, END REPEAT.
    eatWord(word, "LOOP")
    if (at(SQL_IDENT)) reference(SQL_LABEL_BACK_REFERENCE)
    // FOR and FOREACH both give a for loop.
    done(when (word) {
      "WHILE" -> SQL_WHILE_LOOP_STATEMENT
      "REPEAT" -> SQL_REPEAT_LOOP_STATEMENT
      "LOOP" -> SQL_LOOP_STATEMENT
      else -> SQL_FOR_LOOP_STATEMENT
    })
  }

  /** MySQL's DECLARE: variables of a type with their DEFAULT, a cursor, a condition, or a handler and its statement. */
  private fun declareStatement() {
    mark()
    keyword()
    when {
      // A handler: CONTINUE, EXIT or UNDO HANDLER FOR, its conditions separated by commas, then
      // the statement it runs.
      atWord("CONTINUE", "EXIT", "UNDO") -> {
        keyword()
        expectWord("HANDLER")
        expectWord("FOR")
        do {
          when {
            // NOT FOUND: NOT is taken, then the next word as a keyword.
            eat(NOT) -> keyword()
            // SQLSTATE [VALUE] followed by its code.
            eatWord("SQLSTATE") -> { eatWord("VALUE"); nameValue() }
            else -> advance()
          }
        } while (eat(SQL_COMMA))
        // The handler's statement may itself be a block.
        procedural()
      }
      // name CURSOR FOR query, recognised by CURSOR after the name.
      followedBy("CURSOR") -> { mark(); identifier(); keyword(); expectWord("FOR"); query(); done(SQL_CURSOR_DEFINITION) }
      // A condition declaration is kept as tokens.
      followedBy("CONDITION") -> untilEnd()
      else -> {
        mark()
        // One or more variable names share a type and default: DECLARE a, b INT DEFAULT 0.
        do identifier() while (eat(SQL_COMMA))
        dataType()
        if (eat(SQL_DEFAULT)) expression()
        done(SQL_VARIABLE_DEFINITION)
      }
    }
    done(SQL_DECLARE_STATEMENT)
  }

  /** A declaration of PL/SQL or PL/pgSQL, up to its `;`: a routine, a type, a cursor, a pragma, a variable or constant. */
  private fun declaration() {
    when {
      // A nested routine's node is opened here because routine() opens none of its own.
      at(SQL_FUNCTION, SQL_PROCEDURE) -> { mark(); done(if (routine(true)) SQL_FUNCTION_DEFINITION else SQL_PROCEDURE_DEFINITION) }
      atWord("TYPE", "SUBTYPE") -> typeDefinition()
      // CURSOR name, or name CURSOR; parameters and other tokens before IS or FOR are kept as
      // leaves.
      atWord("CURSOR") || followedBy("CURSOR") -> {
        mark()
        if (eatWord("CURSOR")) identifier() else { identifier(); keyword() }
        while (!eof() && !at(SQL_IS, SQL_SEMICOLON) && !atWord("FOR")) advance()
        if (eat(SQL_IS) || eatWord("FOR")) query()
        done(SQL_CURSOR_DEFINITION)
      }
      atWord("PRAGMA") -> { mark(); untilEnd(); done(SQL_GENERIC_ELEMENT) }
      else -> {
        mark()
        identifier()
        eatWord("CONSTANT")
        dataType()
        // Tokens between the type and its default are kept as leaves: x NUMBER NOT NULL := 0 gives
        // the leaves NOT and NULL before := 0.
        while (!eof() && !at(SQL_SEMICOLON, SQL_OP_ASSIGN, SQL_DEFAULT, SQL_OP_EQ)) advance()
        if (eat(SQL_OP_ASSIGN) || eat(SQL_DEFAULT) || eat(SQL_OP_EQ)) expression()
        // Anything left before ; is kept as tokens.
        untilEnd()
        done(SQL_VARIABLE_DEFINITION)
      }
    }
  }

  /** `TYPE name IS RECORD (fields)`, a collection (`TABLE OF`, `VARRAY`) or another type; `SUBTYPE name IS type`. */
  private fun typeDefinition() {
    mark()
    val subtype = atWord("SUBTYPE")
    keyword()
    identifier()
    // IS or AS may join the name to its definition.
    if (!eat(SQL_IS)) eat(SQL_AS)
    val type = when {
      subtype -> { dataType(); SQL_ALIAS_TYPE_DEFINITION }
      // The field list becomes a record node nested inside a plain type definition.
      atWord("RECORD") -> { mark(); keyword(); if (at(SQL_LEFT_PAREN)) elements(); done(ORA_RECORD_DEFINITION); SQL_TYPE_DEFINITION }
      // TABLE, VARRAY and VARYING mark a collection; its text is taken as tokens below.
      at(SQL_TABLE) || atWord("VARRAY", "VARYING") -> SQL_COLLECTION_TYPE_DEFINITION
      else -> SQL_TYPE_DEFINITION
    }
    untilEnd()
    done(type)
  }

  /** GRANT privileges ON object TO users, GRANT roles TO users, GRANT PROXY ON user TO users; then WITH options. */
  private fun grant() {
    // Two nodes open: the statement, and the list of what is granted.
    mark()
    keyword()
    mark()
    when {
      // PROXY ON user.
      atWord("PROXY") -> { keyword(); expect(SQL_ON); userReference(SQL_USER_REFERENCE) }
      onBeforeTo() -> {
        // Privileges are taken as leaves up to ON, except column lists after a privilege, as in
        // SELECT (a, b), which get their own nodes.
        while (!eof() && !at(SQL_ON, SQL_SEMICOLON)) if (at(SQL_LEFT_PAREN)) columnList(SQL_TABLE_COLUMNS_LIST) else advance()
        // ON [TABLE | FUNCTION | PROCEDURE] object.
        if (at(SQL_ON)) clause(SQL_CLAUSE) {
          eat(SQL_TABLE) || eat(SQL_FUNCTION) || eat(SQL_PROCEDURE)
          qualifiedReference(SQL_GENERIC_REFERENCE)
        }
      }
      else -> do userReference(SQL_ROLE_REFERENCE) while (eat(SQL_COMMA))
    }
    done(SQL_GRANT_LIST_CLAUSE)
    // A grantee may be followed by IDENTIFIED ..., kept as leaves up to the next comma, WITH,
    // REQUIRE or ;.
    if (atWord("TO")) wordClause(SQL_CLAUSE) {
      do {
        userReference(SQL_USER_REFERENCE)
        if (atWord("IDENTIFIED")) while (!eof() && !at(SQL_COMMA, SQL_WITH, SQL_SEMICOLON) && !atWord("REQUIRE")) advance()
      } while (eat(SQL_COMMA))
    } else error("TO expected")
    if (atWord("REQUIRE")) wordClause(SQL_CLAUSE) { while (!eof() && !at(SQL_WITH, SQL_SEMICOLON)) advance() }
    if (eat(SQL_WITH)) {
      // Each option after WITH is a clause of its first word and, unless OPTION follows it, one
      // more token: WITH GRANT OPTION gives one clause of GRANT and OPTION.
      while (atName()) wordClause(SQL_CLAUSE) { if (!eatWord("OPTION") && !eof() && !at(SQL_SEMICOLON)) advance() }
    }
    done(SQL_GRANT_STATEMENT)
  }

  /** Whether ON comes before TO in the rest of the statement: privileges are granted, not roles. */
  private fun onBeforeTo(): Boolean {
    // Scans significant tokens from the cursor, just after GRANT: GRANT SELECT ON t TO u finds ON
    // first and gives true; GRANT r TO u finds TO first and gives false, as does reaching ; or the
    // end.
    var k = 0
    while (true) {
      val t = lookAhead(k) ?: return false
      if (t == SQL_ON) return true
      if (t == SQL_SEMICOLON || tokenText(k).equals("TO", ignoreCase = true)) return false
      k++
    }
  }

  /** COMMENT ON kind name IS 'text'. */
  private fun commentOn() {
    mark()
    keyword()
    // Takes ON.
    advance()
    // The object kind decides the reference type of the name: COMMENT ON COLUMN t.c IS 'x' makes
    // t.c a column reference whose qualifier t is generic.
    val kind = tokenText().uppercase()
    keyword()
    qualifiedReference(when (kind) {
      "TABLE" -> SQL_TABLE_REFERENCE
      "VIEW" -> SQL_VIEW_REFERENCE
      "COLUMN" -> SQL_COLUMN_REFERENCE
      else -> SQL_GENERIC_REFERENCE
    })
    // The text after IS is a string literal, or any other single token as a leaf.
    if (at(SQL_IS)) clause(SQL_COMMENT_CLAUSE) { if (at(SQL_STRING_TOKEN)) literal(SQL_STRING_LITERAL) else advance() } else error("IS expected")
    done(SQL_COMMENT_STATEMENT)
  }
}
