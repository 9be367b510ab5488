/*
 * Builds AttributionParameters from calculation-option value objects held in a MoSet. The static
 * path runs as follows. A result object's configuration field selects the first
 * ATTRLinkAttrPtfBenchType link with that config id. The link's calc-setting id then selects every
 * CalcOptionValueType object with the same id. Each private helper reads one CalcOptionType from
 * that list and turns it into a constructor argument. The fluent instance path works differently:
 * initialiseForSimulation stores raw inputs, and buildReferencePortfolioMo and withMoSet fill in
 * the rest. build then does the same option reads, and it needs moSet set whenever portfolioId is
 * non-null.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.typology.internaltypology.TBrinsonArithmeticVersusGeometricType;
import com.brabetor.metamodel.typology.internaltypology.THeadStockDriveSectorType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.Collections;
import java.util.List;

public class AttributionParametersBuilder {

    /**
     * This state is used only by the fluent path. initialiseForSimulation fills it;
     * referencePortfolioMoForSimulation and moSet come from their own calls.
     */
    private Integer portfolioId;
    private int configId;
    private int refEntityTypeId;
    private int refEntityId;
    private int segmentId;
    private Integer currencyId;
    private Integer valuationPointId;
    private List<ManagedObject> calcOptionValueMos;
    private ManagedObject referencePortfolioMoForSimulation;
    private MoSet moSet;

    /**
     * This is the static simulation variant. It uses the 15-argument constructor so configId is
     * kept, and it passes null as the valuation-point currency.
     */
    static AttributionParameters initialiseForSimulation(Integer portfolioId, Integer configId, int refEntityTypeId, int segmentId, Integer currencyId,
            ManagedObject referencePortfolioMoForSimulation, List<ManagedObject> calcOptionValueMos, MoSet moSet) {
        return new AttributionParameters(segmentId, currencyId, getBrinsonMethodId(calcOptionValueMos), isInteractionOptionEnabled(calcOptionValueMos),
                getBenchmarkOfficialNumberMode(calcOptionValueMos), isGeometric(calcOptionValueMos), isolateContributionDiscrepancy(calcOptionValueMos),
                isHeadStockDrivesSector(calcOptionValueMos), annualiseResults(calcOptionValueMos), referencePortfolioMoForSimulation,
                getAggregatedPtfCalculationMode(portfolioId, calcOptionValueMos, moSet), portfolioId, configId, refEntityTypeId, null);
    }

    /**
     * resultMo may be null. In that case no config link is found, the option list is empty and
     * portfolioId is null, so every flag comes out false and the method id and modes come out
     * null. refEntityTypeId is fixed at 2, and configId stays null.
     */
    public static AttributionParameters initialiseForClassifPeriod(Integer segmentId, Integer thirdCurrencyId, ManagedObject resultMo, AttrResult attrResult,
            MoSet moSet) {
        List<ManagedObject> calcOptionValueMos = getCalcOptionValueMos(findSelectedPortfConfigMo(resultMo, attrResult, moSet), moSet);
        Integer portfolioId = resultMo == null ? null : resultMo.get(attrResult.getPortfolioField());
        return new AttributionParameters(segmentId, thirdCurrencyId, getBrinsonMethodId(calcOptionValueMos), isInteractionOptionEnabled(calcOptionValueMos),
                getBenchmarkOfficialNumberMode(calcOptionValueMos), isGeometric(calcOptionValueMos), isolateContributionDiscrepancy(calcOptionValueMos),
                isHeadStockDrivesSector(calcOptionValueMos), annualiseResults(calcOptionValueMos), null,
                getAggregatedPtfCalculationMode(portfolioId, calcOptionValueMos, moSet), portfolioId, 2, null);
    }

    /**
     * Requires a non-null resultMo, because its segment and portfolio fields are read directly.
     * The third currency and the valuation-point currency come from the selected config link, and
     * both are null when no link matches.
     */
    static AttributionParameters initialiseForRestitutionBrinsonMain(ManagedObject resultMo, AttrResult attrResult, MoSet moSet) {
        ManagedObject selectedPortfConfigMo = findSelectedPortfConfigMo(resultMo, attrResult, moSet);
        List<ManagedObject> calcOptionValueMos = getCalcOptionValueMos(selectedPortfConfigMo, moSet);
        return new AttributionParameters(resultMo.get(attrResult.getUdSegmentField()), getThirdCurrencyId(selectedPortfConfigMo),
                getBrinsonMethodId(calcOptionValueMos), isInteractionOptionEnabled(calcOptionValueMos), getBenchmarkOfficialNumberMode(calcOptionValueMos),
                isGeometric(calcOptionValueMos), isolateContributionDiscrepancy(calcOptionValueMos), isHeadStockDrivesSector(calcOptionValueMos),
                annualiseResults(calcOptionValueMos), null, getAggregatedPtfCalculationMode(resultMo.get(attrResult.getPortfolioField()), calcOptionValueMos, moSet),
                resultMo.get(attrResult.getPortfolioField()), 2,
                getCurrencyWithValuationPointId(selectedPortfConfigMo));
    }

    /**
     * When several links share the config id, only the first is used. The method returns null when
     * there is none.
     */
    private static ManagedObject findSelectedPortfConfigMo(Integer portfConfigId, MoSet moSet) {
        MoList portfConfigMos = moSet.find(ATTRLinkAttrPtfBenchType.INSTANCE, ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfConfigId);
        return portfConfigMos.getFirstOrNull();
    }

    /**
     * Returns an empty list when there is no link or no calc-setting id, so every option helper
     * then sees no stored values.
     */
    private static List<ManagedObject> getCalcOptionValueMos(ManagedObject selectedPortfConfigMo, MoSet moSet) {
        if (selectedPortfConfigMo == null) {
            return Collections.emptyList();
        }
        Integer calcSettingId = selectedPortfConfigMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
        if (calcSettingId == null) {
            return Collections.emptyList();
        }
        return moSet.find(CalcOptionValueType.INSTANCE, CalcOptionValueType.CALC_SETTING_ID, calcSettingId);
    }

    private static ManagedObject findSelectedPortfConfigMo(ManagedObject resultMo, AttrResult attrResult, MoSet moSet) {
        if (resultMo == null) {
            return null;
        }
        Integer portfConfigId = resultMo.get(attrResult.getConfigurationField());
        return findSelectedPortfConfigMo(portfConfigId, moSet);
    }

    private static Boolean annualiseResults(List<ManagedObject> calcOptionValueMos) {
        return CalcOptionType.getOptionValue(CalcOptionType.EQUITY_ANNUALISATION_ENABLE, calcOptionValueMos);
    }

    /**
     * The mode only applies to aggregated portfolios. It is null for a null id, a portfolio
     * missing from moSet, or a non-aggregated type, which makes isMixedMode false.
     */
    private static Integer getAggregatedPtfCalculationMode(Integer ptfId, List<ManagedObject> calcOptionValueMos, MoSet moSet) {
        if (ptfId == null) {
            return null;
        }
        ManagedObject ptfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
        if (ptfMo == null) {
            return null;
        }
        if (!TPortfolioTypeType.isAggregated(ptfMo)) {
            return null;
        }
        return CalcOptionType.getOptionValue(CalcOptionType.BRINSON_AGGREGATED_PTF_CALCULATION_MODE, calcOptionValueMos);
    }

    /**
     * Only the geometric id yields TRUE. A missing option or any other value gives FALSE.
     */
    private static Boolean isGeometric(List<ManagedObject> calcOptionValueMos) {
        Integer arithmeticVersusGeometric = CalcOptionType.getOptionValue(CalcOptionType.BRINSON_ARITHMETIC_VERSUS_GEOMETRIC, calcOptionValueMos);
        return TBrinsonArithmeticVersusGeometricType.MO_GEOMETRIC.getId().equals(arithmeticVersusGeometric);
    }

    /**
     * Returns null, not FALSE, when head-stock analysis is not enabled; the parameters accessor
     * folds that null to false. When the analysis is enabled, the result is TRUE only if the
     * sector option equals the drive-sector id.
     */
    private static Boolean isHeadStockDrivesSector(List<ManagedObject> calcOptionValueMos) {
        if (!Boolean.TRUE.equals(CalcOptionType.getOptionValue(CalcOptionType.BRINSON_HEAD_STOCK_ANALYSIS, calcOptionValueMos))) {
            return null;
        }
        return THeadStockDriveSectorType.MO_HS_DRIVE_SECTOR.getId()
                .equals(CalcOptionType.getOptionValue(CalcOptionType.BRINSON_HEAD_STOCK_SECTOR, calcOptionValueMos));
    }

    /**
     * Returns null when the enable option is not TRUE, even if a mode value is stored.
     * isOfficialNumberEnabled relies on that null.
     */
    private static Integer getBenchmarkOfficialNumberMode(List<ManagedObject> calcOptionValueMos) {
        if (!Boolean.TRUE.equals(CalcOptionType.getOptionValue(CalcOptionType.BRINSON_OFFICIAL_NUMBERS_ENABLE, calcOptionValueMos))) {
            return null;
        }
        return CalcOptionType.getOptionValue(CalcOptionType.BRINSON_OFFICIAL_NUMBERS_MODE, calcOptionValueMos);
    }

    private static Integer getBrinsonMethodId(List<ManagedObject> calcOptionValueMos) {
        return CalcOptionType.getOptionValue(CalcOptionType.BRINSON_METHOD, calcOptionValueMos);
    }

    /**
     * Normalises any non-TRUE value, including a missing option, to FALSE, so the stored flag is
     * never null.
     */
    private static Boolean isolateContributionDiscrepancy(List<ManagedObject> calcOptionValueMos) {
        Object optionValue = CalcOptionType.getOptionValue(CalcOptionType.BRINSON_CONTRIBUTION_DISCREPANCY, calcOptionValueMos);
        return Boolean.TRUE.equals(optionValue) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Applies the same normalisation as isolateContributionDiscrepancy: anything other than TRUE
     * becomes FALSE.
     */
    private static Boolean isInteractionOptionEnabled(List<ManagedObject> calcOptionValueMos) {
        Object optionValue = CalcOptionType.getOptionValue(CalcOptionType.BRINSON_INTERACTION_EFFECT, calcOptionValueMos);
        return Boolean.TRUE.equals(optionValue) ? Boolean.TRUE : Boolean.FALSE;
    }

    private static Integer getThirdCurrencyId(ManagedObject selectedPortfConfigMo) {
        if (selectedPortfConfigMo != null) {
            return selectedPortfConfigMo.get(ATTRLinkAttrPtfBenchType.CURRENCY_ID);
        }
        return null;
    }

    private static Integer getCurrencyWithValuationPointId(ManagedObject selectedPortfConfigMo) {
        if (selectedPortfConfigMo != null) {
            return selectedPortfConfigMo.get(ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID);
        }
        return null;
    }

    /**
     * Only stores the inputs. No lookups run until buildReferencePortfolioMo or build, so this
     * call must come before both.
     */
    public AttributionParametersBuilder initialiseForSimulation(Integer portfolioId, int configId, int refEntityTypeId, int refEntityId, int segmentId,
            Integer currencyId, Integer valuationPointId, List<ManagedObject> calcOptionValueMos) {
        this.portfolioId = portfolioId;
        this.configId = configId;
        this.refEntityTypeId = refEntityTypeId;
        this.refEntityId = refEntityId;
        this.segmentId = segmentId;
        this.currencyId = currencyId;
        this.valuationPointId = valuationPointId;
        this.calcOptionValueMos = calcOptionValueMos;
        return this;
    }

    /**
     * Reads refEntityTypeId and refEntityId stored by initialiseForSimulation, so it has to follow
     * that call.
     */
    public AttributionParametersBuilder buildReferencePortfolioMo(MoSet moSet) {
        this.referencePortfolioMoForSimulation = getReferencePortfolioMo(moSet);
        return this;
    }

    public AttributionParametersBuilder withMoSet(MoSet moSet) {
        this.moSet = moSet;
        return this;
    }

    /**
     * Re-derives every option from calcOptionValueMos on each call. It passes valuationPointId as
     * the valuation-point currency and keeps the stored configId. Because the aggregated-mode
     * lookup uses moSet, withMoSet must be called first when portfolioId is non-null.
     */
    public AttributionParameters build() {
        return new AttributionParameters(segmentId, currencyId, getBrinsonMethodId(calcOptionValueMos), isInteractionOptionEnabled(calcOptionValueMos),
                getBenchmarkOfficialNumberMode(calcOptionValueMos), isGeometric(calcOptionValueMos), isolateContributionDiscrepancy(calcOptionValueMos),
                isHeadStockDrivesSector(calcOptionValueMos), annualiseResults(calcOptionValueMos), referencePortfolioMoForSimulation,
                getAggregatedPtfCalculationMode(portfolioId, calcOptionValueMos, moSet), portfolioId, configId, refEntityTypeId, valuationPointId);
    }

    public Integer getPortfolioId() {
        return portfolioId;
    }

    public int getConfigId() {
        return configId;
    }

    public int getRefEntityTypeId() {
        return refEntityTypeId;
    }

    public int getRefEntityId() {
        return refEntityId;
    }

    public int getSegmentId() {
        return segmentId;
    }

    public Integer getCurrencyId() {
        return currencyId;
    }

    public List<ManagedObject> getCalcOptionValueMos() {
        return calcOptionValueMos;
    }

    /**
     * Only reference type 1 is resolved, as a portfolio keyed by refEntityId. Any other type
     * yields null, and then getPortfolioNameForSimulation returns null.
     */
    private ManagedObject getReferencePortfolioMo(MoSet rootMoSet) {
        if (getRefEntityTypeId() == 1) {
            return rootMoSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, getRefEntityId()));
        }
        return null;
    }
}
