/*
 * Builds the editor text fields that the database dialogs use for queries. The
 * createLanguageEditorArea overloads narrow step by step: model data source to PSI data source,
 * then data source or Dbms to a language. The last overload wraps the query in an in-memory PSI
 * file tagged with the data source and search path. createEditorTextField puts every field on its
 * PSI file's document and installs a lexer highlighter chosen from the editor's file. Other
 * helpers move an existing field to another SQL dialect by swapping its document, and restyle a
 * scroll pane.
 */
package com.intellij.database.view;

import com.intellij.database.DatabaseDataKeysCore;
import com.intellij.database.Dbms;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.SqlDialects;
import com.intellij.database.view.editors.DatabaseEditorContext;
import com.intellij.database.view.ui.DsUiDefaults;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.EditorTextField;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ObjectUtils;

import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseDialogsHelper extends DatabaseDialogsHelperCore {

  @NotNull
  public static EditorTextField createLanguageEditorArea(@NotNull Project project,
                                                         @NotNull DasDataSource dataSource,
                                                         @Nullable SearchPath searchPath,
                                                         @NotNull String query,
                                                         boolean isViewer
  ) {
    // Looks up the PSI data source by the model's unique id. The Dbms is still taken from the
    // model, so a language can be chosen even when the lookup finds nothing.
    DbDataSource ds = DbPsiFacade.getInstance(project).findDataSource(dataSource.getUniqueId());
    return createLanguageEditorArea(project, dataSource.getDbms(), ds, searchPath, query, isViewer);
  }

  @NotNull
  public static EditorTextField createLanguageEditorArea(@NotNull DatabaseEditorContext context,
                                                         @Nullable SearchPath searchPath,
                                                         @NotNull String query
  ) {
    // Fields built from an editor context are always editable, because isViewer is passed as
    // false.
    return createLanguageEditorArea(context.getProject(), context.getDbms(), context.getDataSource(), searchPath, query, false);
  }

  @NotNull
  public static EditorTextField createLanguageEditorArea(@NotNull Project project, @NotNull Dbms dbms,
                                                         @Nullable DbDataSource dataSource,
                                                         @Nullable SearchPath searchPath,
                                                         @NotNull String query,
                                                         boolean isViewer
  ) {
    // A data source, when present, takes precedence over the Dbms in choosing the language.
    Language lang =  dataSource != null ? DbSqlUtil.getLanguage(dataSource) : DbSqlUtil.getLanguage(dbms);
    return createLanguageEditorArea(project, lang, dataSource, searchPath, query, isViewer);
  }

  @NotNull
  public static EditorTextField createLanguageEditorArea(
    @NotNull Project project, @NotNull Language language,
    @Nullable DbDataSource dataSource,
    @Nullable SearchPath searchPath,
    @NotNull String query,
    boolean isViewer
  ) {
    // JS languages get a .js file name and every other language gets .sql. For example, a non-JS
    // dialect with the query "select 1" yields a file named a.sql holding that text.
    String ext = DbSqlUtilCore.isJSLanguage(language) ? "js" : "sql";
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("a." + ext, language, query);
    // The data source and search path are stored on the PSI file as user data, so code working on
    // that file can read them back by these keys. Null values are stored as given.
    file.putUserData(DatabaseDataKeysCore.DATA_SOURCE_KEY, dataSource);
    file.putUserData(DatabaseDataKeysCore.SEARCH_PATH_KEY, searchPath);
    // The field is multi-line and is read-only only when isViewer is set.
    final EditorTextField editor = createEditorTextField(file, false, isViewer);
    editor.setFontInheritedFromLAF(false);

    // Adds query-area settings on top of the provider installed by createEditorTextField. These
    // include zooming with the mouse wheel, both scrollbars, soft wraps and two blank lines after
    // the text.
    editor.addSettingsProvider(e -> {
      e.getSettings().setWheelFontChangeEnabled(true);
      e.getSettings().setFoldingOutlineShown(true);
      e.setHorizontalScrollbarVisible(true);
      e.setVerticalScrollbarVisible(true);
      e.getSettings().setAdditionalLinesCount(2);
      e.getSettings().setUseSoftWraps(true);
    });
    return editor;
  }

  @NotNull
  public static EditorTextField createLanguageEditorField(PsiFile psiFile) {
    // Creates a single-line, editable field over an existing PSI file.
    return createEditorTextField(psiFile, true, false);
  }

  @NotNull
  public static EditorTextField createEditorTextField(PsiFile psiFile, boolean oneLine, boolean isViewer) {
    Project project = psiFile.getProject();
    // The field edits the PSI file's own document, so typing in it changes that file's text.
    Document document = PsiDocumentManager.getInstance(project).getDocument(psiFile);
    EditorTextField editor = new EditorTextField(document, project, psiFile.getFileType(), isViewer, oneLine);
    editor.setFontInheritedFromLAF(false);
    // The provider runs against the EditorEx once the field creates its editor. It picks a
    // highlighter from the editor's file and hides line numbers.
    editor.addSettingsProvider(e -> {
      setSyntaxHighlighter(project, e);
      e.setEmbeddedIntoDialogWrapper(true);
      e.getSettings().setLineNumbersShown(false);
    });
    return editor;
  }

  private static void setSyntaxHighlighter(Project project, EditorEx e) {
    VirtualFile vf = e.getVirtualFile();
    // The editor's virtual file is preferred, with the file behind its document as a fallback.
    // With neither, highlighting uses the generic SQL dialect.
    if (vf == null) {
      vf = FileDocumentManager.getInstance().getFile(e.getDocument());
    }

    Language language = vf == null ? SqlDialects.getGenericDialect() : LanguageUtil.getLanguageForPsi(project, vf);
    setSpecificSyntaxHighlighter(project, language, e, vf);
  }

  public static void setSpecificSyntaxHighlighter(Project project, Language dialect, EditorEx editor, VirtualFile file) {
    // The language's highlighter is wrapped with the editor's colour scheme. The file may be null
    // when the generic dialect is used.
    SyntaxHighlighter syntaxHighlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(dialect, project, file);
    editor.setHighlighter(new LexerEditorHighlighter(syntaxHighlighter, editor.getColorsScheme()));
  }

  public static void setTextFieldLanguage(@NotNull EditorTextField field, @NotNull SqlLanguageDialect dialect) {
    // Passing no factory makes the switch use a plain in-memory a.sql file.
    setTextFieldLanguage(field, dialect, null);
  }

  public static void setTextFieldLanguage(@NotNull EditorTextField field,
                                          @NotNull SqlLanguageDialect dialect,
                                          @Nullable Function<SqlLanguageDialect, PsiFile> factory) {
    FileDocumentManager manager = FileDocumentManager.getInstance();
    VirtualFile currentFile = manager.getFile(field.getDocument());
    // Without a project, the current language is null. The dialect is non-null, so the check below
    // does not return and the document is always replaced.
    Language language = field.getProject() == null ? null : LanguageUtil.getLanguageForPsi(field.getProject(), currentFile);
    // This is a reference comparison: if the field already uses this dialect, its document is kept
    // as it is.
    if (dialect == language) return;
    Document document;
    if (factory == null) {
      // The field's current text is copied into a new in-memory a.sql file of the new dialect, so
      // the text survives the switch.
      LightVirtualFile virtualFile = new LightVirtualFile("a.sql", dialect, field.getText());
      document = manager.getDocument(virtualFile);
    } else {
      // With a factory, the caller supplies the PSI file for the dialect and its document is used.
      // The field's current text is not copied on this path.
      PsiFile psiFile = factory.apply(dialect);
      document = PsiDocumentManager.getInstance(psiFile.getProject()).getDocument(psiFile);
    }
    field.setDocument(document);
  }

  public static void setupEnclosingScrollPane(@NotNull JScrollPane scrollPane) {
    // The scroll pane's own border is dropped and the default panel border goes on the view
    // instead. The viewport view must be a JComponent, or the cast below throws.
    scrollPane.setBorder(null);
    final JComponent view = (JComponent)scrollPane.getViewport().getView();
    view.setBorder(DsUiDefaults.DEFAULT_PANEL_BORDER);
    GridLayoutManager layoutManager = ObjectUtils.tryCast(view.getLayout(), GridLayoutManager.class);
    // The horizontal gap is set only when the view uses GridLayoutManager; any other layout is
    // left alone.
    if (layoutManager != null) layoutManager.setHGap(5);
  }
}
