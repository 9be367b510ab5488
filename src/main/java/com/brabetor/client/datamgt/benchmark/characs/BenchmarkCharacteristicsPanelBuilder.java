/*
 * Prepares the data for a BenchmarkCharacteristicsPanel and then creates it. A static factory
 * picks the mode: an existing benchmark is loaded for editing by its id, with default tab 1, while
 * a new one gets a fresh id and a new object in the set, with default tab 0. All loading happens
 * in the constructor. withRightReadOnly can then change the flag, and get builds the panel.
 */
package com.brabetor.client.datamgt.benchmark.characs;

import com.brabetor.client.framemanager.types.BenchmarkFrameType.OnCommitFunctor;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.tech.TechUserType;

public class BenchmarkCharacteristicsPanelBuilder {
	/**
	 * A null id marks create-new mode; the constructor compares benchId against it by reference.
	 */
	private static final Integer CREATE_NEW_BENCH = null;
	private final MoAccess moAccess;
	private final OnCommitFunctor onCommitFunctor;
	private final MoSet moSet;
	private final BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider;

	/**
	 * Stays read-only unless withRightReadOnly is called before get.
	 */
	private boolean isRightReadOnly = true;
	private final int benchId;
	private final boolean isGipsAlone;
	private final int defaultTab;

	public static BenchmarkCharacteristicsPanelBuilder initWithBenchId(boolean isGipsAlone, MoAccess moAccess, Integer benchId,
													   OnCommitFunctor onCommitFunctor) {
		return new BenchmarkCharacteristicsPanelBuilder(isGipsAlone, moAccess, benchId, onCommitFunctor, 1);
	}

	static BenchmarkCharacteristicsPanelBuilder initForNewBench(boolean isGipsAlone, MoAccess moAccess, OnCommitFunctor onCommitFunctor) {
		return new BenchmarkCharacteristicsPanelBuilder(isGipsAlone, moAccess, CREATE_NEW_BENCH, onCommitFunctor, 0);
	}

	private BenchmarkCharacteristicsPanelBuilder(boolean isGipsAlone, MoAccess moAccess, Integer benchId, OnCommitFunctor onCommitFunctor,
												 int defaultTab) {
		this.isGipsAlone = isGipsAlone;
		this.defaultTab = defaultTab;
		this.moAccess = moAccess;
		// Currencies with their valuation points are loaded on every construction, in both modes.
		this.moAccess.loadCurrenciesWithValuationPoint();
		this.onCommitFunctor = onCommitFunctor;

		BenchmarkMoSetBuilder benchmarkMoSetBuilder = BenchmarkMoSetBuilder.init(moAccess);
		this.benchmarkGraphicDataIdProvider = new BenchmarkGraphicDataIdProvider();

		// In the new branch, moSet must be assigned before createNewBenchmark, which writes into
		// it. In the edit branch, the set is taken only after loadForEdition has loaded the given
		// id with the graphic data id provider.
		if (benchId == CREATE_NEW_BENCH) {
			moSet = benchmarkMoSetBuilder.getMoSet();
			this.benchId = createNewBenchmark();
		} else {
			this.benchId = benchId;
			benchmarkMoSetBuilder.loadForEdition(
					this.benchId,
					benchmarkGraphicDataIdProvider);
			moSet = benchmarkMoSetBuilder.getMoSet();
		}
	}

	public BenchmarkCharacteristicsPanelBuilder withRightReadOnly(boolean isRightReadOnly) {
		this.isRightReadOnly = isRightReadOnly;
		return this;
	}

	public BenchmarkCharacteristicsPanel get(CurrentDateProvider currentDateProvider) {
		// Each call builds a new context with its own selection handler and uses the read-only
		// flag as it stands at that moment.
		MoPanelContext moPanelContext = MoPanelContextBuilder.init(moAccess, moSet)
				.withMoSelectionHandler(new MoSelectionHandler())
				.withReadOnly(isRightReadOnly)
				.getPanelContext();

		return new BenchmarkCharacteristicsPanel(isGipsAlone, benchId,
				moPanelContext,
				benchmarkGraphicDataIdProvider,
				onCommitFunctor,
				currentDateProvider,
				defaultTab);
	}

	private int createNewBenchmark() {
		// If the next id for the benchmark type is 17, the new object's single key is built on 17,
		// and 17 becomes this.benchId.
		int newBenchId = moAccess.getNextId(BenchmarkType.INSTANCE);
		Key benchKey = KeyBuilder.createSingle(BenchmarkType.INSTANCE, newBenchId);
		moSet.create(benchKey);

		//Set the tech_entity whith the current entity...
		Key userKey = KeyBuilder.createSingle(TechUserType.INSTANCE, moAccess.getUserId());
		ManagedObject userMo = moSet.getMo(userKey);
		Integer userEntityId = userMo.get(TechUserType.TECH_USER_ENTITY_ID);
		moSet.update(benchKey, BenchmarkType.TECH_ENTITY_ID, userEntityId);

		return newBenchId;
	}
}
