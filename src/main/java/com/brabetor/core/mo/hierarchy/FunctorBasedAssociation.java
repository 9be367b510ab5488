/*
 * Gets a parent's children from a functor and caches them per parent key until clearCache, which
 * also clears the functor's own cache.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.List;

public class FunctorBasedAssociation implements Association {

  private final HierarchyManagerBuilder.HierarchyBasedFunctor functor;
  private MultiValuesHashMap<Key, ManagedObject> cache;

  public FunctorBasedAssociation(HierarchyManagerBuilder.HierarchyBasedFunctor functor) {
    this.functor = functor;
  }

  @Override
  public List<ManagedObject> getChild(ManagedObject parent, MoSet moSet) {
    // The cache is created lazily and seeded with the children of whichever parent is asked first.
    if (cache == null) {
      cache = new MultiValuesHashMap<>();
      List<ManagedObject> children = functor.getChildren(parent, moSet);
      cache.addAll(parent.getKey(), children);
    }

    // Parents without cached children are asked to the functor again
    List<ManagedObject> children = cache.get(parent.getKey());
    // Because the check is on emptiness, a parent for which the functor returns no children goes
    // back to the functor on every call.
    if (children.isEmpty()) {
      children = functor.getChildren(parent, moSet);
      cache.addAll(parent.getKey(), children);
    }
    return children;
  }

  @Override
  public void clearCache() {
    cache = null;
    functor.clearCache();
  }
}
