/*
 * Wires the risk multi-factor result rows of a segment into a browsable hierarchy.
 * createAssociationForSpecificResults writes association objects linking the systematic root and
 * the specific-spread root to the segment's total row, first-level group results to the systematic
 * root, and specific-spread segment rows to the specific-spread root. createHierarchyManager then
 * builds a HierarchyManager from the total row, choosing by the calc option values between a mode
 * that follows those associations plus the group hierarchy and a by-instrument mode that follows
 * the group hierarchy only. The by-segment mode reads the association objects, so they are written
 * before it is built; the filter methods give the row selections both steps share.
 */
package com.brabetor.metamodel.results.riskmultifactor;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyAssocLongLongType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.GroupOnlyFilter;
import com.brabetor.metamodel.results.InstrumentOnlyFilter;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.segmentation.ClassificationSorter;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadManagementType;

import java.util.List;

public class RiskMultiFactorResultsByClassificationUtils {

    /**
     * Overload that first finds the segment's total row through getRootResultMo.
     */
    public static void createAssociationForSpecificResults(MoSet moSet, Integer segmentId) {
        ManagedObject rootResultTotalMo = getRootResultMo(moSet, segmentId);
        createAssociationForSpecificResults(rootResultTotalMo, moSet, segmentId);
    }

    public static void createAssociationForSpecificResults(ManagedObject rootResultTotalMo, MoSet moSet, Integer segmentId) {
        // By-instrument mode gets no association layer, matching
        // createHierarchyManagerForByInstrumentMode, which declares none.
        if (TSpecificSpreadManagementType.isByInstrument(moSet.getAll(CalcOptionValueType.INSTANCE))) {
            return;
        }

        // Both special roots are required; if either is absent the method returns before reset,
        // leaving the existing associations as they are.
        ManagedObject rootSpecificResultMo = moSet.getAll(RiskMultiFactorResultType.INSTANCE, getFilterForSpecificSpreadRoot()).getFirstOrNull();
        if (rootSpecificResultMo == null) return;
        ManagedObject rootSystematicResultMo = moSet.getAll(RiskMultiFactorResultType.INSTANCE, getFilterForSystematicRoot()).getFirstOrNull();
        if (rootSystematicResultMo == null) return;

        MoList assocMos = new MoList();

        // Pairs the systematic root's MULTI_FACTOR_ID with the total row's; each association below
        // pairs a lower row's id with the id of the row it belongs to.
        assocMos.add(HierarchyAssocLongLongType.createAssociation(
                rootSystematicResultMo.get(RiskMultiFactorResultType.MULTI_FACTOR_ID),
                rootResultTotalMo.get(RiskMultiFactorResultType.MULTI_FACTOR_ID)));

        // Group-level results of the groups that have segmentId as ancestor; they are used only in
        // the loop below.
        MoList firstLevelResultMos = moSet.getAll(RiskMultiFactorResultType.INSTANCE, getFirstLevelResultsFilter(moSet, segmentId));
        assocMos.add(HierarchyAssocLongLongType.createAssociation(
                rootSpecificResultMo.get(RiskMultiFactorResultType.MULTI_FACTOR_ID),
                rootResultTotalMo.get(RiskMultiFactorResultType.MULTI_FACTOR_ID)));

        // Links each first-level group result to the systematic root; the groups beneath them come
        // from UdHierarchyType, not from associations.
        for (ManagedObject firstLevelResultMo : firstLevelResultMos) {
            assocMos.add(HierarchyAssocLongLongType.createAssociation(
                    firstLevelResultMo.get(RiskMultiFactorResultType.MULTI_FACTOR_ID),
                    rootSystematicResultMo.get(RiskMultiFactorResultType.MULTI_FACTOR_ID)));
        }

        MoList specificResultMos = moSet.getAll(RiskMultiFactorResultType.INSTANCE, getFilterForSpecificSpreadNodes());
        // Links each specific-spread segment row to the specific-spread root.
        for (ManagedObject specificResultMo : specificResultMos) {
            assocMos.add(HierarchyAssocLongLongType.createAssociation(
                    specificResultMo.get(RiskMultiFactorResultType.MULTI_FACTOR_ID),
                    rootSpecificResultMo.get(RiskMultiFactorResultType.MULTI_FACTOR_ID)));
        }

        // Hands the complete list to reset in one call, naming only the association type.
        moSet.reset(new ObjectType[]{HierarchyAssocLongLongType.ASSOCIATION_TYPE}, assocMos);

    }

    public static ManagedObject getRootResultMo(MoSet moSet, Integer segmentId) {
        MoList moList = moSet.getAll(RiskMultiFactorResultType.INSTANCE, getFilterForRoot(segmentId));
        return moList.getFirstOrNull();
    }

    /**
     * The total row is the group-level (null INSTR_ID) result of segmentId whose RISK_FACTOR_ID is
     * -1000.
     */
    public static MoFilter getFilterForRoot(Integer segmentId) {
        return new AndFilter(new MoFilter[]{
                new MoFieldFilter(RiskMultiFactorResultType.RISK_FACTOR_ID, -1000),
                new IsNullFilter(RiskMultiFactorResultType.INSTR_ID),
                new MoFieldFilter(RiskMultiFactorResultType.USER_DEFINED_GROUP_ID, segmentId)});
    }

    /**
     * Group ids come from UdHierarchyType rows whose ancestor is segmentId, minus the segment's
     * own row: for segment 10, rows (group 10, ancestor 10), (11, 10) and (12, 10) give [11, 12];
     * the filter then keeps group-level results of those groups.
     */
    public static MoFilter getFirstLevelResultsFilter(MoSet moSet, Integer segmentId) {
        List<Integer> groupIds = moSet.getAll(UdHierarchyType.INSTANCE,
                new AndFilter(new MoFilter[]{
                        new NotFilter(new MoFieldFilter(UdHierarchyType.GROUP_ID, segmentId)),
                        new MoFieldFilter(UdHierarchyType.ANCESTOR_ID, segmentId)}))
                .getValues(UdHierarchyType.GROUP_ID);

        return new AndFilter(new MoFilter[]{new IsNullFilter(RiskMultiFactorResultType.INSTR_ID),
                new InMoFilter(RiskMultiFactorResultType.USER_DEFINED_GROUP_ID, groupIds)});
    }

    /**
     * Group-level rows carrying both a specific segment id and a segment value id, whatever their
     * risk factor.
     */
    public static MoFilter getFilterForSpecificSpreadNodes() {
        return new AndFilter(new MoFilter[]{
                new IsNullFilter(RiskMultiFactorResultType.INSTR_ID),
                new IsNotNullFilter(RiskMultiFactorResultType.SPECIFIC_SEGMENT_ID),
                new IsNotNullFilter(RiskMultiFactorResultType.SPECIFIC_SEGMENT_VALUE_ID)
        });
    }

    /**
     * Matched only by the fixed RISK_FACTOR_ID / RISK_FACTOR_TYPE_ID pair -6 / 5 on a group-level
     * row, with no segment condition.
     */
    public static MoFilter getFilterForSpecificSpreadRoot() {
        return new AndFilter(new MoFilter[]{
                new IsNullFilter(RiskMultiFactorResultType.INSTR_ID),
                new MoFieldFilter(RiskMultiFactorResultType.RISK_FACTOR_ID, -6),
                new MoFieldFilter(RiskMultiFactorResultType.RISK_FACTOR_TYPE_ID, 5)});
    }

    /**
     * Like the specific-spread root, matched on a fixed id pair, here 0 / -2, with no segment
     * condition.
     */
    public static MoFilter getFilterForSystematicRoot() {
        return new AndFilter(new MoFilter[]{
                new IsNullFilter(RiskMultiFactorResultType.INSTR_ID),
                new MoFieldFilter(RiskMultiFactorResultType.RISK_FACTOR_ID, 0),
                new MoFieldFilter(RiskMultiFactorResultType.RISK_FACTOR_TYPE_ID, -2)});
    }

    public static HierarchyManager createHierarchyManager(ManagedObject rootResultTotalMo, MoSet moSet, Integer segmentId, boolean viewSecurities) {
        // The group and instrument filters share the AttrResult data registered on the result
        // type.
        AttrResult result = RiskMultiFactorResultType.INSTANCE.getAdditionalData(AttrResult.ID);
        GroupOnlyFilter groupOnlyFilter = new GroupOnlyFilter(result);
        InstrumentOnlyFilter instrumentOnlyFilter = new InstrumentOnlyFilter(result);

        MoList calcOptionValueMos = moSet.getAll(CalcOptionValueType.INSTANCE);
        // By-segment and total-level modes share one layout; every other setting falls to
        // by-instrument mode.
        if (TSpecificSpreadManagementType.isBySegment(calcOptionValueMos)
                || TSpecificSpreadManagementType.isTotalLevel(calcOptionValueMos)
                ) {
            return createHierarchyManagerForBySegmentAndTotalLevelMode(rootResultTotalMo, groupOnlyFilter, instrumentOnlyFilter, moSet, segmentId, viewSecurities);
        } else {
            return createHierarchyManagerForByInstrumentMode(rootResultTotalMo, groupOnlyFilter, instrumentOnlyFilter, moSet, viewSecurities);
        }
    }

    /**
     * Overload that looks up the total row and always includes instrument rows.
     */
    public static HierarchyManager createHierarchyManager(MoSet moSet, Integer segmentId) {
        ManagedObject rootResultTotalMo = getRootResultMo(moSet, segmentId);
        return createHierarchyManager(rootResultTotalMo, moSet, segmentId, true);
    }

    public static HierarchyManager createHierarchyManagerForBySegmentAndTotalLevelMode(ManagedObject rootResultMo, GroupOnlyFilter groupOnlyFilter, InstrumentOnlyFilter instrumentOnlyFilter, MoSet moSet, Integer segmentId, boolean viewSecurities) {
        // The hierarchy filter selects the rows joined by associations; the classification filter
        // is that set minus the first-level group results, which therefore take part in both the
        // association layer and the group layer.
        MoFilter filterForHierarchy = createFilterForHierarchy(moSet, segmentId);
        MoFilter filterForClassif = createFilterForClassif(segmentId);
        HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(moSet);
        // The first declaration follows association objects (ROOT_ID, ASSOCIATION_ID) between the
        // MULTI_FACTOR_ID values of the selected rows; the second follows UdHierarchyType between
        // group-level rows outside the special set, which attaches subgroup results below each
        // first-level group.
        builder
                .declare(RiskMultiFactorResultType.MULTI_FACTOR_ID, RiskMultiFactorResultType.MULTI_FACTOR_ID, HierarchyAssocLongLongType.ROOT_ID, HierarchyAssocLongLongType.ASSOCIATION_ID, filterForHierarchy, filterForHierarchy)
                .declare(RiskMultiFactorResultType.USER_DEFINED_GROUP_ID, RiskMultiFactorResultType.USER_DEFINED_GROUP_ID, UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID, new AndFilter(new MoFilter[]{groupOnlyFilter, new NotFilter(filterForClassif)}), new AndFilter(new MoFilter[]{groupOnlyFilter, new NotFilter(filterForClassif)}))
        ;
        // Instrument rows are attached to their group rows, again leaving out the special set.
        if (viewSecurities) {
            builder.declare(RiskMultiFactorResultType.USER_DEFINED_GROUP_ID, RiskMultiFactorResultType.USER_DEFINED_GROUP_ID, new AndFilter(new MoFilter[]{groupOnlyFilter, new NotFilter(filterForClassif)}), new AndFilter(new MoFilter[]{instrumentOnlyFilter, new NotFilter(filterForClassif)}));
        }
        builder.registerSorter(RiskMultiFactorResultType.INSTANCE, new RiskMultiFactorResultByClassificationSorter(moSet));
        return builder.get(rootResultMo);
    }

    /**
     * Rows kept out of the group layer: the total row, both special roots and the specific-spread
     * nodes.
     */
    private static MoFilter createFilterForClassif(Integer segmentId) {
        return new OrFilter(new MoFilter[]{getFilterForRoot(segmentId),
                getFilterForSpecificSpreadRoot(),
                getFilterForSystematicRoot(),
                getFilterForSpecificSpreadNodes()});
    }

    private static MoFilter createFilterForHierarchy(MoSet moSet, Integer segmentId) {
        return new OrFilter(new MoFilter[]{getFilterForRoot(segmentId),
                getFilterForSpecificSpreadRoot(),
                getFirstLevelResultsFilter(moSet, segmentId),
                getFilterForSystematicRoot(),
                getFilterForSpecificSpreadNodes()});
    }

    /**
     * Without an association layer the tree follows the group hierarchy alone from the root row,
     * adds instruments when viewSecurities is set, and is ordered by ClassificationSorter on group
     * and instrument ids.
     */
    public static HierarchyManager createHierarchyManagerForByInstrumentMode(ManagedObject rootResultMo, GroupOnlyFilter groupOnlyFilter, InstrumentOnlyFilter instrumentOnlyFilter, MoSet moSet, boolean viewSecurities) {
        HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(moSet);
        builder
                .declare(RiskMultiFactorResultType.USER_DEFINED_GROUP_ID, RiskMultiFactorResultType.USER_DEFINED_GROUP_ID, UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID, groupOnlyFilter, groupOnlyFilter)
        ;
        if (viewSecurities) {
            builder.declare(RiskMultiFactorResultType.USER_DEFINED_GROUP_ID, RiskMultiFactorResultType.USER_DEFINED_GROUP_ID, groupOnlyFilter, instrumentOnlyFilter);
        }
        builder.registerSorter(RiskMultiFactorResultType.INSTANCE, new ClassificationSorter(RiskMultiFactorResultType.USER_DEFINED_GROUP_ID, RiskMultiFactorResultType.INSTR_ID, moSet));
        return builder.get(rootResultMo);
    }
}
