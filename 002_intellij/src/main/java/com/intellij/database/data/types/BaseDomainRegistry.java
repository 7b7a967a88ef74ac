/*
 * Maps a column's type name, lower-cased, to a shared JSON or XML domain that carries the language
 * its values are written in.
 */
package com.intellij.database.data.types;

import com.intellij.database.Dbms;
import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.json.JsonLanguage;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/** The domains the SQL families share, by type name: JSON documents and XML. */
public class BaseDomainRegistry implements DomainRegistry {
  private static final Domain JSON = new Domain("JSON", JsonLanguage.INSTANCE);
  private static final Domain XML = new Domain("XML", XMLLanguage.INSTANCE);
  /**
   * json and jsonb share one Domain object, as do xml and xmltype.
   */
  private static final Map<String, Domain> BY_TYPE_NAME = Map.of("json", JSON, "jsonb", JSON, "xml", XML, "xmltype", XML);
  private static final BaseDomainRegistry INSTANCE = new BaseDomainRegistry();

  /** The registry of the family's columns. */
  public static DomainRegistry get(@NotNull Dbms dbms, @Nullable Project project) {
    // The family and project are not consulted; every caller gets the one registry.
    return INSTANCE;
  }

  @Override
  public @Nullable Domain getDomain(@NotNull ColumnDescriptor column) {
    // Lower-casing lets JSONB or XMLType match; any other name, such as text, yields null.
    return BY_TYPE_NAME.get(StringUtil.toLowerCase(column.getTypeName()));
  }
}
