/*
 * Assembles the data set for a risk ex-ante results view of one portfolio, configuration and
 * calculation date. It is built either from a root result object, whose keys are used to load the
 * matching standard and what-if results (what-if ones only for the current user), or from results
 * already computed in a simulation together with their instrument references. Either way the
 * results are merged by RiskResultMoConverter into unified result objects.
 * createMoSetForMergedResultMos then runs the reference-data queries, turns each merged result
 * into a table row, stores those rows and returns everything in one MoSet.
 * getRootResultMoForGraphs reads the stored rows, so that method must have run first.
 */
package com.brabetor.client.risk.exante.restitution;

import com.brabetor.client.utils.params.ExternalCodesRequest;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.AttrskExanteIndicType;
import com.brabetor.metamodel.results.AttrskExanteIndicWhatIfType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TExternalCodeTypeLgType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteResultType;
import com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType;
import com.brabetor.tablemodel.restitution.risk.exante.TRiskExAnteIndicatorCategoryType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RiskExAnteResultsManager {

    private final ManagedObject       rootResultMo;
    private final MoAccess            moAccess;
    private List<ManagedObject>       resultMos;
    /**
     * Starts as an empty list and is replaced only by the simulation constructor; the
     * results-based path fetches instrument references by query in createMoSetForMergedResultMos
     * instead.
     */
    private List<ManagedObject>       attrInstrRefMos = new ArrayList<ManagedObject>();
    private List<ManagedObject>       resultWhatIfMos;
    private List<ManagedObject>       mergedResultMos;
    private final Integer             portfId;
    private final Integer             configId;
    private final Date                calculDate;
    /**
     * First identifier handed to RiskResultMoConverter when it numbers the merged result objects.
     */
    private static final int          START_ID        = 1;
    /**
     * Table rows built by the latest createMoSetForMergedResultMos call; stays null until that
     * call, and getRootResultMoForGraphs filters this collection.
     */
    private Collection<ManagedObject> riskExAnteResultTableMos;
    /**
     * Set to true only by the simulation constructor; it decides whether instrument references are
     * queried or taken from attrInstrRefMos.
     */
    private boolean                   isSimulation    = false;

    /**
     * The factory takes configId before portfId, but the constructor takes portfId first, so the
     * arguments are passed on in the constructor's order.
     */
    public static RiskExAnteResultsManager initForSimulation(List<ManagedObject> resultMos, MoAccess moAccess,
            Integer configId, Integer portfId, Date calculDate, List<ManagedObject> attrInstrRefMos) {

        // No root result and no what-if results exist on this path, so getScenarioId returns null
        // and rootResultMo stays null.
        return new RiskExAnteResultsManager(resultMos, moAccess, portfId, configId, calculDate, attrInstrRefMos);
    }

    static RiskExAnteResultsManager initForResults(ManagedObject rootResultMo, MoAccess moAccess) {
        return new RiskExAnteResultsManager(rootResultMo, moAccess);
    }

    private RiskExAnteResultsManager(List<ManagedObject> resultMos, MoAccess moAccess, Integer portfId, Integer configId,
            Date calculDate, List<ManagedObject> attrInstrRefMos) {
        this.resultMos = resultMos;
        this.attrInstrRefMos = attrInstrRefMos;
        this.resultWhatIfMos = Collections.emptyList();
        this.moAccess = moAccess;
        this.configId = configId;
        this.portfId = portfId;
        this.calculDate = calculDate;
        this.rootResultMo = null;

        // Only the supplied results are merged, with an empty what-if list.
        this.mergedResultMos = RiskResultMoConverter.mergeRiskResultsToUnifiedResultMos(START_ID, resultMos,
                Collections.<ManagedObject> emptyList());

        this.isSimulation = true;
    }

    private RiskExAnteResultsManager(ManagedObject rootResultMo, MoAccess moAccess) {
        this.rootResultMo = rootResultMo;
        this.moAccess = moAccess;

        // The three keys must be read before loadDataAndMerge, because its queries are built from
        // them.
        this.portfId = rootResultMo.get(RiskExAnteResultType.PORTF_ID);
        this.configId = rootResultMo.get(RiskExAnteResultType.PORTF_CONFIG_ID);
        this.calculDate = rootResultMo.get(RiskExAnteResultType.CALCUL_DATE);

        loadDataAndMerge();
    }

    private void loadDataAndMerge() {
        Set<ManagedObject> resultAndWhatIfResultMos = loadResults(configId, portfId, calculDate);
        // The root is added to the loaded set, so the set holds it once even when the query
        // already returned an equal object.
        resultAndWhatIfResultMos.add(rootResultMo);
        // The mixed set is split by object type into standard and what-if results before they are
        // merged.
        this.resultMos = MoUtils.filter(resultAndWhatIfResultMos, AttrskExanteIndicType.INSTANCE);
        this.resultWhatIfMos = MoUtils.filter(resultAndWhatIfResultMos, AttrskExanteIndicWhatIfType.INSTANCE);
        this.mergedResultMos = RiskResultMoConverter.mergeRiskResultsToUnifiedResultMos(START_ID, resultMos,
                resultWhatIfMos);
    }

    /**
     * Scenario of the first what-if result, or null when there are no what-if results.
     */
    Integer getScenarioId() {
        if (!resultWhatIfMos.isEmpty()) {
            return resultWhatIfMos.get(0).get(AttrskExanteIndicWhatIfType.SCENARIO_ID);
        }
        return null;
    }

    private Set<ManagedObject> loadResults(Integer configId, Integer portfId, Date calculDate) {
        List<MoQuery> moQueries = new ArrayList<MoQuery>();

        moQueries.add(getQueryForResults(configId, portfId, calculDate, AttrskExanteIndicType.INSTANCE));
        moQueries.add(getQueryForResults(configId, portfId, calculDate, AttrskExanteIndicWhatIfType.INSTANCE));

        MoQuery[] queries = moQueries.toArray(new MoQuery[moQueries.size()]);
        return new HashSet<ManagedObject>(moAccess.runQueries(queries));
    }

    /**
     * Builds the query for one result type from the config, portfolio, date and the type's
     * AttrResult data; what-if results are further limited to the current user's ID, and for
     * standard results Constraint.NULL_CONSTRAINT is passed as the extra term.
     */
    private MoQuery getQueryForResults(Integer configId, Integer portfId, Date calculDate,
            ObjectType resultsObjectType) {
        AttrResult attrRiskResult = resultsObjectType.getAdditionalData(AttrResult.ID);
        Constraint additionalConstraint = Constraint.NULL_CONSTRAINT;
        if (AttrskExanteIndicWhatIfType.INSTANCE.equals(resultsObjectType)) {
            additionalConstraint = Constraints.equal(AttrskExanteIndicWhatIfType.USER_ID,
                    Integer.valueOf(moAccess.getUserId()));
        }
        return moAccess.startQuery(resultsObjectType,
                Constraints.and(RiskExAnteHelper.getResultConstraint(configId, portfId, calculDate, attrRiskResult),
                        additionalConstraint)).selectAll();
    }

    boolean hasNotResultMos() {
        return resultMos.isEmpty();
    }

    boolean hasNotResultWhatIfMos() {
        return resultWhatIfMos.isEmpty();
    }

    /**
     * Throws IndexOutOfBoundsException when there are no merged results.
     */
    ManagedObject getFirstResultMo() {
        return mergedResultMos.get(0);
    }

    /**
     * A root result is one whose segment id equals its group id, compared with Utils.equals; it is
     * returned only when exactly one matches, so zero or two matches both give null.
     */
    public ManagedObject getRootResultMo() {
        List<ManagedObject> rootResultsMos = MoUtils.filter(mergedResultMos, new MoFilterForRoot(
                RiskExAnteResultType.UD_SEGMENT_ID, RiskExAnteResultType.USER_DEFINED_GROUP_ID));
        if (!rootResultsMos.isEmpty() && rootResultsMos.size() <= 1) {
            return rootResultsMos.get(0);
        }
        return null;
    }

    /**
     * Same root rule as getRootResultMo, applied to the table rows; those rows exist only after
     * createMoSetForMergedResultMos.
     */
    ManagedObject getRootResultMoForGraphs() {
        List<ManagedObject> rootResultsMos = MoUtils.filter(riskExAnteResultTableMos, new MoFilterForRoot(
                RiskExAnteTableType.UD_SEGMENT_ID, RiskExAnteTableType.USER_DEFINED_GROUP_ID));
        if (!rootResultsMos.isEmpty() && rootResultsMos.size() <= 1) {
            return rootResultsMos.get(0);
        }
        return null;
    }

    MoSet createMoSetForMergedResultMos() {
        // The segment of the first merged result scopes the group, segment and hierarchy queries
        // below, so all merged results are taken to share it.
        Integer udSegmentId = getFirstResultMo().get(RiskExAnteResultType.UD_SEGMENT_ID);
        Constraint configConstraint = RiskExAnteHelper.getConfigurationConstraint(configId, portfId, calculDate);

        List<MoQuery> moQueries = new ArrayList<MoQuery>();
        moQueries.add(moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, configConstraint).selectAll());
        // Calculation option values are joined to the portfolio/benchmark link through
        // CALC_SETTING_ID, under the same configuration constraint.
        moQueries.add(moAccess.startQuery(CalcOptionValueType.INSTANCE,
                Constraints.and(
                        Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                        configConstraint)).selectAll());
        moQueries.add(moAccess.startQuery(UdGroupType.INSTANCE,
                Constraints.equal(UdGroupType.UD_SEGMENT_ID, udSegmentId)).selectAll());
        moQueries.add(moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.equal(UdSegmentType.ID, udSegmentId))
                .selectAll());
        moQueries.add(moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.IS_ALIVE, true))
                .select(PortfolioType.NAME));
        moQueries.add(moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.getWithoutEQABlankBenchmark())
                .select(BenchmarkType.BENCH_NAME));
        // Hierarchies are reached through their group, which must belong to the same segment.
        moQueries.add(moAccess.startQuery(
                UdHierarchyType.INSTANCE,
                Constraints.and(Constraints.equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
                        Constraints.equal(UdGroupType.UD_SEGMENT_ID, udSegmentId))).selectAll());
        moQueries.add(ExternalCodesRequest.getFavoriteExternalCodesParamQuery(moAccess));

        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());
        // Outside a simulation, instrument references for both result types are queried; in a
        // simulation the references passed in are added directly, since there are no stored
        // results to join them to.
        if (!isSimulation) {
            moQueries.add(getQueryForInstruments(configId, portfId, calculDate, AttrskExanteIndicWhatIfType.INSTANCE));
            moQueries.add(getQueryForInstruments(configId, portfId, calculDate, AttrskExanteIndicType.INSTANCE));
        } else {
            moSetBuilder.addAll(attrInstrRefMos);
        }

        MoQuery[] queries = moQueries.toArray(new MoQuery[moQueries.size()]);

        // Rows are built here and kept in the field so that getRootResultMoForGraphs can read them
        // later.
        riskExAnteResultTableMos = getRiskExAnteResultTableMos();

        // The set combines query results, merged results, table rows, cached typology and user
        // objects, and the initial indicator categories.
        moSetBuilder.addAll(moAccess.runQueries(queries))
                .addAll(mergedResultMos)
                .addAll(riskExAnteResultTableMos)
                .addAll(
                        moAccess.getFromCache(new ObjectType[] { TPortfConfigType.INSTANCE,
                                TPortfConfigLgType.INSTANCE, TechUserType.INSTANCE, TExternalCodeTypeType.INSTANCE,
                                TExternalCodeTypeLgType.INSTANCE })).addAll(
                        TRiskExAnteIndicatorCategoryType.INSTANCE.getInitialMos());

        return moSetBuilder.getMoSet();
    }

    /**
     * Builds one table row for each merged result: every non-key field of the table type is filled
     * through the visitor that matches its accessor kind. The row ID is then copied from the
     * result, so each row shares its result's identifier.
     */
    private Collection<ManagedObject> getRiskExAnteResultTableMos() {
        List<ManagedObject> currentRiskExAnteResultTableMos = new ArrayList<ManagedObject>();
        Collection<Field> fields = RiskExAnteTableType.INSTANCE.getFieldsWithoutKeyFields();

        for (ManagedObject resultMo : mergedResultMos) {
            ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(RiskExAnteTableType.INSTANCE);
            for (Field field : fields) {
                TableModels.Accessor accessor = TableModels.getAccessor(field);
                TableModels.AccessorVisitor visitor = new AccessorVisitorImpl(moBuilder, resultMo, field);
                accessor.safeVisit(visitor);
            }
            moBuilder.set(RiskExAnteTableType.ID, resultMo.get(RiskExAnteResultType.ID));
            currentRiskExAnteResultTableMos.add(moBuilder.getMo());
        }

        return currentRiskExAnteResultTableMos;

    }

    /**
     * Selects the name, code and three external codes of the instruments whose ID matches the
     * instrument field of the given result type. The result constraint is the same one used for
     * loading results, with the user restriction for what-if results.
     */
    private MoQuery getQueryForInstruments(Integer configId, Integer portfId, Date calculDate,
            ObjectType resultsObjectType) {
        AttrResult attrRiskResult = resultsObjectType.getAdditionalData(AttrResult.ID);
        Constraint constraint = RiskExAnteHelper.getResultConstraint(configId, portfId, calculDate, attrRiskResult);
        if (AttrskExanteIndicWhatIfType.INSTANCE.equals(resultsObjectType)) {
            constraint = Constraints.and(constraint,
                    Constraints.equal(AttrskExanteIndicWhatIfType.USER_ID, Integer.valueOf(moAccess.getUserId())));
        }
        return moAccess
                .startQuery(ATTRInstrRefType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(ATTRInstrRefType.ID, attrRiskResult.getInstrumentField()),
                                constraint)).select(ATTRInstrRefType.NAME).select(ATTRInstrRefType.CODE)
                .select(ATTRInstrRefType.EXTERNAL_CODE_1).select(ATTRInstrRefType.EXTERNAL_CODE_2)
                .select(ATTRInstrRefType.EXTERNAL_CODE_3);
    }

    /**
     * Accepts objects whose two given link fields hold equal values; the caller chooses the fields
     * for results or for table rows.
     */
    private static class MoFilterForRoot implements MoFilter {
        private final LinkField udSegmentIdField;
        private final LinkField userDefinedGroupIdField;

        private MoFilterForRoot(LinkField udSegmentIdField, LinkField userDefinedGroupIdField) {
            this.udSegmentIdField = udSegmentIdField;
            this.userDefinedGroupIdField = userDefinedGroupIdField;
        }

        @Override
        public boolean accept(ManagedObject resultMo) {
            return Utils.equals(resultMo.get(udSegmentIdField), resultMo.get(userDefinedGroupIdField));
        }
    }

    /**
     * Fills one table field of one row from one merged result, according to the kind of accessor
     * the field declares.
     */
    private static class AccessorVisitorImpl implements TableModels.AccessorVisitor {
        private final ManagedObjectBuilder moBuilder;
        private final ManagedObject        resultMo;
        private final Field                field;

        private AccessorVisitorImpl(ManagedObjectBuilder moBuilder, ManagedObject resultMo, Field field) {
            this.moBuilder = moBuilder;
            this.resultMo = resultMo;
            this.field = field;
        }

        @Override
        public void acceptSimple(SimpleAccessor simpleAccessor) {
            Field underlyingField = simpleAccessor.getDistantField();
            moBuilder.set(field, resultMo.get(underlyingField));
        }

        @Override
        public void acceptSimpleLinkWithDefaultStringifier(SimpleLinkDefaultNameAccessor simpleAccessor) {
            Field underlyingField = simpleAccessor.getDistantField();
            moBuilder.set(field, resultMo.get(underlyingField));
        }

        @Override
        public void acceptSimpleLink(SimpleLinkAccessor simpleLinkAccessor) {
            Field underlyingField = simpleLinkAccessor.getDistantField();
            moBuilder.set(field, resultMo.get(underlyingField));
        }

        @Override
        public void acceptJoinedSimpleKey(JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
            // Joined, multiple-key and dynamic accessors throw InvalidCodeException, so the table
            // type must not declare such fields.
            throw new InvalidCodeException("Not Supported");
        }

        @Override
        public void acceptJoinedMultipleKey(JoinedMultipleKeyAccessor multipleKeyAccessor) {
            throw new InvalidCodeException("Not Supported");
        }

        @Override
        public void acceptOperator(OperatorAccessor operatorAccessor) {
            // The operation is evaluated on the result with null as its second argument and cast
            // to Double; a non-Double value raises ClassCastException.
            Double value = (Double) operatorAccessor.getOperation().eval(resultMo, null);
            moBuilder.set(field, value);
        }

        @Override
        public void acceptProviderBasedAccessor(ProviderBasedAccessor providerBasedAccessor) {
            Double value = (Double) providerBasedAccessor.getOperation().eval(resultMo, null);
            moBuilder.set(field, value);
        }

        @Override
        public void acceptDynamic(DynamicAccessor dynamicAccessor) {
            throw new InvalidCodeException("Not Supported");
        }

    }
}
