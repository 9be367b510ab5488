package com.brabetor.functionaltools.fundinfund.fundinfund.holdings;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.typology.THoldingTypeType;

import java.util.HashMap;
import java.util.Map;

public class HoldingsAggregate {

	/**
	 * Keyed by the derived key, so holdings that map to the same key share one HoldingValues; the
	 * key shape depends on the flags below.
	 */
	private final Map<HoldingAggregatedKey, HoldingValues> holdingValuesByKey = new HashMap<>();
	private final boolean holdingsSimulation;
	private final boolean aggregateSameSecurity;
	private final boolean isAggregatedPortfolio;
	protected final boolean assetAllocation;
	private final boolean runningAggregatePortfolio;
	private final MultiSharesProcessor multiSharesProcessor = new MultiSharesProcessor();

	public HoldingsAggregate(boolean holdingsSimulation, boolean aggregateSameSecurity, boolean isAggregatedPortfolio, boolean assetAllocation, boolean runningAggregatePortfolio) {
		this.holdingsSimulation = holdingsSimulation;
		this.aggregateSameSecurity = aggregateSameSecurity;
		this.isAggregatedPortfolio = isAggregatedPortfolio;
		this.assetAllocation = assetAllocation;
		this.runningAggregatePortfolio = runningAggregatePortfolio;
	}
	
	/**
	 * Split current holding for a future holding values aggregation.
	 * - Asset allocation, aggregation key depends on security aggregation, aggregated portfolios and multi-shares funds.
	 * - Otherwise the portfolio id is kept unless same securities are aggregated.
	 */
	protected HoldingValues getOrCreateHoldingValues(ManagedObject holdingMo, boolean isMultiShares, FundNodeState currentNodeState, Integer rootPtfId) { 
		Integer instrId = holdingMo.get(ATTRHoldingType.INSTR_ID);
		Integer holdingTypeId = holdingMo.get(ATTRHoldingType.HOLD_TYPE_ID);
		Integer portfId = holdingMo.get(ATTRHoldingType.PORTFOLIO_ID);
		
		// The key always holds instrument and holding type; the portfolio id and node state are
		// added only where a branch sets them.
		Integer usedPtfId = null; // when null, no portfolio id is part of the key
		FundNodeState fundNodeState = null;
		Integer usedHoldingTypeId = holdingTypeId;
		
		if (assetAllocation) {
			if(aggregateSameSecurity) {
				// Same-security aggregation in asset allocation drops the holding type as well, so
				// all types of one instrument share one entry.
				usedHoldingTypeId = THoldingTypeType.DEFAULT_TYPE_ID;
			} else if(isAggregatedPortfolio) {
				// PTF aggregation from holdings
				usedPtfId = portfId;
				fundNodeState = currentNodeState;
			} else if(runningAggregatePortfolio || !isMultiShares) {
				// Holdings are keyed to the root portfolio, so the same instrument found under
				// different sub-funds merges into one entry per node state.
				usedPtfId = rootPtfId;
				fundNodeState = currentNodeState;
			} else {
				// multi-shares fund: one node state per portfolio ancestors path
				usedPtfId = portfId;
				// Assumes currentNodeState is not null here, as its ancestor path is read. The
				// first node state seen for an ancestor path is reused for every later holding on
				// that path.
				fundNodeState = multiSharesProcessor.getUniqueKey(currentNodeState.getPortfolioAncestorIds(), currentNodeState);
			}	
		} else if (!aggregateSameSecurity) { // in sec agg, the ptf id is useless because key is instr id without ptf id
			usedPtfId = portfId;
		}				
		
		// When no branch sets them, usedPtfId and fundNodeState stay null and are part of the key
		// as null.
		return getHoldingValues(holdingMo, instrId, usedPtfId, fundNodeState, usedHoldingTypeId);
	}
	
	/**
	 * Holding values creation common part with external use (internal perf contrib).
	 */
	public HoldingValues getHoldingValues(ManagedObject holdingMo, Integer instrId, Integer usedPtfId, FundNodeState fundNodeState, Integer usedHoldingTypeId) {
		final HoldingAggregatedKey holdingKey = new HoldingAggregatedKey(instrId, usedHoldingTypeId, usedPtfId, fundNodeState);
		// For an existing key, the holding passed in is ignored: its mo and dates are not copied
		// onto the entry.
		if (holdingValuesByKey.containsKey(holdingKey)) {
			return holdingValuesByKey.get(holdingKey);
		} else {
			return holdingValuesByKey.computeIfAbsent(holdingKey, key -> {			
				HoldingValues holdingValues =  new HoldingValues(key);
				
				if(holdingsSimulation) {
					// Only used for the simulated case
					holdingValues.setHoldingMo(holdingMo);
				}
				
				// required as could be different between simulated and normal holdings
				if(!aggregateSameSecurity) {
					// Only the first holding of a key sets these dates; later holdings with other
					// dates do not change them.
					holdingValues.setSimulationDate(holdingMo.get(ATTRHoldingType.SIMULATION_DATE));
					holdingValues.setValuationDate(holdingMo.get(ATTRHoldingType.DATE));
				}
				
				return holdingValues;
			});
		}
	}
	
	public Map<HoldingAggregatedKey, HoldingValues> getHoldingValuesByKey() {
		// Returns the live map, not a copy, so callers see and can alter the aggregation state.
		return holdingValuesByKey;
	}

	/**
	 * Asset allocation case where holdings of the same security are not aggregated.
	 */
	public boolean isAssetAllocationWithoutInstrumentAggregation() {
		return assetAllocation && !aggregateSameSecurity;
	}

	public boolean isAggregateSameSecurity() {
		return aggregateSameSecurity;
	}
}
