/*
 * Keeps one facade per project, made on first request, each holding the data sources that project
 * shows as elements. addDataSource wraps a local data source in a record that stands for it as the
 * root object, unless an element with the same unique id is already there, so repeated adds return
 * the first element. Lookups compare ids with Objects.equals, so a null id matches an element
 * whose id is null.
 */
package com.intellij.database.psi;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The data sources of a project, as its elements. */
public final class DbPsiFacade {
  /**
   * computeIfAbsent on a concurrent map gives each project a single facade even when threads ask
   * for it at once.
   */
  private static final Map<Project, DbPsiFacade> INSTANCES = new ConcurrentHashMap<>();

  private final Project myProject;
  /**
   * A copy-on-write list lets findDataSource and getDataSources walk the list while another thread
   * adds, without a ConcurrentModificationException.
   */
  private final List<DbDataSource> myDataSources = new CopyOnWriteArrayList<>();

  private DbPsiFacade(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull DbPsiFacade getInstance(@NotNull Project project) {
    return INSTANCES.computeIfAbsent(project, DbPsiFacade::new);
  }

  public @NotNull List<DbDataSource> getDataSources() {
    // An unmodifiable snapshot: elements added later do not show in a list already returned.
    return List.copyOf(myDataSources);
  }

  /** The data source with that unique id; null for none. */
  public @Nullable DbDataSource findDataSource(@Nullable String id) {
    for (DbDataSource dataSource : myDataSources) {
      if (Objects.equals(dataSource.getUniqueId(), id)) return dataSource;
    }
    return null;
  }

  /** Shows the data source in the project, as the data source manager does when it loads or creates one. */
  public @NotNull DbDataSource addDataSource(@NotNull LocalDataSource dataSource) {
    DbDataSource shown = findDataSource(dataSource.getUniqueId());
    // An element already shown under that id is handed back as is, so callers keep getting the
    // same object.
    if (shown != null) return shown;
    DbDataSource element = new DataSourceElement(myProject, dataSource);
    myDataSources.add(element);
    return element;
  }

  /**
   * The element is its own data source and the root of its tree, so it has no parent and no file.
   */
  private record DataSourceElement(@NotNull Project project, @NotNull LocalDataSource delegate) implements DbDataSource {
    @Override
    public @NotNull LocalDataSource getDelegate() {
      return delegate;
    }

    @Override
    public @NotNull Project getProject() {
      return project;
    }

    @Override
    public @NotNull DbDataSource getDataSource() {
      return this;
    }

    @Override
    public @Nullable VirtualFile getVirtualFile() {
      return null;
    }

    @Override
    public @NotNull String getName() {
      return delegate.getName();
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.ROOT;
    }

    @Override
    public @Nullable DasObject getDasParent() {
      return null;
    }
  }
}
