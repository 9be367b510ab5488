/*
 * Recomputes the stored memberships of GIPS composites from their child compositions, then does
 * the same for each ancestor up to a composite with no parent. update trims the request to
 * composites that are not ancestors of other requested ones, then runs one updater per remaining
 * id. Each composite is rebuilt by streaming its child compositions through a CompositionMerger,
 * flushing whenever the child portfolio changes, and then replacing the previous rows with the
 * merged ones. The set that update returns is the one handed to every merger.
 */
package com.brabetor.gips.memberships;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.metamodel.gips.GipsCompositeType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MembershipsUpdater {
   private final Integer compositeId;
   private final Db db;

   /**
    * The caller's parentCompositeIds set is modified in place. A shared ancestor of two remaining
    * ids is recomputed once for each of them.
    */
   public static Set<Integer> update(Set<Integer> parentCompositeIds, Db db) {
      Set<Integer> updatedCompositePtfIds = new HashSet<>();
      // ancestors of other requested composites are dropped: they are recomputed through their children

      removeFatherCompositeIds(db, parentCompositeIds);

      for (Integer compositeId : parentCompositeIds) {
         MembershipsUpdater
               .create(compositeId, db)
               .updateMemberships(updatedCompositePtfIds);
      }

      return updatedCompositePtfIds;
   }

   public static MembershipsUpdater create(Integer compositeId, Db db) {
      return new MembershipsUpdater(compositeId, db);
   }

   private MembershipsUpdater(Integer compositeId, Db db) {
      this.compositeId = compositeId;
      this.db = db;
   }

   public void updateMemberships(Set<Integer> updatedCompositePtfIds) {
      ManagedObject compositeMo = getGipsCompositeMo(compositeId);
      recomputeCompoAndParent(compositeMo, updatedCompositePtfIds);
   }


   /**
    * Recursion climbs the parent chain, and each level is recomputed after the level below it.
    */
   private void recomputeCompoAndParent(ManagedObject compositeMo, Set<Integer> updatedCompositePtfIds) {
      recomputeCompoFromChild(compositeMo, updatedCompositePtfIds);
      Integer parentId = compositeMo.get(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);
      if (parentId == null) {
         return;
      }
      recomputeCompoAndParent(getGipsCompositeMo(parentId), updatedCompositePtfIds);
   }


   /**
    * The finally block closes the stream even when merging or applying fails.
    */
   private void recomputeCompoFromChild(ManagedObject compositeMo, Set<Integer> updatedCompositePtfIds) {
      ChildCompoMoStream childCompoMoStream = null;
      try {
         childCompoMoStream = new ChildCompoMoStream(compositeMo, db);
         CompositionMerger merger = new CompositionMerger(db, compositeMo.get(GipsCompositeType.ID), updatedCompositePtfIds);
         while (childCompoMoStream.next()) {
            // Child rows for one portfolio must arrive together, because completePrevious closes
            // the open group when the id changes.
            if (!merger.isSamePtf(childCompoMoStream.getChildPtfId())) {
               merger.completePrevious();
            }
            merger.merge(childCompoMoStream.getChildPtfId(), childCompoMoStream.getBeginDate(), childCompoMoStream.getEndDate(),
                  childCompoMoStream.getAUMTypeId(), childCompoMoStream.getSourceId(), childCompoMoStream.getShares(), childCompoMoStream.getIsConsistent());
         }
         // The last group stays open after the loop, so it is completed here before the previous
         // rows are replaced.
         merger.completePrevious();
         merger.deletePreviousAndApplyNews();
      } finally {
         if (childCompoMoStream != null) {
            childCompoMoStream.close();
         }
      }
   }

   /**
    * Only the parent composite id is selected, which is all that recomputeCompoAndParent needs to
    * climb.
    */
   private ManagedObject getGipsCompositeMo(Integer compositeId) {
      return db.getQueryBuilder(GipsCompositeType.INSTANCE,
            Constraints.equal(GipsCompositeType.ID, compositeId))
            .select(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID)
            .getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
   }

   /**
    * Example: for the request {3, 7} where composite 7 has parent 3, the ancestor set holds 3, so
    * 3 is removed and is reached again while climbing from 7.
    */
   private static void removeFatherCompositeIds(Db db, Set<Integer> compositeIds) {
      Set<Integer> parentOfCompositeIds = getParentIds(db, compositeIds);
      Iterator<Integer> iterator = compositeIds.iterator();
      while (iterator.hasNext()) {
         Integer compositeId = iterator.next();
         if (parentOfCompositeIds.contains(compositeId)) {
            iterator.remove();
         }
      }
   }

   private static Set<Integer> getParentIds(Db db, Set<Integer> compositeIds) {
      Set<Integer> parentOfCompositeIds = new HashSet<>();
      for (Integer compositeId : compositeIds) {
         ManagedObject compositeMo = db.getQueryBuilder(GipsCompositeType.INSTANCE,
               Constraints.equal(GipsCompositeType.ID, compositeId))
               .selectAll()
               .getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
         addParentCompositeIds(db, compositeMo, parentOfCompositeIds);
      }
      return parentOfCompositeIds;
   }

   /**
    * Walks up one query per level, adding every ancestor until a composite with no parent is
    * reached.
    */
   private static void addParentCompositeIds(Db db, ManagedObject compositeMo, Set<Integer> parentOfCompositeIds) {
      Integer parentCompositeId = compositeMo.get(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);
      if (parentCompositeId != null) {
         parentOfCompositeIds.add(parentCompositeId);
         ManagedObject compoMo = db.getQueryBuilder(GipsCompositeType.INSTANCE,
               Constraints.equal(GipsCompositeType.ID, parentCompositeId))
               .selectAll()
               .getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
         addParentCompositeIds(db, compoMo, parentOfCompositeIds);
      }

   }


}
