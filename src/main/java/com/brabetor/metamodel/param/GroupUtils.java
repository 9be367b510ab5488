/*
 * Static lookups that take the metamodel ObjectType of a lot, or of a lot composition (compo) row,
 * and return the field, filter or group kind that goes with it, so callers can handle every lot
 * kind through one set of calls. Each method compares its argument with the INSTANCE of each known
 * type in turn and returns null when nothing matches, or MoFilter.ALL in the case of filters. The
 * private getUnderlyingField and getTechEntityField hold the general mappings, and the public
 * getSpecific methods fall back to them after handling their asset-class case. isDynamicGroup
 * depends on acceptDynamicGroups and getLotTypeField covering the same three lot types.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TIndicatorType;

public class GroupUtils {
	/**
	 * 
	 * @param detailCompoObjectType
	 * @return the best field to find lot of compo
	 */
	public static LinkField getLotField(final ObjectType detailCompoObjectType) {
		// Calls equals on the argument, so a null type throws NullPointerException rather than
		// returning null. The lot-type lookups further down compare the other way round and return
		// null instead.
		if (detailCompoObjectType.equals(PortfolioLotCompoType.INSTANCE)) {
			return PortfolioLotCompoType.PORTFOLIO_LOT_ID;
		} else if (detailCompoObjectType.equals(CompositeLotCompoType.INSTANCE)) {
			return CompositeLotCompoType.COMPOSITE_LOT_ID;
		} else if (detailCompoObjectType.equals(BenchmarkLotCompoType.INSTANCE)) {
			return BenchmarkLotCompoType.BENCH_LOT_ID;
		} else if (detailCompoObjectType.equals(YieldCurveLotCompoType.INSTANCE)) {
			return YieldCurveLotCompoType.YIELD_CURVE_LOT_ID;
		} else if (detailCompoObjectType.equals(AssetClassLotCompoType.INSTANCE)) {
			return AssetClassLotCompoType.ASSET_CLASS_LOT_ID;
		} else if (detailCompoObjectType.equals(IndexLotCompoType.INSTANCE)) {
			return IndexLotCompoType.INDEX_LOT_ID;
		} else if (detailCompoObjectType.equals(PeriodLotCompoType.INSTANCE)) {
			return PeriodLotCompoType.PERIOD_LOT_ID;
		} else if (detailCompoObjectType.equals(CurrencyLotCompoType.INSTANCE)) {
			return CurrencyLotCompoType.CURRENCY_LOT_ID;
		} else if (detailCompoObjectType.equals(IndicatorLotCompoType.INSTANCE)) {
			return IndicatorLotCompoType.INDICATOR_LOT_ID;
		} else if (detailCompoObjectType.equals(LinkedFundLotCompoType.INSTANCE)) {
			return LinkedFundLotCompoType.LINKED_FUND_LOT_ID;
		}

		// Reached for any type not listed above, so callers must handle a null field.
		return null;
	}

	/**
	 * 
	 * @param detailCompoObjectType
	 * @return the filter restricting the components of the given compo type
	 */
	public static MoFilter getComponentFilter(
			final ObjectType detailCompoObjectType) {
		// portfolio type 2 is the one accepted in composite lots
		if (detailCompoObjectType.equals(PortfolioLotCompoType.INSTANCE)) {
			// Portfolio lots take every portfolio except type 2, and the composite branch below
			// takes only type 2, so these two filters split portfolios between the two lot kinds
			// with no overlap.
			return new NotFilter(new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE,
					2));
		} else if (detailCompoObjectType.equals(CompositeLotCompoType.INSTANCE)) {
			// Exact complement of the portfolio-lot filter above.
			return new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE,
					2);
		} else if (detailCompoObjectType.equals(AssetClassLotCompoType.INSTANCE)) {
			// Both negations must hold, so a portfolio of type 2 or of type 3 is rejected and any
			// other type passes.
			return new AndFilter(new MoFilter[] {
					new NotFilter(new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE,
							2)),
					new NotFilter(new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE,
							3)) });
		} else if (detailCompoObjectType.equals(PeriodLotCompoType.INSTANCE)) {
			// Restricts period lots to frequency rows whose IS_PERIOD flag equals Boolean.TRUE.
			return new MoFieldFilter(TFrequencyType.IS_PERIOD, Boolean.TRUE);
		}

		// Benchmark, yield curve, index, currency, indicator and linked fund compos, and any
		// unknown type, get no restriction here. Linked fund compos are instead restricted by the
		// filter registered on LINKED_FUND_ID in LinkedFundLotCompoType.
		return MoFilter.ALL;
	}

	/**
	 * 
	 * @param selectedLotObjectType
	 * @return the group type from given lot type
	 */
	public static GroupType getGroupType(final ObjectType selectedLotObjectType) {
		// Takes a lot type such as PortfolioLotType.INSTANCE, the counterpart of the compo types
		// that getLotField accepts.
		if (selectedLotObjectType.equals(PortfolioLotType.INSTANCE)) {
			return GroupType.PORTFOLIO_GROUP;
		} else if (selectedLotObjectType.equals(CompositeLotType.INSTANCE)) {
			return GroupType.COMPOSITE_GROUP;
		} else if (selectedLotObjectType.equals(BenchmarkLotType.INSTANCE)) {
			return GroupType.BENCHMARK_GROUP;
		} else if (selectedLotObjectType.equals(YieldCurveLotType.INSTANCE)) {
			return GroupType.YIELD_CURVE_GROUP;
		} else if (selectedLotObjectType.equals(IndexLotType.INSTANCE)) {
			return GroupType.INDEX_GROUP;
		} else if (selectedLotObjectType.equals(AssetClassLotType.INSTANCE)) {
			return GroupType.ASSET_CLASS_GROUP;
		} else if (selectedLotObjectType.equals(PeriodLotType.INSTANCE)) {
			return GroupType.PERIOD_GROUP;
		} else if (selectedLotObjectType.equals(CurrencyLotType.INSTANCE)) {
			return GroupType.CURRENCY_GROUP;
		} else if (selectedLotObjectType.equals(LinkedFundLotType.INSTANCE)) {
			return GroupType.LINKED_FUND_GROUP;
		} else if (selectedLotObjectType.equals(IndicatorLotType.INSTANCE)) {
			return GroupType.INDICATOR_GROUP;
		}

		// Null for any lot type not listed above.
		return null;
	}

	/**
	 * Same result as getUnderlyingField for every compo type except asset-class compos. For those
	 * it returns PORTFOLIO_ID instead of the ASSET_CLASS_LOT_ID that getUnderlyingField gives.
	 */
	public static LinkField getSpecificUnderlyingField(
			final ObjectType detailCompoObjectType) {
		if (detailCompoObjectType.equals(AssetClassLotCompoType.INSTANCE)) {
			return AssetClassLotCompoType.PORTFOLIO_ID;
		}

		return getUnderlyingField(detailCompoObjectType);
	}

	/**
	 * Returns the name field of the type that a compo row points at. Portfolio, composite,
	 * asset-class and linked-fund compos all share PortfolioType.NAME, while the other compos each
	 * use their own type's name field; any other type returns null.
	 */
	public static StringField getUnderlyingNamingField(
			final ObjectType detailCompoObjectType) {
		if (detailCompoObjectType.equals(PortfolioLotCompoType.INSTANCE)) {
			return PortfolioType.NAME;
		} else if (detailCompoObjectType.equals(CompositeLotCompoType.INSTANCE)) {
			return PortfolioType.NAME;
		} else if (detailCompoObjectType.equals(BenchmarkLotCompoType.INSTANCE)) {
			return BenchmarkType.BENCH_NAME;
		} else if (detailCompoObjectType.equals(YieldCurveLotCompoType.INSTANCE)) {
			return YieldCurveType.NAME;
		} else if (detailCompoObjectType.equals(IndexLotCompoType.INSTANCE)) {
			return CompositeIndexType.INDEX_NAME;
		} else if (detailCompoObjectType.equals(AssetClassLotCompoType.INSTANCE)) {
			return PortfolioType.NAME;
		} else if (detailCompoObjectType.equals(PeriodLotCompoType.INSTANCE)) {
			return TFrequencyType.EXT_NAME;
		} else if (detailCompoObjectType.equals(CurrencyLotCompoType.INSTANCE)) {
			return TCurrencyType.EXT_NAME;
		} else if (detailCompoObjectType.equals(IndicatorLotCompoType.INSTANCE)) {
			return TIndicatorType.EXT_NAME;
		} else if (detailCompoObjectType.equals(LinkedFundLotCompoType.INSTANCE)) {
			return PortfolioType.NAME;
		}

		return null;
	}

	/**
	 * 
	 * @param selectedLotObjectType
	 * @return the field
	 */
	public static LinkField getSpecificTechEntityField(
			final ObjectType selectedLotObjectType) {
		// Asset-class lots are handled here because getTechEntityField has no branch for them and
		// would return null.
		if (selectedLotObjectType.equals(AssetClassLotType.INSTANCE)) {
			return AssetClassLotType.TECH_ENTITY_ID;
		}

		return getTechEntityField(selectedLotObjectType);
	}

	/**
	 * 
	 * @param lotType
	 * @return the field
	 */
	public static LinkField getLotTypeField(final ObjectType lotType) {
		// Only portfolio, benchmark and index lots have a LOT_TYPE_ID field. Writing
		// INSTANCE.equals(lotType) means a null argument returns null instead of throwing.
		if (PortfolioLotType.INSTANCE.equals(lotType)) {
			return PortfolioLotType.LOT_TYPE_ID;
		} else if (BenchmarkLotType.INSTANCE.equals(lotType)) {
			return BenchmarkLotType.LOT_TYPE_ID;
		} else if (IndexLotType.INSTANCE.equals(lotType)) {
			return IndexLotType.LOT_TYPE_ID;
		}
		return null;
	}

	/**
	 * Covers the same three lot types as getLotTypeField and acceptDynamicGroups and returns each
	 * one's DYNAMIC_LOT_FILTER_XML field; every other type gets null.
	 */
	public static StringField getXmlFilterField(final ObjectType lotType) {
		if (PortfolioLotType.INSTANCE.equals(lotType)) {
			return PortfolioLotType.DYNAMIC_LOT_FILTER_XML;
		} else if (BenchmarkLotType.INSTANCE.equals(lotType)) {
			return BenchmarkLotType.DYNAMIC_LOT_FILTER_XML;
		} else if (IndexLotType.INSTANCE.equals(lotType)) {
			return IndexLotType.DYNAMIC_LOT_FILTER_XML;
		}
		return null;
	}

	/**
	 * 
	 * @param groupMo
	 * @return true if a group is a dynamic group
	 */
	public static boolean isDynamicGroup(final ManagedObject groupMo) {
		// lot type 2 marks a dynamic group
		return acceptDynamicGroups(groupMo.getObjectType())
				&& IntegerUtils.equals(
						groupMo.get(getLotTypeField(groupMo.getObjectType())),
						Integer.valueOf(2));
	}

	/**
	 * isDynamicGroup calls this first, so getLotTypeField, which returns null for other types, is
	 * only reached for a type it knows. For example, a CompositeLot object yields false without
	 * any field being read, while an IndexLot object whose lotTypeId is 2 yields true.
	 */
	public static boolean acceptDynamicGroups(final ObjectType lotType) {
		return PortfolioLotType.INSTANCE.equals(lotType)
				|| BenchmarkLotType.INSTANCE.equals(lotType)
				|| IndexLotType.INSTANCE.equals(lotType);
	}

	/**
	 * 
	 * @param detailCompoObjectType
	 * @return the field from detail
	 */
	private static LinkField getUnderlyingField(
			final ObjectType detailCompoObjectType) {
		// Only getSpecificUnderlyingField calls this, and it handles the asset-class case before
		// getting here. For the other compo types the result is the link to the component rather
		// than to the lot.
		if (detailCompoObjectType.equals(PortfolioLotCompoType.INSTANCE)) {
			return PortfolioLotCompoType.PORTFOLIO_ID;
		} else if (detailCompoObjectType.equals(CompositeLotCompoType.INSTANCE)) {
			return CompositeLotCompoType.COMPOSITE_ID;
		} else if (detailCompoObjectType.equals(BenchmarkLotCompoType.INSTANCE)) {
			return BenchmarkLotCompoType.BENCH_ID;
		} else if (detailCompoObjectType.equals(YieldCurveLotCompoType.INSTANCE)) {
			return YieldCurveLotCompoType.YIELD_CURVE_ID;
		} else if (detailCompoObjectType.equals(IndexLotCompoType.INSTANCE)) {
			return IndexLotCompoType.INDEX_ID;
		} else if (detailCompoObjectType.equals(AssetClassLotCompoType.INSTANCE)) {
			return AssetClassLotCompoType.ASSET_CLASS_LOT_ID;
		} else if (detailCompoObjectType.equals(PeriodLotCompoType.INSTANCE)) {
			return PeriodLotCompoType.PERIOD_ID;
		} else if (detailCompoObjectType.equals(CurrencyLotCompoType.INSTANCE)) {
			return CurrencyLotCompoType.CURRENCY_ID;
		} else if (detailCompoObjectType.equals(IndicatorLotCompoType.INSTANCE)) {
			return IndicatorLotCompoType.INDICATOR_ID;
		} else if (detailCompoObjectType.equals(LinkedFundLotCompoType.INSTANCE)) {
			return LinkedFundLotCompoType.LINKED_FUND_ID;
		}

		return null;
	}

	private static LinkField getTechEntityField(
			final ObjectType selectedLotObjectType) {
		// Lists every lot type from getGroupType except AssetClassLotType, which
		// getSpecificTechEntityField covers before calling here.
		if (selectedLotObjectType.equals(PortfolioLotType.INSTANCE)) {
			return PortfolioLotType.TECH_ENTITY_ID;
		} else if (selectedLotObjectType.equals(CompositeLotType.INSTANCE)) {
			return CompositeLotType.TECH_ENTITY_ID;
		} else if (selectedLotObjectType.equals(BenchmarkLotType.INSTANCE)) {
			return BenchmarkLotType.TECH_ENTITY_ID;
		} else if (selectedLotObjectType.equals(YieldCurveLotType.INSTANCE)) {
			return YieldCurveLotType.TECH_ENTITY_ID;
		} else if (selectedLotObjectType.equals(IndexLotType.INSTANCE)) {
			return IndexLotType.TECH_ENTITY_ID;
		} else if (selectedLotObjectType.equals(PeriodLotType.INSTANCE)) {
			return PeriodLotType.TECH_ENTITY_ID;
		} else if (selectedLotObjectType.equals(CurrencyLotType.INSTANCE)) {
			return CurrencyLotType.TECH_ENTITY_ID;
		} else if (selectedLotObjectType.equals(LinkedFundLotType.INSTANCE)) {
			return LinkedFundLotType.TECH_ENTITY_ID;
		} else if (selectedLotObjectType.equals(IndicatorLotType.INSTANCE)) {
			return IndicatorLotType.TECH_ENTITY_ID;
		}

		return null;
	}
}
