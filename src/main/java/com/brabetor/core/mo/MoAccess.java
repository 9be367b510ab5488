package com.brabetor.core.mo;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoKeyFilter;
import com.brabetor.core.operations.MoOperationContext;
import com.brabetor.core.rights.ProfileManager;

import java.util.Arrays;
import java.util.Locale;

public interface MoAccess extends ReadOnlyMoAccess, ProfileManager {

  /**
   * Same as in ReadOnlyMoAccess, typed so that the chained access is still an MoAccess.
   */
  @Override
  MoAccess useReadOnlyFiltering(ObjectType... objectTypes);

  /**
   * Only the contained types not marked not in database are passed on, so changes to not-in-database
   * types in moSet are left out of this call.
   */
  default boolean applyChangesExcludingNotInDbType(MoSet moSet, AuditCommentFunctor auditCommentFunctor) {
    ObjectType[] types =
        Arrays.stream(moSet.getContainedTypes()).filter(t -> !t.isNotInDatabase()).toArray(ObjectType[]::new);

    return applyChanges(moSet, auditCommentFunctor, types);
  }

  /**
   * apply changes in MoSet to the database
   *
   * @param moSet the MoSet with the changes to apply to the database
   * @param auditCommentFunctor object for passing audit comment into to be created snapshot
   * @param types the object types to consider
   * @return true if changes were applied to database
   */
  boolean applyChanges(MoSet moSet, AuditCommentFunctor auditCommentFunctor,
                       ObjectType... types);

  /**
   * apply changes in MoSet to the database
   *
   * @param moSet the MoSet with the changes to apply to the database
   * @param auditCommentFunctor object for passing audit comment into to be created snapshot
   * @param filter filter on the mo keys
   * @param types the object types to consider
   * @return true if changes were applied to database
   */
  boolean applyChanges(MoSet moSet, AuditCommentFunctor auditCommentFunctor,
                       MoKeyFilter filter, ObjectType... types);

  /**
   * run the operation of the given context
   * @param operationContext the operation context
   */
  void runOperation(MoOperationContext operationContext);

  /**
   * @param objectType the object type for which the id should be returned
   * @param startValue the start id value
   * @return the new Id
   */
  Integer getNextId(ObjectType objectType, int startValue);

  /**
   * @param objectType objectType
   * @return the new id
   */
  Integer getNextId(ObjectType objectType);

  /**
   * @param objectType the objectType for which the id should be returned
   * @param preloadSize the number of Ids to preload to the local bunch
   * @return the next id of the given object type
   */
  Long getNextIdLong(ObjectType objectType, long preloadSize);

  /**
   * @param objectType the objectType for which the id should be returned
   * @return the next id of the given object type
   */
  Long getNextIdLong(ObjectType objectType);

  /**
   * @return the user id accessing the mos
   */
  int getUserId();


  /**
   * @return the technical entity id
   */
  int getTechEntityId();

  /**
   * Locale of the accessing user.
   */
  Locale getLocale();

  /**
   * Handler used to describe mos.
   */
  MoDescriptionHandler getDescriptionHandler();

  /**
   *
   * @return true if apply changes to db should be accompanied by an audit comment
   */
  boolean isWithAuditComment();

  /**
   * Whether the current access rights give full access to mo.
   */
  boolean isFullAccess(final ManagedObject mo);

  /**
   * Whether the current access rights only allow reading mo.
   */
  boolean isRightReadOnly(final ManagedObject mo);

    /**
     * Whether mo may be seen at all under the current access rights.
     */
    boolean isAccessible(ManagedObject mo);

    /**
     * registers a listener that will be notified when changes occur
     *
     * @param listener the listener
     */
    void registerChangesListener(MoChangesListener listener);

    /**
     * unregisters the given listener
     * @param listener the listener to unregister
     */
    void unregisterChangesListener(MoChangesListener listener);

    /**
     * remove all previously added Listeners
     */
    void removeRegisteredListeners();
}
