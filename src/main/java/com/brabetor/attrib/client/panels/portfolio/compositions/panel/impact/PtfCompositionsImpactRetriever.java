/*
 * Turns change-set entries on portfolio hierarchy compositions and their detail rows into impacts
 * on the parent portfolio or GIPS composite. Key changes are reported through addChange, which
 * stores each composition's first key and initial snapshot in a shared key map. addImpactChange
 * later compares initial and current values for begin date, end date, source holding, AUM
 * calculation type and share ids. Without a snapshot, it reads initial values from the MoSet and
 * rebuilds initial share ids by replaying created and deleted detail rows. Key changes must
 * therefore be recorded before impacts are collected for the snapshots to take effect.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.impact;

import com.brabetor.client.impact.impact.ImpactRetrieverUtil;
import com.brabetor.client.impact.impact.VisitChangeImpactRetriever;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.interfaces.impact.types.AdjustmentImpact;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ModificationDateImpact;
import com.brabetor.interfaces.impact.types.PortfolioLotResolutionData;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionDetails;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.SetUtils;

public class PtfCompositionsImpactRetriever extends VisitChangeImpactRetriever implements 
        PortfolioCompoHierarchyChangeTracker {
    public final static ChangeType CHANGE_TYPE = ChangeType.GIPS_COMPOSITE_MEMBERSHIP_CHANGE;
    private final MoSet moSet;
    private final ObjectType impactedObjectType;
    /**
     * Written by addChange and read by addImpactChange and getInitialCompositionDetails; entries
     * are never removed.
     */
    private final InitialToCurrentCompositeKeyMap wrappedCompositeKeyMap = new InitialToCurrentCompositeKeyMap();

    public PtfCompositionsImpactRetriever(MoSet moSet, boolean isGipsComposite) {
        super(moSet);
        this.moSet = moSet;
        // Impacts are raised on a single-field key of this type, built from the composition's
        // parent portfolio id.
        this.impactedObjectType = (isGipsComposite ? GipsCompositeType.INSTANCE : PortfolioType.INSTANCE);
    }

    @Override
    public void addChange(ManagedObject selectedPtfCompoMo, Set<Integer> initialShareIds, Key newPtfCompoKey) {
        // Chained changes keep the first snapshot. For example, recording A→B inserts A with a
        // snapshot, and a later B→C finds B as a current key and moves it to C. If oldKey is only
        // an initial key, update returns false and the call has no effect.
        Key oldKey = selectedPtfCompoMo.getKey();
        if (!wrappedCompositeKeyMap.containsKey(oldKey)) {
            wrappedCompositeKeyMap.insert(selectedPtfCompoMo, initialShareIds, newPtfCompoKey);
        } else {
            wrappedCompositeKeyMap.update(oldKey, newPtfCompoKey);
        }
    }

    protected void addImpactChange(Key moKey, List<Impact> impacts, ImpactRetrieverUtil impactUtil) {
        // Only composition and composition-detail keys yield impacts; every other object type is
        // skipped.
        if (!moKey.getObjectType().equals(PortfolioHierarchyCompositionType.INSTANCE) &&
                !moKey.getObjectType().equals(PortfolioHierarchyCompositionDetailsType.INSTANCE)) {
            return;
        }
        // A detail row's key is turned into its composition's key, so a detail change is judged at
        // composition level.
        final Key compositionKey = getCompositionKey(moKey);
        // A tracked key that is no longer in the set is an intermediate key already replaced by a
        // newer one, so it yields no impact here; the newest key reports the change. If the newest
        // key is gone too, the composition was deleted and the deletion is reported below.
        if (this.moSet.findMo(compositionKey) == null
                && this.moSet.findMo(wrappedCompositeKeyMap.getCurrentKey(compositionKey)) != null) {
            return;
        }
        Key impactedKey = KeyBuilder.createSingle(impactedObjectType,
            compositionKey.getValue(PortfolioHierarchyCompositionType.PARENT_PTF_ID));
        // An untracked missing key also reaches this branch, because getCurrentKey then returns
        // the key itself. The deletion is reported over the initial date range.
        if (moSet.findMo(compositionKey) == null) {
            final Date beginDate = impactUtil.getInitialValue(compositionKey,
                    PortfolioHierarchyCompositionType.BEGIN_DATE);
            final Date endDate = impactUtil.getInitialValue(compositionKey,
                    PortfolioHierarchyCompositionType.END_DATE);

            impacts.add(new ModificationDateImpact(impactedKey, CHANGE_TYPE, beginDate, endDate));
            return;
        }
        final ManagedObject currentCompositionMo = moSet.getMo(compositionKey);
        final Date currentBeginDate = currentCompositionMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
        final Date currentEndDate = currentCompositionMo.get(PortfolioHierarchyCompositionType.END_DATE);
        final Integer currentSourceHoldingId = currentCompositionMo.get(
                PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID);
        final Integer currentAumCalculationTypeId = currentCompositionMo.get(
                PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID);
        final MoList currentCompositionDetailsMos =
                PortfolioCompositionDetails.Utils.getCompositionDetailsMos(currentCompositionMo, moSet);
        // Current share ids are the distinct SHARE_ID values across the composition's current
        // detail rows.
        final Set<Integer> currentShareIds = currentCompositionDetailsMos.getUniqueValues(
                PortfolioHierarchyCompositionDetailsType.SHARE_ID);
        Date initialBeginDate, initialEndDate;
        Integer initialSourceHoldingId;
        Integer initialAumCalculationTypeId;
        Set<Integer> initialShareIds;

        // containsKey matches either an initial or a current key. A composition whose key changed,
        // for example through its begin date, is then compared with its recorded snapshot rather
        // than treated as new.
        if (wrappedCompositeKeyMap.containsKey(compositionKey)) {
            InitialToCurrentCompositeKeyMap.CompositionDetails initialCompositionDetails
                    = getInitialCompositionDetails(compositionKey);
            ManagedObject initialCompositionMo = initialCompositionDetails.getCompositionMo();
            initialBeginDate = initialCompositionMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
            initialEndDate = initialCompositionMo.get(PortfolioHierarchyCompositionType.END_DATE);
            initialSourceHoldingId = initialCompositionMo.get(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID);
            initialAumCalculationTypeId = initialCompositionMo.get(
                    PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID);
            initialShareIds = initialCompositionDetails.getShareIds();
        } else {
            initialBeginDate = moSet.getInitialValue(compositionKey, PortfolioHierarchyCompositionType.BEGIN_DATE);
            initialEndDate = moSet.getInitialValue(compositionKey, PortfolioHierarchyCompositionType.END_DATE);
            initialSourceHoldingId = moSet.getInitialValue(compositionKey,
                    PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID);
            initialAumCalculationTypeId = moSet.getInitialValue(compositionKey,
                    PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID);
            // With no snapshot, initial share ids are derived from the current ones by undoing
            // this change set's detail creates and deletes.
            initialShareIds = getMoSetInitialCompositionShareIds(compositionKey, currentShareIds);
        }

        // A null initial begin date is treated as a newly created composition, so the whole
        // current date range is reported and no attribute is compared.
        if (initialBeginDate == null) {
            impacts.add(new ModificationDateImpact(impactedKey, CHANGE_TYPE, currentBeginDate, currentEndDate));
            return;
        }
        // Each differing attribute adds its own AdjustmentImpact over the current range, so one
        // composition can add up to three identical adjustment impacts.
        if (IntegerUtils.notEquals(initialSourceHoldingId, currentSourceHoldingId)) {
            impacts.add(new AdjustmentImpact(impactedKey, CHANGE_TYPE, currentBeginDate, currentEndDate, false,
                    PortfolioLotResolutionData.NOT_A_LOT));
        }
        if (IntegerUtils.notEquals(initialAumCalculationTypeId, currentAumCalculationTypeId)) {
            impacts.add(new AdjustmentImpact(impactedKey, CHANGE_TYPE, currentBeginDate, currentEndDate, false,
                    PortfolioLotResolutionData.NOT_A_LOT));
        }
        // isEqualSet compares contents only, so two sets with the same members in different order
        // or implementation count as equal.
        if (!SetUtils.isEqualSet(initialShareIds, currentShareIds)) {
            impacts.add(new AdjustmentImpact(impactedKey, CHANGE_TYPE, currentBeginDate, currentEndDate, false,
                    PortfolioLotResolutionData.NOT_A_LOT));
        }
        // Begin and end date differences are left to the util, which receives both the initial and
        // the current ranges.
        impacts.addAll(impactUtil.getAssociationUpdateImpacts(impactedKey, initialBeginDate, initialEndDate,
                currentBeginDate, currentEndDate, CHANGE_TYPE));
    }

    // Rebuilds the initial share ids by undoing the created and deleted composition details of the change set
    private Set<Integer> getMoSetInitialCompositionShareIds(final Key compositionKey, Set<Integer> currentShareIds) {
        // Example: current {1,2,3}, with share 3 created and share 4 deleted in the change set,
        // gives {1,2,3} minus {3} plus {4}, which is {1,2,4}.
        Set<Integer> initialCompositionShareIds = new HashSet<>(currentShareIds);
        final Set<Integer> addedShareIds = new HashSet<>();
        final Set<Integer> deletedShareIds = new HashSet<>();
        moSet.safeVisitChanges(new ChangeSetVisitor() {
            public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeOrder) throws Exception {
                if (PortfolioHierarchyCompositionDetailsType.INSTANCE.equals(moKey.getObjectType()) &&
                    compositionKey.equals(getCompositionKey(moKey))) {
                    addedShareIds.add(
                        moKey.getValue(PortfolioHierarchyCompositionDetailsType.SHARE_ID));
                }
            }

            // Updates are ignored because share ids are read from detail keys, and only creates
            // and deletes change which detail rows exist.
            public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeOrder) throws Exception {
            }

            public void visitDelete(Key moKey) throws Exception {
                if (PortfolioHierarchyCompositionDetailsType.INSTANCE.equals(moKey.getObjectType()) &&
                    compositionKey.equals(getCompositionKey(moKey))) {
                    deletedShareIds.add(
                        moKey.getValue(PortfolioHierarchyCompositionDetailsType.SHARE_ID));
                }
            }
        });
        // Removing before adding means a share id that was both created and deleted ends up
        // present in the initial set.
        initialCompositionShareIds.removeAll(addedShareIds);
        initialCompositionShareIds.addAll(deletedShareIds);
        return initialCompositionShareIds;
    }

    /**
     * A detail key is mapped to the composition key made of the same parent portfolio id, child
     * portfolio id and begin date; any other key is returned unchanged.
     */
    private Key getCompositionKey(Key moKey) {
        if (moKey.getObjectType().equals(PortfolioHierarchyCompositionDetailsType.INSTANCE)) {
            return KeyBuilder.init(PortfolioHierarchyCompositionType.INSTANCE)
                    .set(PortfolioHierarchyCompositionType.PARENT_PTF_ID,
                            moKey.getValue(PortfolioHierarchyCompositionDetailsType.PARENT_PTF_ID))
                    .set(PortfolioHierarchyCompositionType.CHILD_PTF_ID,
                            moKey.getValue(PortfolioHierarchyCompositionDetailsType.CHILD_PTF_ID))
                    .set(PortfolioHierarchyCompositionType.BEGIN_DATE,
                            moKey.getValue(PortfolioHierarchyCompositionDetailsType.BEGIN_DATE))
                    .getKey();
        } else {
            return moKey;
        }
    }

    public InitialToCurrentCompositeKeyMap.CompositionDetails getInitialCompositionDetails(Key currentKey) {
        InitialToCurrentCompositeKeyMap.CompositionDetails initialCompositionDetails =
                wrappedCompositeKeyMap.getInitialMo(currentKey);
        // A recorded snapshot is found only when currentKey is the latest key of a tracked entry.
        if (initialCompositionDetails != null) {
            return initialCompositionDetails;
        }
        // Without a snapshot, the details are built from the live object and its current detail
        // rows, so they mirror the current state rather than the initial one.
        ManagedObject compositionMo = moSet.getMo(currentKey);
        MoList currentCompositionDetailsMos =
                PortfolioCompositionDetails.Utils.getCompositionDetailsMos(compositionMo, moSet);
        return new InitialToCurrentCompositeKeyMap.CompositionDetails(compositionMo,
                currentCompositionDetailsMos.getUniqueValues(PortfolioHierarchyCompositionDetailsType.SHARE_ID));
    }
}
