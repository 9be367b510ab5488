/*
 * Each constant ties a kind of group to three object types: the business object being grouped, the
 * lot type holding the group, and the lot-composition type linking each lot to its members. The
 * accessors return those types as given. The other methods look up the lot type and map it to
 * metamodel fields, join constraints, filterable fields or an object filter. The is…Lot predicates
 * compare the lot type, not the underlying type, because four constants share PortfolioType as
 * their underlying type. The lot types differ across all ten constants, so exactly one predicate
 * is true for each constant. Each lookup method tests them in a chain of ifs, and the order of the
 * tests does not change the result.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Définition des types de groupe.
 */
@SuppressWarnings("RedundantIfStatement")
public enum GroupType {

    /**
     * PORTFOLIO_GROUP, ASSET_CLASS_GROUP, COMPOSITE_GROUP and LINKED_FUND_GROUP all use
     * PortfolioType.INSTANCE as their underlying type, so their lot type is what tells them apart.
     */
    PORTFOLIO_GROUP(PortfolioType.INSTANCE, PortfolioLotType.INSTANCE, PortfolioLotCompoType.INSTANCE),

    BENCHMARK_GROUP(BenchmarkType.INSTANCE, BenchmarkLotType.INSTANCE, BenchmarkLotCompoType.INSTANCE),

    INDEX_GROUP(CompositeIndexType.INSTANCE, IndexLotType.INSTANCE, IndexLotCompoType.INSTANCE),

    YIELD_CURVE_GROUP(YieldCurveType.INSTANCE, YieldCurveLotType.INSTANCE, YieldCurveLotCompoType.INSTANCE),

    ASSET_CLASS_GROUP(PortfolioType.INSTANCE, AssetClassLotType.INSTANCE, AssetClassLotCompoType.INSTANCE),

    COMPOSITE_GROUP(PortfolioType.INSTANCE, CompositeLotType.INSTANCE, CompositeLotCompoType.INSTANCE),

    PERIOD_GROUP(TFrequencyType.INSTANCE, PeriodLotType.INSTANCE, PeriodLotCompoType.INSTANCE),

    CURRENCY_GROUP(TCurrencyType.INSTANCE, CurrencyLotType.INSTANCE, CurrencyLotCompoType.INSTANCE),

    INDICATOR_GROUP(TIndicatorType.INSTANCE, IndicatorLotType.INSTANCE, IndicatorLotCompoType.INSTANCE),

    LINKED_FUND_GROUP(PortfolioType.INSTANCE, LinkedFundLotType.INSTANCE, LinkedFundLotCompoType.INSTANCE);

    /**
     * The business object type whose instances the group's lots gather. Elsewhere in this enum it
     * is the type whose ID field the join constraints and filters use.
     */
    private final ObjectType underlyingObjectType;

    /**
     * The lot type, unique to each constant, that every is…Lot predicate tests and that therefore
     * drives each lookup method.
     */
    private final ObjectType lotObjectType;

    /**
     * The composition type whose link fields getLotField and getUnderlyingField return for the
     * constant.
     */
    private final ObjectType lotCompoObjectType;

    GroupType(ObjectType underlyingObjectType, ObjectType lotObjectType, ObjectType lotCompoObjectType) {
        this.underlyingObjectType = underlyingObjectType;
        this.lotObjectType = lotObjectType;
        this.lotCompoObjectType = lotCompoObjectType;
    }

    public ObjectType getUnderlyingObjectType() {
        return underlyingObjectType;
    }

    public ObjectType getLotObjectType() {
        return lotObjectType;
    }

    public ObjectType getLotCompoObjectType() {
        return lotCompoObjectType;
    }

    /**
     * Uses equals on the lot type. Every other predicate works the same way, and each lookup
     * method builds on them.
     */
    public boolean isPortfolioLot() {
        return PortfolioLotType.INSTANCE.equals(lotObjectType);
    }

    public boolean isIndexLot() {
        return IndexLotType.INSTANCE.equals(lotObjectType);
    }

    public boolean isAssetClassLot() {
        return AssetClassLotType.INSTANCE.equals(lotObjectType);
    }

    public boolean isCompositeLot() {
        return CompositeLotType.INSTANCE.equals(lotObjectType);
    }

    public boolean isBenchmarkLot() {
        return BenchmarkLotType.INSTANCE.equals(lotObjectType);
    }

    public boolean isYieldCurveLot() {
        return YieldCurveLotType.INSTANCE.equals(lotObjectType);
    }

    public boolean isPeriodLot() {
        return PeriodLotType.INSTANCE.equals(lotObjectType);
    }

    public boolean isCurrencyLot() {
        return CurrencyLotType.INSTANCE.equals(lotObjectType);
    }

    public boolean isLinkedFundLot() {
        return LinkedFundLotType.INSTANCE.equals(lotObjectType);
    }

    public boolean isIndicatorLot() {
        return IndicatorLotType.INSTANCE.equals(lotObjectType);
    }

    /**
     * Returns the composition field that points back to the owning lot. For example, INDEX_GROUP
     * fails the portfolio, composite and benchmark tests, then matches isIndexLot and returns
     * IndexLotCompoType.INDEX_LOT_ID.
     */
    public LinkField getLotField() {
        if (isPortfolioLot()) {
            return PortfolioLotCompoType.PORTFOLIO_LOT_ID;
        }
        if (isCompositeLot()) {
            return CompositeLotCompoType.COMPOSITE_LOT_ID;
        }
        if (isBenchmarkLot()) {
            return BenchmarkLotCompoType.BENCH_LOT_ID;
        }
        if (isIndexLot()) {
            return IndexLotCompoType.INDEX_LOT_ID;
        }
        if (isAssetClassLot()) {
            return AssetClassLotCompoType.ASSET_CLASS_LOT_ID;
        }
        if (isYieldCurveLot()) {
            return YieldCurveLotCompoType.YIELD_CURVE_LOT_ID;
        }
        if (isPeriodLot()) {
            return PeriodLotCompoType.PERIOD_LOT_ID;
        }
        if (isCurrencyLot()) {
            return CurrencyLotCompoType.CURRENCY_LOT_ID;
        }
        if (isLinkedFundLot()) {
            return LinkedFundLotCompoType.LINKED_FUND_LOT_ID;
        }
        if (isIndicatorLot()) {
            return IndicatorLotCompoType.INDICATOR_LOT_ID;
        }
        // Reached only when no lot check matches, which none of the ten shown constants causes.
        return null;
    }

    /**
     * Returns the composition field that points to the grouped business object. ASSET_CLASS_GROUP
     * returns its composition's PORTFOLIO_ID field, matching its PortfolioType underlying type.
     */
    public LinkField getUnderlyingField() {
        if (isPortfolioLot()) {
            return PortfolioLotCompoType.PORTFOLIO_ID;
        }
        if (isCompositeLot()) {
            return CompositeLotCompoType.COMPOSITE_ID;
        }
        if (isBenchmarkLot()) {
            return BenchmarkLotCompoType.BENCH_ID;
        }
        if (isYieldCurveLot()) {
            return YieldCurveLotCompoType.YIELD_CURVE_ID;
        }
        if (isIndexLot()) {
            return IndexLotCompoType.INDEX_ID;
        }
        if (isAssetClassLot()) {
            return AssetClassLotCompoType.PORTFOLIO_ID;
        }
        if (isPeriodLot()) {
            return PeriodLotCompoType.PERIOD_ID;
        }
        if (isCurrencyLot()) {
            return CurrencyLotCompoType.CURRENCY_ID;
        }
        if (isLinkedFundLot()) {
            return LinkedFundLotCompoType.LINKED_FUND_ID;
        }
        if (isIndicatorLot()) {
            return IndicatorLotCompoType.INDICATOR_ID;
        }
        return null;
    }

    /**
     * Fournit, si nécessaire, une contrainte supplémentaire à appliquer sur la liason entre le lot et le sous-objet
     * metier.
     *
     * @return une contrainte ou null si aucune contrainte supplémentaire n'est à appliquer.
     */
    public Constraint getAdditionnalConstraint() {
        // Most branches equate the composition's underlying link with the ID of the business type,
        // so the lot composition can be joined to its business rows.
        if (isPortfolioLot()) {
            return Constraints.equal(PortfolioLotCompoType.PORTFOLIO_ID, PortfolioType.ID);
        }
        if (isCompositeLot()) {
            // COMPOSITE_GROUP joins on GipsCompositeType.ID, although its underlying type is
            // PortfolioType and getIdFieldForUnderlyingObjectType returns PortfolioType.ID for it.
            return Constraints.equal(CompositeLotCompoType.COMPOSITE_ID, GipsCompositeType.ID);
        }
        if (isBenchmarkLot()) {
            return Constraints.equal(BenchmarkLotCompoType.BENCH_ID, BenchmarkType.BENCH_ID);
        }
        if (isYieldCurveLot()) {
            // The yield-curve join keeps only curves that are either in calculated-curve
            // management mode or flagged to compute the zero-coupon curve. The join equality is
            // applied on top of that, so both conditions must hold.
            return Constraints.and(
                    Constraints.or(
                            Constraints.equal(YieldCurveType.MANAGEMENT_MODE, YieldCurveType.MANAGEMENT_CALCULATED_CURVE),
                            Constraints.equal(YieldCurveType.COMPUTE_ZERO_COUPON, Boolean.TRUE)
                    ),
                    Constraints.equal(YieldCurveLotCompoType.YIELD_CURVE_ID, YieldCurveType.ID)
            );
        }
        if (isIndexLot()) {
            return Constraints.equal(IndexLotCompoType.INDEX_ID, CompositeIndexType.ID);
        }
        if (isAssetClassLot()) {
            // The asset class join goes through AssetClassLotCompoType.PORTFOLIO_ID.
            return Constraints.equal(AssetClassLotCompoType.PORTFOLIO_ID, PortfolioType.ID);
        }
        if (isPeriodLot()) {
            return Constraints.equal(PeriodLotCompoType.PERIOD_ID, TFrequencyType.ID);
        }
        if (isCurrencyLot()) {
            return Constraints.equal(CurrencyLotCompoType.CURRENCY_ID, TCurrencyType.ID);
        }
        if (isLinkedFundLot()) {
            return Constraints.equal(LinkedFundLotCompoType.LINKED_FUND_ID, PortfolioType.ID);
        }
        if (isIndicatorLot()) {
            return Constraints.equal(IndicatorLotCompoType.INDICATOR_ID, TIndicatorType.ID);
        }
        return null;
    }

    /**
     * Returns the TECH_ENTITY_ID link declared on the constant's own lot type. It reads the lot
     * type, not the composition type used by getLotField and getUnderlyingField.
     */
    public LinkField getTechEntityField() {

        if (isPortfolioLot()) {
            return PortfolioLotType.TECH_ENTITY_ID;
        }
        if (isCompositeLot()) {
            return CompositeLotType.TECH_ENTITY_ID;
        }
        if (isBenchmarkLot()) {
            return BenchmarkLotType.TECH_ENTITY_ID;
        }
        if (isYieldCurveLot()) {
            return YieldCurveLotType.TECH_ENTITY_ID;
        }
        if (isIndexLot()) {
            return IndexLotType.TECH_ENTITY_ID;
        }
        if (isAssetClassLot()) {
            return AssetClassLotType.TECH_ENTITY_ID;
        }
        if (isPeriodLot()) {
            return PeriodLotType.TECH_ENTITY_ID;
        }
        if (isCurrencyLot()) {
            return CurrencyLotType.TECH_ENTITY_ID;
        }
        if (isLinkedFundLot()) {
            return LinkedFundLotType.TECH_ENTITY_ID;
        }
        if (isIndicatorLot()) {
            return IndicatorLotType.TECH_ENTITY_ID;
        }
        return null;
    }

    /**
     * Fournit le champ d'identification de l'element Metier.
     *
     * @return Le champ d'identification de l'element Metier, ou null si aucun n'est défini.
     */
    public IntegerField getIdFieldForUnderlyingObjectType() {
        // Returns the integer ID field of the business type. Unlike the other lookups, it has no
        // asset-class branch.
        if (isPortfolioLot()) {
            return PortfolioType.ID;
        }
        // COMPOSITE_GROUP, PORTFOLIO_GROUP and LINKED_FUND_GROUP all return PortfolioType.ID here,
        // matching their shared underlying type.
        if (isCompositeLot()) {
            return PortfolioType.ID;
        }
        if (isBenchmarkLot()) {
            return BenchmarkType.BENCH_ID;
        }
        if (isYieldCurveLot()) {
            return YieldCurveType.ID;
        }
        if (isIndexLot()) {
            return CompositeIndexType.ID;
        }
        if (isPeriodLot()) {
            return TFrequencyType.ID;
        }
        if (isCurrencyLot()) {
            return TCurrencyType.ID;
        }
        if (isLinkedFundLot()) {
            return PortfolioType.ID;
        }
        if (isIndicatorLot()) {
            return TIndicatorType.ID;
        }

        // ASSET_CLASS_GROUP reaches this line because no branch above tests isAssetClassLot, so
        // callers get null for it.
        return null;
    }

    /**
     * Returns the business fields offered for filtering the group's members. Each call builds a
     * new fixed-size list with Arrays.asList, so callers can replace elements but cannot add or
     * remove them.
     */
    public List<Field> getFieldsForFilter() {
        if (isBenchmarkLot()) {
            return Arrays.asList(BenchmarkType.BENCH_CODE, BenchmarkType.BENCH_NAME, BenchmarkType.CURRENCY_ID,
                    BenchmarkType.REPORTING_NAME, BenchmarkType.SHORT_NAME, BenchmarkType.LONG_NAME, BenchmarkType.BALANCE_TYPE_ID);
        } else if (isPortfolioLot() || isLinkedFundLot()) {
            // Portfolio and linked-fund groups share this full portfolio field list. getMoFilter
            // is what separates their member sets.
            return Arrays.asList(
                    PortfolioType.FREQUENCY_ID,
                    PortfolioType.VALUATION_DAY_ID,
                    PortfolioType.AGREEMENT_DATE,
                    PortfolioType.LOCKING_DATE,
                    PortfolioType.INSTR_DATA_PROVIDER_ID,
                    PortfolioType.CUR_DATA_PROVIDER_ID,
                    PortfolioType.JURIDICAL_FORM_TYPE_ID,
                    PortfolioType.MAIN_MANAGER_ID,
                    PortfolioType.CODE,
                    PortfolioType.COB_CATEGORY_TYPE_ID,
                    PortfolioType.CURRENCY_ID,
                    PortfolioType.MODIF_DATE,
                    PortfolioType.NAME,
                    PortfolioType.PORTF_GUARANTEE_END_DATE,
                    PortfolioType.GUARANTEE_TYPE_ID,
                    PortfolioType.VALORISATOR_T_ID,
                    PortfolioType.CUSTODIAN_ID,
                    PortfolioType.AUDITOR_ID,
                    PortfolioType.MANAGE_T_ID,
                    PortfolioType.FREE_DATE_1,
                    PortfolioType.FREE_DATE_2,
                    PortfolioType.FREE_DATE_3,
                    PortfolioType.FREE_DATE_4,
                    PortfolioType.FREE_DATE_5,
                    PortfolioType.FREE_CARAC_1,
                    PortfolioType.FREE_CARAC_2,
                    PortfolioType.FREE_CARAC_3,
                    PortfolioType.FREE_CARAC_4,
                    PortfolioType.FREE_CARAC_5,
                    PortfolioType.COUNTRY_ID,
                    PortfolioType.PORTF_CLOSING_DATE,
                    PortfolioType.JURIDICAL_RIGHT_ID,
                    PortfolioType.PORTF_END_INVEST_DATE,
                    PortfolioType.MANAGE_FORM_ID,
                    PortfolioType.MANAGEMENT_PROCESS_ID,
                    PortfolioType.MANAG_STYLE_ID,
                    PortfolioType.MANAGEMENT_TYPE_ID,
                    PortfolioType.PORTF_DEPOSIT_DATE,
                    PortfolioType.FUND_TYPE_ID,
                    PortfolioType.PORTF_CREATION_DATE,
                    PortfolioType.CHIEF_MANAGER_ID,
                    PortfolioType.CLIENT_TYPE_ID,
                    PortfolioType.JURIDICAL_TYPE_ID,
                    PortfolioType.CLI_T_ID,
                    PortfolioType.PRESIDENT_ID,
                    PortfolioType.MASTER_PORTF_ID,
                    PortfolioType.FUND_MANAGER_ID2,
                    PortfolioType.FUND_MANAGER_ID3,
                    PortfolioType.REPORT_ANALYST_ID
            );
        } else if (isCompositeLot()) {
            // Composite groups offer a short portfolio subset plus the GIPS composite firm field,
            // mixing fields from two object types in one list.
            return Arrays.asList(PortfolioType.CODE, PortfolioType.CURRENCY_ID, PortfolioType.NAME,
                    PortfolioType.COUNTRY_ID, PortfolioType.CHIEF_MANAGER_ID, GipsCompositeType.FIRM_ID);
        } else if (isIndexLot()) {
            return Arrays.asList(CompositeIndexType.INDEX_CODE, CompositeIndexType.INDEX_NAME, CompositeIndexType.CURRENCY_ID,
                    CompositeIndexType.FREQUENCY_ID, CompositeIndexType.INDEX_TYPE_ID, CompositeIndexType.INDEX_CLASS_ID);
        } else if (isYieldCurveLot()) {
            // Yield curves can be filtered on IS_ALIVE, unlike the other shown lists.
            return Arrays.asList(YieldCurveType.NAME, YieldCurveType.CURRENCY_ID, YieldCurveType.CURVE_TYPE_ID, YieldCurveType.IS_ALIVE);
        } else if (isPeriodLot()) {
            return Arrays.asList(TFrequencyType.EXT_CODE, TFrequencyType.EXT_NAME);
        } else if (isCurrencyLot()) {
            return Arrays.asList(TCurrencyType.CURRENCY_ISO_CODE, TCurrencyType.EXT_NAME);
        }
        // ASSET_CLASS_GROUP and INDICATOR_GROUP fall through to this immutable empty list, so no
        // filter fields are offered for them.
        return Collections.emptyList();
    }

    /**
     * Splits PortfolioType objects by their PORTFOLIO_TYPE value for the two groups that need it,
     * and lets every other constant use MoFilter.ALL.
     */
    public MoFilter getMoFilter() {
        if (isLinkedFundLot()) {
            // Linked-fund groups keep only portfolios whose type equals
            // TPortfolioTypeType.LINKED_FUND.
            return new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.LINKED_FUND);
        } else if (isPortfolioLot()) {
            // Portfolio groups take the complement of the linked-fund filter, so a given portfolio
            // matches exactly one of these two groups.
            return new NotFilter(new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.LINKED_FUND));
        }

        // ASSET_CLASS_GROUP and COMPOSITE_GROUP also have PortfolioType as their underlying type,
        // yet get this unrestricted filter.
        return MoFilter.ALL;
    }
}
