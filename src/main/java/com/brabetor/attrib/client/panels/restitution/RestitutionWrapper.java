package com.brabetor.attrib.client.panels.restitution;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.PortfolioLotCompositionOperationContext;
import com.brabetor.interfaces.eqafia.ws.RestitutionEquityService;
import com.brabetor.interfaces.totalreturn.operations.ExternalPerfOperationContext;
import com.brabetor.interfaces.totalreturn.types.ExtPtfPerf;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.param.AssetClassLotCompoType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.model.attr.AttrPerfEffects;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * {@code RestitutionWrapper} is the interface between the UI component and
 * the {@link RestitutionEquityService service}.
 *
 */
class RestitutionWrapper {

    private final MoAccess moAccess;
    /**
     * Shared across calls: built once in the constructor, then loadCalcSetting replaces its
     * calculation-setting entries before each result set is turned into AttribPerf objects.
     */
    private final MoSet moSet; // benchmarks and periodicities
    private final RestitutionEquityService restitutionEquityService;

    /**
     * @param moAccess the {@link MoAccess}
     * @param restitutionEquityService the service
     */
    RestitutionWrapper(MoAccess moAccess, RestitutionEquityService restitutionEquityService) {
        this.restitutionEquityService = restitutionEquityService;
        this.moAccess = moAccess;
        // Benchmarks are queried once here and frequencies come from the cache, so benchmark names
        // resolved later in getBenchmarkName only find benchmarks that existed when this wrapper
        // was created.
        this.moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(BenchmarkType.INSTANCE).selectAll()))
                .addAll(moAccess.getFromCache(TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE))
                .getMoSet();
    }

    /**
     * @param portfMo selected portfolio MO
     * @return the list of all available attribution configs for the given portfolio
     */
    public List<ManagedObject> getPortfConfigs(ManagedObject portfMo) {

        // Only equity links are listed; links with IS_EQUITY false or null are excluded for this
        // portfolio.
        final Constraint configConstraint = Constraints.and(
                equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfMo.get(PortfolioType.ID)),
                equal(ATTRLinkAttrPtfBenchType.IS_EQUITY, Boolean.TRUE));

        // Only the portfolio, config and begin date columns are selected, so other fields of the
        // returned MOs are not loaded.
        return moAccess.runQueries(
                moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, configConstraint)
                        .select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                        .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
                        .select(ATTRLinkAttrPtfBenchType.BEGIN_DATE));
    }

    /**
     * Loads all the attributions for a portfolio using the service.
     * @throws BsmApplicationException
     * @throws BsmSystemException
     */
    public Collection<AttribPerf> getAttribPerfsForaPortfolio(
            Integer ptfId, Integer portfConfigId,
            Integer frequencyId, Date beginDate, Date endDate,
            Integer targetCurrencyId, boolean viewAllResults, Component parent) throws BsmSystemException, BsmApplicationException {

        // We call the appropriate service
        final List<AttrPerfEffects> results = restitutionEquityService.getAttrPerfEffectsAtLevelOnPeriod(ptfId, portfConfigId, frequencyId, null, null, beginDate, endDate, targetCurrencyId, viewAllResults);

        // Settings are loaded after the service call, so they describe the current link for this
        // portfolio and config rather than the state when results were computed.
        final Constraint configConstraint = Constraints.and(
                equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, ptfId),
                equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfConfigId));

        // Must run before createAttribPerfs, which reads the calculation settings from moSet;
        // skipping it would leave settings from the previous request.
        loadCalcSetting(configConstraint);

        return createAttribPerfs(results, targetCurrencyId, moSet, parent);
    }

    /**
     * Loads all the attributions for a portfolio lot using the service.
     * @throws BsmApplicationException
     * @throws BsmSystemException
     */
    public List<AttribPerf> getAttribPerfForPortfLot(
            Integer portfLotId, Integer portfConfigId,
            Integer frequencyId, Date beginDate, Date endDate, Integer targetCurrencyId,
            boolean viewAllResults, Component parent, int userId) throws BsmSystemException, BsmApplicationException {

        // We call the appropriate service
        final List<AttrPerfEffects> results = restitutionEquityService.getAttrPerfEffectsForPortfLot(portfLotId, portfConfigId, frequencyId, beginDate, endDate, targetCurrencyId, viewAllResults, userId);

        // Resolve the portfolios composing the lot over the period
        final PortfolioLotCompositionOperationContext context = PortfolioLotCompositionOperationContext.resolveForPeriod(portfLotId, beginDate, endDate);
        // The operation fills the context; portfolioIds is read only after it has run.
        moAccess.runOperation(context);
        final List<Integer> portfolioIds = context.getPortfolioIds();

        // Covers every portfolio that was in the lot at any point of the period, so each result
        // line can find its own setting.
        final Constraint configConstraint = Constraints.and(
                in(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioIds),
                equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfConfigId));

        loadCalcSetting(configConstraint);

        return createAttribPerfs(results, targetCurrencyId, moSet, parent);
    }

    /**
     * Loads all the attributions for all portfolios visible by current user
     * @throws BsmSystemException
     * @throws BsmApplicationException
     */
    public List<AttribPerf> getAttribPerfForAllPortfs(int userId,
            Integer portfConfigId, Integer frequencyId, Date beginDate,
            Date endDate, Integer targetCurrencyId, boolean viewAllResults, Component parent)
            throws BsmSystemException, BsmApplicationException {

        // We call the appropriate service
        final List<AttrPerfEffects> results = restitutionEquityService
                .getAttrPerfEffectsForAllPortfs(userId, portfConfigId, frequencyId, beginDate, endDate, targetCurrencyId, viewAllResults);

        // No portfolio restriction: every link for this config is loaded, whichever portfolios the
        // user can see.
        final Constraint configConstraint = equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfConfigId);
        loadCalcSetting(configConstraint);

        return createAttribPerfs(results, targetCurrencyId, moSet, parent);
    }

    /**
     * Loads all the attributions for an asset class lot using the service.
     * @throws BsmApplicationException
     * @throws BsmSystemException
     */
    public List<AttribPerf> getAttribPerfForAssetClassLot(
            Integer assetClassLot, Integer frequencyId, Date beginDate, Date endDate, Integer targetCurrencyId,
            boolean viewAllResults, Component parent) throws BsmSystemException, BsmApplicationException {

        // We call the appropriate service
        final List<AttrPerfEffects> results = restitutionEquityService.getAttrPerfEffectsForAssetClassLot(assetClassLot, frequencyId, beginDate, endDate, targetCurrencyId, viewAllResults);

        // Joins the link table to the lot composition on portfolio and config, so only pairs
        // belonging to this asset class lot are loaded.
        final Constraint configConstraint = and(
                equal(ATTRLinkAttrPtfBenchType.ATPTF_ID,     AssetClassLotCompoType.PORTFOLIO_ID),
                equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, AssetClassLotCompoType.PORTF_CONFIG_ID),
                equal(AssetClassLotCompoType.ASSET_CLASS_LOT_ID,    assetClassLot));

        loadCalcSetting(configConstraint);

        return createAttribPerfs(results, targetCurrencyId, moSet, parent);
    }

    /**
     * Load all calculation settings config and insert it in the MoSet
     * @param configConstraint the constraint for the calculation settings to get
     */
    private void loadCalcSetting(Constraint configConstraint) {
        // Both queries run together; the combined list is split back by type just below.
        final MoList settingMos = new MoList(moAccess.runQueries(
                moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, configConstraint).select(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                moAccess.startQuery(CalcOptionValueType.INSTANCE, equal(CalcOptionValueType.CALC_OPTION_CODE, CalcOptionType.BRINSON_INTERACTION_EFFECT.getColumnName())).selectAll()));

        // needed by AttribPerfUtils to correctly get some calculation options for AttribPerf objects
        moSet.reset(ATTRLinkAttrPtfBenchType.INSTANCE, settingMos.filter(ATTRLinkAttrPtfBenchType.INSTANCE));
        // reset replaces rather than adds, so settings from a previous request never mix with the
        // current one.
        moSet.reset(CalcOptionValueType.INSTANCE,      settingMos.filter(CalcOptionValueType.INSTANCE));
    }

    /**
     * From the results of the service
     * returns the corresponding {@link AttribPerf}s with the right descriptions
     *
     * @param results the results of the service
     * @param idCurrency the target currency id
     * @param longModelMoSet the MoSet holding the calculation settings
     * @param parent the parent component for error dialogs
     * @return the list of AttribPerf
     */
    private ArrayList<AttribPerf> createAttribPerfs(List<AttrPerfEffects> results,
            Integer idCurrency, MoSet longModelMoSet, Component parent)  {
        // Presized to the result count since exactly one AttribPerf is added per service result.
        final ArrayList<AttribPerf> attribPerfList = new ArrayList<AttribPerf>(results.size());
        for (AttrPerfEffects effects : results) {
            // Results without a matching link get an empty option list rather than failing.
            final List<ManagedObject> calcOptionValueMos = findCalcOptionValueMos(effects.getPortfId(),
                    effects.getPortfConfigId(), longModelMoSet);
            createAttribPerf(effects, calcOptionValueMos, idCurrency, attribPerfList, parent);
        }
        return attribPerfList;
    }

    /**
     * From a pair (portf id, portf config id), gets the list of calculation option value MOs
     * @param portfId id of portfolio
     * @param portfConfigId id of config
     * @param moSet the current MoSet working with
     * @return the list of calculation option value MOs
     */
    private  List<ManagedObject> findCalcOptionValueMos(
            final Integer portfId, final Integer portfConfigId, MoSet moSet) {
        // Linear scan of all loaded links for each result; the cost grows with links times
        // results.
        List<ManagedObject> portfConfigMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new MoFilter() {
            @Override
            public boolean accept(ManagedObject portfConfigMo) {
                return    Utils.equals(portfConfigMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID),        portfId)
                        &&  Utils.equals(portfConfigMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID), portfConfigId);
            }});

        // No link for this pair, so there is no setting id to look up.
        if (portfConfigMos.isEmpty()) {
            return Collections.<ManagedObject> emptyList();
        }

        // If several links match, only the first one's setting is used.
        final Integer settingId = portfConfigMos.get(0).get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);

        return moSet.getAll(CalcOptionValueType.INSTANCE, new MoFieldFilter(CalcOptionValueType.CALC_SETTING_ID, settingId));
    }

    /**
     * Create the corresponding {@link AttribPerf} with the right descriptions
     *
     * @param effects the {@link AttrPerfEffects} containing the results of the service
     * @param calcOptionValueMos the calculation settings options values for this portfolio and config
     * @param targetCurrency the reference currency
     * @param attribPerfList the list of AttribPerf containing the result
     * @param parent the parent component for error dialogs
     */
    private void createAttribPerf(AttrPerfEffects effects,
            List<ManagedObject> calcOptionValueMos, Integer targetCurrency,
            ArrayList<AttribPerf> attribPerfList, Component parent) {
        // Runs two queries per result line; large result sets issue many round trips.
        final MoSet udGroup = getUdGroupMoSet(effects.getUdSegmentId());
        final String benchmarkName = getBenchmarkName(effects.getBenchId());

        // load the external performance for this pair (portfolio,benchmark) and the global return
        final ExternalPerfOperationContext context = new ExternalPerfOperationContext(effects.getPortfolio().getId(), effects.getBenchId(), effects.getBeginDate(), effects.getEndDate(), targetCurrency, effects.getPortfConfigId(), true, new MoOperationErrorCallbackDialog(parent));
        // One operation per result; any error is reported through a dialog on parent instead of
        // being thrown here.
        moAccess.runOperation(context);
        final ExtPtfPerf ptfPerf = context.getExtPtfPerf();

        // The false flag is passed unchanged to AttribPerfUtils; the external performance and
        // portfolio are attached afterwards.
        final AttribPerf attribPerf = AttribPerfUtils.createAttribPerf(udGroup, effects, calcOptionValueMos, benchmarkName, false);
        attribPerf.setExtPerf(ptfPerf);
        attribPerf.attrPtfRef = effects.getPortfolio();

        attribPerfList.add(attribPerf);
    }

    /**
     * Returns the benchmark format used to display
     *
     * @param benchId the id of the benchmark
     * @return the formatted benchmark name
     */
    private String getBenchmarkName(Integer benchId) {
        // A benchmark not loaded by the constructor is not found in moSet, and that lookup result
        // is passed to the stringifier as is.
        return TypeStringifiers.getStringifier(BenchmarkType.INSTANCE).toString(moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchId)), moSet);
    }

    /**
     * Returns the MoSet containing the UdSegment used for grouping
     *
     * @param segmentId the id of the UdSegment
     * @return the MoSet containing the UdSegment used for grouping
     */
    private MoSet getUdGroupMoSet(Integer segmentId) {
        return MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(moAccess.startQuery(UdSegmentType.INSTANCE, equal(UdSegmentType.ID, segmentId)).selectAll(), moAccess.startQuery(UdSegmentLgType.INSTANCE, equal(UdSegmentLgType.UD_SEGMENT_ID, segmentId)).selectAll())).getMoSet();
    }

}
