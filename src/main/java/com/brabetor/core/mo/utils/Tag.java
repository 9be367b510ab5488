/*
 * Shared catalogue of tag constants, each a TagImpl built from a string key and a numeric order,
 * plus the getKey accessor that every tag offers. Building each constant also records it in
 * TagImpl's static key map. That map is therefore filled when this interface is initialized, which
 * happens on first use of one of these constants and not when TagImpl itself is loaded. Equality,
 * hashing and sorting of these tags go by the order number alone, never by the key.
 */
package com.brabetor.core.mo.utils;

/**
 * - MO might be tagged with several TAG to record their context of creation <br>
 * - TAGs allow to keep track of MO in a broader context. <br>
 * Provides some common TAG.
 */
public interface Tag {

	// ***********************************************************************************************
	// IMPORTANT:
	// order values SHOULD be different!
	// ***********************************************************************************************

	Tag EFFECT = new TagImpl("tag.effect", 1);
	Tag CONTRIB = new TagImpl("tag.contrib", 2);
	Tag ABS = new TagImpl("tag.abs", 3);
	Tag REL = new TagImpl("tag.rel", 4);
	Tag HIERA = new TagImpl("tag.hier", 5);
	Tag EQUITY_EFFECTS = new TagImpl("tag.equity.effects", 6);

	/**
	 * Orders jump from 6 to 10 here and leave other gaps below. The gaps change nothing, because
	 * compareTo only uses relative size: a sorted set places EFFECT (1) before PERF (10) before
	 * HISTORY (100).
	 */
	Tag PERF = new TagImpl("tag.perf", 10);
	Tag CONTRIBUTION = new TagImpl("tag.contribution", 11);

	Tag PTF = new TagImpl("tag.ptf", 20);
	Tag BMK = new TagImpl("tag.bmk", 21);

	Tag INDIC = new TagImpl("tag.indic", 30);
	Tag BEGIN_INDIC = new TagImpl("tag.begin.indic", 31);
	Tag END_INDIC = new TagImpl("tag.end.indic", 32);
	Tag RESULTS = new TagImpl("tag.results", 35);
	Tag WHAT_IF_RESULTS = new TagImpl("tag.whatIfResults", 36);
	Tag CHARAC = new TagImpl("tag.charac", 37);

	Tag DIFF = new TagImpl("tag.diff", 40);

	/**
	 * These keys begin with transaction. rather than tag., so lookups in the key map need the
	 * exact string, prefix included.
	 */
	Tag STOCK_TRANSACTION = new TagImpl("transaction.stock", 41);
	Tag CASH_TRANSACTION = new TagImpl("transaction.cash", 42);
	Tag TRANSACTION_INSTR = new TagImpl("transaction.instrument", 43);

	Tag HISTORY = new TagImpl("tag.history", 100);

	Tag OTHER = new TagImpl("tag.other", 102);

	Tag RETURNS = new TagImpl("tag.returns", 103);

	Tag KRD = new TagImpl("tag.krd", 104);
	Tag LKRD = new TagImpl("tag.lkrd", 105);

	Tag MAIN = new TagImpl("tag.main.indic", 106);
	Tag DYNAMIC = new TagImpl("tag.dynamic", 107);

	Tag EX_POST = new TagImpl("tag.ampere.exPost", 109);
	Tag EX_ANTE = new TagImpl("tag.ampere.exAnte", 110);
	Tag GAP = new TagImpl("tag.ampere.gap", 111);

	Tag EX_ANTE_VOLATILITY = new TagImpl("tag.ampere.ex.ante.volatility", 114);
	Tag EX_POST_VOLATILITY = new TagImpl("tag.ampere.ex.post.volatility", 115);
	Tag EX_ANTE_TRACKING_ERROR = new TagImpl("tag.ampere.ex.ante.tracking.error", 116);
	Tag EX_POST_TRACKING_ERROR = new TagImpl("tag.ampere.ex.post.tracking.error", 117);
	Tag VOLATILITY_RECONCILIATION = new TagImpl("tag.ampere.reconciliation.volatility", 118);
	Tag TRACKING_ERROR_RECONCILIATION = new TagImpl("tag.ampere.reconciliation.tracking.error", 119);

	Tag KIID = new TagImpl("tag.kiid", 120);

	Tag SETTINGS_CHARACTERISTICS = new TagImpl("tag.trs.settingsCharacteristics", 121);
	Tag STANDARD_RETURNS = new TagImpl("tag.trs.standardReturns", 122);
	Tag AFTER_TAX_ADJUSTED_RETURNS = new TagImpl("tag.trs.afterTaxAdjustedReturns", 123);
	Tag DIETZ_IRR_GROSS_RETURNS = new TagImpl("tag.trs.dietzIrrGrossReturns", 124);
	Tag MAIN_STATISTICS = new TagImpl("tag.trs.mainStatistics", 125);
	Tag RETURNS_STATISTICS = new TagImpl("tag.trs.returnStatistics", 126);
	Tag DRAWDOWN_STATISTICS = new TagImpl("tag.trs.drawdownStatistics", 127);
	Tag HEDGE_FUNDS_STATISTICS = new TagImpl("tag.trs.hedgeFundsStatistics", 128);
	Tag VAR = new TagImpl("tag.trs.var", 129);
	Tag COMPONENT_RETURNS = new TagImpl("tag.trs.componentReturns", 130);

	Tag BEST_WORST = new TagImpl("tag.best.worst", 131);
	Tag ANNUALIZED = new TagImpl("tag.annualized", 132);
	Tag EXTENDED = new TagImpl("tag.extended", 133);
	Tag BRINSON_EFFECTS = new TagImpl("tag.brinson.effects", 134);

	Tag INSTRUMENT_CHARAC = new TagImpl("tag.instrument.charac", 135);
	Tag INSTRUMENT_ADDITIONAL_CHARAC = new TagImpl("tag.instrument.additionalCharac", 136);
	/**
	 * Orders 137 and 139 are skipped in this run. Any new constant must take a number that no
	 * other constant uses, or it would be equal to that constant and collide with it in hash maps
	 * and sets.
	 */
	Tag INSTRUMENT_FIXED_INCOME = new TagImpl("tag.instrument.fixedIncome", 138);
	Tag INSTRUMENT_USER_DEFINED_INDICATORS = new TagImpl("tag.instrument.userDefinedIndicators", 140);
	Tag INSTRUMENT_KEY_RATES = new TagImpl("tag.instrument.keyRates", 141);
	Tag INSTRUMENT_PRICES = new TagImpl("tag.instrument.prices", 142);
	Tag ACCOUNTING_EFECTS = new TagImpl("tag.instrument.accountingEffects", 143);
	Tag INSTRUMENT_ADDITIONAL_CODE = new TagImpl("tag.instrument.additionalCodes", 144);

	Tag FACTSET = new TagImpl("tag.factset", 145);

	Tag HIGH_WATER_MARK = new TagImpl("tag.highWaterMark", 146);

	Tag ILLIQUID_ASSET = new TagImpl("tag.illiquidAsset", 147);

	/**
	 * Keys index TagImpl's registry. If two constants had the same key, only the one created later
	 * would stay in that map, because HashMap put replaces the earlier entry.
	 */
	String getKey();
}
