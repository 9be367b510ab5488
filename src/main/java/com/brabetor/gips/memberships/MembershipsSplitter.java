/*
 * Turns the time-bounded compositions of the child composites under one parent composite into
 * non-overlapping membership periods, each with its share ids. getMemberships loads the
 * composition rows sorted by child portfolio and begin date and indexes their share ids by
 * composition key in detailMoByMembership. It then hands each run of rows for one child portfolio
 * to the recursive splitMembership. An overlapping pair is cut into up to three pieces, and the
 * later pieces go back into the working list until the earliest row no longer overlaps the next.
 * Generated pieces draw parent ids from count, and each emitted membership is rewritten to carry
 * the requested parent composite id.
 */
package com.brabetor.gips.memberships;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds per-call state (parentCompositeId, the share index and the id counter) that getMemberships
 * overwrites, so one instance serves one call at a time.
 */
public class MembershipsSplitter {
   private final Db db;
   /**
    * Composite id of the current call; addMembership stamps it on each emitted membership.
    */
   private Integer parentCompositeId;
   /**
    * Share ids per composition key; source rows are filled from the details table, and generated
    * pieces get entries from addSecondCompoShareIds and addThirdCompoShareIds.
    */
   private final MultiValuesHashMap<Key, Integer> detailMoByMembership = new MultiValuesHashMap<>();
   /**
    * Source of PARENT_PTF_ID values for generated pieces; it is seeded from the largest parent id
    * of the loaded rows and never reset, so across calls it only grows.
    */
   private int count = 0;

   private MembershipsSplitter(Db db) {
      this.db = db;
   }

   public static MembershipsSplitter init(Db db) {
      return new MembershipsSplitter(db);
   }

   public List<Membership> getMemberships(Integer parentCompositeId) {
      return getSplittedMemberships(parentCompositeId);
   }

   private List<Membership> getSplittedMemberships(Integer parentCompositeId) {
      this.parentCompositeId = parentCompositeId;
      // The key index must start empty for each call so that share ids of an earlier composite are
      // not picked up.
      detailMoByMembership.clear();

      // get all membership for the composite
      MoList membershipChildrenMos = db.getQueryBuilder(PortfolioHierarchyCompositionType.INSTANCE,
            Constraints.and(Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, GipsCompositeType.ID),
                  Constraints.equal(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, parentCompositeId)))
            .selectAll()
            .orderBy(PortfolioHierarchyCompositionType.CHILD_PTF_ID)
            .orderBy(PortfolioHierarchyCompositionType.BEGIN_DATE)
            .getQuery().executeAsMoList();
      // Parent ids for split pieces continue from the largest parent id among the loaded rows.
      count = getMaxIdForFakeCompositions(membershipChildrenMos);

      // get all link between membership and shares
      MoList membershipDetailMos = db.getQueryBuilder(PortfolioHierarchyCompositionDetailsType.INSTANCE,
            Constraints.and(Constraints.equal(PortfolioHierarchyCompositionDetailsType.PARENT_PTF_ID, GipsCompositeType.ID),
                  Constraints.equal(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, parentCompositeId)))
            .selectAll()
            .getQuery().executeAsMoList();
      for (ManagedObject membershipDetailMo : membershipDetailMos) {
         // The key uses the detail row's parent, child and begin date, so all detail rows of one
         // composition collect their share ids under one key.
         Key key = KeyBuilder.init(PortfolioHierarchyCompositionType.INSTANCE)
               .set(PortfolioHierarchyCompositionType.PARENT_PTF_ID, membershipDetailMo.get(PortfolioHierarchyCompositionDetailsType.PARENT_PTF_ID))
               .set(PortfolioHierarchyCompositionType.CHILD_PTF_ID, membershipDetailMo.get(PortfolioHierarchyCompositionDetailsType.CHILD_PTF_ID))
               .set(PortfolioHierarchyCompositionType.BEGIN_DATE, membershipDetailMo.get(PortfolioHierarchyCompositionDetailsType.BEGIN_DATE))
               .getKey();
         detailMoByMembership.add(key, membershipDetailMo.get(PortfolioHierarchyCompositionDetailsType.SHARE_ID));
      }

      List<Membership> resultMos = new ArrayList<>();
      MoList currentPtfMembershipMos = new MoList();
      Integer currentPortfolioId = null;
      // Rows arrive grouped by child portfolio, so each change of CHILD_PTF_ID closes a run; the
      // first change flushes an empty list, which splitMembership ignores.
      for (ManagedObject membershipChildrenMo : membershipChildrenMos) {
         Integer portfolioId = membershipChildrenMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID);
         if (Utils.equals(portfolioId, currentPortfolioId)) {
            currentPtfMembershipMos.add(membershipChildrenMo);
         } else {
            resultMos.addAll(splitMembership(currentPtfMembershipMos));
            currentPortfolioId = portfolioId;
            currentPtfMembershipMos.clear();
            currentPtfMembershipMos.add(membershipChildrenMo);
         }
      }
      // The loop leaves the last run pending, so it is flushed here.
      resultMos.addAll(splitMembership(currentPtfMembershipMos));
      return resultMos;
   }

   private int getMaxIdForFakeCompositions(MoList membershipChildrenMos) {
      for (ManagedObject membershipChildrenMo : membershipChildrenMos) {
         // PARENT_PTF_ID is unboxed for Math.max, so each loaded row must carry one.
         count = Math.max(count, membershipChildrenMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID));
      }
      return count;
   }


   /**
    * Gathers the pieces for one child portfolio; the list passed in is consumed by the recursion.
    */
   private List<Membership> splitMembership(MoList currentPtfMembershipMos) {
      List<Membership> returnMos = new ArrayList<>();
      splitMembership(currentPtfMembershipMos, returnMos);
      return returnMos;
   }

   /**
    * Each call settles the earliest row of the working list, either emitting it or replacing it
    * and its neighbour with split pieces, and then recurses on what remains until the list is
    * empty.
    */
   private void splitMembership(MoList currentPtfMembershipMos, List<Membership> memberships) {
      if (currentPtfMembershipMos.isEmpty()) {
         return;
      }
      // The list must be sorted again on every round because split pieces are appended at its end.
      Collections.sort(currentPtfMembershipMos, new MoFieldComparator(PortfolioHierarchyCompositionType.BEGIN_DATE));
      if (currentPtfMembershipMos.size() == 1) {
         ManagedObject membershipMo = currentPtfMembershipMos.get(0);
         addMembership(memberships, membershipMo, getAssociatedShareIds(membershipMo));
         return;
      } else {
         ManagedObject firstMembershipMo = currentPtfMembershipMos.get(0);
         Date firstBeginDate = firstMembershipMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
         Date firstCompoEndDate = firstMembershipMo.get(PortfolioHierarchyCompositionType.END_DATE);
         ManagedObject secondMembershipMo = currentPtfMembershipMos.get(1);
         Date secondCompoBeginDate = secondMembershipMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
         Date secondCompoEndDate = secondMembershipMo.get(PortfolioHierarchyCompositionType.END_DATE);

         // Example: first Jan 1 to Jun 30, second Mar 1 to Dec 31 give Jan 1 to Mar 1 emitted now,
         // while Mar 1 to Jun 30 and Jun 30 to Dec 31 go back into the list; on the next round
         // these two only touch, so the overlap piece is emitted whole.
         if (intersect(firstBeginDate, firstCompoEndDate, secondCompoBeginDate, secondCompoEndDate)) {
            // When the first period ends on the day the second begins, the two only touch and the
            // first is emitted unchanged.
            if (DateUtils.equals(firstCompoEndDate, secondCompoBeginDate)) {
               addMembership(memberships, firstMembershipMo, getAssociatedShareIds(firstMembershipMo));
               currentPtfMembershipMos.remove(0);
               detailMoByMembership.remove(firstMembershipMo.getKey());
            } else {
               // Share lists are read before the key entries are removed; addThirdCompoShareIds
               // also reads the index, so the removals must stay after it.
               List<Integer> detailsFirst = getAssociatedShareIds(firstMembershipMo);
               List<Integer> detailsSecond = getAssociatedShareIds(secondMembershipMo);
               currentPtfMembershipMos.remove(0);
               currentPtfMembershipMos.remove(0);
               // If both rows begin on the same date this piece has zero length and addMembership
               // drops it.
               ManagedObject firstChildMo = getFirstChildMo(firstMembershipMo, secondMembershipMo);
               addMembership(memberships, firstChildMo, detailsFirst);
               ManagedObject secondChildMo = getSecondChilMo(firstMembershipMo, secondMembershipMo, firstCompoEndDate, secondCompoEndDate);
               // The overlap and tail pieces are only queued, not emitted, because they may still
               // overlap later rows of the same portfolio.
               addMembership(currentPtfMembershipMos, secondChildMo);
               addSecondCompoShareIds(firstMembershipMo, secondMembershipMo, secondChildMo, detailsFirst, detailsSecond);
               ManagedObject thirdChildMo = getThirdChildMo(firstMembershipMo, secondMembershipMo, firstCompoEndDate, secondCompoEndDate);
               addMembership(currentPtfMembershipMos, thirdChildMo);
               addThirdCompoShareIds(firstMembershipMo, secondMembershipMo, thirdChildMo, firstCompoEndDate, secondCompoEndDate);
               detailMoByMembership.remove(firstMembershipMo.getKey());
               detailMoByMembership.remove(secondMembershipMo.getKey());
            }
         } else {
            // Without an overlap the first row is emitted as it is and its share entry is dropped.
            addMembership(memberships, firstMembershipMo, getAssociatedShareIds(firstMembershipMo));
            currentPtfMembershipMos.remove(0);
            detailMoByMembership.remove(firstMembershipMo.getKey());
         }
      }
      splitMembership(currentPtfMembershipMos, memberships);
   }

   /**
    * The tail piece takes the shares of whichever row ends later; a null first end date counts as
    * ending later.
    */
   private void addThirdCompoShareIds(ManagedObject firstMembershipMo, ManagedObject secondMembershipMo,
                                      ManagedObject thirdChildMo, Date firstEndDate, Date secondCompoEndDate) {
      boolean secondMembershipIsInsideFirst = isAfterOrEquals(firstEndDate, secondCompoEndDate);
      List<Integer> thirdCompoShareIds = getThirdDetails(secondMembershipIsInsideFirst, firstMembershipMo, secondMembershipMo);
      detailMoByMembership.addAll(thirdChildMo.getKey(), thirdCompoShareIds);
   }

   /**
    * When both rows agree on AUM type and source holding, the overlap gets the union of their
    * shares with duplicates removed by the set; otherwise it gets a single null share id, in line
    * with the null source holding that getSecondChilMo sets.
    */
   private void addSecondCompoShareIds(ManagedObject firstMembershipMo, ManagedObject secondMembershipMo,
                                       ManagedObject secondChildMo, List<Integer> detailsFirst, List<Integer> detailsSecond) {
      boolean isConsistent = getIsConsistent(firstMembershipMo, secondMembershipMo);
      Set<Integer> shareIds = new HashSet<>();
      if (isConsistent) {
         shareIds.addAll(detailsFirst);
         shareIds.addAll(detailsSecond);
      } else {
         shareIds.clear();
         shareIds.add(null);
      }
      detailMoByMembership.addAll(secondChildMo.getKey(), shareIds);
   }

   /**
    * True only when the AUM calculation type ids and the source holding ids of the two rows are
    * both equal.
    */
   private boolean getIsConsistent(ManagedObject firstMembershipMo, ManagedObject secondMembershipMo) {
      Integer firstAum = firstMembershipMo.get(PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID);
      Integer secondAum = secondMembershipMo.get(PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID);
      Integer firstSourceHolding = firstMembershipMo.get(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID);
      Integer secondSourceHolding = secondMembershipMo.get(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID);
      return IntegerUtils.equals(firstAum, secondAum) &&
            IntegerUtils.equals(firstSourceHolding, secondSourceHolding);
   }

   /**
    * The tail runs from the earlier end date to the later one, and maxDate makes it open-ended
    * when either end is null. The swap makes the attributes come from the row that ends later,
    * e.g. second Mar 1 to Jun 30 inside first Jan 1 to Dec 31 gives Jun 30 to Dec 31 with the
    * first row's settings.
    */
   private ManagedObject getThirdChildMo(ManagedObject firstMembershipMo, ManagedObject secondMembershipMo,
                                         Date firstEndDate, Date secondEndDate) {
      Date minEndDate = DateUtils.minDate(firstEndDate, secondEndDate);
      Date maxEndDate = maxDate(firstEndDate, secondEndDate);
      boolean secondMembershipIsInsideFirst = isAfterOrEquals(firstEndDate, secondEndDate);
      if (secondMembershipIsInsideFirst) {
         ManagedObject tmp = secondMembershipMo;
         secondMembershipMo = firstMembershipMo;
         firstMembershipMo = tmp;
      }
      return ManagedObjectBuilder.init(PortfolioHierarchyCompositionType.INSTANCE)
            .set(PortfolioHierarchyCompositionType.CHILD_PTF_ID, firstMembershipMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID))
            .set(PortfolioHierarchyCompositionType.BEGIN_DATE, minEndDate)
            .set(PortfolioHierarchyCompositionType.END_DATE, maxEndDate)
            .set(PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID, secondMembershipMo.get(PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID))
            .set(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID, secondMembershipMo.get(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID))
            .set(PortfolioHierarchyCompositionType.IS_CONSISTENT, secondMembershipMo.get(PortfolioHierarchyCompositionType.IS_CONSISTENT))
            .set(PortfolioHierarchyCompositionType.PARENT_PTF_ID, count++)
            .getMo();
   }


   /**
    * The overlap runs from the second row's begin to the earlier end. It keeps the first row's AUM
    * type and source holding only when both rows agree; otherwise it uses AUM type id 2 with no
    * source holding, and IS_CONSISTENT records which case applied.
    */
   private ManagedObject getSecondChilMo(ManagedObject firstMembershipMo, ManagedObject secondMembershipMo,
                                         Date firstEndDate, Date secondCompoEndDate) {
      Date minEndDate = DateUtils.minDate(firstEndDate, secondCompoEndDate);
      boolean isConsistent = getIsConsistent(firstMembershipMo, secondMembershipMo);
      Integer aumUsed;
      Integer sourceHolding;
      if (isConsistent) {
         aumUsed = firstMembershipMo.get(PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID);
         sourceHolding = firstMembershipMo.get(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID);
      } else {
         aumUsed = 2;
         sourceHolding = null;
      }

      return ManagedObjectBuilder.init(PortfolioHierarchyCompositionType.INSTANCE)
            .set(PortfolioHierarchyCompositionType.CHILD_PTF_ID, firstMembershipMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID))
            .set(PortfolioHierarchyCompositionType.BEGIN_DATE, secondMembershipMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE))
            .set(PortfolioHierarchyCompositionType.END_DATE, minEndDate)
            .set(PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID, aumUsed)
            .set(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID, sourceHolding)
            .set(PortfolioHierarchyCompositionType.IS_CONSISTENT, isConsistent)
            .set(PortfolioHierarchyCompositionType.PARENT_PTF_ID, count++)
            .getMo();

   }

   /**
    * The head piece runs from the first row's begin to the second row's begin and copies the first
    * row's attributes.
    */
   private ManagedObject getFirstChildMo(ManagedObject firstMembershipMo, ManagedObject secondMembershipMo) {
      return ManagedObjectBuilder.init(PortfolioHierarchyCompositionType.INSTANCE)
            .set(PortfolioHierarchyCompositionType.CHILD_PTF_ID, firstMembershipMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID))
            .set(PortfolioHierarchyCompositionType.BEGIN_DATE, firstMembershipMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE))
            .set(PortfolioHierarchyCompositionType.END_DATE, secondMembershipMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE))
            .set(PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID, firstMembershipMo.get(PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID))
            .set(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID, firstMembershipMo.get(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID))
            .set(PortfolioHierarchyCompositionType.IS_CONSISTENT, firstMembershipMo.get(PortfolioHierarchyCompositionType.IS_CONSISTENT))
            .set(PortfolioHierarchyCompositionType.PARENT_PTF_ID, count++)
            .getMo();
   }



   /**
    * Chooses the row that ends later, the same choice getThirdChildMo makes for the attributes.
    */
   private List<Integer> getThirdDetails(boolean secondMembershipIsInsideFirst, ManagedObject firstMembershipMo, ManagedObject secondMembershipMo) {
      return secondMembershipIsInsideFirst ?
            getAssociatedShareIds(firstMembershipMo) :
            getAssociatedShareIds(secondMembershipMo);
   }

   /**
    * A composition without detail rows yields a one-element list holding null, so every membership
    * carries at least one share entry.
    */
   private List<Integer> getAssociatedShareIds(ManagedObject membershipMo) {
      List<Integer> shareIds = detailMoByMembership.get(membershipMo.getKey());
      if (shareIds.isEmpty()) {
         return Collections.singletonList(null);
      } else {
         return shareIds;
      }
   }

   private boolean intersect(Date beginDate1, Date endDate1, Date beginDate2, Date endDate2) {
      return DateUtils.intersect(beginDate1, endDate1, beginDate2, endDate2);
   }

   /**
    * A null date stands for an open end, so either null makes the maximum null; the branches
    * return that null argument.
    */
   private Date maxDate(Date date1, Date date2) {
      if (date1 == null) {
         return date1;
      } else if (date2 == null) {
         return date2;
      } else {
         return DateUtils.maxDate(date1, date2);
      }
   }

   private boolean isAfterOrEquals(Date dateCompared, Date date) {
      // A null date counts as after or equal to any date, as for an open end.
      return dateCompared == null || DateUtils.isAfterOrEquals(dateCompared, date);
   }

   /**
    * Pieces whose begin equals their end are dropped; the rest are cloned with the requested
    * composite id in place of the child or generated parent id.
    */
   private void addMembership(List<Membership> memberships, ManagedObject membershipMo, List<Integer> shareIds) {
      Date beginDate = membershipMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
      Date endDate = membershipMo.get(PortfolioHierarchyCompositionType.END_DATE);
      if (! DateUtils.equals(beginDate, endDate)) {
         ManagedObject finalMembershipMo = membershipMo.cloneBuilder()
               .set(PortfolioHierarchyCompositionType.PARENT_PTF_ID, parentCompositeId)
               .getMo();
         Membership membership = new Membership(finalMembershipMo, shareIds);
         memberships.add(membership);
      }
   }

   /**
    * Applies the same zero-length filter to queued pieces, which keep their generated parent id so
    * that their share entries stay under their own keys.
    */
   private void addMembership(MoList membershipMos, ManagedObject membershipMo) {
      Date beginDate = membershipMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
      Date endDate = membershipMo.get(PortfolioHierarchyCompositionType.END_DATE);
      if (! DateUtils.equals(beginDate, endDate)) {
         membershipMos.add(membershipMo);
      }
   }
}
