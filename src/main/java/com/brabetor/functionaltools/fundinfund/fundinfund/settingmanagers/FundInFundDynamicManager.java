/*
 * Decides whether a fund, future or tracker is looked through by combining one
 * FundInFundDynamicSettings row with an optional XML expert filter. The settings row, all typogen
 * types and the parsed filter are loaded once in the constructor and reused on every call.
 * isReplacementAllowed fetches the classification exceptions active on the date. It applies those
 * that map to an instrument field through getOverridenInstrument and the rest as typogen link rows
 * through getOverridenInstrumentTypogenMos. It then runs the settings check, but only when an
 * underlying portfolio is given, and after that the filter. The future and tracker split checks
 * first test the instrument type and then reuse isReplacementAllowed with no portfolio or holding.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.settingmanagers;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.StringUtils;
import com.brabetor.externalperf.filters.xml.FilterContext;
import com.brabetor.externalperf.filters.xml.XmlFilterParser;
import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.functionaltools.OverridenClassificationManager;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.classification.services.TypologyDescriptorManager;
import com.brabetor.functionaltools.instrument.InstrumentTypeManager;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.portfolio.FundInFundDynamicSettingsType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.lookthrough.LookthroughState;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.source.rules.InstrumentGroup;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.io.Serializable;
import java.util.Date;
import java.util.Stack;

import org.jetbrains.annotations.Nullable;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.or;

/**
 * Implementation that decides to replace a fund or not depending on FundInFundDynamicSettingsType and on its optional XML filter.
 */
class FundInFundDynamicManager implements FundInFundSettingManager {

    /**
     * The settings row chosen by fifSettingsNameId; it drives the activation test, the date
     * algorithm and the optional XML filter.
     */
    private final ManagedObject fifDynamicSettingMo;
    private final InstrumentTypeManager instrumentTypeManager;
    private final InstrumentManager instrumentManager;
    private final TypologyDescriptorManager typologyDescriptorManager;
    /**
     * Passed unchanged to fundInFundIsActivated on each replacement check.
     */
    private final boolean isMasterPortfolioAggregated;
    private final Db db;
    private final TechnicalMessageHandler messageHandler;
    private final PortfolioManager portfolioManager;
    /**
     * Stays null when the settings row has no XML filter, and isReplacementAllowed then skips the
     * filter step.
     */
    private XmlFilterParser.ExpertFilter filter = null;
    /**
     * Every TTypogenType row, queried once and added to the MoSet that each filter evaluation
     * receives.
     */
    private final MoList typogenTypeMos;
    private final OverridenClassificationManager overridenClassificationManager;

    static FundInFundDynamicManager initialise(Integer fifSettingsNameId,
                                               InstrumentManager instrumentManager,
                                               TypologyDescriptorManager typologyDescriptorManager,
                                               boolean isMasterPortfolioAggregated,
                                               Db db,
                                               TechnicalContext technicalContext) {
        return new FundInFundDynamicManager(fifSettingsNameId, instrumentManager, typologyDescriptorManager, isMasterPortfolioAggregated,
                db, technicalContext);
    }

    private FundInFundDynamicManager(Integer fifSettingsNameId,
                                     InstrumentManager instrumentManager,
                                     TypologyDescriptorManager typologyDescriptorManager,
                                     boolean isMasterPortfolioAggregated,
                                     Db db,
                                     TechnicalContext technicalContext) {
        this.instrumentTypeManager = technicalContext.getServicesRepository().get(InstrumentTypeManager.class);
        this.instrumentManager = instrumentManager;
        this.portfolioManager = technicalContext.getServicesRepository().get(PortfolioManager.class);
        this.typologyDescriptorManager = typologyDescriptorManager;
        this.isMasterPortfolioAggregated = isMasterPortfolioAggregated;
        this.db = technicalContext.getDb();
        this.messageHandler = technicalContext.getMessageHandler();
        this.fifDynamicSettingMo = db.getQueryBuilder(FundInFundDynamicSettingsType.INSTANCE,
                equal(FundInFundDynamicSettingsType.FIF_SETTINGS_NAME_ID, fifSettingsNameId))
                .selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
        this.typogenTypeMos = db.getQueryBuilder(TTypogenTypeType.INSTANCE).selectAll()
                .getQuery().executeAsMoList();
        // The function given here turns the instrument id into its string form and ignores the
        // date.
        this.overridenClassificationManager = new OverridenClassificationManager((instrumentId, date) -> StringUtils.toString(instrumentId), db);

        // The filter is parsed only once, here; a null XML_FILTER leaves filter null.
        String xmlFilter = fifDynamicSettingMo.get(FundInFundDynamicSettingsType.XML_FILTER);
        if (xmlFilter != null) {
            filter = XmlFilterParser.getFilter(xmlFilter);
        }
    }

    @Override
    public ManagedObject getOverridenInstrument(ManagedObject attrInstrumentMo, Date instrumentDate, Integer masterPortfolioId,
                                                MoList instrumentExceptionMos) {
        // Edits a cloned builder, so the caller's attrInstrumentMo keeps its original values.
        ManagedObjectBuilder attrInstrumentWithExceptionMo = attrInstrumentMo.cloneBuilder();
        for (ManagedObject instrumentExceptionMo : instrumentExceptionMos) {
            Integer typoDescriptionId = instrumentExceptionMo.get(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID);
            // A null field means the descriptor has no ATTRInstrument column; such exceptions are
            // handled in getOverridenInstrumentTypogenMos instead.
            Field fieldName = typologyDescriptorManager.getSegmentedField(typoDescriptionId, ATTRInstrumentType.INSTANCE);
            Object overridenValue = overridenClassificationManager.getOverridenValue(masterPortfolioId,
                    attrInstrumentMo.get(ATTRInstrumentType.ID), instrumentDate, typoDescriptionId);
            // Needs both a value and a field. When two exceptions target the same field, the one
            // later in the list wins.
            if ((overridenValue != null) && (fieldName != null)) {
                attrInstrumentWithExceptionMo.set(fieldName, overridenValue);
            }
        }
        return attrInstrumentWithExceptionMo.getMo();
    }

    /**
     * Applies the dynamic settings when the underlying portfolio is known, then the XML filter
     * on the instrument with its user defined exceptions.
     */
    @Override
    public boolean isReplacementAllowed(Integer fundInstrumentId, Date instrumentDate, @Nullable ManagedObject underlyingPtfMo,
                                        LookthroughState lookthroughState, Integer masterPortfId, ManagedObject fundHoldingMo, InstrumentGroup instrumentGroup) {
        // Exceptions active on the instrument date: begin on or before the instrument date, and
        // end after it or open-ended.
        MoList instrumentExceptionMos = db.getQueryBuilder(PtfClassificationOverrideType.INSTANCE,
                and(
                        equal(PtfClassificationOverrideType.INSTR_ID, fundInstrumentId),
                        equal(PtfClassificationOverrideType.PORTF_ID, masterPortfId),
                        lesserThan(PtfClassificationOverrideType.BEGIN_DATE, instrumentDate),
                        or(
                                greaterThan(PtfClassificationOverrideType.END_DATE, instrumentDate),
                                isNull(PtfClassificationOverrideType.END_DATE)
                        )
                )
        ).selectAll().getQuery().executeAsMoList();

        // Field overrides are applied first, and the overridden instrument is then passed to the
        // typogen step, which reads its ID and RELEASE_NUMBER.
        ManagedObject attrInstrumentMo = getOverridenInstrument(instrumentManager.get(fundInstrumentId), instrumentDate, masterPortfId, instrumentExceptionMos);
        MoList attrInstrumentTypogenMos = getOverridenInstrumentTypogenMos(masterPortfId, instrumentDate, attrInstrumentMo, instrumentExceptionMos);
        // The set holds the instrument's possibly overridden link rows together with all typogen
        // type definitions, so the filter sees both.
        MoSet moSet = MoSetBuilder.init().addAll(attrInstrumentTypogenMos).addAll(typogenTypeMos).getMoSet();

        // Starts as true, so when underlyingPtfMo is null, as in the split-analysis calls, only
        // the filter can reject.
        boolean fundIsActivated = true;
        if (underlyingPtfMo != null) {
            fundIsActivated = FundInFundDynamicSettingsType.fundInFundIsActivated(fifDynamicSettingMo, underlyingPtfMo, isMasterPortfolioAggregated, lookthroughState, fundHoldingMo, messageHandler);
        }
        // The filter runs only if the settings have accepted; a rejection here also logs an info
        // message with the instrument name and id.
        if (fundIsActivated && filter != null) {
            // The master portfolio's INSTR_DATA_PROVIDER_ID goes into the filter context as the
            // source id.
            int portfolioSourceId = portfolioManager.getPortfolio(masterPortfId).get(PortfolioType.INSTR_DATA_PROVIDER_ID);
            boolean accept = filter.accept(FilterContext.init().withAttrInstrMo(attrInstrumentMo, instrumentDate, instrumentGroup, portfolioSourceId), moSet);
            if (!accept) {
                messageHandler.log(
                        Message.info("lookthrough.overriden.instrument.filtered")
                                .set("INSTR_NAME", (Serializable) attrInstrumentMo.get(ATTRInstrumentType.NAME))
                                .set("INSTR_ID", fundInstrumentId)
                );
            }
            // This branch is reached only when the flag was true, so the result is effectively
            // settings AND filter.
            fundIsActivated = accept;
        }
        return fundIsActivated;

    }

    /**
     * Overrides the instrument typogenId if there is a user defined exception for typology descriptors linked to a fixed list.
     */
    @Override
    public MoList getOverridenInstrumentTypogenMos(Integer masterPortfId, Date instrumentDate,
                                                   ManagedObject attrInstrumentMo, MoList instrumentExceptionMos) {
        // Id and release number come from the instrument as given, which is the overridden one
        // when called from isReplacementAllowed.
        Integer fundInstrumentId = attrInstrumentMo.get(ATTRInstrumentType.ID);
        Integer releaseNumber = attrInstrumentMo.get(ATTRInstrumentType.RELEASE_NUMBER);

        // Loads the link rows for this instrument release that getAttrInstrumentTypogenConstraint
        // treats as valid on the date.
        MoList instrumentTypogenMos = db.getQueryBuilder(AttrInstrumentTypogenType.INSTANCE, and (
                equal(AttrInstrumentTypogenType.ATINS_ID, fundInstrumentId),
                equal(AttrInstrumentTypogenType.RELEASE_NUMBER, releaseNumber),
                AttrInstrumentTypogenType.getAttrInstrumentTypogenConstraint(instrumentDate)
                )).selectAll().getQuery().executeAsMoList();

        // A copy, so the queried list stays intact while the copy is edited.
        MoList overridenInstrumentTypogenMos = new MoList(instrumentTypogenMos);
        for (ManagedObject instrumentExceptionMo : instrumentExceptionMos) {
            Integer typoDescriptionId = instrumentExceptionMo.get(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID);
            Field fieldName = typologyDescriptorManager.getSegmentedField(typoDescriptionId, ATTRInstrumentType.INSTANCE);
            Object overridenValue = overridenClassificationManager.getOverridenValue(masterPortfId,
                    fundInstrumentId, instrumentDate, typoDescriptionId);
            // This is the reverse of getOverridenInstrument's condition on fieldName, so each
            // exception that has a value is applied in one of the two places only.
            if ((overridenValue != null) && (fieldName == null)) {
                ManagedObject typoDescrMo = typologyDescriptorManager.getTypologyDescriptor(typoDescriptionId);
                // The descriptor's typogen type picks which link row the exception replaces.
                Integer typogenTypeId = typoDescrMo.get(TypologyDescriptionType.TYPOGEN_TYPE_ID);
                ManagedObjectBuilder instrumentTypogenMoWithException = initInstrumentTypogenWithException(fundInstrumentId,
                        releaseNumber, typogenTypeId, overridenInstrumentTypogenMos, instrumentTypogenMos, instrumentDate);
                // The overridden value is cast to Integer, so an exception of this kind must yield
                // an Integer link value.
                instrumentTypogenMoWithException.set(AttrInstrumentTypogenType.LINK_VALUE, (Integer) overridenValue);
                // Example: the list holds a type-5 row with LINK_VALUE 10 and an exception gives
                // 20. The helper removes that row and clones it, the clone gets 20 and is appended
                // here, so the list size is unchanged.
                overridenInstrumentTypogenMos.add(instrumentTypogenMoWithException.getMo());
            }
        }
        // With no applicable exceptions, this is a copy holding the same rows as the query result.
        return overridenInstrumentTypogenMos;

    }

    /**
     * Returns a builder for the link row of typogenTypeId, either a fresh row or a clone of an
     * existing one; the caller sets LINK_VALUE.
     */
    private ManagedObjectBuilder initInstrumentTypogenWithException(Integer fundInstrumentId, Integer releaseNumber, Integer typogenTypeId,
                                                                    MoList overridenInstrumentTypogenMos, MoList instrumentTypogenMos,
                                                                    Date instrumentDate) {
        ManagedObjectBuilder instrumentTypogenMoWithException;
        // Lookups go to the edited list, so a second exception on the same typogen type replaces
        // the earlier override rather than adding another link.
        ManagedObject instrumentTypogenMo = overridenInstrumentTypogenMos.filter(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, typogenTypeId).getFirstOrNull();
        // With no row of this type, a new one is built with the default provider as source and the
        // instrument date as begin date.
        if (instrumentTypogenMo == null) {
            instrumentTypogenMoWithException = ManagedObjectBuilder.init(AttrInstrumentTypogenType.INSTANCE);
            instrumentTypogenMoWithException.set(AttrInstrumentTypogenType.ATINS_ID, fundInstrumentId);
            instrumentTypogenMoWithException.set(AttrInstrumentTypogenType.RELEASE_NUMBER, releaseNumber);
            instrumentTypogenMoWithException.set(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, typogenTypeId);
            instrumentTypogenMoWithException.set(AttrInstrumentTypogenType.SOURCE_ID, TDataProviderType.DEFAULT_PROVIDER);
            instrumentTypogenMoWithException.set(AttrInstrumentTypogenType.BEGIN_DATE, instrumentDate);
        } else {
            // The first row of the type is removed before cloning, so the caller's add swaps it
            // for the clone, which keeps its other fields.
            overridenInstrumentTypogenMos.remove(instrumentTypogenMo);
            instrumentTypogenMoWithException = instrumentTypogenMo.cloneBuilder();
        }
        return instrumentTypogenMoWithException;
    }

    @Override
    public TDateSearchAlgorithmType.SearchDateAlgo getDateAlgorithm(Integer underlyingPtfId, Stack<Integer> ancestorPtfIds) {
        // Both the algorithm and its parameter come from the settings row; the portfolio id and
        // ancestors are ignored.
        return TDateSearchAlgorithmType.getSearchDateAlgo(
                fifDynamicSettingMo.get(FundInFundDynamicSettingsType.FIF_DATE_SEARCH_ALGORITHM),
                fifDynamicSettingMo.get(FundInFundDynamicSettingsType.LOOKBACK_DAYS)
        );
    }

    @Override
    public boolean isFutureSplitAnalysisAllowed(Integer instrId, Date instrumentDate, Integer instrTypeId,
                                                LookthroughState ancestorPtfIds, Integer masterPtfId) {
        // Instruments that are not index futures are refused before any query runs.
        if (!instrumentTypeManager.isIndexFuture(instrTypeId)) {
            return false;
        }
        // With a null portfolio and holding, the settings check is skipped, and only the filter
        // applied to the overridden instrument decides.
        return isReplacementAllowed(instrId, instrumentDate, null, ancestorPtfIds, masterPtfId,
                null, InstrumentGroup.NULL);
    }

    @Override
    public boolean isTrackerSplitAnalysisAllowed(Integer instrId, Date instrumentDate, Integer instrTypeId,
                                                 LookthroughState ancestorPtfIds, Integer masterPtfId) {
        // Instruments that are not trackers are refused before any query runs.
        if (!instrumentTypeManager.isTracker(instrTypeId)) {
            return false;
        }
        // As for futures, only the filter and the instrument's exceptions decide here.
        return isReplacementAllowed(instrId, instrumentDate, null, ancestorPtfIds, masterPtfId,
                null, InstrumentGroup.NULL);
    }

}
