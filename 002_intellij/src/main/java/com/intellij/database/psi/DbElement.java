package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An object of a data source as the project shows it: it stands for a model element or the data source itself. */
public interface DbElement extends DasObject {
  /** What it stands for. */
  @NotNull Object getDelegate();

  /**
   * The project whose view holds the element.
   */
  @NotNull Project getProject();

  /**
   * The data source holding the element; the facade's data source elements return themselves.
   */
  @NotNull DbDataSource getDataSource();

  /** The file it is shown in; null for none. */
  @Nullable VirtualFile getVirtualFile();
}
