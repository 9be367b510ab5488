/*
 * Keeps a MoSet in step with incoming change batches for one object type and the companion type
 * returned by TypeStringifiers.getLgType. A batch is applied through rebase only when it agrees
 * with the set: no created key may already be present, and every updated or deleted key must
 * already be present. The instance serves as its own ChangesFilter, letting through keys of either
 * type whose initial object passes the supplied MoFilter.
 */
package com.brabetor.client.actions;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.Collection;

public class FrameActionChangesListener implements MoChangesListener, MoChangesListener.ChangesFilter {
   private final ObjectType objectType;
   private final MoFilter moFilter;
   private final MoSet moSet;
   private final ObjectType lgType;

   public FrameActionChangesListener(ObjectType objectType, MoSet moSet, MoFilter moFilter) {
      this.objectType = objectType;
      this.moFilter = moFilter;
      this.lgType = TypeStringifiers.getLgType(objectType);
      this.moSet = moSet;
   }

   @Override
   public void changesOccured(Changes mos) {
      // Changes inconsistent with the current set are not rebased
      if (hasCreateError(mos, objectType, moSet) || hasCreateError(mos, lgType, moSet)) {
      } else if (hasDeleteError(mos, objectType, moSet) || hasDeleteError(mos, lgType, moSet)) {
      } else if (hasUpdateError(mos, objectType, moSet) || hasUpdateError(mos, lgType, moSet)) {
      } else {
         // Reached only when all six checks fail for both types, for example a batch holding one
         // creation of a new key plus one update of a key already in the set.
         moSet.rebase(mos);
      }
   }

   private boolean hasCreateError(Changes mos, ObjectType objectType, MoSet moSet) {
      Collection<Key> creationKeys = mos.getCreationKeys(objectType);
      for (Key key : creationKeys) {
         ManagedObject mo = moSet.findMo(key);
         if (mo != null) {
            return true;
         }
      }
      return false;
   }

   private boolean hasUpdateError(Changes mos, ObjectType objectType, MoSet moSet) {
      Collection<Key> updateKeys = mos.getUpdateKeys(objectType);
      return noMoForOneKey(updateKeys, moSet);

   }

   private boolean hasDeleteError(Changes mos, ObjectType objectType, MoSet moSet) {
      Collection<Key> deleteKeys = mos.getDeleteKeys(objectType);
      return noMoForOneKey(deleteKeys, moSet);
   }

   /**
    * Returns true at the first key the set cannot find. An empty collection yields false, so
    * having no updates or deletes does not block rebase.
    */
   private boolean noMoForOneKey(Collection<Key> keys, MoSet moSet) {
      for (Key key : keys) {
         ManagedObject mo = moSet.findMo(key);
         if (mo == null) {
            return true;
         }
      }
      return false;
   }

   @Override
   public ChangesFilter getFilter() {
      return this;
   }

   @Override
   public boolean shouldPropagate(Key key, ManagedObject initialMo) {
      if (key == null) {
         return false;
      }
      boolean isExpectedType = key.getObjectType().equals(objectType) || key.getObjectType().equals(lgType);
      if (!isExpectedType) {
         return false;
      }
      // With no initial object there is nothing for moFilter to test, so the key propagates on its
      // type alone.
      if (initialMo == null) {
         return true;
      }
      return moFilter.accept(initialMo);
   }

}
