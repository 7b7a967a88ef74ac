package com.intellij.sql.psi.impl

import com.intellij.lexer.Lexer
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlKeywordTokenType
import com.intellij.sql.psi.SqlTokens.*
import java.util.Locale

/** A token of the text: its type and where it stands. */
class SqlToken(val type: IElementType, val start: Int, val end: Int)

/** The words that are keywords; any other word is a name. */
private val KEYWORDS = """
  ADD ALL ALTER AND AS ASC BETWEEN BY CASCADE CASE CHECK COLLATE COLUMN COMMIT CONFLICT CONSTRAINT CREATE CROSS DEFAULT DELETE
  DESC DISTINCT DO DROP DUPLICATE ELSE END ENGINE EXCEPT EXISTS FALSE FOREIGN FROM FULL FUNCTION GROUP HAVING IF IN INDEX INNER
  INSERT INTERSECT INTO IS JOIN KEY LATERAL LEFT LIKE LIMIT LOOP MINUS NATURAL NO NOT NULL OFFSET ON OR ORDER OUTER PRIMARY PROCEDURE
  QUALIFY RECURSIVE REFERENCES REPLACE RETURNING RIGHT SELECT SET TABLE TEMPORARY THEN TRUE UNION UNIQUE UPDATE USING VALUES VIEW
  WHEN WHERE WINDOW WITH
""".trim().split(Regex("\\s+")).toSet()

private val SYMBOLS = listOf(
  "::" to SQL_DOUBLE_COLON, ":=" to SQL_OP_ASSIGN, ":" to SQL_COLON, "<=" to SQL_OP_LE, ">=" to SQL_OP_GE, "<>" to SQL_OP_NEQ, "!=" to SQL_OP_NEQ,
  "||" to SQL_OP_CONCAT, ".." to SQL_ELLIPSES, "(" to SQL_LEFT_PAREN, ")" to SQL_RIGHT_PAREN, "[" to SQL_LEFT_BRACKET,
  "]" to SQL_RIGHT_BRACKET, "{" to SQL_LEFT_BRACE, "}" to SQL_RIGHT_BRACE, "," to SQL_COMMA, ";" to SQL_SEMICOLON, "." to SQL_PERIOD,
  "*" to SQL_ASTERISK, "=" to SQL_OP_EQ, "<" to SQL_OP_LT, ">" to SQL_OP_GT, "+" to SQL_OP_PLUS, "-" to SQL_OP_MINUS, "/" to SQL_OP_DIV,
  "%" to SQL_PERCENT_SIGN)

/** Splits SQL text into tokens, whitespace and comments included. */
fun lexSql(text: CharSequence): List<SqlToken> {
  val tokens = ArrayList<SqlToken>()
  var i = 0
  val n = text.length
  fun at(k: Int) = if (k < n) text[k] else '\u0000'
  while (i < n) {
    val c = text[i]
    val start = i
    val dollar = if (c == '$') dollarQuote(text, i) else null
    val type: IElementType = when {
      c.isWhitespace() -> { while (i < n && text[i].isWhitespace()) i++; SQL_WHITE_SPACE }
      c == '-' && at(i + 1) == '-' -> { while (i < n && text[i] != '\n') i++; SQL_LINE_COMMENT }
      c == '/' && at(i + 1) == '*' -> {
        val e = text.indexOf("*/", i + 2)
        i = if (e < 0) n else e + 2
        SQL_BLOCK_COMMENT
      }
      c == '\'' -> {
        i++
        while (i < n && !(text[i] == '\'' && at(i + 1) != '\'')) i += if (text[i] == '\'') 2 else 1
        i = minOf(i + 1, n)
        SQL_STRING_TOKEN
      }
      dollar != null -> {
        val e = text.indexOf(dollar, i + dollar.length)
        i = if (e < 0) n else e + dollar.length
        SQL_STRING_TOKEN
      }
      c == '"' || c == '`' -> {
        val e = text.indexOf(c, i + 1)
        i = if (e < 0) n else e + 1
        SQL_IDENT
      }
      c.isDigit() || c == '.' && at(i + 1).isDigit() -> {
        while (at(i).isDigit()) i++
        var float = false
        if (at(i) == '.' && at(i + 1) != '.') { float = true; i++; while (at(i).isDigit()) i++ }
        if ((at(i) == 'e' || at(i) == 'E') && (at(i + 1).isDigit() || (at(i + 1) == '-' || at(i + 1) == '+') && at(i + 2).isDigit())) {
          float = true; i += 2; while (at(i).isDigit()) i++
        }
        if (float) SQL_FLOAT_TOKEN else SQL_INTEGER_TOKEN
      }
      c.isLetter() || c == '_' || c == '@' || c == '$' -> {
        i++
        while (at(i).isLetterOrDigit() || at(i) == '_' || at(i) == '$') i++
        val word = text.subSequence(start, i).toString().uppercase(Locale.ROOT)
        if (word in KEYWORDS) SqlKeywordTokenType.of(word) else SQL_IDENT
      }
      else -> {
        val s = SYMBOLS.firstOrNull { (sym, _) -> text.startsWith(sym, i) }
        i += s?.first?.length ?: 1
        s?.second ?: SQL_BAD_CHARACTER
      }
    }
    tokens.add(SqlToken(type, start, i))
  }
  return tokens
}

/** The quote of a dollar-quoted string (PostgreSQL) that starts at [i]: `$$` or `$tag$`; null when none does. */
internal fun dollarQuote(text: CharSequence, i: Int): String? {
  var k = i + 1
  while (k < text.length && (text[k].isLetter() || text[k] == '_' || k > i + 1 && text[k].isDigit())) k++
  return if (k < text.length && text[k] == '$') text.substring(i, k + 1) else null
}

/** A lexer over [lexSql]: whitespace and comments are tokens too. */
class SqlLexer : Lexer {
  private var tokens = emptyList<SqlToken>()
  private var index = 0

  override fun start(text: CharSequence) {
    tokens = lexSql(text)
    index = 0
  }

  override fun getTokenType(): IElementType? = tokens.getOrNull(index)?.type

  override fun getTokenStart(): Int = tokens.getOrNull(index)?.start ?: tokens.lastOrNull()?.end ?: 0

  override fun getTokenEnd(): Int = tokens.getOrNull(index)?.end ?: getTokenStart()

  override fun advance() {
    index++
  }
}
