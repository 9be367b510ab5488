/*
 * Gives out three independent in-memory id sequences, one each for benchmark definition periods,
 * constituents and rebalancings, each from its own NextIdProvider created without a database. The
 * composition tab passes one instance to both its rebalancing and composition panels, so objects
 * of the same kind created from either panel draw from the same sequence.
 */
package com.brabetor.client.datamgt.benchmark.characs;

import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;

public class BenchmarkGraphicDataIdProvider {

	private final NextIdProvider nextBenchConstituentIdProvider;
	/**
	 * Initialised at declaration rather than in the constructor, with the same effect as the other
	 * two providers.
	 */
	private final NextIdProvider nextBenchDefPeriodIdProvider = NextIdUtils.getNextIdProviderWithoutDb();
	private final NextIdProvider nextBenchRebalancingIdProvider;

	public BenchmarkGraphicDataIdProvider() {
		nextBenchConstituentIdProvider = NextIdUtils.getNextIdProviderWithoutDb();
		nextBenchRebalancingIdProvider = NextIdUtils.getNextIdProviderWithoutDb();
	}

	public int getNextDefinitionPeriodId() {
		return nextBenchDefPeriodIdProvider.nextId();
	}

	public int getNextConstituentId() {
		return nextBenchConstituentIdProvider.nextId();
	}

	public int getNextRebalancingId() {
		return nextBenchRebalancingIdProvider.nextId();
	}
}
