package com.intellij.database.schemaEditor;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.serialization.ModelSerializationKt;
import com.intellij.database.schemaEditor.ui.DbEditorController;
import com.intellij.database.schemaEditor.ui.DbVisualEditor;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * An object editor dialog over a copy of the data source's model: the editor changes the copy ({@link #myTargetModel}),
 * the original ({@link #myModel}) stays as the server has it. The element edited is {@link #myTargetId}; the editor
 * shows its edit root. Each change of the editor brings the preview up to date.
 */
public abstract class DbObjectEditorDialogBase2 extends DbObjectEditorDialogBase {
  /**
   * The data source's model, which this class only reads; edits go to the copy below.
   */
  protected final BasicModel myModel;
  protected final BasicModel myTargetModel;
  protected final ElementMatcher myMatcher;
  protected final ElementOwner myTargetOwner;
  protected final ElementIdentity<?> myTargetId;
  protected final DbEditorController myController;
  private final ElementIdentity<?> myEditRoot;
  private DbVisualEditor<?> myEditor;

  protected DbObjectEditorDialogBase2(@NotNull DialogBootstrapper bootstrapper, @NotNull String title) {
    super(bootstrapper.myProject, bootstrapper.myDataSource, bootstrapper.mySearchPath, title);
    myModel = bootstrapper.myModel;
    // The dialog edits a copy, so editing never changes the data source's model itself.
    myTargetModel = ModelSerializationKt.copyModel(bootstrapper.myModel);
    // One matcher pairs both models, so an identity made here finds the same element in either
    // model.
    ElementMatcherImpl matcher = new ElementMatcherImpl(myModel, myTargetModel);
    myMatcher = matcher;
    myTargetOwner = matcher.getTargetOwner();
    // The target comes first because the edit root is found by climbing from the target's
    // identity.
    myTargetId = bootstrapper.getTarget(matcher);
    myEditRoot = bootstrapper.getEditRoot(matcher, myTargetId);
    // Makes the target, and any parents it lacks, in the copy before the controller's models read
    // it. For a new element, this is where it is created under its given name.
    myTargetOwner.findOrCreate(myTargetId);
    // Built after the target exists, so models read the element's current text rather than failing
    // to find it.
    myController = new DbEditorController(myProject, myDataSource, matcher);
    // After a change of the editor, the preview shows the script of the edited model before anything reads it.
    myController.getModelController().addListener(model -> {
      updateText(ScriptGenerators.INSTANCE.makeScript(myProject, getTask(true)));
      generate();
    });
  }

  /**
   * Never null: the element is made in the copy if it is missing.
   */
  public @NotNull BasicModElement getTargetElement() {
    return (BasicModElement)myTargetOwner.findOrCreate(myTargetId);
  }

  @Override
  protected void reset() {
    // Each reset builds a new form over the controller's cached models, so the texts typed so far
    // are kept.
    myEditor = myController.createEditor(myEditRoot);
  }

  /** Nothing to copy: the editor changes the target model itself. */
  @Override
  protected void apply() {
  }

  @Override
  protected DbVisualEditor<?> getObjectEditor() {
    return myEditor;
  }

  /** What a dialog is opened on: the data source, and the element to modify or the new element to create. */
  public static class DialogBootstrapper {
    final Project myProject;
    final LocalDataSource myDataSource;
    final BasicModModel myModel;
    final @Nullable SearchPath mySearchPath;
    private final BasicElement myElement;
    private final @Nullable ObjectKind myKind;
    private final @Nullable String myName;
    /** Gets the paths of the objects the dialog created, once the data source is refreshed after OK. */
    public Consumer<List<ObjectPath>> myPostIntrospectionCallback;

    /** Modifying an element of the data source's model. */
    public DialogBootstrapper(@NotNull Project project, @NotNull LocalDataSource dataSource, @NotNull BasicElement element) {
      // No kind, so the element itself is the target.
      this(project, dataSource, element, null, null);
    }

    /** Creating an element of that kind and name in a parent of the data source's model. */
    public DialogBootstrapper(@NotNull Project project, @NotNull LocalDataSource dataSource, @NotNull BasicElement parent,
                              @Nullable ObjectKind kind, @Nullable String name) {
      myProject = project;
      myDataSource = dataSource;
      // Fails at once, with this message, when the data source has no model yet.
      myModel = Objects.requireNonNull(dataSource.getModel(), "The data source has no model");
      myElement = parent;
      myKind = kind;
      myName = name;
      mySearchPath = ObjectPaths.searchPathOf(DbImplUtilCore.getSearchPathObjectForSwitch(
        DbPsiFacade.getInstance(project).findDataSource(dataSource.getUniqueId()), parent));
    }

    @NotNull ElementIdentity<?> getTarget(@NotNull ElementMatcherImpl matcher) {
      ElementIdentity<?> id = matcher.identify(myElement);
      // Modifying: the target is the element's own identity.
      if (myKind == null) return id;
      BasicMetaObject<?> meta = BasicMetaUtils.findChild(id.getMetaObject(), myKind);
      // A kind the parent cannot hold, or a kind given without a name, is rejected here.
      if (meta == null || myName == null) throw new IllegalArgumentException(myElement + " holds no " + myKind);
      // Only the identity of the new element; nothing is created until findOrCreate.
      return matcher.identity(id, meta, myName);
    }

    /** The identity whose editor the dialog shows: the element's, or that of the object it is part of (a column's table). */
    public @NotNull ElementIdentity<?> getEditRoot(@NotNull ElementMatcher matcher, @NotNull ElementIdentity<?> id) {
      // Climbs while the parent is neither a namespace nor the root, so a column's edit root is
      // its table and a table's is itself. An element with no parent is its own root.
      for (ElementIdentity<?> parent = matcher.getParent(id);
           parent != null && !parent.getMetaObject().kindOf(BasicNamespace.class) && !parent.getMetaObject().kindOf(BasicRoot.class);
           parent = matcher.getParent(id)) {
        id = parent;
      }
      return id;
    }
  }
}
