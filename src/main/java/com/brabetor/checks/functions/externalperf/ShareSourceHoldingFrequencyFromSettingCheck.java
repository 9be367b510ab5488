/*
 * Checks that a total-return setting for a portfolio share has a performance calculation
 * frequency, and that this frequency is valid against a valuation frequency. The valuation
 * frequency comes from the first level that has one: the matching share source holding row, then
 * the share itself, then the share's portfolio. `process` is the entry point when the check runs
 * on its own and resolves the calculation frequency and share first.
 * `checkSettingFrequencyConsistency` takes these already resolved, so `TotalReturnSettingCheck`
 * can call it directly. Findings are added to the `MoReport` as error messages, and the only
 * shared state is the description handler used to name object types in those messages.
 */
package com.brabetor.checks.functions.externalperf;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Stateless apart from the handler, so a new instance can be built per use, as
 * `TotalReturnSettingCheck` does.
 */
class ShareSourceHoldingFrequencyFromSettingCheck extends AbstractMoCheck {
    /**
     * Supplies the display name of the object type whose frequency was compared, passed into the
     * invalid-frequency message.
     */
    private final MoDescriptionHandler descriptionHandler;

    ShareSourceHoldingFrequencyFromSettingCheck(MoDescriptionHandler descriptionHandler) {
        // The check is built for total-return setting objects.
        super(TotalReturnSettingType.INSTANCE);
        this.descriptionHandler = descriptionHandler;
    }

    @Override
    public void process(ManagedObject settingMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
        ManagedObject calculFrequencyMo = MoLinkUtils.findTargetMo(settingMo, TotalReturnSettingType.PERF_FREQUENCY_ID, moSet);
        ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(TEntityTypeType.PORTF_SHARE);
        // The entity is always looked up as a share here, so this entry point assumes the
        // setting's entity type is the share one.
        ManagedObject entityMo = MoLinkUtils.findTargetMo(settingMo, TotalReturnSettingType.ENTITY_ID, entityObjectType, moSet);
        checkSettingFrequencyConsistency(settingMo, moSet, report, calculFrequencyMo, entityMo);
    }

    /**
     * Package-private so callers that have already resolved the frequency and share can reuse the
     * chain. A missing calculation frequency is reported and ends the check, because there is
     * nothing to compare. Otherwise exactly one of three branches runs, chosen by where a
     * valuation frequency is first found.
     */
    void checkSettingFrequencyConsistency(ManagedObject settingMo, ReadOnlyMoSet moSet, MoReport report, ManagedObject calculFrequencyMo, ManagedObject entityMo) {
        if (!TFrequencyUtils.isFrequencySet(calculFrequencyMo)) {
            reportNoSettingFrequency(settingMo, report);
            return;
        }

        ManagedObject shareSourceHoldingMo = getShareSourceHoldingMo(settingMo, moSet);
        // Null here means either that no holding row matched or that the GIPS rule rejected the
        // row's frequency, and both cases fall through to the share.
        Integer shareSourceHoldingFrequencyId = getFrequencyId(shareSourceHoldingMo, entityMo, moSet);
        if (TFrequencyUtils.isFrequencySet(shareSourceHoldingFrequencyId)) {
            checkAndReportSettingFrequencyConsistencyWithFrequencyValuationOnHoldingSource(settingMo, moSet, report, calculFrequencyMo, entityMo, shareSourceHoldingMo, shareSourceHoldingFrequencyId);
        } else if (TFrequencyUtils.isFrequencySet(entityMo.get(PortfolioShareClassType.FREQUENCY_ID))) {
            // The share's own valuation frequency takes precedence over its portfolio's.
            checkAndReportSettingFrequencyConsistencyWithFrequencyValuationOnShare(settingMo, moSet, report, calculFrequencyMo, entityMo);
        } else {
            // Last level, which also reports when the portfolio has no valuation frequency at all.
            checkAndReportSettingFrequencyConsistencyWithFrequencyValuationOnPortfolio(settingMo, moSet, report, calculFrequencyMo, entityMo);
        }
    }

    /**
     * The error is attached to the setting's frequency field and names the setting.
     */
    private void reportNoSettingFrequency(ManagedObject settingMo, MoReport report) {
        report.addMessage(settingMo.getKey(), TotalReturnSettingType.PERF_FREQUENCY_ID,
                Message.error("msg.indicator.setting.panel.noCalculFrequency")
                        .set("SETTING", (Serializable) settingMo.get(TotalReturnSettingType.NAME)));
    }

    /**
     * Uses the holding row's frequency id, which the caller has already checked is set.
     */
    private void checkAndReportSettingFrequencyConsistencyWithFrequencyValuationOnHoldingSource(ManagedObject settingMo,
                                                                                                ReadOnlyMoSet moSet,
                                                                                                MoReport report,
                                                                                                ManagedObject calculFrequencyMo,
                                                                                                ManagedObject entityMo,
                                                                                                ManagedObject shareSourceHoldingMo,
                                                                                                Integer shareSourceHoldingFrequencyId) {
        // The holding row has no single name field, so its type stringifier builds the label shown
        // as the entity.
        String entityName = TypeStringifiers.getStringifier(ShareSourceHoldingType.INSTANCE).toString(shareSourceHoldingMo, moSet);
        // The row stores a bare frequency id instead of a link, so the frequency object is fetched
        // from the set by a key built from that id.
        ManagedObject valuationFrequencyMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, shareSourceHoldingFrequencyId));
        reportFrequencyValidity(settingMo, report, calculFrequencyMo, entityMo, valuationFrequencyMo, entityName, descriptionHandler.getName(ShareSourceHoldingType.INSTANCE));
    }

    private void checkAndReportSettingFrequencyConsistencyWithFrequencyValuationOnShare(ManagedObject settingMo,
                                                                                        ReadOnlyMoSet moSet,
                                                                                        MoReport report,
                                                                                        ManagedObject calculFrequencyMo,
                                                                                        ManagedObject entityMo) {
        // The share's name is shown as the entity and its type as the level that holds the
        // frequency.
        String entityName = entityMo.get(PortfolioShareClassType.NAME);
        // Follows the share's frequency link; the caller has already checked that the share's
        // frequency id is set.
        ManagedObject valuationFrequencyMo = MoLinkUtils.findTargetMo(entityMo, PortfolioShareClassType.FREQUENCY_ID, moSet);
        reportFrequencyValidity(settingMo, report, calculFrequencyMo, entityMo, valuationFrequencyMo, entityName, descriptionHandler.getName(PortfolioShareClassType.INSTANCE));
    }

    /**
     * Walks from the share to its portfolio and compares the setting against the portfolio's
     * valuation frequency.
     */
    private void checkAndReportSettingFrequencyConsistencyWithFrequencyValuationOnPortfolio(ManagedObject settingMo,
                                                                                            ReadOnlyMoSet moSet,
                                                                                            MoReport report,
                                                                                            ManagedObject calculFrequencyMo,
                                                                                            ManagedObject entityMo) {
        ManagedObject portfolioMo = MoLinkUtils.findTargetMo(entityMo, PortfolioShareClassType.PORTF_ID, moSet);
        String entityName = portfolioMo.get(PortfolioType.NAME);
        ManagedObject valuationFrequencyMo = MoLinkUtils.findTargetMo(portfolioMo, PortfolioType.FREQUENCY_ID, moSet);
        boolean noValuationFrequency = !TFrequencyUtils.isFrequencySet(valuationFrequencyMo);
        if (noValuationFrequency) {
            // This error is keyed on the share, not the setting or the portfolio. It uses the
            // field named by the naming field of the share's own object type.
            report.addMessage(entityMo.getKey(), PortfolioType.FREQUENCY_ID, Message.error("msg.indicator.setting.panel.noValuationFrequency").set("PTF", (Serializable) entityMo.get(TypeStringifiers.getNamingField(entityMo.getObjectType()))));
        }
        // Without a portfolio frequency, `reportFrequencyValidity` has nothing to compare against.
        if (noValuationFrequency) {
            return;
        }

        reportFrequencyValidity(settingMo, report, calculFrequencyMo, entityMo, valuationFrequencyMo, entityName, descriptionHandler.getName(PortfolioType.INSTANCE));
    }

    /**
     * The compatibility rule itself lives in `TFrequencyUtils.isValidFrequency`, with the
     * valuation frequency first and the calculation frequency second. On failure, one error goes
     * on the setting's frequency field, holding the entity name, the level that supplied the
     * frequency, both frequency keys as localized entities, and the share name.
     */
    void reportFrequencyValidity(ManagedObject settingMo, MoReport report, ManagedObject calculFrequencyMo, ManagedObject entityMo, ManagedObject valuationFrequencyMo, String entityName, String entityWhereFrequencyIsSet) {
        if (!TFrequencyUtils.isValidFrequency(valuationFrequencyMo, calculFrequencyMo)) {
            report.addMessage(settingMo.getKey(),
                    TotalReturnSettingType.PERF_FREQUENCY_ID,
                    Message.error("msg.indicator.setting.panel.frequencyNotValid.share")
                            .set("ENTITY", entityName)
                            .set("ENTITY_WHERE_FREQUENCY_IS_SET", entityWhereFrequencyIsSet)
                            .setLgEntity("ENTITY_FREQUENCY", valuationFrequencyMo.getKey())
                            .setLgEntity("SETTING_FREQUENCY", calculFrequencyMo.getKey())
                            .set("SHARE", (Serializable) entityMo.get(PortfolioShareClassType.NAME)));
        }
    }

    /**
     * Picks one holding row among those for the setting's source holding and share. A row in the
     * setting's target currency is preferred, and failing that the main-currency row; an empty
     * match list gives null at once. Example: with rows in EUR (main) and USD, a USD target picks
     * the USD row, a GBP target picks the EUR row, and if no row is main the result is null.
     */
    private ManagedObject getShareSourceHoldingMo(ManagedObject settingMo, ReadOnlyMoSet moSet) {
        MoList shareSourceHoldingMos = getShareSourceHoldingMos(settingMo, moSet);
        if (shareSourceHoldingMos.isEmpty()) {
            return null;
        }
        // If several rows share the currency, the first one in list order is taken.
        ManagedObject shareSourceHoldingMo = MoUtils.filter(shareSourceHoldingMos, new MoFieldFilter(ShareSourceHoldingType.CURRENCY_ID, settingMo.get(TotalReturnSettingType.TARGET_CURRENCY_ID))).getFirstOrNull();
        if (shareSourceHoldingMo == null) {
            // `IS_MAIN_CURRENCY` is matched against the value 1.
            shareSourceHoldingMo = MoUtils.filter(shareSourceHoldingMos, new MoFieldFilter(ShareSourceHoldingType.IS_MAIN_CURRENCY, 1)).getFirstOrNull();
        }
        return shareSourceHoldingMo;
    }

    /**
     * The setting's `ENTITY_ID` is matched against the row's share id, so this lookup only makes
     * sense for share settings.
     */
    private MoList getShareSourceHoldingMos(ManagedObject settingMo, ReadOnlyMoSet moSet) {
        return moSet.getAll(ShareSourceHoldingType.INSTANCE, new AndFilter(
                new MoFieldFilter(ShareSourceHoldingType.SOURCE_HOLDING_ID, settingMo.get(TotalReturnSettingType.SOURCE_HOLDING_ID)),
                new MoFieldFilter(ShareSourceHoldingType.PORTF_SHARE_ID, settingMo.get(TotalReturnSettingType.ENTITY_ID))));
    }

    /**
     * Returns the holding row's frequency id, or null when there is no row. For a GIPS composite
     * portfolio, it also returns null when the id is not a GIPS calculation frequency, and the
     * caller then falls back to the share or portfolio frequency.
     */
    private Integer getFrequencyId(ManagedObject shareSourceHoldingMo, ManagedObject entityMo, ReadOnlyMoSet moSet) {
        if (shareSourceHoldingMo == null) {
            return null;
        }
        Integer frequencyId = shareSourceHoldingMo.get(ShareSourceHoldingType.FREQUENCY_ID);
        ManagedObject portfMo = entityMo;
        // For a share, its portfolio is the object tested as a GIPS composite; any other entity is
        // tested directly.
        if (PortfolioShareClassType.INSTANCE.equals(entityMo.getObjectType())) {
            portfMo = MoLinkUtils.findTargetMo(entityMo, PortfolioShareClassType.PORTF_ID, moSet);
        }
        boolean forGips = TPortfolioTypeType.isGipsComposite(portfMo);
        if (forGips && !TFrequencyUtils.isGipsCalculationFrequency(frequencyId)) {
            return null;
        }
        return frequencyId;
    }
}
