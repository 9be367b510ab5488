/*
 * Fund-in-fund settings used in a holdings simulation: every look-through replacement is allowed
 * whatever the arguments, and the date search always uses the zero-day offset algorithm.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.functionaltools.fundinfund.fundinfund.settingmanagers.FundInFundSettingManager;
import com.brabetor.metamodel.portfolio.lookthrough.LookthroughState;
import com.brabetor.metamodel.source.rules.InstrumentGroup;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType.SearchDateAlgo;

import java.util.Date;
import java.util.Stack;

/**
 * Default settings for use in an holdings simulation.
 */
public class HoldingsSimulationFIFSettingManager implements FundInFundSettingManager {

	@Override
	public boolean isReplacementAllowed(Integer fundInstrumentId, Date instrumentDate, ManagedObject underlyingPtfMo, LookthroughState lookthroughState, Integer masterPortfId, ManagedObject fundHoldingMo, InstrumentGroup instrumentGroup) {
		return true;
	}

	@Override
	public SearchDateAlgo getDateAlgorithm(Integer underlyingPtfId, Stack<Integer> ancestorPtfIds) {
		// Ignores both the underlying portfolio and the ancestor chain, and builds the MO_ZERO_DAY
		// algorithm with a parameter of 0 for every portfolio.
		return TDateSearchAlgorithmType.getSearchDateAlgo(TDateSearchAlgorithmType.MO_ZERO_DAY.getId(), 0);
	}

}
