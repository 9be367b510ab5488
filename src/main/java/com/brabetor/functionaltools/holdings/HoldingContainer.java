/*
 * Accumulates holding rows, keeping only those whose instrument passes instrumentMoFilter. For
 * standard holdings, fillCache also counts rows per instrument id and records which instruments
 * each portfolio holds. hasMultipleHoldingsForSameInstrumentId and existsInPortfolioHoldings
 * answer from those two maps. Extended holdings are filtered the same way but never feed the maps.
 * Without a ManagerProvider, every row is kept unfiltered.
 */
package com.brabetor.functionaltools.holdings;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.FundInFundTreeState;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HoldingContainer {

	private final ManagerProvider managerProvider;
	private final MoList holdingMos = new MoList();
	private final Map<Integer, Set<Integer>> instrumentIdsByPortfolioId = new HashMap<>();
	/**
	 * Number of standard holding rows added per instrument id, across all portfolios.
	 */
	private final Map<Integer, IntegerAggregator> presenceCounterByInstrumentIds = new HashMap<>();
	private final MoList extdHoldingMos = new MoList();
	private final MoFilter instrumentMoFilter;
	/**
	 * Set by addFundInFundTreeState and not reset by clear().
	 */
	private FundInFundTreeState fundInFundTreeState;

	public HoldingContainer(ManagerProvider managerProvider) {
		this.managerProvider = managerProvider;
		// MoFilter.ALL is the filter passed to filterInstruments when none is given.
		this.instrumentMoFilter = MoFilter.ALL;
	}

	public HoldingContainer(ManagerProvider managerProvider, MoFilter instrumentMoFilter) {
		this.managerProvider = managerProvider;
		this.instrumentMoFilter = instrumentMoFilter;
	}

	public boolean hasMultipleHoldingsForSameInstrumentId(ManagedObject holdingMo) {
		Integer instrId = (Integer) holdingMo.get((Field) ATTRHoldingType.INSTR_ID);
		// computeIfAbsent inserts a zero counter for an unseen instrument, so this query adds map
		// entries. If the instrument was added in two portfolios, the count is 2 and the result is
		// true.
		return presenceCounterByInstrumentIds.computeIfAbsent(instrId, __ -> new IntegerAggregator()).getValue() > 1;
	}

	public void addHoldingMos(List<ManagedObject> holdingMos) {
		this.holdingMos.addAll(filterInstruments(holdingMos, ATTRHoldingType.INSTR_ID, true));
	}

	void addFundInFundTreeState(FundInFundTreeState fundInFundTreeState) {
		this.fundInFundTreeState = fundInFundTreeState;
		// Appends the tree's holdings to any already added rather than replacing them.
		holdingMos.addAll(filterInstruments(fundInFundTreeState.getHoldingMos(), ATTRHoldingType.INSTR_ID, true));
	}

	void addExtendedHoldingMos(List<ManagedObject> extHoldingMos) {
		ObjectType extendedType = ExtendedModel.getExtendedType(ATTRHoldingType.INSTANCE);
		if (extendedType != null) {
			LinkField extAttrInstId = (LinkField) extendedType.getField(ATTRHoldingType.INSTR_ID.getName());
			// Does nothing when no extended type exists. Extended rows use the extended INSTR_ID
			// field and skip the counters.
			extdHoldingMos.addAll(filterInstruments(extHoldingMos, extAttrInstId, false));
		}
	}

	public MoList getHoldingMos() {
		// Returns the live list, so changes made by callers change the container.
		return this.holdingMos;
	}

	public MoList getExtHoldingMos() {
		return this.extdHoldingMos;
	}

	public void clear() {
		holdingMos.clear();
		instrumentIdsByPortfolioId.clear();
		presenceCounterByInstrumentIds.clear();
		extdHoldingMos.clear();
	}

	public MultiValuesHashMap<Integer, ManagedObject> processAndGetHoldingMosByInstrId() {
		MultiValuesHashMap<Integer, ManagedObject> holdingMosByInstrId =  new MultiValuesHashMap<>();
		// Builds a new map on every call from the current holdingMos, grouped by INSTR_ID.
		for (ManagedObject holdingMo : holdingMos) {
			final Integer instrId = (Integer) holdingMo.get((Field) ATTRHoldingType.INSTR_ID);
			holdingMosByInstrId.add(instrId, holdingMo);
		}
		return holdingMosByInstrId;
	}

	public Set<ManagedObject> getInstrMos() {
		InstrumentManager instrumentManager = managerProvider.getInstrumentManager();
		// Comes from the InstrumentManager's loaded instruments passed through the filter, not
		// from the holdings added here.
		return new HashSet<>(instrumentManager.getLoadedInstrumentMos(instrumentMoFilter));
	}

	public boolean existsInPortfolioHoldings(Integer instrId, Integer portfolioId) {
		// A portfolio with no standard holdings added yields false.
		if (instrumentIdsByPortfolioId.containsKey(portfolioId)) {
			return instrumentIdsByPortfolioId.get(portfolioId).contains(instrId);
		} else {
			return false;
		}
	}

	public FundInFundTreeState getFundInFundTreeState() {
		return fundInFundTreeState;
	}

	public ManagerProvider getManagerProvider() {
		return managerProvider;
	}

	/**
	 * Garder uniquement les lignes dont l'instrument est accepté par le filtre d'instruments.
	 */
	private List<ManagedObject> filterInstruments(List<ManagedObject> holdingMos, LinkField attrInstrId, boolean isStandardHolding) {
		// With no provider, no instrument can be looked up. Every row is kept, and the input list
		// itself is returned.
		if (managerProvider == null) {
			if (isStandardHolding) {
				holdingMos.forEach(this::fillCache);
			}
			return holdingMos;
		}

		InstrumentManager instrumentManager = managerProvider.getInstrumentManager();

		List<ManagedObject> filteredHoldingMos = new ArrayList<>();
		for (ManagedObject holdingMo : holdingMos) {
			// The instrument is resolved through the manager for each row before the filter
			// decides.
			ManagedObject instrMo = instrumentManager.get((Integer) holdingMo.get((Field) attrInstrId));
			if (instrumentMoFilter.accept(instrMo)) {
				if (isStandardHolding) {
					fillCache(holdingMo);
				}
				filteredHoldingMos.add(holdingMo);
			}
		}
		return filteredHoldingMos;
	}

	private void fillCache(final ManagedObject holdingMo) {
		// Each row increments the counter, so two rows for one instrument in the same portfolio
		// still count 2.
		presenceCounterByInstrumentIds.computeIfAbsent((Integer) holdingMo.get((Field) ATTRHoldingType.INSTR_ID), __ -> new IntegerAggregator()).plus();
		instrumentIdsByPortfolioId.computeIfAbsent((Integer) holdingMo.get((Field) ATTRHoldingType.PORTFOLIO_ID), __ -> new HashSet<>()).add((Integer) holdingMo.get((Field) ATTRHoldingType.INSTR_ID));
	}

	/**
	 * Mutable counter stored as a map value, so increments need no re-put.
	 */
	private static class IntegerAggregator {
		private int sum = 0;
		public void plus() {
			sum += 1;
		}
		public int getValue() {
			return sum;
		}
	}

}
