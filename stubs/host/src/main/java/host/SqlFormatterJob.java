package host;

import com.intellij.application.options.CodeStyle;
import com.intellij.database.Dbms;
import com.intellij.database.util.SqlDialects;
import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.formatter.SqlIndentOptionProvider;
import com.intellij.sql.psi.impl.SqlFileImpl;
import com.intellij.sql.psi.impl.SqlParserKt;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/** The SQL formatter's jobs: the IDE opens a SQL file in a dialect and asks the formatter's extensions about it. */
final class SqlFormatterJob {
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
}
