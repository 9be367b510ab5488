package com.brabetor.gui.mo.panel;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

public class RestoreSaveHierarchyListener implements HierarchyListener {

  private final RestoreSaveFunctor restoreSaveFunctor;

  /**
   * Creates a restore/save Listener
   *
   * @param restoreSaveFunctor to restore delegate
   */
  public RestoreSaveHierarchyListener(RestoreSaveFunctor restoreSaveFunctor) {
    this.restoreSaveFunctor = restoreSaveFunctor;
  }

  /**
   * Only a direct parent change is handled; the flags must equal PARENT_CHANGED exactly, so events
   * that combine flags are ignored.
   */
  @Override
  public void hierarchyChanged(HierarchyEvent event) {
    // According to java API, hierarchyEvent will be always HIERARCHY_CHANGED
    if (event.getChangeFlags() == HierarchyEvent.PARENT_CHANGED
          && event.getChangedParent() instanceof RestoreSaveFunctor) {
      // I want to get the parent only if it is a RestoreSaveFunctor. It doesn't mean that the parent must
      // restore/save.
      RestoreSaveFunctor parent = (RestoreSaveFunctor)event.getChangedParent();
      // Registers this component with its new parent so the parent can delegate restore and save
      // to it.
      parent.addRestoreFunctor(restoreSaveFunctor);
    }
  }
}
