package com.intellij.sql.formatter.settings;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.intellij.sql.psi.SqlLanguage;

/** The SQL formatter's options, kept in a code style container beside the common options of SQL; the defaults give the usual layout. */
public class SqlCodeStyleSettings extends CustomCodeStyleSettings {
  /**
   * Where a list setting says -1, the common QUERY_ setting of the kind applies. Rows: 1 puts the elements on the line
   * of their keyword, 101 puts them under it. Wraps: 0 keeps the rows of the text, 1 puts each element on a row of its
   * own, 2 does so when the list is too long, 3 wraps as needed. Commas: 0 keeps them where they are, 1 puts them first,
   * 2 last. Procedural code (IMP_): DECLARE sections put each definition on a row of its own and align their types; IF puts
   * THEN on its line and ELSE, ELSIF and END IF under IF; loops put DO or LOOP on the head's line, the body one indent in
   * and END under the head. Routines (ROUTINE_): 1 keeps the parameters' parenthesis at the name; PostgreSQL's $$ quotes
   * take lines of their own, the left one before the body, the right one after it.
   */
  public boolean DISABLE_FORMATTING = false;
  public int IMP_COMMON_KEEP_BLANK_LINES_IN_CODE = 1;
  public int QUERY_IN_ONE_STRING = 0;
  /**
   * These are the fallbacks for list settings set to -1: elements on the keyword's line, commas
   * last.
   */
  public int QUERY_EL_LINE = 1;
  public int QUERY_EL_COMMA = 2;
  public int QUERY_SECTION_1ST_WORD_ALIGN = 0;
  public boolean QUERY_TRUE_INDENT = false;
  public boolean QUERY_ALIGN_ELEMENTS = true;
  public boolean QUERY_ALIGN_LINE_COMMENTS = true;
  /**
   * The -1 values of the list settings defer to the QUERY_EL_ setting of the same kind.
   */
  public int SELECT_EL_LINE = -1;
  /**
   * A value of 2 puts each element on a row of its own only when the list is too long.
   */
  public int SELECT_EL_WRAP = 2;
  public int SELECT_EL_COMMA = -1;
  public int SELECT_KEEP_N_ITEMS_IN_LINE = 1;
  public boolean SELECT_NEW_LINE_AFTER_ALL_DISTINCT = false;
  public boolean SELECT_ASTERISK_REGULAR = false;
  public boolean SELECT_ALIGN_AS = true;
  public int FROM_EL_LINE = -1;
  public int FROM_EL_WRAP = 2;
  public int FROM_EL_COMMA = -1;
  public int FROM_ONLY_JOIN_INDENT = -1;
  public boolean FROM_ALIGN_ALIASES = false;
  public boolean FROM_WRAP_JOIN_1 = true;
  public boolean FROM_WRAP_JOIN_2 = true;
  public boolean FROM_INDENT_JOIN = true;
  public boolean FROM_ALIGN_JOIN_TABLES = false;
  public boolean FROM_WRAP_ON = false;
  public int FROM_PLACE_ON = 20;
  public int WHERE_EL_LINE = -1;
  public int WHERE_EL_WRAP = 2;
  public int WHERE_EL_BOUND = 1;
  public int ORDER_EL_LINE = -1;
  public int ORDER_EL_WRAP = 2;
  public int ORDER_EL_COMMA = -1;
  public boolean ORDER_ALIGN_ASC_DESC = false;
  public int SET_EL_LINE = -1;
  public int SET_EL_WRAP = 2;
  public int SET_EL_COMMA = -1;
  public boolean SET_ALIGN_EQUAL_SIGN = true;
  public int WITH_EL_LINE = -1;
  public int WITH_EL_WRAP = 2;
  public int WITH_EL_COMMA = -1;
  public boolean WITH_ALIGN_AS = false;
  public int INSERT_INTO_NL = 0;
  public int INSERT_TABLE_EL_LINE = -1;
  public int INSERT_VALUES_EL_LINE = -1;
  public int INSERT_EL_COMMA = -1;
  public int INSERT_EL_WRAP = 2;
  public int INSERT_OPENING = 1;
  public int INSERT_CONTENT = 1;
  public int INSERT_CLOSING = 1;
  public boolean INSERT_COLLAPSE_MULTI_ROW_VALUES = true;
  public boolean INSERT_SPACE_WITHIN_PARENTHESES = false;
  public int SUBQUERY_OPENING = 1;
  public int SUBQUERY_CONTENT = 2;
  public int SUBQUERY_CLOSING = 2;
  public int SUBQUERY_PAR_SPACE_BEFORE = 1;
  public boolean SUBQUERY_PAR_SPACE_INSIDE = false;
  public int TABLE_OPENING = 1;
  public int TABLE_CONTENT = 2;
  public int TABLE_CLOSING = 2;
  public boolean TABLE_COLLAPSE = false;
  public boolean TABLE_TYPES_ALIGN = true;
  public boolean TABLE_DEFAULTS_ALIGN = true;
  public boolean TABLE_NULLABILITIES_ALIGN = true;
  public int TABLE_ALTER_INSTRUCTION_WRAP = 1;
  public boolean TABLE_ALTER_INSTRUCTION_INDENT = true;
  public boolean TABLE_ALTER_INSTRUCTION_ALIGN = false;
  public boolean VIEW_WRAP_AS = false;
  public boolean VIEW_WRAP_QUERY = true;
  public boolean VIEW_INDENT_QUERY = true;
  public boolean EXPR_CALL_SPACE_AFTER_COMMA = true;
  public boolean EXPR_CALL_SPACE_BEFORE_COMMA = false;
  public boolean EXPR_CALL_SPACE_INSIDE_PARENTHESES = false;
  public boolean EXPR_CASE_COLLAPSE = true;
  public boolean EXPR_CASE_WHEN_WRAP = true;
  public boolean EXPR_CASE_WHEN_INDENT = true;
  public boolean EXPR_CASE_THEN_WRAP = false;
  public boolean EXPR_CASE_THEN_ALIGN = false;
  public boolean EXPR_CASE_ELSE_ALIGN_THEN = false;
  public int EXPR_CASE_END = 1;
  public boolean EXPR_CASE_KEEP_NL_AFTER_THEN = false;
  public boolean IMP_DECLARE_CONTENT_WRAP = true;
  /**
   * A value of 1 puts each definition on a row of its own.
   */
  public int IMP_DECLARE_EL_WRAP = 1;
  public boolean IMP_DECLARE_ALIGN_TYPE = true;
  public boolean IMP_DECLARE_ALIGN_EQ = false;
  public boolean IMP_DECLARE_ALIGN_DEFAULT = false;
  public boolean IMP_IF_THEN_COLLAPSE = false;
  public boolean IMP_IF_THEN_WRAP_THEN = false;
  public boolean IMP_IF_THEN_WRAP_ELSE = true;
  /**
   * This is read by THEN and ELSE sections. True gives their statements the IF's wrap, so they
   * break with it; false leaves them unwrapped but still one indent in.
   */
  public boolean IMP_IF_THEN_WRAP_INNER = true;
  public boolean IMP_IF_THEN_INDENT_THEN_ELSE = false;
  public boolean IMP_IF_THEN_INDENT_END = false;
  public boolean IMP_LOOP_COLLAPSE = false;
  public boolean IMP_LOOP_LOOP_WRAP = false;
  public boolean IMP_LOOP_LOOP_INDENT = false;
  public boolean IMP_LOOP_END_INDENT = false;
  public int ROUTINE_ARG_OPENING = 1;
  public boolean ROUTINE_AS_WRAP = false;
  /**
   * These three are read by the PostgreSQL DO block. Each one gives its part, the left quote, the
   * body after it, or the right quote, a line of its own.
   */
  public boolean ROUTINE_PG_L_QUOTE_WRAP_BEFORE = true;
  public boolean ROUTINE_PG_L_QUOTE_WRAP_AFTER = true;
  public boolean ROUTINE_PG_R_QUOTE_WRAP_BEFORE = true;
  public boolean ROUTINE_PG_R_QUOTE_WRAP_AFTER = false;

  /**
   * This is the tag name under which these options are saved; renaming it stops saved options from
   * loading.
   */
  public SqlCodeStyleSettings(CodeStyleSettings container) {
    super("SqlCodeStyleSettings", container);
  }

  /**
   * These are the common SQL options from the same container as these options.
   */
  public CommonCodeStyleSettings getCorrespondedCommonSettings() {
    return getContainer().getCommonSettings(SqlLanguage.INSTANCE);
  }

  public CommonCodeStyleSettings.IndentOptions getCorrespondedIndentOptions() {
    return getCorrespondedCommonSettings().getIndentOptions();
  }
}
