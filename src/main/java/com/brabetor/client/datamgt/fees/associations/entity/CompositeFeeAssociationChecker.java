/*
 * Checks one composite's fee associations against the composite's start and end dates and against
 * each fee's first date, and gathers errors and warnings in a MessageHandler keyed by the fee.
 * checkFeeAssociationsConsistency picks every association whose PORTFOLIO_ID equals the composite
 * id and checks each one in turn. For each one, whether it has the earliest begin date in its fee
 * category decides which date rules apply. The two private queries read the same MoSet to find the
 * category's earliest and next begin dates. The locking-date lookup is separate and is delegated
 * to a data locking manager built from the MoAccess.
 */
package com.brabetor.client.datamgt.fees.associations.entity;

import com.brabetor.client.datamgt.fees.associations.AssocType;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MessageHandler;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.typology.TFeeCategoryType;

import java.util.Date;
import java.util.Map;

class CompositeFeeAssociationChecker {
    private final DataLockingManager dataLockingManager;
    private final MoSet moSet;

    CompositeFeeAssociationChecker(MoAccess moAccess, MoSet moSet) {
        this.dataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(moAccess);
        this.moSet = moSet;
    }

    /**
     * Returns a fresh handler on each call, so messages never carry over between composites; with
     * no associations for the composite it comes back empty. feesFirstDateById and
     * feeVersionNameById are both keyed by fee id.
     */
    MessageHandler checkFeeAssociationsConsistency(ManagedObject compositeMo, Map<Integer, Date> feesFirstDateById, Map<Integer, String> feeVersionNameById) throws Exception {
        MessageHandler messageHandler = new MessageHandler();
        Integer compositeId = (Integer) compositeMo.get((Field) GipsCompositeType.ID);
        MoList associationsToCheck = moSet.getAll(AssocType.INSTANCE, new MoFieldFilter((Field) AssocType.PORTFOLIO_ID,compositeId));
        for (ManagedObject assocMo : associationsToCheck) {
            checkFeeAssociationConsistency(compositeMo, assocMo, messageHandler, feesFirstDateById, feeVersionNameById);
        }
        return messageHandler;
    }

    private void checkFeeAssociationConsistency(ManagedObject compositeMo, ManagedObject assocMo, MessageHandler messageHandler, Map<Integer, Date> feesFirstDateById, Map<Integer, String> feeVersionNameById) {
        Integer compositeId = (Integer) compositeMo.get((Field) GipsCompositeType.ID);
        Date assocBeginDate = (Date) assocMo.get((Field) AssocType.BEGIN_DATE);
        Key feeCategoryKey = KeyBuilder.createSingle(TFeeCategoryType.INSTANCE, (Integer) assocMo.get((Field) AssocType.FEE_CATEGORY_ID));
        ManagedObject feeCategoryMo = moSet.getMo(feeCategoryKey);
        Integer feeCategoryId = (Integer) feeCategoryMo.get((Field) TFeeCategoryType.ID);
        String feeCategoryName = (String) feeCategoryMo.get((Field) TFeeCategoryType.EXT_NAME);
        Date compositeStartDate = (Date) compositeMo.get((Field) GipsCompositeType.START_DATE);
        Date compositeEndDate = (Date) compositeMo.get((Field) GipsCompositeType.END_DATE);
        // First means equal to the minimum begin date among all associations of this composite and
        // category, including this one, so two associations sharing that earliest date are both
        // treated as first.
        boolean isFirstDate = assocBeginDate.equals(getFirstAssocBeginDate(compositeId, feeCategoryId));
        Key feeKey = KeyBuilder.createSingle(FeeType.INSTANCE, (Integer) assocMo.get((Field) AssocType.FEE_ID));
        ManagedObject feeMo = moSet.getMo(feeKey);
        // The map is looked up with the raw FEE_ID value, so it must be keyed by the same Integer
        // ids the association holds.
        Date feeStartDate = feesFirstDateById.get(assocMo.get((Field) AssocType.FEE_ID));

        // For the first association: a start after the composite start leaves a gap, which is an
        // error. If the next association already begins on or before the composite start, this one
        // is wholly superseded, which is also an error. Otherwise, starting earlier than the
        // composite only warns. For example, with the composite starting on day 10 and the first
        // association on day 5, a next association on day 8 gives the error and one on day 12
        // gives the warning.
        if (isFirstDate) {
            if (DateUtils.isAfter(assocBeginDate, compositeStartDate)) {
                messageHandler.addMessage(feeMo.getKey(), Message.error("msg.gips.feeAssociation.error.firstDateAfterCompositeStartDate")
                        .set("CATEGORY_NAME", feeCategoryName));
            } else if (DateUtils.isBeforeOrEquals(getNextAssociationDate(compositeId, feeCategoryId, assocBeginDate), compositeStartDate)) {
               messageHandler.addMessage(feeMo.getKey(), Message.error("msg.gips.feeAssociation.error.assocEndsBeforeCompositeStartDate")
                        .set("CATEGORY_NAME", feeCategoryName)
                        .set("BEGIN_DATE", assocBeginDate));
            } else if (DateUtils.isBefore(assocBeginDate, compositeStartDate)) {
                messageHandler.addMessage(feeMo.getKey(), Message.warning("msg.gips.feeAssociation.warning.firstDateBeforeCompositeStartDate")
                        .set("CATEGORY_NAME", feeCategoryName));
            }
        } else {
            // For later associations a null composite end date means open-ended, so only the
            // start-side rules can fire. A begin date on or after the end date is an error.
            if (compositeEndDate != null && DateUtils.isAfterOrEquals(assocBeginDate, compositeEndDate)) {
                messageHandler.addMessage(feeMo.getKey(), Message.error("msg.gips.feeAssociation.error.assocDateAfterCompositeEndDate")
                        .set("CATEGORY_NAME", feeCategoryName)
                        .set("BEGIN_DATE", assocBeginDate));
            } else if (DateUtils.isBefore(assocBeginDate, compositeStartDate)) {
                // The same superseded-or-early split as for the first association applies when a
                // later association still begins before the composite start.
                if (DateUtils.isBeforeOrEquals(getNextAssociationDate(compositeId, feeCategoryId, assocBeginDate), compositeStartDate)) {
                    messageHandler.addMessage(feeMo.getKey(), Message.error("msg.gips.feeAssociation.error.assocEndsBeforeCompositeStartDate")
                            .set("CATEGORY_NAME", feeCategoryName)
                            .set("BEGIN_DATE", assocBeginDate));
                } else {
                    messageHandler.addMessage(feeMo.getKey(), Message.warning("msg.gips.feeAssociation.warning.firstDateBeforeCompositeStartDate")
                            .set("CATEGORY_NAME", feeCategoryName));
                }
            }
        }

        // Runs whatever the branch above decided, so one association can get both a composite-date
        // message and this fee-date message; BEGIN_DATE here carries the fee's first date, not the
        // association's.
        if (DateUtils.isBefore(assocBeginDate, feeStartDate)) {
            // Falls back to the fee id as text when no version name is known for it.
            String feeName = feeVersionNameById.getOrDefault(assocMo.get((Field) AssocType.FEE_ID), "" + assocMo.get((Field) AssocType.FEE_ID));
            messageHandler.addMessage(feeMo.getKey(), Message.error("msg.gips.feeAssociation.error.associationDateIsBeforeFeeCreationDate")
                    .set("FEE_NAME", feeName)
                    .set("CATEGORY_NAME", feeCategoryName)
                    .set("BEGIN_DATE", feeStartDate));
        }
    }

    EntityLockingDate getEntityLockingDate(Integer compositeId) {
        return dataLockingManager.getCompositeEntityLockingDate(compositeId);
    }


    /**
     * Returns the begin date of the first match, as getAll lists them, among this composite's
     * associations in the category that begin strictly after firstDate; returns null when there is
     * none.
     */
    private Date getNextAssociationDate(Integer compositeId, Integer feeCategoryId, Date firstDate) {
       ManagedObject nextAssocMo = moSet.getAll(AssocType.INSTANCE, new AndFilter(
                new MoFieldFilter((Field) AssocType.PORTFOLIO_ID, compositeId),
                new MoFieldFilter((Field) AssocType.FEE_CATEGORY_ID, feeCategoryId),
                new StrictlyGreaterThanFilter((Field) AssocType.BEGIN_DATE, firstDate)
        )).getFirstOrNull();

        return nextAssocMo != null ? (Date) nextAssocMo.get((Field) AssocType.BEGIN_DATE) : null;
    }

    /**
     * Minimum BEGIN_DATE over all associations of the composite in the category.
     */
    private Date getFirstAssocBeginDate(Integer compositeId, Integer feeCategoryId) {
       return (Date) moSet.getAll(AssocType.INSTANCE, new AndFilter(
                new MoFieldFilter((Field) AssocType.PORTFOLIO_ID, compositeId),
                new MoFieldFilter((Field) AssocType.FEE_CATEGORY_ID, feeCategoryId)))
                .findMin((Field) AssocType.BEGIN_DATE);
    }

}
