package host;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.mysqlbase.model.*;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.SqlObjectBuilder;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.RoutineSqlAccess;
import com.intellij.database.util.SqlDialects;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.database.model.DasObject;
import com.intellij.sql.psi.impl.SqlFileImpl;
import com.intellij.sql.psi.impl.SqlParserKt;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.stream.StreamSupport;

import static org.junit.jupiter.api.Assertions.*;

class DdlJobTest {
  private static SqlFileImpl parse(String script) {
    return SqlParserKt.parseSqlFile("t.sql", script, SqlDialects.getDialect(Dbms.MARIADB), () -> "test");
  }

  private static MysqlBaseSchema load(SqlFileImpl file) {
    MysqlBaseRoot root = new MysqlBaseRoot();
    new DdlJob(root, "s", SqlObjectBuilder.EP.forDbms(Dbms.MARIADB)).load(file);
    return root.getSchemas().get("s");
  }

  private static List<String> names(Iterable<? extends DasObject> family) {
    return StreamSupport.stream(family.spliterator(), false).map(DasObject::getName).toList();
  }

  @Test
  void scriptBuildsIntoModel() {
    MysqlBaseSchema s = load(parse("""
      CREATE TABLE author (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100) NOT NULL DEFAULT 'anon' COMMENT 'who')
        ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='authors';
      CREATE TABLE book (
        id INT NOT NULL, author_id INT, title VARCHAR(200) COLLATE utf8mb4_bin,
        PRIMARY KEY (id),
        KEY ix_title (title(10) DESC) USING BTREE,
        CONSTRAINT fk_author FOREIGN KEY (Author_ID) REFERENCES author (ID) ON DELETE CASCADE,
        CONSTRAINT ck_title CHECK (title <> '')
      ) ROW_FORMAT=DYNAMIC;
      ALTER TABLE author AUTO_INCREMENT = 100;
      CREATE DEFINER=`intro`@`%` VIEW v_books AS SELECT b.title, a.name AS author FROM book b JOIN author a ON a.id = b.author_id;
      CREATE FUNCTION f_count(p_author INT) RETURNS INT READS SQL DATA DETERMINISTIC
      RETURN (SELECT COUNT(*) FROM book WHERE author_id = p_author);
      """));
    MysqlBaseTable author = s.getTables().get("author");
    assertEquals("InnoDB", author.getEngine());
    assertEquals("utf8mb4", author.getCollationRef().getName());
    assertEquals("authors", author.getComment());
    MysqlBaseTableColumn id = author.getColumns().get("id");
    assertTrue(id.getNotNull());
    assertEquals(100, id.getAutoIncrement().intValue());
    MysqlBaseTableColumn name = author.getColumns().get("name");
    assertEquals("'anon'", name.getDefaultExpression());
    assertEquals("who", name.getComment());
    assertEquals("VARCHAR(100)", name.getDasType().getSpecification());
    assertEquals(List.of("id"), author.getKeys().get("PRIMARY").getColNames());

    MysqlBaseTable book = s.getTables().get("book");
    assertEquals(List.of(new NameValue("ROW_FORMAT", "DYNAMIC")), book.getOptions());
    assertEquals("utf8mb4_bin", book.getColumns().get("title").getCollationRef().getName());
    MysqlBaseIndex ix = book.getIndices().get("ix_title");
    assertEquals(List.of("title"), ix.getColNames());
    assertEquals(Set.of("title"), ix.getReverseColNames());
    assertEquals("btree", ix.getType());
    MysqlBaseForeignKey fk = book.getForeignKeys().get("fk_author");
    assertEquals(List.of("author_id"), fk.getColNames());
    assertSame(author, fk.getRefTable());
    assertEquals(List.of("id"), fk.getRefColNames());
    assertEquals("PRIMARY", fk.getRefKeyRef().getName());
    assertEquals(CascadeRule.cascade, fk.getOnDelete());
    assertEquals("(title <> '')", book.getChecks().get("ck_title").getPredicate());

    MysqlBaseView view = s.getViews().get("v_books");
    assertEquals("intro@%", view.getDefiner());
    assertEquals("SELECT b.title, a.name AS author FROM book b JOIN author a ON a.id = b.author_id", view.getSourceText().getText().toString());
    assertEquals(List.of("title", "author"), names(view.getColumns()));

    MysqlBaseRoutine f = s.getRoutines().get("f_count");
    assertEquals(DasRoutine.Kind.FUNCTION, f.getRoutineKind());
    assertEquals(RoutineSqlAccess.READS_SQL_DATA, f.getSqlAccess());
    assertTrue(f.isDeterministic());
    assertEquals("RETURN (SELECT COUNT(*) FROM book WHERE author_id = p_author)", f.getSourceText().getText().toString());
    assertEquals(List.of("", "p_author"), names(f.getArguments()));
  }

  @Test
  void statementWithSyntaxErrorsIsBuiltFromWhatParses() {
    SqlFileImpl file = parse("""
      CREATE TABLE broken (id INT AUTO_INCREMENT NOT, name VARCHAR(10) DEFAULT, PRIMARY KEY (id)) ENGINE = , AUTO_INCREMENT = x;
      CREATE TABLE fine (x INT);
      """);
    assertEquals(2, SyntaxTraverser.psiTraverser(file).filter(PsiErrorElement.class).size());
    MysqlBaseTable broken = load(file).getTables().get("broken");
    assertEquals(List.of("id", "name"), names(broken.getColumns()));
    assertEquals(List.of("id"), broken.getKeys().get("PRIMARY").getColNames());
    // the option without a value is skipped; a number that is not one leaves no auto-increment start
    assertNull(broken.getEngine());
    assertNull(broken.getColumns().get("id").getAutoIncrement());
    assertNotNull(broken.getSchema().getTables().get("fine").getColumns().get("x"));
  }
}
