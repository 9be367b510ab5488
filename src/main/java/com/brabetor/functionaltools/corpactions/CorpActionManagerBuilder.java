/*
 * Fluent builder that fills a fixed four-slot array of corp-action transformers and then creates a
 * CorpActionManagerImpl, or an InstrumentCorpActionsCache wrapping one. Each using... method
 * writes one slot, so calling it again overrides the earlier choice. The slots are applied in
 * index order during manager initialisation. Call order on the builder therefore never changes the
 * processing order. The mil-rates slot starts with a dynamic no-op mil-rates transformer. Any slot
 * left empty is replaced by CorpActionTransformer.NULL when managers are created.
 */
package com.brabetor.functionaltools.corpactions;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.TaxRateManager;
import com.brabetor.functionaltools.b2a.B2AContext;
import com.brabetor.functionaltools.backfill.BackfillFactorProvider;
import com.brabetor.functionaltools.classification.services.TypologyManager;
import com.brabetor.functionaltools.corpactions.transformers.CorpActionTransformer;
import com.brabetor.functionaltools.corpactions.transformers.CorpActionTransformerFactory;
import com.brabetor.functionaltools.milrates.MilRatesAggregator;

import java.util.Date;

public class CorpActionManagerBuilder {
	/**
	 * Default mil-rates transformer: no aggregator, no share net values, mil rates off, DYNAMIC
	 * mode, no backfill; installed by the constructor.
	 */
	static final CorpActionTransformer NO_MIL_RATES = CorpActionTransformerFactory.createMilRatesTransformer(MilRatesAggregator.NULL, MoList.empty(), false, CorpActionCalculMode.DYNAMIC, BackfillFactorProvider.NO_BACKFILL);
	
	/**
	 * Slot indexes into the transformer array; the manager applies slots in ascending index, so
	 * backfill runs first and partial reinvest last.
	 */
	private static final class TransformerOrder {
		private static final int BACKFILL = 0;
		private static final int MIL_RATES = 1;
		private static final int B2A = 2;
		private static final int PARTIAL_REINVEST = 3;
	}
	
	private final Db db;
	private final CorpActionTransformer[] transformers;
	
	public static CorpActionManagerBuilder initBuilder(Db db) {
		return new CorpActionManagerBuilder(db);
	}
	
	public CorpActionManagerBuilder usingLoadedMilRates() {
		return usingLoadedMilRates(true);
	}
	
	public CorpActionManagerBuilder usingLoadedMilRates(boolean isMilratesFund) {
		return usingMilRates(MilRatesAggregator.NULL, MoList.empty(), isMilratesFund, CorpActionCalculMode.LOAD, BackfillFactorProvider.NO_BACKFILL);
	}
	
	/**
	 * Overwrites the mil-rates slot, including the default set in the constructor.
	 */
	public CorpActionManagerBuilder usingMilRates(MilRatesAggregator milRatesAggregator, MoList shareNetValueMos, boolean withMilRates,
						CorpActionCalculMode corpActionCalculMode, BackfillFactorProvider backfillFactorProvider) {
		transformers[TransformerOrder.MIL_RATES] = CorpActionTransformerFactory.createMilRatesTransformer(milRatesAggregator, shareNetValueMos, withMilRates, corpActionCalculMode,
				backfillFactorProvider);
		return this;
	}

	public CorpActionManagerBuilder usingBackfill(BackfillFactorProvider backfillFactorProvider) {
		transformers[TransformerOrder.BACKFILL] = CorpActionTransformerFactory.createBackfillTransformer(backfillFactorProvider);
		return this;
	}

	public CorpActionManagerBuilder usingB2A(B2AContext b2AContext) {
		transformers[TransformerOrder.B2A] = CorpActionTransformerFactory.createB2ASplitTransformer(b2AContext);
		return this;
	}
	
	public CorpActionManagerBuilder usingPartialReinvest(ReinvestmentStrategy reinvestmentStrategy, TypologyManager typologyManager) {
		transformers[TransformerOrder.PARTIAL_REINVEST] = CorpActionTransformerFactory.createPartialReinvestTransformer(reinvestmentStrategy, typologyManager);
		return this;
	}

	private CorpActionManagerBuilder(Db db) {
		this.db = db;
		// Four entries, one per TransformerOrder index; the other slots stay null until
		// getTransformers fills them.
		transformers = new CorpActionTransformer[4];
		transformers[TransformerOrder.MIL_RATES] = NO_MIL_RATES;
	}
	
	public CorpActionManager createCorpActionManager(Integer instrumentId, Date cacheBeginDate, Date cacheEndDate, TaxRateManager taxRateManager) {
		return new CorpActionManagerImpl(instrumentId, cacheBeginDate, cacheEndDate, db, taxRateManager, getTransformers());
	}

	/**
	 * The cache and its underlying manager share the same begin and end dates.
	 */
	public InstrumentCorpActions createInstrumentCorpActions(Integer instrumentId, Date beginDate, Date endDate, TaxRateManager taxRateManager) {
		return new InstrumentCorpActionsCache(instrumentId, beginDate, endDate, createCorpActionManager(instrumentId, beginDate, endDate, taxRateManager));
	}
	
	/**
	 * Fills null slots with CorpActionTransformer.NULL in place and returns the builder's own
	 * array, so every created manager receives a complete chain.
	 */
	CorpActionTransformer[] getTransformers() {
		for (int i = 0; i < transformers.length; i++) {
			if (transformers[i] == null) {
				transformers[i] = CorpActionTransformer.NULL;
			}
		}
		
		return transformers;
	}
}
