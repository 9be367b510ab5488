package com.brabetor.client.dataextract;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;

/**
 * Decides which formats the current user may edit. A format is editable only when the user has
 * write rights, it is authorized and it is not locked.
 */
public interface DEUserRightManagement {
  /**
   * Add a format Mo to the authorized formats of the user right management
   *
   * @param formatMo MO of the format to add to the list
   */
  void addAuthorizedFormat(final ManagedObject formatMo);

  /**
   * Remove a format Mo from the authorized formats of the user right management
   *
   * @param formatMo MO of the format to remove from the list
   */
  void removeAuthorizedFormat(final ManagedObject formatMo);

  /**
   * @return <code>true</code> when the user has a read only right
   */
  boolean isRightReadOnly();

  /**
   * @return <code>true</code> when the user has a readOnly right over the format
   */
  boolean isNotAuthorizedFormat(ManagedObject formatMo);

  /**
   * @return <code>true</code> when the format is ReadOnly or locked
   */
  boolean isFormatInReadOnlyOrLocked(ManagedObject formatMo);

  /**
   * @return <code>true</code> when the folder directory contains, in its parents or sub-folders, a locked or not authorized format.
   */
  boolean containsReadOnlyFormat(ManagedObject folderMo, HierarchyManager folderHierarchyManager);

}
