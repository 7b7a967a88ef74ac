package host;

import com.intellij.application.options.CodeStyle;
import com.intellij.database.Dbms;
import com.intellij.database.util.SqlDialects;
import com.intellij.openapi.project.Project;
import com.intellij.formatting.FormatterEx;
import com.intellij.formatting.FormattingContext;
import com.intellij.formatting.FormattingMode;
import com.intellij.formatting.FormattingModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.lineIndent.LineIndentProvider;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.formatter.SqlFormattingModelBuilder;
import com.intellij.sql.formatter.SqlIndentOptionProvider;
import com.intellij.sql.formatter.SqlLineIndentProvider;
import com.intellij.sql.psi.impl.SqlFileImpl;
import com.intellij.sql.psi.impl.SqlParserKt;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

/** The SQL formatter's jobs: the IDE opens a SQL file in a dialect and asks the formatter's extensions about it. */
final class SqlFormatterJob {
  /**
   * Project in the IntelliJ Platform is an interface with many abstract methods, so no lambda can
   * implement it; this stub's Project has a single abstract method, which this lambda implements.
   */
  private static final Project PROJECT = () -> "host";

  static SqlFileImpl open(String path, String dialectName) throws Exception {
    SqlLanguageDialect dialect = SqlDialects.getGenericDialect();
    if (dialectName != null) {
      Dbms dbms = Dbms.byName(dialectName.toUpperCase(Locale.ROOT));
      if (dbms == null) throw new IllegalArgumentException("unknown dialect " + dialectName + ", one of " + Dbms.allValues());
      dialect = SqlDialects.getDialect(dbms);
    }
    Path file = Path.of(path);
    return SqlParserKt.parseSqlFile(file.getFileName().toString(), Files.readString(file), dialect, PROJECT);
  }

  /** indent-options FILE.sql [DIALECT] */
  static void indentOptions(String[] args) throws Exception {
    SqlFileImpl file = open(args[0], args.length > 1 ? args[1] : null);
    CommonCodeStyleSettings.IndentOptions options =
      new SqlIndentOptionProvider().getIndentOptionsByPsiFile(CodeStyle.getSettings(PROJECT), file);
    System.out.println(file.getName() + ": " + file.getLanguage().getID() + " (dialect " + file.getSqlLanguage().getID() + ")");
    System.out.println(options);
  }

  /** format [--indent-only] FILE.sql [DIALECT] */
  static void format(String[] args) throws Exception {
    boolean indentOnly = args.length > 0 && args[0].equals("--indent-only");
    String[] rest = indentOnly ? Arrays.copyOfRange(args, 1, args.length) : args;
    SqlFileImpl file = open(rest[0], rest.length > 1 ? rest[1] : null);
    CodeStyleSettings settings = CodeStyle.getSettings(PROJECT);
    TextRange all = file.getTextRange();
    FormattingModel model = new SqlFormattingModelBuilder()
      .createModel(FormattingContext.create(file, all, settings, indentOnly ? FormattingMode.ADJUST_INDENT : FormattingMode.REFORMAT));
    CommonCodeStyleSettings.IndentOptions options = new SqlIndentOptionProvider().getIndentOptionsByPsiFile(settings, file);
    System.out.print(FormatterEx.getInstance().format(model, file.getText(), options, settings.getDefaultRightMargin(), all, indentOnly));
  }

  /** indent FILE.sql OFFSET [DIALECT]: Enter is pressed at the offset; prints the indent the new line gets. */
  static void indent(String[] args) throws Exception {
    SqlFileImpl file = open(args[0], args.length > 2 ? args[2] : null);
    int offset = Integer.parseInt(args[1]);
    String text = file.getText();
    // Document in the IntelliJ Platform is an interface that is usually obtained through the
    // editor factory, so it cannot be constructed from a string as this stub's class is here.
    Document document = new Document(text.substring(0, offset) + "\n" + text.substring(offset));
    PsiDocumentManager.getInstance(PROJECT)
      .register(document, chars -> SqlParserKt.parseSqlFile(file.getName(), chars, file.getSqlLanguage(), PROJECT));
    // Editor in the IntelliJ Platform is also an interface, made through the editor factory, so it
    // cannot be constructed around a document with new as this stub's class is.
    String indent = new SqlLineIndentProvider().getLineIndent(PROJECT, new Editor(document), file.getLanguage(), offset + 1);
    if (indent == LineIndentProvider.DO_NOT_ADJUST) System.out.println("(left as it is)");
    else if (indent == null) System.out.println("(left to the platform)");
    else System.out.println("[" + indent + "] (" + indent.length() + " columns)");
  }
}
