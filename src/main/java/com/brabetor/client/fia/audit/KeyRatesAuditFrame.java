/*
 * Renders the key-rates audit of one instrument as a series of HTML tables appended to a shared
 * StringBuilder. The constructor preloads currency, portfolio, data-provider and entity typologies
 * plus the effect-override defaults into the MoSet handed to the parent frame. getHtmlSpecific
 * then fills provider lists through getPeriodProviders and writes up to eight blocks: information,
 * data providers, analytics, prices, returns, decomposition, and two key-rate blocks for duration
 * and curve. The option value chosen at construction selects the decomposition field list, widens
 * the analytics block and switches the two key-rate blocks on. This class colours rows for most
 * blocks; the two nested providers colour the key-rate blocks.
 */
package com.brabetor.client.fia.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.fia.audit.valueproviders.KeyRatesValueProvider;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.html.HtmlTableBuilder;
import com.brabetor.gui.mo.html.StyleProvider;
import com.brabetor.gui.mo.html.ValueProvider;
import com.brabetor.interfaces.fia.types.audit.Audit;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.utils.KeyRatePoint;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.audit.AttxKeyRatesAuditType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TEffectOverrideType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOptionType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Audit frame for the key rates decomposition.
 */
public class KeyRatesAuditFrame extends DefaultAuditFrame implements StyleProvider {

    /**
     * Row colour for the headline total of a block. It is used by getColor and by both nested
     * style providers.
     */
    private static final Color LEVEL_1 = Color.CYAN.brighter();
    /**
     * Color.brighter divides each channel by 0.7 and truncates, so gray (128,128,128) becomes
     * (182,182,182), a darker shade than LEVEL_3.
     */
    private static final Color LEVEL_2 = Color.GRAY.brighter();
    /**
     * Lightest of the three shades, for the fourth-tier decomposition rows listed in getColor.
     */
    private static final Color LEVEL_3 = new Color(220, 220, 220);
    /**
     * Option id compared with TFactorBasedOptionType constants; it picks the decomposition list
     * and whether key-rate fields and blocks are added. A null value matches neither MO_DAM nor
     * MO_KRD_ANALYSIS, which gives the KRD decomposition list and no key-rate blocks.
     */
    private final Integer factorBasedOptionValue;

    /**
     * Package-private, so only code in this package can create the frame.
     */
    KeyRatesAuditFrame(Integer factorBasedOptionValue, MoAccess moAccess) {
        // The MoSet passed up joins the locale-specific cached typology objects with the initial
        // objects of TEffectOverrideType, all built before the parent constructor runs.
        super(MoSetBuilder.init(moAccess.getLocale())
            .addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TPortfConfigType.INSTANCE,
                TPortfConfigLgType.INSTANCE, TDataProviderType.INSTANCE, TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE))
            .addAll(TEffectOverrideType.INSTANCE.getInitialMos())
            .getMoSet());
        // These assignments come after super(...) because Java requires the parent constructor
        // call first. moAccess and moDescriptionHandler are fields declared in the parent class,
        // not in this one.
        this.factorBasedOptionValue = factorBasedOptionValue;
        this.moAccess = moAccess;
        // Kept so createValueProvider can pass the same description handler to every
        // KeyRatesValueProvider it builds.
        moDescriptionHandler = moAccess.getDescriptionHandler();
    }

    /**
     * Registers the three object types whose fields are used in every block below: audit fields,
     * effects fields and instrument key-rate fields.
     */
    @Override
    protected ObjectTypesRepository getRepository() {
        ObjectTypeRepositoryBuilder repositoryBuilder = ObjectTypeRepositoryBuilder.init();
        repositoryBuilder.add(AttxKeyRatesAuditType.INSTANCE);
        repositoryBuilder.add(AttxKeyRatesEffectsType.INSTANCE);
        repositoryBuilder.add(KeyRatesType.INSTANCE);
        return repositoryBuilder.getRepository();
    }

    /**
     * Builds one provider per instrument, period start date and MoSet. It uses the description
     * handler stored by the constructor, so it depends on construction having finished.
     */
    @Override
    protected ValueProvider createValueProvider(Integer instrId, MoSet moSet, Date beginDate) {
        return new KeyRatesValueProvider(instrId, beginDate, moDescriptionHandler, moSet);
    }

    /**
     * Without an instrument id nothing is appended to the buffer, and no provider lists are built.
     */
    @Override protected void getHtmlSpecific(Audit audit, Integer instrId, StringBuilder buffer) {
        if (instrId == null) {
            return;
        }

        // The five lists start empty and are passed to getPeriodProviders, which is expected to
        // fill them. Period providers pair with period labels, and analytics providers pair with
        // date labels.
        List<String> periods = new ArrayList<String>();
        List<ValueProvider> periodProviders = new ArrayList<ValueProvider>();
        List<ValueProvider> globalProviders = new ArrayList<ValueProvider>();
        List<ValueProvider> analyticsProviders = new ArrayList<ValueProvider>();
        List<String> dates = new ArrayList<String>();
        getPeriodProviders(audit, instrId, globalProviders, periodProviders, periods, analyticsProviders, dates);
        // Headers are copied into arrays only after the lists are filled, so the column labels
        // match the providers gathered for this audit.
        String[] periodsHeaders = periods.toArray(new String[periods.size()]);
        String[] datesHeaders = dates.toArray(new String[dates.size()]);

        // The information block gets no column headers and uses StyleProvider.NULL, so none of its
        // rows take a colour from getColor.
        String[] headers = new String[0];
        addHtmlBloc(buffer, globalProviders, headers, getInformationFields(), "audit.FIA.information", StyleProvider.NULL);
        // The data-provider and analytics blocks share analyticsProviders and date headers, while
        // prices, returns and decomposition share periodProviders and period headers. The call
        // order fixes the order of the tables in the HTML.
        addHtmlBloc(buffer, analyticsProviders, datesHeaders, getDataProviderFields(), "audit.FIA.dataProviders", this);
        addHtmlBloc(buffer, analyticsProviders, datesHeaders, getAnalyticsFields(), "audit.FIA.analytics", this);
        addHtmlBloc(buffer, periodProviders, periodsHeaders, getPricesFields(), "audit.FIA.prices", this);
        addHtmlBloc(buffer, periodProviders, periodsHeaders, getReturnsFields(), "audit.FIA.returns", this);
        addHtmlBloc(buffer, periodProviders, periodsHeaders, getEffectFields(), "audit.FIA.decomposition", this);
        // Only the key-rate-duration option adds the two tenor blocks. Each uses its own style
        // provider, so only its headline row gets LEVEL_1.
        if (TFactorBasedOptionType.MO_KRD_ANALYSIS.getId().equals(factorBasedOptionValue)) {
            addHtmlBloc(buffer, periodProviders, periodsHeaders, getDurationEffectFields(), "audit.FIA.duration",
                new DurationEffectStyleProvider());
            addHtmlBloc(buffer, periodProviders, periodsHeaders, getCurveEffectFields(), "audit.FIA.curve", new CurveEffectStyleProvider());
        }
    }

    /**
     * Two begin-date data-provider fields, rendered by date column beside the analytics block.
     */
    @NotNull private List<Field> getDataProviderFields() {
        return Arrays.asList(AttxKeyRatesAuditType.BEGIN_DATA_PROVIDER, AttxKeyRatesAuditType.BEGIN_DATA_PROVIDER_SOURCE);
    }

    /**
     * Looks up the block title through ATRResource, then runs the builder chain in its fixed
     * order: initialise, startRendering, addRows, complete. The trailing <br> keeps consecutive
     * tables from running together in the buffer.
     */
    private void addHtmlBloc(StringBuilder buffer, List<ValueProvider> providers, String[] datesHeaders, List<Field> fields, String messageKey, StyleProvider styleProvider) {
        String analytics = ATRResource.getString(messageKey);
        HtmlTableBuilder.initialise(analytics, providers, true).startRendering(datesHeaders, buffer, styleProvider).addRows(fields).complete();
        buffer.append("<br>");
    }

    /**
     * MO_DAM selects the 43-field DAM list. Any other value, including the key-rate option or
     * null, selects the 40-field KRD list.
     */
    private List<Field> getEffectFields() {
        if (TFactorBasedOptionType.MO_DAM.getId().equals(factorBasedOptionValue)) {
            return getDAMEffectsFields();
        } else {
            return getKRDEffectsFields();
        }
    }

    /**
     * Shade used by every block that passes this as its style provider. ABS_TOTAL_DECOMP_RETURN
     * gets LEVEL_1, the seven second-tier items get LEVEL_2, the four asset-specific effects get
     * LEVEL_3, and every other field gets null. ABS_CURVE_EFFECT is in none of these groups, so it
     * has no colour in the decomposition block.
     */
    @Override
    public Color getColor(Field field) {
        if (AttxKeyRatesEffectsType.ABS_TOTAL_DECOMP_RETURN.equals(field)) {
            return LEVEL_1;
        } else if (AttxKeyRatesEffectsType.ABS_INSTR_DECOMP_RETURN.equals(field) ||
            AttxKeyRatesEffectsType.ABS_CROSS_EFFECT.equals(field) ||
            AttxKeyRatesEffectsType.ABS_MODEL_RESIDUAL.equals(field) ||
            AttxKeyRatesAuditType.ACCRUAL.equals(field) ||
            AttxKeyRatesAuditType.GOV_SPREAD.equals(field) ||
            AttxKeyRatesAuditType.CORP_SPREAD.equals(field) ||
            AttxKeyRatesAuditType.TERM_STRUCTURE.equals(field) ||
            AttxKeyRatesAuditType.CURRENCY_RETURN.equals(field)) {
            return LEVEL_2;
        } else if (AttxKeyRatesEffectsType.ABS_PREPAYMENT_RISK.equals(field) ||
            AttxKeyRatesEffectsType.ABS_MBS_SPREAD.equals(field) ||
            AttxKeyRatesEffectsType.ABS_VOLATILITY.equals(field) ||
            AttxKeyRatesEffectsType.ABS_INFLATION_CARRY.equals(field)) {
            return LEVEL_3;
        }
        return null;
    }

    /**
     * No subtitle colour is set for any block that uses this provider.
     */
    @Override
    public Color getSubTitleColor() {
        return null;
    }

    /**
     * Identification and curve fields shown once per audit, with no period or date columns.
     */
    private List<Field> getInformationFields() {
        return Arrays
            .asList(AttxKeyRatesAuditType.ATINS_ID, AttxKeyRatesAuditType.INSTRUMENT, AttxKeyRatesAuditType.MATURITY_DATE,
                AttxKeyRatesAuditType.CALL_DATE, AttxKeyRatesAuditType.BEGIN_DATE, AttxKeyRatesAuditType.END_DATE,
                AttxKeyRatesAuditType.PAR_RATE_CURVE, AttxKeyRatesAuditType.SWAP_RATE_CURVE, AttxKeyRatesAuditType.CREDIT_CURVE
            );
    }

    /**
     * Clean price and accrued interest at begin and end, for portfolio, benchmark and reference in
     * that order: 12 rows.
     */
    private List<Field> getPricesFields() {
        return Arrays
            .asList(AttxKeyRatesAuditType.PTF_BEGIN_CLEAN_PRICE, AttxKeyRatesAuditType.PTF_BEGIN_ACCRUED_INTEREST,
                AttxKeyRatesAuditType.PTF_END_CLEAN_PRICE, AttxKeyRatesAuditType.PTF_END_ACCRUED_INTEREST,
                AttxKeyRatesAuditType.BENCH_BEGIN_CLEAN_PRICE, AttxKeyRatesAuditType.BENCH_BEGIN_ACCRUED_INTEREST,
                AttxKeyRatesAuditType.BENCH_END_CLEAN_PRICE, AttxKeyRatesAuditType.BENCH_END_ACCRUED_INTEREST,
                AttxKeyRatesAuditType.REFERENCE_BEGIN_CLEAN_PRICE, AttxKeyRatesAuditType.REFERENCE_BEGIN_ACCRUED_INTEREST,
                AttxKeyRatesAuditType.REFERENCE_END_CLEAN_PRICE, AttxKeyRatesAuditType.REFERENCE_END_ACCRUED_INTEREST
            );
    }

    /**
     * A mutable ArrayList is used here because Arrays.asList returns a fixed-size list, and the
     * addAll calls below would fail with UnsupportedOperationException.
     */
    private List<Field> getAnalyticsFields() {
        List<Field> fieldList = new ArrayList<Field>();
        Collections.addAll(fieldList,
            KeyRatesType.DATA_PROVIDER_ID, KeyRatesType.WORKOUT_DATE, KeyRatesType.YIELD_TO_WORST,
            KeyRatesType.OAD,
            KeyRatesType.OAS, KeyRatesType.OAC, KeyRatesType.OASD,
            KeyRatesType.LOAC, KeyRatesType.LOAS,
            KeyRatesType.REPO_RATE,
            KeyRatesType.MTD_PRICE_RETURN, KeyRatesType.MTD_TOTAL_RETURN, KeyRatesType.DAILY_TOTAL_RETURN,
            KeyRatesType.VOLATILITY_RETURN, KeyRatesType.INFLATION_RETURN,
            KeyRatesType.EXCESS_PREPAY_RETURN, KeyRatesType.MORTGAGE_RATE_SPD_RETURN,
            KeyRatesType.EXP_COUNTRY_RETURN_PUD, KeyRatesType.SECT_QUAL_RETURN_PSUD
        );
            // Under the key-rate option, the per-point KRD fields and then the L-prefixed KRD
            // fields from KeyRatePoint are appended after the 19 fixed analytics fields.
            if (TFactorBasedOptionType.MO_KRD_ANALYSIS.getId().equals(factorBasedOptionValue)) {
                fieldList.addAll(KeyRatePoint.krdFields());
                fieldList.addAll(KeyRatePoint.lKrdFields());
            }
        return fieldList;
    }

    /**
     * Benchmark rows come first, including published figures, then portfolio contributions and
     * effects, then shift, spread, proxy and risk-free-rate fields from the audit type.
     */
    private List<Field> getReturnsFields() {
        return Arrays.asList(AttxKeyRatesEffectsType.BMK_WEIGHT, AttxKeyRatesEffectsType.BMK_RETURN, AttxKeyRatesEffectsType.BMK_CONTRIB,
            AttxKeyRatesEffectsType.BMK_INCOME_CONTRIB, AttxKeyRatesEffectsType.BMK_CAPITAL_CONTRIB,
            AttxKeyRatesEffectsType.BMK_VALUATION_EFFECT, AttxKeyRatesAuditType.BMK_TOTAL_CCY_RETURN,
            AttxKeyRatesEffectsType.BMK_PAYDOWN_CONTRIB,
            AttxKeyRatesEffectsType.BMK_PUBLISHED_WEIGHT, AttxKeyRatesEffectsType.BMK_PUBLISHED_RETURN, AttxKeyRatesEffectsType.BMK_PUBLISHED_CONTRIB,
            AttxKeyRatesEffectsType.BMK_PUBLISHED_VALUATION_EFFECT,
            AttxKeyRatesEffectsType.PTF_WEIGHT, AttxKeyRatesEffectsType.PTF_RETURN, AttxKeyRatesEffectsType.PTF_CONTRIB,
            AttxKeyRatesEffectsType.PTF_INCOME_CONTRIB, AttxKeyRatesEffectsType.PTF_CAPITAL_CONTRIB, AttxKeyRatesEffectsType.PTF_LOCAL_CONTRIB,
            AttxKeyRatesEffectsType.PTF_BH_RETURN, AttxKeyRatesEffectsType.PTF_LOCAL_BH_RETURN, AttxKeyRatesEffectsType.PTF_VALUATION_EFFECT,
            AttxKeyRatesEffectsType.PTF_TRADING_EFFECT, AttxKeyRatesEffectsType.PTF_LOCAL_TRADING_EFFECT, AttxKeyRatesEffectsType.PTF_CCY_TRADING_EFFECT,
            AttxKeyRatesEffectsType.PTF_PAYDOWN_CONTRIB, AttxKeyRatesEffectsType.PTF_FIF_RESIDUAL, AttxKeyRatesEffectsType.PTF_LOCAL_FIF_RESIDUAL,
            AttxKeyRatesAuditType.SHIFT, AttxKeyRatesAuditType.AVERAGE_SHIFT,
            AttxKeyRatesAuditType.SECTOR_SPREAD, AttxKeyRatesAuditType.IS_PROXY, AttxKeyRatesAuditType.PROXY_NAME,
            AttxKeyRatesAuditType.PORTF_RISK_FREE_RATE, AttxKeyRatesAuditType.INSTR_RISK_FREE_RATE
        );
    }

    /**
     * Decomposition rows for MO_DAM. It matches the KRD list except for three extra fields after
     * ABS_SPREAD_ROLLDOWN: sector-quality return, idiosyncratic return and overall spread change.
     * That makes 43 rows against 40.
     */
    private List<Field> getDAMEffectsFields() {
        return Arrays.asList(AttxKeyRatesEffectsType.ABS_TOTAL_DECOMP_RETURN,
            AttxKeyRatesEffectsType.ABS_INSTR_DECOMP_RETURN,
            AttxKeyRatesAuditType.ACCRUAL,
            AttxKeyRatesEffectsType.ABS_GOV_CARRY,
            AttxKeyRatesEffectsType.ABS_CREDIT_CARRY,
            AttxKeyRatesEffectsType.ABS_SWAP_CARRY,
            AttxKeyRatesAuditType.TERM_STRUCTURE,
            AttxKeyRatesEffectsType.ABS_CONVEXITY,
            AttxKeyRatesEffectsType.ABS_TREASURY_ROLLDOWN,
            AttxKeyRatesEffectsType.ABS_DURATION_EFFECT,
            AttxKeyRatesEffectsType.ABS_MARKET_DURATION_EFFECT,
            AttxKeyRatesEffectsType.ABS_CURVE_EFFECT,
            AttxKeyRatesAuditType.GOV_SPREAD,
            AttxKeyRatesEffectsType.ABS_EXP_COUNTRY_RETURN,
            AttxKeyRatesEffectsType.ABS_EMD_IDIOSYNC_RETURN,
            AttxKeyRatesAuditType.CORP_SPREAD,
            AttxKeyRatesEffectsType.ABS_SWAP_SPREAD_ROLLDOWN,
            AttxKeyRatesEffectsType.ABS_SWAP_SPREAD_CHANGE,
            AttxKeyRatesEffectsType.ABS_SPREAD_ROLLDOWN,
            AttxKeyRatesEffectsType.ABS_SECT_QUAL_RETURN,
            AttxKeyRatesEffectsType.ABS_IDIOSYNC_RETURN,
            AttxKeyRatesEffectsType.ABS_OVERALL_SPREAD_CHANGE,
            AttxKeyRatesEffectsType.ABS_PREPAYMENT_RISK,
            AttxKeyRatesEffectsType.ABS_MBS_SPREAD,
            AttxKeyRatesEffectsType.ABS_VOLATILITY,
            AttxKeyRatesEffectsType.ABS_INFLATION_CARRY,
            AttxKeyRatesEffectsType.ABS_MODEL_RESIDUAL,
            AttxKeyRatesAuditType.CURRENCY_RETURN,
            AttxKeyRatesEffectsType.ABS_SPOT_CCY_RETURN,
            AttxKeyRatesEffectsType.ABS_ALLOCATION_SPOT_CCY_RETURN,
            AttxKeyRatesEffectsType.ABS_OVERALL_SPOT_CCY_RETURN,
            AttxKeyRatesEffectsType.ABS_COST_OF_CARRY,
            AttxKeyRatesEffectsType.ABS_ALLOCATION_COST_OF_CARRY,
            AttxKeyRatesEffectsType.ABS_OVERALL_COST_OF_CARRY,
            AttxKeyRatesEffectsType.ABS_FX_HEDGE_ASSET,
            AttxKeyRatesEffectsType.ABS_ALLOCATION_FX_HEDGE_ASSET,
            AttxKeyRatesEffectsType.ABS_OVERALL_FX_HEDGE_ASSET,
            AttxKeyRatesEffectsType.ABS_CROSS_EFFECT,
            AttxKeyRatesAuditType.EXCESS_CURRENCY_RETURN,
            AttxKeyRatesEffectsType.REL_CURRENCY_ALLOC,
            AttxKeyRatesEffectsType.ABS_CAPITAL_LOCAL_RETURN,
            AttxKeyRatesEffectsType.ABS_INCOME_LOCAL_RETURN,
            AttxKeyRatesEffectsType.ABS_PAYDOWN_RETURN_LOCAL
        );
    }

    /**
     * Default decomposition rows, used for every option value except MO_DAM. The order runs from
     * totals through carry, term structure, spreads, asset-specific effects and residual to
     * currency and local returns.
     */
    private List<Field> getKRDEffectsFields() {
        return Arrays.asList(AttxKeyRatesEffectsType.ABS_TOTAL_DECOMP_RETURN,
            AttxKeyRatesEffectsType.ABS_INSTR_DECOMP_RETURN,
            AttxKeyRatesAuditType.ACCRUAL,
            AttxKeyRatesEffectsType.ABS_GOV_CARRY,
            AttxKeyRatesEffectsType.ABS_CREDIT_CARRY,
            AttxKeyRatesEffectsType.ABS_SWAP_CARRY,
            AttxKeyRatesAuditType.TERM_STRUCTURE,
            AttxKeyRatesEffectsType.ABS_CONVEXITY,
            AttxKeyRatesEffectsType.ABS_TREASURY_ROLLDOWN,
            AttxKeyRatesEffectsType.ABS_DURATION_EFFECT,
            AttxKeyRatesEffectsType.ABS_MARKET_DURATION_EFFECT,
            AttxKeyRatesEffectsType.ABS_CURVE_EFFECT,
            AttxKeyRatesAuditType.GOV_SPREAD,
            AttxKeyRatesEffectsType.ABS_EXP_COUNTRY_RETURN,
            AttxKeyRatesEffectsType.ABS_EMD_IDIOSYNC_RETURN,
            AttxKeyRatesAuditType.CORP_SPREAD,
            AttxKeyRatesEffectsType.ABS_SWAP_SPREAD_ROLLDOWN,
            AttxKeyRatesEffectsType.ABS_SWAP_SPREAD_CHANGE,
            AttxKeyRatesEffectsType.ABS_SPREAD_ROLLDOWN,

            AttxKeyRatesEffectsType.ABS_PREPAYMENT_RISK,
            AttxKeyRatesEffectsType.ABS_MBS_SPREAD,
            AttxKeyRatesEffectsType.ABS_VOLATILITY,
            AttxKeyRatesEffectsType.ABS_INFLATION_CARRY,
            AttxKeyRatesEffectsType.ABS_MODEL_RESIDUAL,
            AttxKeyRatesAuditType.CURRENCY_RETURN,
            AttxKeyRatesEffectsType.ABS_SPOT_CCY_RETURN,
            AttxKeyRatesEffectsType.ABS_ALLOCATION_SPOT_CCY_RETURN,
            AttxKeyRatesEffectsType.ABS_OVERALL_SPOT_CCY_RETURN,
            AttxKeyRatesEffectsType.ABS_COST_OF_CARRY,
            AttxKeyRatesEffectsType.ABS_ALLOCATION_COST_OF_CARRY,
            AttxKeyRatesEffectsType.ABS_OVERALL_COST_OF_CARRY,
            AttxKeyRatesEffectsType.ABS_FX_HEDGE_ASSET,
            AttxKeyRatesEffectsType.ABS_ALLOCATION_FX_HEDGE_ASSET,
            AttxKeyRatesEffectsType.ABS_OVERALL_FX_HEDGE_ASSET,
            AttxKeyRatesEffectsType.ABS_CROSS_EFFECT,

            AttxKeyRatesAuditType.EXCESS_CURRENCY_RETURN,
            AttxKeyRatesEffectsType.REL_CURRENCY_ALLOC,
            AttxKeyRatesEffectsType.ABS_CAPITAL_LOCAL_RETURN,
            AttxKeyRatesEffectsType.ABS_INCOME_LOCAL_RETURN,
            AttxKeyRatesEffectsType.ABS_PAYDOWN_RETURN_LOCAL
        );
    }

    /**
     * TOTAL_DURATION heads 19 tenor rows from 1W to 50Y, 20 rows in all.
     * DurationEffectStyleProvider highlights only the TOTAL_DURATION row.
     */
    private List<Field> getDurationEffectFields() {
        return Arrays.asList(AttxKeyRatesAuditType.TOTAL_DURATION,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_1W,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_1M,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_2M,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_3M,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_6M,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_9M,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_1Y,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_2Y,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_3Y,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_4Y,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_5Y,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_7Y,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_10Y,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_15Y,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_20Y,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_25Y,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_30Y,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_40Y,
            AttxKeyRatesEffectsType.ABS_DURATION_KR_50Y
        );
    }

    /**
     * Same 19 tenors as the duration block, headed by ABS_CURVE_EFFECT. That field also appears in
     * the decomposition block but takes LEVEL_1 only here, through CurveEffectStyleProvider.
     */
    private List<Field> getCurveEffectFields() {
        return Arrays.asList(AttxKeyRatesEffectsType.ABS_CURVE_EFFECT,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_1W,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_1M,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_2M,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_3M,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_6M,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_9M,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_1Y,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_2Y,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_3Y,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_4Y,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_5Y,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_7Y,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_10Y,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_15Y,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_20Y,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_25Y,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_30Y,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_40Y,
            AttxKeyRatesEffectsType.ABS_CURVE_KR_50Y
        );
    }

    /**
     * Static nested class, so it holds no reference to the frame and relies only on the shared
     * colour constants. A new instance is created on each render.
     */
    private static class DurationEffectStyleProvider implements StyleProvider {
        @Override
        public Color getColor(Field field) {
            // Only the block total gets a colour; every tenor row returns null.
            if (AttxKeyRatesAuditType.TOTAL_DURATION.equals(field)) {
                return LEVEL_1;
            } else {
                return null;
            }
        }

        @Override
        public Color getSubTitleColor() {
            return null;
        }
    }

    /**
     * Mirrors DurationEffectStyleProvider, but keyed on ABS_CURVE_EFFECT, the headline row of the
     * curve block.
     */
    private static class CurveEffectStyleProvider implements StyleProvider {
        @Override
        public Color getColor(Field field) {
            // Field equality decides the match, so the same ABS_CURVE_EFFECT field is coloured
            // here but not in the decomposition block, which uses the frame's getColor.
            if (AttxKeyRatesEffectsType.ABS_CURVE_EFFECT.equals(field)) {
                return LEVEL_1;
            } else {
                return null;
            }
        }

        @Override
        public Color getSubTitleColor() {
            return null;
        }
    }
}
