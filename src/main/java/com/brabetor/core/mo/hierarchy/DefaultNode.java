/*
 * Keeps one node of an in-memory tree of managed objects. The node stores only its object's key
 * and its children, and gets the object, associations, sorter, checker and event dispatch from the
 * shared DefaultHierarchyManager. populate asks each association for the node's object type for
 * child objects, and each new child populates itself, so one call builds a whole subtree. After
 * additions the manager re-sorts the child array, and deletions, creations and changes are
 * reported through the manager's fire methods. Filtering and checking walk the subtree children
 * first, then the node itself.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DefaultNode implements HierarchyManager.Node {

  public enum FilterType {
    /**
     * Show every node that fits the filter.
     */
    ALL_NODES,

    /**
     * Show all nodes but if a node not fit the filter it will be shown if one or more of its childs fits the filter.
     */
    ALL_NODES_SHOW_NOT_EMPTY_NODE,

    /**
     * Filter only leafs; nodes with children are always shown. Expected that the {@link MoFilter} is use on a leaf.
     */
    ONLY_LEAF,

    /**
     * Show only leaf but fetch all non empty folder (non empty folder are folder who have leafs as child).
     */
    ONLY_LEAF_REMOVING_EMPTY_NODES
  }

  private final DefaultNode parent;
  /**
   * child and size change together: addChildren and shift reallocate child to exactly size slots,
   * and it is null with size 0 until the first non-empty addChildren or after reset.
   */
  private DefaultNode[] child = null;
  private int size = 0;
  private final Key key;
  private final DefaultHierarchyManager defaultHierarchyManager;
  private boolean isVisible = true;

  public DefaultNode(DefaultNode parent, ManagedObject mo,
                     DefaultHierarchyManager defaultHierarchyManager) {
    this.parent = parent;
    this.key = mo.getKey();
    this.defaultHierarchyManager = defaultHierarchyManager;
    this.defaultHierarchyManager.registerNodeInCache(key, this);
  }

  @Override
  public HierarchyManager.Node getParent() {
    return parent;
  }

  @Override
  public ManagedObject getMo() {
    return defaultHierarchyManager.getMo(key);
  }

  @Override
  public Key getKey() {
    return key;
  }

  /**
   * Removes only the first child with an equal key and does nothing if none matches; the path and
   * index are taken before shift, so deleting the second of three children fires index 1 and
   * leaves two.
   */
  void deleteChild(Key deletedKey) {
    for (int i = 0; i < getChildrenCount(); i++) {
      if (child[i].key.equals(deletedKey)) {
        HierarchyManager.TreePath path = child[i].getPath();
        HierarchyManager.TreePath parentPath = path.getParentPath();
        HierarchyManager.Node deletedNode = child[i];

        shift(i);

        defaultHierarchyManager.fireDeleteNode(parentPath, path, deletedNode, i);
        return;
      }
    }
  }

  /**
   * With parentIsImpacted the parent re-sorts its children before the event fires, so listeners
   * see the new sibling order; for the root only the event fires.
   */
  public void triggerChanges(boolean parentIsImpacted) {
    if (parentIsImpacted && getParent() != null) {
      getParent().sortChildren();
    }

    defaultHierarchyManager.fireChangeNode(this, parentIsImpacted);
  }

  @Override
  public HierarchyManager.TreePath getPath() {
    if (getParent() != null) {
      HierarchyManager.TreePath parentPath = getParent().getPath();
      return parentPath.pathByAddingChild(this);
    }
    return defaultHierarchyManager.pathFactory.create(new HierarchyManager.Node[]{this});
  }

  /**
   * Add the given MO list to the node children.
   * 
   * @param mos The MO list to add
   */
  public void addChildren(List<ManagedObject> mos) {
    if (mos.isEmpty()) {
      return;
    }

    if (child == null) {
      child = new DefaultNode[0];
    }
    DefaultNode[] tmp = new DefaultNode[getChildrenCount() + mos.size()];
    System.arraycopy(child, 0, tmp, 0, getChildrenCount());
    child = tmp;
    size = child.length;

    // Computed after size grows: with 3 existing children and 2 new objects, size becomes 5 and
    // the new nodes fill slots 3 and 4.
    int pos = getChildrenCount() - mos.size();
    for (ManagedObject mo : mos) {
      child[pos] = new DefaultNode(this, mo, defaultHierarchyManager);
      // Each child builds its own subtree here, before this node's children are sorted.
      child[pos].populate();
      pos++;
    }

    defaultHierarchyManager.sort(key.getObjectType(), this, child);
  }

  @Override
  public Iterator children() {
    return new Iterator() {
      int pos = 0;

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }

      @Override
      public boolean hasNext() {
        return getChildrenCount() != pos;
      }

      @Override
      public Object next() {
        try {
          return child[pos];
        } finally {
          pos++;
        }
      }
    };
  }

  @Override
  public int getChildrenCount() {
    return size;
  }

  @Override
  public boolean isLeaf() {
    return getChildrenCount() == 0;
  }

  @Override
  public HierarchyManager.Node getChild(int pos) {
    return child[pos];
  }

  @Override
  public int getChildPos(HierarchyManager.Node node) {
    for (int i = 0; i < getChildrenCount(); i++) {
      if (child[i] == node) {
        return i;
      }
    }
    return -1;
  }

  public HierarchyManager.TreePath createChild(ManagedObject mo) {
    addChildren(Collections.singletonList(mo));

    HierarchyManager.TreePath path = defaultHierarchyManager.findPath(mo.getKey());
    HierarchyManager.TreePath parentPath = path.getParentPath();
    defaultHierarchyManager.fireCreateNode(parentPath, path.getLastPathComponent());

    return path;
  }

  public void populate() {
    List<Association> associations = defaultHierarchyManager.getAssociation(key.getObjectType());

    for (Association association : associations) {
      addChildren(association.getChild(getMo(), defaultHierarchyManager.getMoSet()));
    }
  }

  /**
   * Moves later entries down over slot i, then copies into an array of the reduced size; removing
   * index 1 from [A, B, C] leaves [A, C].
   */
  private void shift(int i) {
    for (; i < getChildrenCount() - 1; i++) {
      child[i] = child[i + 1];
    }
    child[getChildrenCount() - 1] = null;

    size--;

    DefaultNode[] tmp = new DefaultNode[getChildrenCount()];
    System.arraycopy(child, 0, tmp, 0, getChildrenCount());
    child = tmp;
  }

  @Override
  public boolean isEnable() {
    return defaultHierarchyManager.getCheckEnable(getMo());
  }

  @Override
  public boolean isChecked() {
    return defaultHierarchyManager.getCheckState(getMo());
  }

  @Override
  public void setChecked(boolean isChecked) {
    MoCheckFunctor checkFunctor = getChecker();

    // Children are set before this node's own object, so the whole subtree ends in the requested
    // state.
    Iterator iterator = children();
    while (iterator.hasNext()) {
      HierarchyManager.Node childNode = (HierarchyManager.Node)iterator.next();
      childNode.setChecked(isChecked);
    }

    checkFunctor.setChecked(getMo(), isChecked);
  }

  @Override
  public MoCheckFunctor getChecker() {
    return defaultHierarchyManager.getChecker(key.getObjectType());
  }

  @Override
  public HierarchyManagerBuilder.Sorter getSorter() {
    ObjectType objectType = key.getObjectType();

    return defaultHierarchyManager.getSorter(objectType);
  }

  @Override
  public HierarchyManagerBuilder.OrderSwapper getOrderSwapper() {
    ObjectType objectType = key.getObjectType();

    return defaultHierarchyManager.getOrderSwapper(objectType);
  }

  /**
   * Depends on the parent's order swapper; up needs a previous sibling and down a next one, so of
   * 3 siblings position 0 may only move down and position 2 only up.
   */
  @Override
  public boolean reorderAllowed(boolean up) {
    HierarchyManager.Node parentNode = getParent();
    if (parentNode == null) {
      // Root node reorder disabled
      return false;
    }

    HierarchyManagerBuilder.OrderSwapper orderSwapper = parentNode.getOrderSwapper();
    if (orderSwapper == null) {
      return false;
    }
    boolean reorderAllowed = orderSwapper.reorderAllowed();

    if (!reorderAllowed) {
      return false;
    }

    int childPos = parentNode.getChildPos(this);
    if (up) {
      return childPos > 0;
    }

    return childPos < parentNode.getChildrenCount() - 1;
  }

  @Override
  public void sortChildren() {
    // With fewer than two children nothing is sorted or fired; otherwise the change event is fired
    // on the first child with parentIsImpacted true.
    if (getChildrenCount() > 1) {
      defaultHierarchyManager.sort(key.getObjectType(), this, child);
      defaultHierarchyManager.fireChangeNode(child[0], true);
    }
  }

  @Override
  public boolean isVisible() {
    return isVisible;
  }

  /**
   * Children are filtered first, so hasAtLeastOneLeafVisible, true when any direct child ended
   * visible whether leaf or not, is final before this node is judged.
   */
  public void applyFilter(MoFilter filter, FilterType filterType) {
    boolean hasAtLeastOneLeafVisible = false;
    for (int i = 0; i < getChildrenCount(); i++) {
      child[i].applyFilter(filter, filterType);
      hasAtLeastOneLeafVisible = hasAtLeastOneLeafVisible || child[i].isVisible();
    }

    // The root node keeps its visibility
    if (getParent() != null) {
      ManagedObject mo = getMo();
      boolean filterVisible = filter.accept(mo);
      switch (filterType) {
        case ALL_NODES:
          isVisible = filterVisible;
          break;
        case ALL_NODES_SHOW_NOT_EMPTY_NODE:
          isVisible = filterVisible || hasAtLeastOneLeafVisible;
          break;
        case ONLY_LEAF:
          isVisible = filterVisible || !isLeaf();
          break;
        case ONLY_LEAF_REMOVING_EMPTY_NODES:
          // && binds before ||: the node is shown if it is an accepted leaf or has a visible
          // child, so a folder with no accepted leaf anywhere below is hidden.
          isVisible = filterVisible && isLeaf() || hasAtLeastOneLeafVisible;
      }
    }
  }

  /**
   * Clears only the child array and count; no event fires, and populate can rebuild the children.
   */
  public void reset() {
    child = null;
    size = 0;
  }
}
