/*
 * Presents the calculation options of one portfolio as typed views: security returns, total
 * return, equity, IRR, fixed income, ex-ante risk and risk reconciliation. Most getters look up an
 * option by portfolio id, configuration id and option type on a calculation option manager at each
 * call. Nothing is cached apart from a few values copied from the portfolio entity in the
 * constructor. Security-return lookups use their own manager and the default configuration id. The
 * other inner views share the main manager and the resolved configuration id. Derived predicates,
 * such as the breakdown, separated-mode and head-stock checks, combine several raw options, and a
 * few reach sibling views through the outer instance.
 */
package com.brabetor.functionaltools.calculationoptions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.TAggregatedPortfolioMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TAggregatedPtfCalculationModeType;
import com.brabetor.metamodel.typology.internaltypology.TBrinsonArithmeticVersusGeometricType;
import com.brabetor.metamodel.typology.internaltypology.TBrinsonMethodType;
import com.brabetor.metamodel.typology.internaltypology.TDerivativeAnalysisModeType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOptionType;
import com.brabetor.metamodel.typology.internaltypology.TFiaBrinsonMethodType;
import com.brabetor.metamodel.typology.internaltypology.THeadStockDriveSectorType;
import com.brabetor.metamodel.typology.internaltypology.THeadStockLocalReturnType;
import com.brabetor.metamodel.typology.internaltypology.TInvestmentStyleType;
import com.brabetor.metamodel.typology.internaltypology.TLogarithmicReturnSerieType;
import com.brabetor.metamodel.typology.internaltypology.TMatrixManagmentModeType;
import com.brabetor.metamodel.typology.internaltypology.TMatrixStorageModeType;
import com.brabetor.metamodel.typology.internaltypology.TMultiFactorMBSPaydownModeType;
import com.brabetor.metamodel.typology.internaltypology.TOptionBreakdownModeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.Date;
import java.util.Objects;

/**
 * Every field is final. The inner views read the outer fields when a getter is called, not when
 * the view is created, so they can be built in field initializers before the constructor assigns
 * the ids they later use.
 */
public class PortfolioConfigurationImpl implements EntityConfiguration {

    private final Integer portfolioId;
    /**
     * Configuration id used by the main manager. It is the requested id, or
     * defaultPortfolioConfigId when the request equals the DEFAULT_PORTFOLIO_CONFIG marker.
     */
    private final Integer portfolioConfigId;
    /**
     * Kept apart from portfolioConfigId because every security-return lookup and the total-return
     * view key on it, whatever configuration was requested.
     */
    private final Integer defaultPortfolioConfigId;
    /**
     * Derived once from the portfolio entity's type. The equity and IRR views both report it and
     * use it in their separated-mode checks.
     */
    private final boolean isAggregatedPtf;
    /**
     * Chooses the source of the equity breakdown values. True reads them from calculation options;
     * false uses the values copied from the portfolio entity.
     */
    private final boolean isBreakdownModeSetOnCalcOption;

    /**
     * Shared by the equity, IRR, fixed income, ex-ante risk and risk reconciliation views, always
     * queried with portfolioConfigId.
     */
    private final CalculationOptionManager calculationOptionManager;

    /**
     * Used only by the security-returns view, always queried with defaultPortfolioConfigId.
     */
    private final CalculationOptionManager portfolioSecurityReturnsCalcOptionManager;
    /**
     * Created during field initialization, before the constructor body runs. This works only
     * because its getters read portfolioId and the manager at call time.
     */
    private final SecurityReturnsOptions securityReturnsOptions = new PortfolioSecurityReturnsOptions();
    /**
     * Not an inner view: it is built at the end of the constructor from the total-return manager,
     * which is not stored in a field of its own.
     */
    private final TotalReturnOptions totalReturnOptions;
    private final EquityOptions equityOptions = new PortfolioEquityOptions();
    private final IrrOptions irrOptions = new PortfolioIrrOptions();

    private final ExAnteRiskOptions exAnteRiskOptions = new PortfolioExAnteRiskOptions();
    private final FixedIncomeOptions fixedIncomeOptions = new PortfolioFixedIncomeOptions();
    private final RiskReconciliationOptions riskReconciliationOptions = new PortfolioRiskReconciliationOptions();

    /**
     * Snapshots of the portfolio entity taken in the constructor, so later changes to the entity
     * are not seen. The first two feed the equity breakdown getters when
     * isBreakdownModeSetOnCalcOption is false. The third is the second fallback for the fixed
     * income data provider.
     */
    private final boolean isPortfolioBreakdownOnly;
    private final Integer portfolioBreakdownMode;
    private final Integer portfolioDataProviderId;

    public PortfolioConfigurationImpl(Integer portfolioId,
                                      Integer portfolioConfigId,
                                      Integer defaultPortfolioConfigId,
                                      ManagedObject entity,
                                      boolean isBreakdownModeSetOnCalcOption,
                                      CalculationOptionManager calculationOptionManager,
                                      CalculationOptionManager portfolioSecurityReturnsCalcOptionManager,
                                      CalculationOptionManager portfolioTotalReturnCalcOptionManager) {
        this.portfolioId = portfolioId;
        // The marker is swapped for the concrete default id. Any other value, null included, is
        // kept as given. Objects.equals keeps the comparison free of a null dereference on either
        // side.
        if (Objects.equals(portfolioConfigId, TPortfConfigType.DEFAULT_PORTFOLIO_CONFIG)) {
            this.portfolioConfigId = defaultPortfolioConfigId;
        } else {
            this.portfolioConfigId = portfolioConfigId;
        }
        this.defaultPortfolioConfigId = defaultPortfolioConfigId;
        // The entity must not be null: it goes to the type check here, and its getters are called
        // directly below.
        this.isAggregatedPtf = TPortfolioTypeType.isAggregated(entity);
        this.isBreakdownModeSetOnCalcOption = isBreakdownModeSetOnCalcOption;
        this.calculationOptionManager = calculationOptionManager;
        this.portfolioSecurityReturnsCalcOptionManager = portfolioSecurityReturnsCalcOptionManager;
        // The breakdown-only flag is unwrapped to a primitive at once, while the breakdown mode
        // and data provider stay boxed Integers.
        this.isPortfolioBreakdownOnly = BooleanUtils.getBoolean(entity.get(PortfolioType.BRINSON_BREAKDOWN_ONLY));
        this.portfolioBreakdownMode = entity.get(PortfolioType.BRINSON_BREAKDOWN_MODE);
        this.portfolioDataProviderId = entity.get(PortfolioType.INSTR_DATA_PROVIDER_ID);
        // Total-return options get the default configuration id and the third manager, not the
        // resolved portfolioConfigId, in line with the security-returns view.
        this.totalReturnOptions = new TotalReturnOptionsImpl(portfolioId, defaultPortfolioConfigId, portfolioTotalReturnCalcOptionManager);
    }

    /**
     * Each view getter hands back the single view object created with this instance, so repeated
     * calls return the same object.
     */
    @Override
    public SecurityReturnsOptions getSecurityReturnsOptions() {
        return securityReturnsOptions;
    }

    @Override
    public TotalReturnOptions getTotalReturnOptions() {
        return totalReturnOptions;
    }

    @Override
    public EquityOptions getEquityOptions() {
        return equityOptions;
    }

    @Override
    public IrrOptions getIrrOptions() {
        return irrOptions;
    }

    @Override
    public FixedIncomeOptions getFixedIncomeOptions() {
        return fixedIncomeOptions;
    }

    @Override
    public ExAnteRiskOptions getExAnteRiskOptions() {
        return exAnteRiskOptions;
    }

    @Override
    public RiskReconciliationOptions getRiskReconciliationOptions() {
        return riskReconciliationOptions;
    }

    /**
     * Every option here comes from the security-returns manager keyed by defaultPortfolioConfigId,
     * so the resolved portfolioConfigId has no effect on these values. Each getter repeats its
     * lookup on every call.
     */
    public class PortfolioSecurityReturnsOptions implements SecurityReturnsOptions {

        @Override
        public boolean isOptionAnalysisModeWithOffset() {
            // The offset checks and the Typo getters below all start from the same raw mode id and
            // pass it to a typology helper, so one lookup is made per call.
            return TDerivativeAnalysisModeType.isAnalysisWithOffsetMode(getOptionAnalysisMode());
        }

        @Override
        public boolean isFutureAnalysisModeWithOffset() {
            return TDerivativeAnalysisModeType.isAnalysisWithOffsetMode(getFutureAnalysisMode());
        }

        @Override
        public Integer getOptionAnalysisMode() {
            // getCalcOption returns Integer, Boolean, Double and Date values across this class,
            // each typed by the declared return type of the getter that calls it.
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.OPTION_ANALYSIS_MODE);
        }

        @Override
        public MoTInternalTypology getOptionAnalysisModeTypo() {
            return TDerivativeAnalysisModeType.toAnalysisMode(getOptionAnalysisMode());
        }

        @Override
        public Integer getFutureAnalysisMode() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.FUTURE_ANALYSIS_MODE);
        }

        @Override
        public MoTInternalTypology getFutureAnalysisModeTypo() {
            return TDerivativeAnalysisModeType.toAnalysisMode(getFutureAnalysisMode());
        }

        @Override
        public boolean isZeroReturnOnOffsetFuture() {
            // Flags are unwrapped to primitives through BooleanUtils.getBoolean, whereas
            // isBrinsonBuyAndHoldMode below returns the stored wrapper with no conversion.
            return BooleanUtils.getBoolean(portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.ZERO_RETURN_ON_OFFSET_FUTURE));
        }

        @Override
        public boolean isDerivativeCostOfCarry() {
            return BooleanUtils.getBoolean(portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.DERIVATIVE_COST_OF_CARRY));
        }

        @Override
        public Integer getInternalCashFlow() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.INTERNAL_CASH_FLOW);
        }

        @Override
        public Integer getExternalCashFlow() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.EXTERNAL_CASH_FLOW);
        }

        @Override
        public Integer getPurchaseCashFlow() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.PURCHASE_CASH_FLOW);
        }

        @Override
        public Integer getSaleCashFlow() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.SALE_CASH_FLOW);
        }

        @Override
        public Integer getIncomeCashFlow() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.INCOME_CASH_FLOW);
        }

        @Override
        public Integer getFeesCashFlow() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.FEES_CASH_FLOW);
        }

        @Override
        public Integer getRedemptionCashFlow() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.REDEMPTION_CASH_FLOW);
        }

        @Override
        public Integer getSubscriptionCashFlow() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.SUBSCRIPTION_CASH_FLOW);
        }

        @Override
        public int getCurrencyValuation() {
            // Unwrapped to a primitive int through IntegerUtils.getInt, unlike the other numeric
            // getters, which return the wrapper as stored.
            return IntegerUtils.getInt(portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.CURRENCY_VALUATION));
        }

        @Override
        public Double getInternalLargeCashFlow() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.INTERNAL_LARGE_CASH_FLOW);
        }

        @Override
        public Boolean isBrinsonBuyAndHoldMode() {
            // The wrapper is passed through untouched; isBuyAndHoldModeEnabled unwraps it before
            // combining it with the end date.
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.BRINSON_BUY_AND_HOLD_MODE);
        }

        @Override
        public Date getBrinsonBuyAndHoldEndDate() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.BRINSON_BUY_AND_HOLD_END_DATE);
        }

        @Override
        public boolean isFactorBasedBuyAndHoldMode() {
            return BooleanUtils.getBoolean(portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.FACTOR_BASED_BUY_AND_HOLD_MODE));
        }

        @Override
        public Double getTransactionCheckPrecision() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.TRANSACTION_CHECK_PRECISION);
        }

        @Override
        public Double getInventoryCheckPrecision() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.INVENTORY_CHECK_PRECISION);
        }

        @Override
        public Double getSmsCheckPrecision() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.SMS_CHECK_PRECISION);
        }

        @Override
        public Double getSmsCheckCashThreshold() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.SMS_CHECK_CASH_THRESHOLD);
        }

        @Override
        public Double getExternalLargeCashFlow() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.EXTERNAL_LARGE_CASH_FLOW);
        }

        @Override
        public Double getReturnsReconciliationThreshold() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.RETURNS_RECONCILIATION_THRESHOLD);
        }

        @Override
        public Double getPtfSignificantReturnMonthly() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.PTF_SIGNIFICANT_RETURN_MONTHLY);
        }

        @Override
        public Double getPtfSignificantReturnElementary() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.PTF_SIGNIFICANT_RETURN_ELEMENTARY);
        }

        @Override
        public boolean isBuyAndHoldModeEnabled(Date endDate) {
            // Reads through the outer securityReturnsOptions field rather than this. The view
            // holds no state, so the result is the same either way.
            Boolean modeBuyAndHold = securityReturnsOptions.isBrinsonBuyAndHoldMode();
            Date buyAndHoldEndDate = securityReturnsOptions.getBrinsonBuyAndHoldEndDate();
            // Enabled only when the flag is set and either no end date is configured or endDate
            // falls on or after the configured date. Example: flag true and a configured date one
            // month before endDate gives a positive compare, so true. With endDate one month
            // before the configured date, the compare is negative and the result is false.
            return BooleanUtils.getBoolean(modeBuyAndHold) && (DateUtils.compare(endDate, buyAndHoldEndDate) >= 0 || buyAndHoldEndDate == null);
        }

        @Override
        public Integer getFiaDataControlTemplate() {
            return portfolioSecurityReturnsCalcOptionManager.getCalcOption(portfolioId, defaultPortfolioConfigId, CalcOptionType.FIA_DATA_CONTROL_TEMPLATE);
        }
    }

    /**
     * Private, unlike the other views, so callers reach it only through
     * getRiskReconciliationOptions. Its five getters pass the stored values straight through.
     */
    private class PortfolioRiskReconciliationOptions implements RiskReconciliationOptions {

        @Override
        public Integer getRiskAmpereDataProvider() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_AMPERE_DATA_PROVIDER);
        }

        @Override
        public Integer getRiskAmpereMissingQuoteMethod() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_AMPERE_MISSING_QUOTE_METHOD);
        }

        @Override
        public Integer getRiskAmpereCalculationStepId() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_AMPERE_CALCULATION_STEP_ID);
        }

        @Override
        public Integer getRiskAmperePeriodId() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_AMPERE_PERIOD_ID);
        }

        @Override
        public Boolean isRiskAmpereMultiManagementOnly() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_AMPERE_MULTI_MANAGEMENT_ONLY);
        }
    }

    /**
     * Fixed income attribution options from the main manager. Brinson investment style and
     * off-benchmark bet read the same option types as the equity view, so both views return the
     * same values for them.
     */
    public class PortfolioFixedIncomeOptions implements FixedIncomeOptions {

        @Override
        public Integer getFiaFactorBasedOption() {
            // Raw factor-based option id; getFIAMethodeName below maps it to a typology code.
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FIA_FACTOR_BASED_OPTION);
        }

        @Override
        public boolean isFiaUseReferencePrice() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FIA_USE_REFERENCE_PRICE));
        }

        @Override
        public boolean isFactorBasedCashCarry() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FACTOR_BASED_CASH_CARRY));
        }

        @Override
        public Integer getFiaDataProvider() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FIA_DATA_PROVIDER);
        }

        @Override
        public Integer getFiaUseLoasAsDefault() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FIA_USE_LOAS_AS_DEFAULT);
        }

        @Override
        public Integer getFiaCcyOffBmkBets() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FIA_CCY_OFF_BMK_BETS);
        }

        @Override
        public Integer getFiaSectorsOffBmkBets() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FIA_SECTORS_OFF_BMK_BETS);
        }

        @Override
        public Boolean isFiaAlwaysUseBmkCalcul() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FIA_ALWAYS_USE_BMK_CALCUL);
        }

        @Override
        public boolean isFiaUseAggregatedOffPortfolio() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FIA_USE_AGGREGATED_OFF_PORTFOLIO));
        }

        @Override
        public Integer getFactorBasedShiftCalculation() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FACTOR_BASED_SHIFT_CALCULATION);
        }

        @Override
        public Double getFactorBasedShiftMaturity() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FACTOR_BASED_SHIFT_MATURITY);
        }

        @Override
        public Boolean isFactorBasedRelativeAttribution() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FACTOR_BASED_RELATIVE_ATTRIBUTION);
        }

        @Override
        public Integer getFactorBasedDamOption() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FACTOR_BASED_DAM_OPTION);
        }

        @Override
        public Boolean isFactorBasedDamRealCurve() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FACTOR_BASED_DAM_REAL_CURVE);
        }

        @Override
        public Integer getFactorBasedOffBmkBetsShift() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FACTOR_BASED_OFF_BMK_BETS_SHIFT);
        }

        @Override
        public boolean isFactorBasedFundInFund() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FACTOR_BASED_FUND_IN_FUND));
        }

        @Override
        public boolean isFactorBasedBmkPublishedValues() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FACTOR_BASED_BMK_PUBLISHED_VALUES));
        }

        @Override
        public Integer getFactorBasedKrdReshapingEffect() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FACTOR_BASED_KRD_RESHAPING_EFFECT);
        }

        @Override
        public String getFIAMethodeName() {
            // Checks three known ids in turn. equals is called on the constant's id, so a null
            // option falls through every branch.
            Integer calcOption = getFiaFactorBasedOption();
            if (TFactorBasedOptionType.MO_SUCCESSIVE_PRICING.getId().equals(calcOption)) {
                return TFactorBasedOptionType.MO_SUCCESSIVE_PRICING.getCode();
            } else if (TFactorBasedOptionType.MO_DAM.getId().equals(calcOption)) {
                return TFactorBasedOptionType.MO_DAM.getCode();
            } else if (TFactorBasedOptionType.MO_KRD_ANALYSIS.getId().equals(calcOption)) {
                return TFactorBasedOptionType.MO_KRD_ANALYSIS.getCode();
            }
            // Empty string for a null or unrecognised option.
            return "";
        }

        @Override
        public Integer getDataProviderId() {
            // Fallback chain: the FIA data provider option, then the provider copied from the
            // portfolio entity, then -1. Example: option null and entity provider 7 gives 7; both
            // null gives -1. The result is never null.
            Integer dataProviderId = fixedIncomeOptions.getFiaDataProvider();
            if (dataProviderId == null) {
                dataProviderId = portfolioDataProviderId;
            }
            if (dataProviderId == null) {
                dataProviderId = -1;
            }
            return dataProviderId;
        }

        @Override
        public boolean isFIABrinsonBottomUp() {
            // Same test as the equity view's isBrinsonBottomUp, because both read
            // BRINSON_INVESTMENT_STYLE.
            return TInvestmentStyleType.MO_BOTTOM_UP.getId().equals(getBrinsonInvestmentStyle());
        }

        @Override
        public boolean isFIABrinsonInteractionEffect() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FIA_BRINSON_INTERACTION_EFFECT));
        }

        @Override
        public Integer getBrinsonOffBenchmarkBet() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_OFF_BENCHMARK_BET);
        }

        @Override
        public Integer getFIABrinsonMethod() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FIA_BRINSON_METHOD);
        }

        @Override
        public Integer getBrinsonInvestmentStyle() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_INVESTMENT_STYLE);
        }

        @Override
        public Integer getFIABrinsonExcessReturn() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FIA_BRINSON_EXCESS_RETURN);
        }

        @Override
        public Integer getFIABrinsonWeights() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.FIA_BRINSON_WEIGHTS);
        }

        /**
         * The method predicates each read FIA_BRINSON_METHOD again, so testing several of them
         * makes one lookup per predicate.
         */
        @Override
        public boolean isFIABrinsonHoodBeebowerMethod() {
            return TFiaBrinsonMethodType.MO_BHB.getId().equals(getFIABrinsonMethod());
        }

        @Override
        public boolean isFIABrinsonNoMethod() {
            return TFiaBrinsonMethodType.MO_NO_BRINSON_METHOD.getId().equals(getFIABrinsonMethod());
        }

        @Override
        public boolean isFIABrinsonHierarchical() {
            return TInvestmentStyleType.MO_HIERARCHICAL.getId().equals(getBrinsonInvestmentStyle());
        }

        @Override
        public boolean isFIABrinsonFachlerMethod() {
            return TFiaBrinsonMethodType.MO_BRINSON_FACHLER.getId().equals(getFIABrinsonMethod());
        }
    }

    /**
     * Ex-ante risk options from the main manager. The boolean checks compare a stored id with one
     * typology constant, so an unset option yields false.
     */
    public class PortfolioExAnteRiskOptions implements ExAnteRiskOptions {

        @Override
        public Integer getRiskVarHorizon() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_VAR_HORIZON);
        }

        @Override
        public Integer getRiskVarConfidenceLevel() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_VAR_CONFIDENCE_LEVEL);
        }

        @Override
        public Integer getRiskPopulationSerie() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_POPULATION_SERIE);
        }

        @Override
        public boolean isRiskLogarithmicReturnSerie() {
            // Any stored value other than the logarithmic id, an unset one included, counts as not
            // logarithmic.
            return TLogarithmicReturnSerieType.MO_LOGARITHMIC.getId().equals(getRiskLogarithmicReturnSerie());
        }

        @Override
        public Integer getRiskLogarithmicReturnSerie() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_LOGARITHMIC_RETURN_SERIE);
        }

        @Override
        public Integer getRiskDataProvider() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_DATA_PROVIDER);
        }

        @Override
        public Integer getRiskMissingQuoteMethod() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_MISSING_QUOTE_METHOD);
        }

        @Override
        public Integer getRiskCalculationStepId() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_CALCULATION_STEP_ID);
        }

        @Override
        public Integer getRiskPeriodId() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_PERIOD_ID);
        }

        @Override
        public boolean isMatrixLoaded() {
            // Matrix management and storage modes have no raw getter in this view; only these
            // yes-or-no comparisons are exposed.
            return TMatrixManagmentModeType.MO_MATRIX_LOADED_MODE.getId().equals(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_MATRIX_MANAGMENT_MODE));
        }

        @Override
        public boolean isMatrixStored() {
            return TMatrixStorageModeType.MO_MATRIX_STORAGE_ON.getId().equals(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_MATRIX_STORAGE_MODE));
        }

        @Override
        public Integer getRiskMatrixSearchLag() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_MATRIX_SEARCH_LAG);
        }

        @Override
        public Integer getRiskMultiFactorDataProvider() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_MULTI_FACTOR_DATA_PROVIDER);
        }

        @Override
        public Integer getRiskMultiFactorMissingQuoteMethod() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_MULTI_FACTOR_MISSING_QUOTE_METHOD);
        }

        @Override
        public Integer getRiskMultiFactorCalculationStepId() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_MULTI_FACTOR_CALCULATION_STEP_ID);
        }

        @Override
        public Integer getRiskMultiFactorPeriodId() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_MULTI_FACTOR_PERIOD_ID);
        }

        @Override
        public Integer getRiskMultiFactorSpecificSpreadId() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_MULTI_FACTOR_SPECIFIC_SPREAD_ID);
        }

        @Override
        public Integer getRiskMultiFactorSpecificSegmentId() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_MULTI_FACTOR_SPECIFIC_SEGMENT_ID);
        }

        @Override
        public Double getRiskMultiFactorConsistencyThreshold() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_MULTI_FACTOR_CONSISTENCY_THRESHOLD);
        }

        @Override
        public Integer getRiskMultiFactorMbsPaydown() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.RISK_MULTI_FACTOR_MBS_PAYDOWN);
        }

        @Override
        public boolean isPaydownComputed() {
            // True only for the computed paydown mode; the raw id stays available from
            // getRiskMultiFactorMbsPaydown.
            return TMultiFactorMBSPaydownModeType.MO_COMPUTED_MODE.getId().equals(getRiskMultiFactorMbsPaydown());
        }
    }

    /**
     * Equity attribution options from the main manager. Several predicates here combine raw
     * options. The breakdown getters switch between calculation options and entity snapshots using
     * isBreakdownModeSetOnCalcOption.
     */
    public class PortfolioEquityOptions implements EquityOptions {

        @Override
        public Integer getBrinsonArithmeticVersusGeometric() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_ARITHMETIC_VERSUS_GEOMETRIC);
        }

        @Override
        public Integer getBrinsonMethod() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_METHOD);
        }

        @Override
        public boolean isBrinsonHoodBeebowerMethod() {
            return TBrinsonMethodType.MO_BRINSON_HOOD_BEEBOWER.getId().equals(getBrinsonMethod());
        }

        @Override
        public boolean isSingerKarnoskyOrLocalBrinsonFachlerMethod() {
            // True for Singer-Karnosky or for a method the typology helper classes as local
            // Brinson-Fachler. Each branch reads BRINSON_METHOD separately.
            return isSingerKarnoskyMethod() || isLocalBrinsonFachlerMethod();
        }

        @Override
        public boolean isSingerKarnoskyMethod() {
            return TBrinsonMethodType.MO_SINGER_KARNOSKY.getId().equals(getBrinsonMethod());
        }

        @Override
        public boolean isLocalBrinsonFachlerMethod() {
            return TBrinsonMethodType.isLocalBrinsonFachler(getBrinsonMethod());
        }

        @Override
        public Integer getBrinsonLinkingAlgorithm() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_LINKING_ALGORITHM);
        }

        @Override
        public boolean isGeometricMethod() {
            return TBrinsonArithmeticVersusGeometricType.MO_GEOMETRIC.getId().equals(getBrinsonArithmeticVersusGeometric());
        }

        @Override
        public Integer getBrinsonInvestmentStyle() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_INVESTMENT_STYLE);
        }

        @Override
        public boolean isBrinsonBottomUp() {
            return TInvestmentStyleType.MO_BOTTOM_UP.getId().equals(getBrinsonInvestmentStyle());
        }

        @Override
        public boolean isBrinsonInteractionEffect() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_INTERACTION_EFFECT));
        }

        @Override
        public boolean isBrinsonContributionDiscrepancy() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_CONTRIBUTION_DISCREPANCY));
        }

        @Override
        public boolean isolateDiscrepancyActivated() {
            // All three conditions must hold. The first is any arithmetic-versus-geometric value
            // other than geometric, unset included. The second is a Singer-Karnosky or local
            // Brinson-Fachler method, and the third is the contribution-discrepancy flag. Example:
            // unset linking choice, Singer-Karnosky and the flag on gives true. Switching only to
            // geometric makes it false.
            return !isGeometricMethod() && (isSingerKarnoskyOrLocalBrinsonFachlerMethod()) && isBrinsonContributionDiscrepancy();
        }

        @Override
        public boolean isBrinsonHeadStockAnalysis() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_HEAD_STOCK_ANALYSIS));
        }

        @Override
        public boolean isHeadStockDrivesSector() {
            // The sector option counts only while head-stock analysis is on; with analysis off the
            // result is false whatever the sector option holds.
            return isBrinsonHeadStockAnalysis() && THeadStockDriveSectorType.MO_HS_DRIVE_SECTOR.getId().equals(getBrinsonHeadStockSector());
        }

        @Override
        public boolean isHeadStockInLocalReturn() {
            // With head-stock analysis off, null is compared instead of the stored value. That
            // makes the result false and skips the local-return lookup.
            return THeadStockLocalReturnType.MO_HEAD_STOCK_CURRENCY.getId().equals(isBrinsonHeadStockAnalysis() ? getBrinsonHeadStockLocalReturn() : null);
        }

        @Override
        public Integer getBrinsonHeadStockSector() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_HEAD_STOCK_SECTOR);
        }

        @Override
        public Integer getBrinsonHeadStockLocalReturn() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_HEAD_STOCK_LOCAL_RETURN);
        }

        @Override
        public boolean isBrinsonIndexFuturesLookThrough() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_INDEX_FUTURES_LOOK_THROUGH));
        }

        @Override
        public boolean isBrinsonReturnFilter() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_RETURN_FILTER));
        }

        @Override
        public boolean isBrinsonDurationAnalysis() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_DURATION_ANALYSIS));
        }

        @Override
        public Integer getBrinsonAggregatedPtfCalculationMode() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_AGGREGATED_PTF_CALCULATION_MODE);
        }

        @Override
        public Integer getBrinsonAggregatedPortfolioMethodology() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_AGGREGATED_PORTFOLIO_METHODOLOGY);
        }

        @Override
        public Integer getBrinsonCombinedFundClassificationLevel() {
            // Reads the aggregated-portfolio classification level option;
            // getIrrFundClassificationLevel in the IRR view reads the same option.
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_AGGREGATED_PORTFOLIO_ClASSIFICATION_LEVEL);
        }

        @Override
        public boolean isBrinsonBreakdownOnly() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_BREAKDOWN_ONLY));
        }

        @Override
        public Integer getBrinsonBreakdownMode() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_BREAKDOWN_MODE);
        }

        @Override
        public boolean isBreakdownOnly() {
            // True reads the calculation option; false returns the flag captured from the
            // portfolio entity at construction.
            if (isBreakdownModeSetOnCalcOption) {
                return isBrinsonBreakdownOnly();
            } else {
                return isPortfolioBreakdownOnly;
            }
        }

        @Override
        public Integer breakdownMode() {
            if (isBreakdownModeSetOnCalcOption) {
                // Reached through the outer getEquityOptions(), which returns the equity view held
                // by the outer instance. The view is stateless, so this matches calling
                // getBrinsonBreakdownMode directly.
                return PortfolioConfigurationImpl.this.getEquityOptions().getBrinsonBreakdownMode();
            } else {
                return portfolioBreakdownMode;
            }
        }

        @Override
        public boolean isDecomposeBenchmarks() {
            // Benchmarks are always decomposed when the full analysis runs. In breakdown-only
            // mode, only the portfolio-benchmark mode keeps them. Example: breakdown-only true
            // with mode null gives false.
            if (!isBreakdownOnly()) {
                return true;
            }
            return TOptionBreakdownModeType.MO_PORTFOLIO_BENCHMARK.getId().equals(breakdownMode());
        }

        @Override
        public boolean isBrinsonFundInFund() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_FUND_IN_FUND));
        }

        @Override
        public Integer getBrinsonFundInFundResidualMode() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_FUND_IN_FUND_RESIDUAL_MODE);
        }

        @Override
        public boolean isGrossUpForMutualFund() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.GROSS_UP_FOR_MUTUAL_FUND));
        }

        @Override
        public boolean isBrinsonOfficialNumbersEnable() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_OFFICIAL_NUMBERS_ENABLE));
        }

        @Override
        public Integer getBrinsonOfficialNumbersMode() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_OFFICIAL_NUMBERS_MODE);
        }

        @Override
        public Integer getBenchmarkOfficialNumbersMode() {
            // Null stands for official numbers being off, so a configured mode is ignored unless
            // the enable flag is set.
            if (!isBrinsonOfficialNumbersEnable()) {
                return null;
            }

            return getBrinsonOfficialNumbersMode();
        }

        @Override
        public boolean isBrinsonLocalCurrencyAtClassEnable() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_LOCAL_CURRENCY_AT_CLASS_ENABLE));
        }

        @Override
        public Integer getBrinsonOffBenchmarkBet() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_OFF_BENCHMARK_BET);
        }

        @Override
        public boolean isEquitySkipElementaryResultsSave() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.EQUITY_SKIP_ELEMENTARY_RESULTS_SAVE));
        }

        @Override
        public boolean isEquityAnnualisationEnable() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.EQUITY_ANNUALISATION_ENABLE));
        }

        @Override
        public boolean isTurnoverEnable() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.EQUITY_TURNOVER));
        }

        @Override
        public boolean isEnableJavaPlugin() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.ENABLE_JAVA_PLUGIN));
        }

        @Override
        public boolean isHideReturns() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.HIDE_RETURNS));
        }

        /**
         * Reports the entity type captured at construction, not a calculation option.
         */
        @Override
        public boolean isAggregatedPtf() {
            return isAggregatedPtf;
        }

        @Override
        public boolean isSeparatedMode() {
            // Needs an aggregated portfolio or the fund-in-fund option, plus the aggregated
            // calculation mode set to separate. Example: a non-aggregated portfolio with
            // fund-in-fund off gives false whatever the mode.
            return (isAggregatedPtf() || isBrinsonFundInFund()) && TAggregatedPtfCalculationModeType.MO_SEPARATE.getId().equals(getBrinsonAggregatedPtfCalculationMode());
        }

        @Override
        public Integer getAggregatedLevel() {
            // The classification level option is read only in separated mode; otherwise null is
            // returned.
            return isSeparatedMode() ? getBrinsonCombinedFundClassificationLevel() : null;
        }

        @Override
        public boolean hasSubBenchmark() {
            // Fund-in-fund alone is not enough here: the portfolio itself must be aggregated
            // before the separated-mode and methodology checks run.
            if (!isAggregatedPtf()) {
                return false;
            }
            // The methodology must be neither common characteristics nor master benchmark with
            // sub-portfolio weights. An unset methodology passes both negations.
            return isSeparatedMode()
                    && !TAggregatedPortfolioMethodologyType.MO_WITH_COMMON_CHARACTERISTICS.getId().equals(getBrinsonAggregatedPortfolioMethodology())
                    && !TAggregatedPortfolioMethodologyType.MO_MASTER_BMK_SUB_PTF_WEIGHTS.getId().equals(getBrinsonAggregatedPortfolioMethodology());
        }

        @Override
        public boolean isNoRiskFreeRateEnable() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.EQUITY_NO_RISK_FREE_RATE));
        }
    }

    /**
     * Reuses the Brinson aggregated-portfolio option types for calculation mode, classification
     * level and fund-in-fund, on the same manager and ids. Its separated-mode and aggregated-level
     * results therefore match the equity view's.
     */
    public class PortfolioIrrOptions implements IrrOptions {

        @Override
        public Integer getIrrPtfCalculationMode() {
            // Reads BRINSON_AGGREGATED_PTF_CALCULATION_MODE, the same option as
            // getBrinsonAggregatedPtfCalculationMode in the equity view.
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_AGGREGATED_PTF_CALCULATION_MODE);
        }

        @Override
        public Integer getIrrFundClassificationLevel() {
            return calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_AGGREGATED_PORTFOLIO_ClASSIFICATION_LEVEL);
        }

        @Override
        public boolean isSeparatedMode() {
            // Same rule as the equity view: an aggregated portfolio or fund-in-fund, and the
            // calculation mode set to separate.
            return (isAggregatedPtf() || isIrrFundInFund()) && TAggregatedPtfCalculationModeType.MO_SEPARATE.getId().equals(getIrrPtfCalculationMode());
        }

        @Override
        public boolean isAggregatedPtf() {
            return isAggregatedPtf;
        }

        @Override
        public boolean isIrrFundInFund() {
            return BooleanUtils.getBoolean(calculationOptionManager.getCalcOption(portfolioId, portfolioConfigId, CalcOptionType.BRINSON_FUND_IN_FUND));
        }

        @Override
        public Integer getAggregatedLevel() {
            // Null outside separated mode; the level option is read only when that mode applies.
            return isSeparatedMode() ? getIrrFundClassificationLevel() : null;
        }
    }
}
