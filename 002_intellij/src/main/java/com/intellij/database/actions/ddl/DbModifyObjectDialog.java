/*
 * Edits a database object in a dialog and builds the script that applies the edit. The constructor
 * decides once whether this is a create or a modify. Create mode uses a single-model builder that
 * scripts the target element completely. Modify mode uses an alter builder from myModel to
 * myTargetModel, fed a correspondence set of ElementDelta pairs that match original elements to
 * edited ones; apply rebuilds this set. After introspection, an optional callback receives the
 * paths of elements present in the target but not in the original, computed on the pool executor.
 */
package com.intellij.database.actions.ddl;

import com.google.common.collect.ImmutableMap;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.SyncQueue;
import com.intellij.database.model.ElementDelta;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModSourceAware;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.schemaEditor.DbObjectEditorDialogBase2;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementMatcherImpl;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.script.generator.CustomScriptingOptions;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptingAlterTaskBuilder;
import com.intellij.database.script.generator.ScriptingOption;
import com.intellij.database.script.generator.ScriptingOptionStatic;
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder;
import com.intellij.database.script.generator.ScriptingTaskBuilder;
import com.intellij.database.util.AsyncTask;
import com.intellij.database.util.AsyncUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.QNameUtil;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.NlsContexts;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbModifyObjectDialog extends DbObjectEditorDialogBase2 {
  /**
   * Fixed in the constructor; selects both the builder in createBuilder and the branch taken in
   * apply.
   */
  private final boolean myCreate;
  private final Consumer<List<ObjectPath>> myPostIntrospectionCallback;

  public DbModifyObjectDialog(@NotNull DialogBootstrapper bootstrapper, @NlsContexts.DialogTitle @Nullable String title) {
    super(bootstrapper, title == null ? DatabaseBundle.message("action.ModifyObject.dialog.title.modify") : title);
    ElementIdentity<?> id = myTargetId;
    ElementOwner original = myMatcher.getOriginalOwner();
    // Create needs two conditions: the identity is absent from the original (or there is no
    // original owner), and it is the edit root itself. An absent identity that is not the edit
    // root is still treated as modify.
    myCreate = (original == null || original.find(id) == null) && (id == bootstrapper.getEditRoot(myMatcher, id));
    // Only the default title is replaced; a title passed by the caller is kept as given.
    if (title == null && myCreate) {
      setTitle(DatabaseBundle.message("action.CreateObject.dialog.title.create"));
    }
    // May be null, in which case postIntrospectionHook schedules nothing.
    myPostIntrospectionCallback = bootstrapper.myPostIntrospectionCallback;
  }

  @Override
  protected void apply() {
    super.apply();
    if (myCreate) {
      ElementIdentity<BasicModSourceAware> id = ElementIdentity.tryCast(myTargetId, BasicModSourceAware.class);
      // Skipped when the identity is not source-aware. requireNonNull throws if findOrCreate
      // returns null.
      if (id != null) applySourceFromPreview(Objects.requireNonNull(myTargetOwner.findOrCreate(id)));
    }
    else {
      // The cast relies on myBuilder being an alter builder, which createBuilder returns whenever
      // myCreate is false.
      updateCorrespondence((ScriptingAlterTaskBuilder)myBuilder);
    }
  }

  @Override
  protected ScriptingTaskBuilder createBuilder() {
    return myCreate ? createCreateBuilder() : createAlterBuilder();
  }

  private @Nullable BasicNamespace getSearchPathObject(BasicModel model) {
    ObjectPath current = SearchPath.getCurrent(mySearchPath);
    // Null when the search path has no current entry or nothing at that path is a namespace;
    // otherwise the first namespace found.
    return current == null ? null : QNameUtil.findByPath(model, current).filter(BasicNamespace.class).first();
  }

  private @NotNull ScriptingTaskBuilder createCreateBuilder() {
    ScriptingSingleModelTaskBuilder builder = new ScriptingSingleModelTaskBuilder(myTargetModel, ScriptCategory.CREATE_COMPLETE);
    builder.setCurrentNamespace(getSearchPathObject(myTargetModel));
    BasicModElement targetElement = getTargetElement();
    // A data object is never put in the element list, so the builder is left without that element.
    if (!(targetElement instanceof BasicDataObject)) builder.getElements().add(targetElement);
    // Compact definitions are enabled only for create scripts.
    builder.setOptions(new CustomScriptingOptions(baseOptions()
                                                    .put(ScriptingOptionStatic.USE_COMPACT_DEFINITION, true)
                                                    .build()));
    return builder;
  }

  /**
   * Returns an unbuilt builder so create mode can add its extra option before build; both modes
   * share these two flags.
   */
  private static @NotNull ImmutableMap.Builder<ScriptingOption<?>, Boolean> baseOptions() {
    return ImmutableMap.<ScriptingOption<?>, Boolean>builder()
      .put(ScriptingOptionStatic.USER_GRANTS, true)
      .put(ScriptingOptionStatic.CONSIDER_CURRENT_SEQUENCE_VALUE, true);
  }

  private @NotNull ScriptingAlterTaskBuilder createAlterBuilder() {
    ScriptingAlterTaskBuilder builder = new ScriptingAlterTaskBuilder(myModel, myTargetModel);
    builder.setCurrentNamespace(getSearchPathObject(myModel));
    updateCorrespondence(builder);
    builder.setOptions(new CustomScriptingOptions(baseOptions().build()));
    return builder;
  }

  private void updateCorrespondence(ScriptingAlterTaskBuilder builder) {
    // A LinkedHashSet keeps deltas in insertion order and ignores a pair already present.
    Set<ElementDelta<?>> correspondence = new LinkedHashSet<>();
    fillCorrespondence(correspondence, myMatcher.getOriginalOwner(), myTargetOwner, myController.getModelController(), null);
    // Replaces the contents of the builder's existing collection instead of swapping the
    // collection.
    builder.getCorrespondence().clear();
    builder.getCorrespondence().addAll(correspondence);
  }

  public static void fillCorrespondence(@NotNull Set<ElementDelta<?>> correspondence,
                                        @Nullable ElementOwner originalOwner,
                                        @NotNull ElementOwner targetOwner,
                                        @NotNull DbEditorModelController controller,
                                        @Nullable Predicate<ElementIdentity<?>> filter) {
    // targetOwner must actually be an ElementOwnerImpl, or this cast throws ClassCastException.
    for (ElementIdentity<?> identity : ((ElementMatcherImpl.ElementOwnerImpl)targetOwner).getCached()) {
      if (filter != null && !filter.test(identity)) continue;
      if (identity.getMetaObject().kindOf(BasicRoot.class)) continue;
      BasicElement original = originalOwner == null ? null : originalOwner.find(identity);
      BasicElement target = targetOwner.find(identity);
      // Skips identities missing on both sides and any pair involving a data object.
      if (original == null && target == null || original instanceof BasicDataObject || target instanceof BasicDataObject) continue;
      // An element present on both sides is paired only when the controller holds a model state
      // for it.
      if (original != null && target != null && controller.getObjectModelState(identity) == null) continue;
      // Ancestors are paired first, then the element pair itself. For a new element the original
      // is null, so the walk adds nothing and only the (null, target) delta is added.
      fillCorrespondence(original, target, correspondence);
      correspondence.add(ElementDelta.create(original, target));
    }
  }

  private static void fillCorrespondence(BasicElement orig, BasicElement edited, Set<ElementDelta<?>> correspondence) {
    // Example: editing column c in table t in schema s adds (c,c'), (t,t'), (s,s'), skips the
    // root, then stops at null. A second column c2 in t adds (c2,c2'), then finds (t,t') already
    // present and stops there, since its ancestors are known.
    BasicElement e2 = edited;
    // walk both parent chains up, pairing elements until a pair is already known (roots are skipped)
    for (BasicElement e1 = orig;
         e1 != null && e2 != null && (e1.getKind() == ObjectKind.ROOT || correspondence.add(ElementDelta.create(e1, e2)));
         e1 = e1.getParent(), e2 = e2.getParent()) ;
  }

  @Override
  protected void postIntrospectionHook(AsyncTask<SyncQueue.SyncResult> result) {
    // Without a callback no completion work is scheduled.
    if (myPostIntrospectionCallback == null) return;
    // Runs on the pool executor once the introspection task completes. Unit is returned because
    // the callback is a Kotlin function.
    result.whenComplete(AsyncUtil.getPoolExecutor(), () -> {
      myPostIntrospectionCallback.accept(findCreatedObjects());
      return Unit.INSTANCE;
    });
  }

  /**
   * Uses the same scan as fillCorrespondence but with no filter or controller check. It keeps only
   * identities found in the target and absent from the original, excluding roots and data objects.
   */
  protected @NotNull List<ObjectPath> findCreatedObjects() {
    List<ObjectPath> created = new ArrayList<>();
    ElementOwner originalOwner = myMatcher.getOriginalOwner();
    // Requires myTargetOwner to be an ElementOwnerImpl, as in fillCorrespondence.
    for (ElementIdentity<?> identity : ((ElementMatcherImpl.ElementOwnerImpl)myTargetOwner).getCached()) {
      if (identity.getMetaObject().kindOf(BasicRoot.class)) continue;
      BasicElement original = originalOwner == null ? null : originalOwner.find(identity);
      BasicElement target = myTargetOwner.find(identity);
      if (original instanceof BasicDataObject || target instanceof BasicDataObject) continue;
      if (original == null && target != null) created.add(ObjectPaths.of(target));
    }
    return created;
  }
}
