/*
 * Builds a checkable tree of schema nodes. Each node has a name, an optional meta object, a
 * payload, a checked flag, regular children, shadow children and optional "all" nodes, one per
 * namespace child of its meta. Each child links back to its parent through one field; for a root,
 * that field holds an external reporter instead. A check change is passed up through onNodeChecked
 * until it reaches that reporter. makeShadow moves a subtree into shadow lists and purgeShadow
 * drops them.
 */
package com.intellij.database.view;

import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicMateNamespace;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.psi.DbPresentationCore;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbSchemaNode<Self extends DbSchemaNode<Self>> implements DbSchemaNodeReporter<Self> {
  private List<Self> myChildren = null; // null means no children
  private List<Self> myShadowChildren = null;
  /**
   * Null when there are no all-nodes; setHasAll never stores an empty list here.
   */
  private List<Self> myAllNodes;
  private String myName;
  @Nullable private final BasicMetaObject<?> myMeta;
  private Object myObject;
  private boolean myChecked;
  /**
   * Holds the parent node, or for a root the reporter from setRootReporter; getParent tells them
   * apart with instanceof.
   */
  private DbSchemaNodeReporter<Self> myParentOrReporter = null;

  public DbSchemaNode(String name, @Nullable BasicMetaObject<?> meta, Object object) {
    myName = name;
    myMeta = meta;
    myObject = object;
  }

  @Nullable
  public BasicMetaObject<?> getMeta()  {
    return myMeta;
  }

  public void setName(String name) {
    myName = name;
  }

  @NotNull
  public List<Self> getChildren() {
    return ObjectUtils.chooseNotNull(myChildren, Collections.emptyList());
  }

  @NotNull
  public List<Self> getShadowChildren() {
    return ObjectUtils.chooseNotNull(myShadowChildren, Collections.emptyList());
  }

  public void setChildren(@Nullable Collection<Self> children) {
    // Unlinks the previous children from this node before the new list is linked, so dropped nodes
    // stop reporting here.
    reparent(myChildren, null);
    reparent(myChildren = ContainerUtil.isEmpty(children) ? null : new SmartList<>(children));
    // Nodes that become regular children are removed from the shadow list, so a node never sits in
    // both lists through these setters.
    if (children != null && myShadowChildren != null) {
      myShadowChildren.removeAll(children);
    }
  }

  public void setShadowChildren(@Nullable Collection<Self> children) {
    reparent(myShadowChildren, null);
    reparent(myShadowChildren = ContainerUtil.isEmpty(children) ? null : new SmartList<>(children));
    if (children != null && myChildren != null) {
      myChildren.removeAll(children);
    }
  }

  public void setHasAll(boolean has) {
    // Acts only when the requested state differs from whether all-nodes exist now.
    if (has != (myAllNodes != null)) {
      if (has) {
        List<Self> allNodes = getWildcardMetas().map(o -> createAll(o)).toList();
        // If the meta has no namespace children, the list is empty and null is stored, so a later
        // setHasAll(true) builds the list again.
        myAllNodes = allNodes.isEmpty() ? null : allNodes;
        reparent(allNodes);
      }
      else {
        myAllNodes = null;
      }
    }
  }

  @Nullable
  public Self getAllNode(@Nullable BasicMetaObject<?> meta) {
    // Matches by identity of the meta object, not by equals.
    return myAllNodes == null || meta == null ? null :
           ContainerUtil.find(myAllNodes, obj -> obj.getMeta() == meta);
  }

  @Nullable
  public List<Self> getAllNodes() {
    return myAllNodes;
  }

  @NotNull
  public Iterable<Self> iterAllNodes() {
    return ObjectUtils.notNull(getAllNodes(), Collections.emptyList());
  }

  @NotNull
  public ThreeState getAllNodeState() {
    if (myAllNodes == null) {
      return ThreeState.UNSURE;
    }
    // Safe because myAllNodes is never empty. Checked flags [true, true] give YES, and [true,
    // false] give UNSURE.
    boolean res = myAllNodes.get(0).isChecked();
    for (int i = 1; i < myAllNodes.size(); i++) {
      if (res != myAllNodes.get(i).isChecked()) {
        return ThreeState.UNSURE;
      }
    }
    return ThreeState.fromBoolean(res);
  }

  public void setObject(Object object) {
    myObject = object;
  }

  @NlsSafe
  public String getName() {
    return myName;
  }

  @Nullable
  public ObjectKind getKind() {
    BasicMetaObject<?> meta = getMeta();
    return meta == null ? null : meta.kind;
  }

  @Nls
  @NotNull
  public String getKindName() {
    ObjectKind kind = ObjectUtils.notNull(getKind(), ObjectKind.NONE);
    BasicMetaObject<?> meta = getMeta();
    return DbPresentationCore.getPresentableName(kind, meta == null ? Dbms.UNKNOWN : meta.getModel().dbms);
  }

  public Object getObject() {
    return myObject;
  }

  public boolean isChecked() {
    return myChecked;
  }

  public void setChecked(boolean checked) {
    // Unchanged values send no notification.
    if (myChecked == checked) return;
    myChecked = checked;
    // Each ancestor forwards the original node upward, ending at the root's reporter.
    onNodeChecked(self());
  }

  @Override
  public void onNodeChecked(@NotNull Self node) {
    DbSchemaNodeReporter<Self> parent = getParentReporter();
    if (parent != null) parent.onNodeChecked(node);
  }

  public void purgeShadow() {
    setShadowChildren(null);
    // The shadow list is already cleared, so recursion goes only into regular children.
    for (DbSchemaNode<Self> child : getChildren()) {
      child.purgeShadow();
    }
  }

  public void makeShadow() {
    // With no shadow list yet, the regular list becomes the shadow list; otherwise both are
    // merged. setShadowChildren also removes those nodes from myChildren, so the next
    // setChildren(null) unlinks none of them.
    setShadowChildren(myShadowChildren == null ? myChildren : ContainerUtil.newArrayList(getSimpleChildNodes()));
    setChildren(null);
    for (DbSchemaNode<Self> child : getShadowChildren()) {
      child.makeShadow();
    }
  }

  @NotNull
  public JBIterable<BasicMetaObject<?>> getWildcardMetas() {
    BasicMetaObject<?> meta = getMeta();
    // Empty without a meta; otherwise only meta children whose kind is BasicMateNamespace.
    return meta == null
           ? JBIterable.empty()
           : JBIterable.of(meta.children)
                       .filter(o -> o.kindOf(BasicMateNamespace.class));
  }

  @Nullable
  public BasicMetaObject<?> findChild(ObjectKind kind) {
    return kind == null ? null : BasicMetaUtils.findChild(getMeta(), kind);
  }

  public void setRootReporter(@NotNull DbSchemaNodeReporter<Self> reporter) {
    // A reporter can be set only once, and not on a node that already has a parent.
    if (myParentOrReporter != null) throw new AssertionError("Already have a reporter");
    myParentOrReporter = reporter;
  }

  protected void reparent(@Nullable Collection<Self> children) {
    reparent(children, self());
  }

  protected static <Self extends DbSchemaNode<Self>> void reparent(@Nullable Collection<Self> children, @Nullable Self parent) {
    if (children == null) return;
    for (DbSchemaNode<Self> child : children) {
      // Attaching to a different node or reporter throws; re-attaching to the same parent, or
      // detaching with a null parent, always succeeds.
      if (child.myParentOrReporter != null && child.myParentOrReporter != parent && parent != null) {
        throw new AssertionError("Already has parent");
      }
      child.myParentOrReporter = parent;
    }
  }

  @SuppressWarnings("unchecked")
  protected Self self() {
    return (Self)this;
  }

  @NotNull
  public JBIterable<Self> getChildNodes() {
    // All-nodes come first, then regular children, then shadow children.
    return myAllNodes == null
           ? JBIterable.from(getSimpleChildNodes())
           : JBIterable.from(myAllNodes)
                       .append(getSimpleChildNodes());
  }

  @NotNull
  public Iterable<Self> getSimpleChildNodes() {
    // When one list is missing, the other is returned directly with no combined iterable.
    if (myChildren == null) return getShadowChildren();
    if (myShadowChildren == null) return getChildren();
    return JBIterable.from(myChildren).append(myShadowChildren);
  }

  @Nullable
  public Self getParent() {
    // A root whose field holds a plain reporter gets null here.
    return myParentOrReporter instanceof DbSchemaNode<?> ? (Self)myParentOrReporter : null;
  }

  @Nullable
  protected DbSchemaNodeReporter<Self> getParentReporter() {
    return myParentOrReporter;
  }

  @NotNull
  protected abstract Self createAll(@NotNull BasicMetaObject<?> meta);

  public boolean isShadow() {
    Self parent = getParent();
    // Shadow status is read from the parent's shadow list, so a root is never shadow.
    return parent != null && parent.getShadowChildren().contains(this);
  }
}
