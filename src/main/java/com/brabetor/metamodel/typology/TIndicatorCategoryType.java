/*
 * Declares the T_INDICATOR_CATEGORY typology from one TypologyTypeBuilder, with a language
 * instance created with 255. It seeds entries for id -1 and most of ids 1 to 15, along with
 * English and French labels. Ids 1 to 7 and 13 are seeded while their public MO_* fields
 * initialise. The rest are seeded in the static block, which runs afterwards in textual order and
 * also adds every label. A fixed set of ids is marked as holding only fake indicators and is
 * queried through containsOnlyFakeIndicators.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TIndicatorCategoryType {
		
	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TIndicatorCategory", "T_INDICATOR_CATEGORY", "INDICATOR_CATEGORY_ID", true, true, TypologyTypeBuilder.initCodeNameLength(255, 255));

	public final static ObjectType INSTANCE = builder.getObjectType();
	public final static IntegerField ID = builder.getIdField();
	public final static StringField EXT_CODE = builder.getExtCodeField();
	public final static StringField EXT_NAME = builder.getExtNameField();

	public final static LgObjectType LG_INSTANCE = builder.createLgInstance(255);
	
	public final static int UNDEFINED_ID = -1;
	public final static int STANDARD_PERFORMANCES_ID = 1;
	public final static int STANDARD_STATISTICS_ID = 2;
	public final static int STANDARD_RATIO_ID = 3;
	public final static int STANDARD_VAR_ID = 4;
	public final static int HEDGE_FUND_STATISTICS_ID = 5;
	public final static int HEDGE_FUND_RATIO_ID = 6;
	public final static int HEDGE_FUND_DRAWDOWN_ID = 7;
	public final static int SPECIFIC_STATISTICS_ID = 8;
	public final static int GROSS_RETURN_ID = 9;
	/**
	 * From here on the ids are package-private. Apart from 13, they are seeded only in the static
	 * block below and have no MO_* field.
	 */
	final static int AFTER_TAX_RETURN_ID = 10;
	final static int LOAD_ADJUSTED_RETURN_CATEGORY_ID = 11;
	final static int COMPONENT_RETURNS_ID = 12;
	final static int MONEY_WEIGHTED_RETURNS_ID = 13;
	final static int HIGH_WATER_MARK_ID = 14;
	final static int ILLIQUID_ASSET_RATIO_ID = 15;

	/**
	 * Each call passes an id followed by two strings. The returned value is kept as a public
	 * constant, which only the ids with MO_* fields get.
	 */
	public final static MoTTypoType MO_STANDARD_PERFORMANCES_CATEGORY = builder.addInitialMo(STANDARD_PERFORMANCES_ID, "Returns Standard Category", "Returns Standard Category");

	public final static MoTTypoType MO_STANDARD_STATISTICS_CATEGORY = builder.addInitialMo(STANDARD_STATISTICS_ID, "Statistics Standard Category", "Statistics Standard Category");

	public final static MoTTypoType MO_STANDARD_RATIO_CATEGORY = builder.addInitialMo(STANDARD_RATIO_ID, "Ratio Standard Category", "Ratio Standard Category");

	public final static MoTTypoType MO_STANDARD_VAR_CATEGORY = builder.addInitialMo(STANDARD_VAR_ID, "Value-at-Risk", "Value-at-Risk");

	public final static MoTTypoType MO_HEDGE_FUND_STATISTICS_CATEGORY = builder.addInitialMo(HEDGE_FUND_STATISTICS_ID, "Statistics Hedge Fund Category", "Statistics Hedge Fund Category");

	public final static MoTTypoType MO_HEDGE_FUND_RATIO_CATEGORY = builder.addInitialMo(HEDGE_FUND_RATIO_ID, "Ratio Hedge Fund Category", "Ratio Hedge Fund Category");

	public final static MoTTypoType MO_HEDGE_FUND_DRAWDOWN_CATEGORY = builder.addInitialMo(HEDGE_FUND_DRAWDOWN_ID, "Drawdown", "Drawdown");

	public final static MoTTypoType MO_MONEY_WEIGHTED_RETURNS_CATEGORY = builder.addInitialMo(MONEY_WEIGHTED_RETURNS_ID, "Money Weighted Returns", "Money Weighted Returns");

	/**
	 * Holds eight ids autoboxed by Arrays.asList: -1, 9, 10, 11, 12, 13, 14 and 15. It is
	 * initialised before the static block, but it depends only on compile-time int constants, so
	 * that order does not affect it.
	 */
	private static final Set<Integer> WITH_ONLY_FAKE_INDICATORS_CATEGORY_IDS = new HashSet<Integer>(Arrays.asList(UNDEFINED_ID, GROSS_RETURN_ID, AFTER_TAX_RETURN_ID, LOAD_ADJUSTED_RETURN_CATEGORY_ID, COMPONENT_RETURNS_ID, MONEY_WEIGHTED_RETURNS_ID, HIGH_WATER_MARK_ID, ILLIQUID_ASSET_RATIO_ID));

	static {
		// Seeds the remaining categories. MONEY_WEIGHTED_RETURNS_ID is not repeated here, since
		// MO_MONEY_WEIGHTED_RETURNS_CATEGORY has already seeded it.
		builder.addInitialMo(UNDEFINED_ID, "-", "-", "-");
		builder.addInitialMo(GROSS_RETURN_ID, "Gross Return", "Gross Return");
		builder.addInitialMo(AFTER_TAX_RETURN_ID, "After Tax Return", "After Tax Return (SEC)");
		builder.addInitialMo(LOAD_ADJUSTED_RETURN_CATEGORY_ID, "Load Adjusted Return", "Load Adjusted Return");
		builder.addInitialMo(COMPONENT_RETURNS_ID, "Component Returns", "Component Returns");
		builder.addInitialMo(HIGH_WATER_MARK_ID, "High Water Mark", "High-water mark");
		builder.addInitialMo(ILLIQUID_ASSET_RATIO_ID, "Illiquid Asset Ratios", "Illiquid Asset Ratios");

		// Labels are added in pairs, 'en' then 'fr', for each seeded id except -1. These calls
		// come after all seeding, both by the MO_* fields and by the lines above.
		builder.addLgMo(STANDARD_PERFORMANCES_ID, "en", "Returns Standard Category");
		builder.addLgMo(STANDARD_PERFORMANCES_ID, "fr", "Standard 'Performances'");

		builder.addLgMo(STANDARD_STATISTICS_ID, "en", "Statistics Standard Category");
		builder.addLgMo(STANDARD_STATISTICS_ID, "fr", "Standard 'Statistique'");

		builder.addLgMo(STANDARD_RATIO_ID, "en", "Ratio Standard Category");
		builder.addLgMo(STANDARD_RATIO_ID, "fr", "Standard 'Ratio'");

		builder.addLgMo(STANDARD_VAR_ID, "en", "Value-at-Risk");
		builder.addLgMo(STANDARD_VAR_ID, "fr", "Standard 'Value-at-Risk'");

		builder.addLgMo(HEDGE_FUND_STATISTICS_ID, "en", "Statistics Hedge Fund Category");
		builder.addLgMo(HEDGE_FUND_STATISTICS_ID, "fr", "Hedge Fund 'Statistique'");

		builder.addLgMo(HEDGE_FUND_RATIO_ID, "en", "Ratio Hedge Fund Category");
		builder.addLgMo(HEDGE_FUND_RATIO_ID, "fr", "Hedge Fund 'Ratio'");

		builder.addLgMo(HEDGE_FUND_DRAWDOWN_ID, "en", "Drawdown");
		builder.addLgMo(HEDGE_FUND_DRAWDOWN_ID, "fr", "Hedge Fund 'Drawdown'");

		builder.addLgMo(GROSS_RETURN_ID, "en", "Gross Return");
		builder.addLgMo(GROSS_RETURN_ID, "fr", "Performance brute");

		builder.addLgMo(AFTER_TAX_RETURN_ID, "en", "After Tax Return (SEC)");
		builder.addLgMo(AFTER_TAX_RETURN_ID, "fr", "Performance nette de taxe (SEC)");

		builder.addLgMo(LOAD_ADJUSTED_RETURN_CATEGORY_ID, "en", "Load Adjusted Return");
		builder.addLgMo(LOAD_ADJUSTED_RETURN_CATEGORY_ID, "fr", "Performance nette ajustée");

		builder.addLgMo(COMPONENT_RETURNS_ID, "en", "Component Returns");
		builder.addLgMo(COMPONENT_RETURNS_ID, "fr", "Composants de la performance");

		builder.addLgMo(MONEY_WEIGHTED_RETURNS_ID, "en", "Money Weighted Returns");
		builder.addLgMo(MONEY_WEIGHTED_RETURNS_ID, "fr", "Money Weighted Returns");

		builder.addLgMo(HIGH_WATER_MARK_ID, "en", "High Water Mark");
		builder.addLgMo(HIGH_WATER_MARK_ID, "fr", "High-water mark");
		
		builder.addLgMo(ILLIQUID_ASSET_RATIO_ID, "en", "Illiquid Asset Ratios");
		builder.addLgMo(ILLIQUID_ASSET_RATIO_ID, "fr", "Ratios d'actifs illiquides");
	}

	/**
	 * Membership test on the fixed set: containsOnlyFakeIndicators(13) and (-1) return true, while
	 * (1) and (8) return false. A null id also returns false, because HashSet.contains(null) only
	 * matches a stored null.
	 */
	public static boolean containsOnlyFakeIndicators(Integer categoryId) {
		return WITH_ONLY_FAKE_INDICATORS_CATEGORY_IDS.contains(categoryId);
	}
}
