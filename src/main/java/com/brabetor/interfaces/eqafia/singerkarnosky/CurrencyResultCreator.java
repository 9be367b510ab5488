/*
 * Turns Brinson result rows into a tree of currency nodes held in one output list. create() first
 * walks rows not tied to a head stock: instrument rows go under a per-currency aggregator, and a
 * group-level row without instrument becomes the root. It then walks top-level head-stock rows,
 * grouping their child rows under a head-stock aggregator keyed by instrument and grouping
 * currency. Finally it links each head-stock aggregator to its currency aggregator and emits the
 * currency aggregator nodes under the root. All passes share the id counter, the output list and
 * both aggregator maps, so create() runs once per instance before get().
 */
package com.brabetor.interfaces.eqafia.singerkarnosky;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.results.EQABrinsonResultData;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the effects due to the currency from the Brinson results.
 *
 */
public class CurrencyResultCreator {
	/**
	 * Initializes the presentation builder.
	 *
	 * @param readOnlyMoSet Contains the data.
	 * @param equityResultData Type of the entity which contains the results.
	 * @param isHeadStockDrivesSector True only if the head stock drives the sector.
	 * @param segmentId Segment identifier.
	 */
	public static CurrencyResultCreator initialise(ReadOnlyMoSet readOnlyMoSet, EQABrinsonResultData equityResultData, boolean isHeadStockDrivesSector, Integer segmentId) {
		// Every call returns a new instance, because the id counter, output list and maps fill up
		// during create().
		return new CurrencyResultCreator(readOnlyMoSet, equityResultData, isHeadStockDrivesSector, segmentId);
	}
		
	/**
	 * Next id to stamp on a generated node or aggregator, post-incremented by every builder, so
	 * ids start at 1 and follow creation order within one instance.
	 */
	private int currencyResultId = 1;
	private final ReadOnlyMoSet readOnlyMoSet;
	private final boolean headStockDrivesSector;
	private final Integer segmentId;
	/**
	 * Receives every node built by createCurrencyNode plus the aggregator nodes added at the end
	 * of create(); it is also searched to avoid duplicate nodes under a head stock.
	 */
	private final MoList currencyNodeMos = new MoList();
	private final EQABrinsonResultData equityResultData;
	private final MoList resultMos;
	/**
	 * One aggregator per currency, shared by the non-head-stock and head-stock passes; a null
	 * currency id is a legal HashMap key and gets its own aggregator.
	 */
	private final Map<Integer, CurrencyEffectAggregator> aggregatorsByCurrencyId;
	/**
	 * Keyed by head-stock instrument id and the currency its children are grouped under.
	 */
	private final Map<HeadStockNodeKey, CurrencyEffectAggregator> headStockAggregatorsByHeadStockNodeKey;
	private final Date calculDate;
	
	private CurrencyResultCreator(ReadOnlyMoSet readOnlyMoSet, EQABrinsonResultData equityResultData, boolean isHeadStockDrivesSector, Integer segmentId) {
		this.equityResultData = equityResultData;
		this.readOnlyMoSet = readOnlyMoSet;		
		this.headStockDrivesSector = isHeadStockDrivesSector;
		this.segmentId = segmentId;
		// Every object of the result type in the set; all later filters run over this list.
		this.resultMos = readOnlyMoSet.getAll(equityResultData.getObjectType());
		if (resultMos.isNotEmpty()) {
			// Only the first row's date is read, and it is stamped on every generated node; with
			// no rows it stays null.
			this.calculDate = resultMos.get(0).get(equityResultData.getAttrResult().getCalculDateField());			
		} else {
			this.calculDate = null;
		}
		aggregatorsByCurrencyId = new HashMap<Integer, CurrencyEffectAggregator>();
		headStockAggregatorsByHeadStockNodeKey = new HashMap<HeadStockNodeKey, CurrencyEffectAggregator>();
	}
	
	/**
	 * Builds the presentation.
	 *
	 * @return This builder.
	 */
	public CurrencyResultCreator create() {
		// The non-head-stock pass runs first and yields the root node, or null if no row
		// qualifies; both passes register currency aggregators in the same map.
		ManagedObject rootNodeMo = createCurrencyNodesWithoutHeadStock();
		createCurrencyNodesForHeadStock();
					
		for (CurrencyEffectAggregator headStockAggregator : headStockAggregatorsByHeadStockNodeKey.values()) {
			// Never null here: create(...) registers the currency aggregator before the head-stock
			// aggregator for the same currency.
			CurrencyEffectAggregator currencyEffectAggregator = aggregatorsByCurrencyId.get(headStockAggregator.getCurrencyId());
			// The head-stock node is parented to its currency aggregator's id, then added both to
			// the output and to that aggregator.
			ManagedObject headStockNodeMo = headStockAggregator.getMo(currencyEffectAggregator.getId());
			currencyNodeMos.add(headStockNodeMo);
			currencyEffectAggregator.addMo(headStockNodeMo);
		}
		
		// Stays null when no root row was found, so the currency nodes become top-level.
		Integer fatherId = null;
		if (rootNodeMo != null) {
			fatherId = rootNodeMo.get(BrinsonCurrencyResultType.ID);
		}
		// Currency aggregator nodes are emitted last, after every head-stock node has been added
		// to them.
		for (CurrencyEffectAggregator aggregator : aggregatorsByCurrencyId.values()) {
			currencyNodeMos.add(aggregator.getMo(fatherId));
		}
		
		return this;
	}

	/**
	 * Handles each head-stock instrument once, then decides per child row which currency it is
	 * grouped under.
	 */
	private void createCurrencyNodesForHeadStock() {		
		List<Integer> instrIds = new ArrayList<Integer>();
		for (ManagedObject headStockResultMo : getHeadStockResultMos()) {
			Integer instrId = headStockResultMo.get(equityResultData.getAttrResult().getInstrumentField());
			
			// An instrument seen in an earlier head-stock row is skipped, so only its first row
			// supplies the head-stock currency.
			if (instrIds.contains(instrId)) {
				continue;
			}
			instrIds.add(instrId);
			
			Integer headStockCurrencyId = getCurrencyId(headStockResultMo);

			for (ManagedObject resultMoUnderHeadStock : getResultMosUnderHeadStock(headStockResultMo)) {
				Integer underHeadStockCurrencyId = getCurrencyId(resultMoUnderHeadStock);
				
				// The child keeps its own currency only when the head stock does not drive the
				// sector and the two currencies differ. E.g. head stock in currency 1 with a child
				// in 2 groups under 2 when the flag is false, and under 1 when it is true.
				if (!headStockDrivesSector && !hasUnderHeadStockSameCurrency(headStockCurrencyId, underHeadStockCurrencyId)) {
					create(resultMoUnderHeadStock, underHeadStockCurrencyId, instrId, underHeadStockCurrencyId);
				} else {
					create(resultMoUnderHeadStock, underHeadStockCurrencyId, instrId, headStockCurrencyId);					
				}
			}		
		}
	}

	private boolean hasUnderHeadStockSameCurrency(Integer headStockCurrencyId, Integer underHeadStockCurrencyId) {
		return IntegerUtils.equals(headStockCurrencyId, underHeadStockCurrencyId);
	}

	/**
	 * Ensures the grouping currency's aggregator and the head stock's aggregator for that currency
	 * both exist, then adds the child node under the latter.
	 */
	private void create(ManagedObject underHeadStockResultMo, Integer underHeadStockCurrencyId, Integer instrId, Integer headStockCurrencyId) {
		CurrencyEffectAggregator currencyAggregator = aggregatorsByCurrencyId.get(headStockCurrencyId);
		if (currencyAggregator == null) {
			currencyAggregator = createCurrencyNodeAndCurrencyAggregator(headStockCurrencyId);
			aggregatorsByCurrencyId.put(headStockCurrencyId, currencyAggregator);
		}		
				
		HeadStockNodeKey headStockNodeKey = new HeadStockNodeKey(instrId, headStockCurrencyId);
		CurrencyEffectAggregator headStockAggregator = headStockAggregatorsByHeadStockNodeKey.get(headStockNodeKey);
		if (headStockAggregator == null) {
			headStockAggregator = createCurrencyNodeAndCurrencyAggregatorForHeadStock(headStockCurrencyId, instrId);
			headStockAggregatorsByHeadStockNodeKey.put(headStockNodeKey, headStockAggregator);
		}
		
		createUnderHeadStockNodeMo(underHeadStockResultMo, underHeadStockCurrencyId,headStockAggregator, headStockCurrencyId);
	}

	/**
	 * Top-level head stocks: flag set to true and no parent head-stock id.
	 */
	private MoList getHeadStockResultMos() {
		return MoUtils.filter(resultMos, new AndFilter(
				new MoFieldFilter(equityResultData.getAttrResult().getIsHeadStockField(), true), 
				new IsNullFilter(equityResultData.getAttrResult().getHeadStockIdField())));
	}

	private void createUnderHeadStockNodeMo(ManagedObject underHeadStockResultMo, Integer underHeadStockCurrencyId, CurrencyEffectAggregator currencyAggregatorForHeadStock, Integer headStockCurrencyId) {
		Integer instrId = underHeadStockResultMo.get(equityResultData.getAttrResult().getInstrumentField());
		Integer fatherId = currencyAggregatorForHeadStock.getId();
		// Linear scan of all nodes built so far, matching parent aggregator, instrument and
		// grouping currency, so a repeated child row produces no second node.
		MoList nodeMos = currencyNodeMos.filter(new AndFilter(
				new MoFieldFilter(BrinsonCurrencyResultType.FATHER_ID, fatherId),
				new MoFieldFilter(BrinsonCurrencyResultType.INSTR_ID, instrId),
				new MoFieldFilter(BrinsonCurrencyResultType.CURRENCY_ID, headStockCurrencyId)));
		if (nodeMos.isEmpty()) {
			// The node is stamped with the grouping currency, which is also the currency the
			// duplicate check above matches on.
			ManagedObject underHeadStockNodeMo = createCurrencyNode(instrId, headStockCurrencyId, fatherId, underHeadStockResultMo);
			currencyAggregatorForHeadStock.addMo(underHeadStockNodeMo);			
		}
	}
	
	/**
	 * Instrument rows go under their currency aggregator. Rows without instrument are group rows,
	 * and only one whose group equals its classification (the segment field, or segmentId when the
	 * data has none) and that has no child portfolio becomes root. If several rows qualify, each
	 * gets a node but the last one is returned.
	 */
	private ManagedObject createCurrencyNodesWithoutHeadStock() {
		ManagedObject rootNodeMo = null;
		for (ManagedObject resultMo : getResultMosWithoutHeadStock()) {
			Integer instrId = resultMo.get(equityResultData.getAttrResult().getInstrumentField());
			
			if (instrId == null) {
				Integer groupId = resultMo.get(equityResultData.getAttrResult().getUserDefinedGroupField());
				Integer classifId;
				if (equityResultData.getAttrResult().getUdSegmentField() != null) {
					classifId = resultMo.get(equityResultData.getAttrResult().getUdSegmentField());
				} else {
					classifId = segmentId;
				}
				Integer childPtfId = getChildId(resultMo);
				if (Utils.equals(groupId, classifId) && childPtfId == null) {
					rootNodeMo = createCurrencyNode(null, null, null, resultMo);
				}
				continue;
			}
			Integer currencyId = getCurrencyId(resultMo);
			
			CurrencyEffectAggregator aggregator = aggregatorsByCurrencyId.get(currencyId);
			if (aggregator == null) {
				aggregator = createCurrencyNodeAndCurrencyAggregator(currencyId);
				aggregatorsByCurrencyId.put(currencyId, aggregator);
			}
			
			Integer fatherId = aggregator.getId();
			ManagedObject currencyNodeMo = createCurrencyNode(instrId, currencyId, fatherId, resultMo);
			aggregator.addMo(currencyNodeMo);
		}
		return rootNodeMo;
	}
	
	/**
	 * Returns null when the data type has no child portfolio field, which lets a group row pass
	 * the root test on that point.
	 */
	private Integer getChildId(ManagedObject resultMo) {
		if (equityResultData.getAttrResult().getChildPortfolioField() == null) {
			return null;
		}
		
		return resultMo.get(equityResultData.getAttrResult().getChildPortfolioField());
	}

	/**
	 * Rows whose head-stock flag is false or null and that have no parent head-stock id, i.e. the
	 * rows getHeadStockResultMos leaves out among top-level rows.
	 */
	private MoList getResultMosWithoutHeadStock() {
		return MoUtils.filter(resultMos, new AndFilter(
				new OrFilter(new MoFieldFilter(equityResultData.getAttrResult().getIsHeadStockField(), false), new IsNullFilter(equityResultData.getAttrResult().getIsHeadStockField())), 
				new IsNullFilter(equityResultData.getAttrResult().getHeadStockIdField())));
	}
	
	/**
	 * Children are rows whose head-stock id equals the head stock's instrument id and whose
	 * head-stock flag is false.
	 */
	private MoList getResultMosUnderHeadStock(ManagedObject headStockResultMo) {
		Integer headStockId = headStockResultMo.get(equityResultData.getAttrResult().getInstrumentField());
		
		AndFilter filter = new AndFilter(
				new MoFieldFilter(equityResultData.getAttrResult().getHeadStockIdField(), headStockId),
				new MoFieldFilter(equityResultData.getAttrResult().getIsHeadStockField(), false));
		return MoUtils.filter(resultMos, filter);
	}

	/**
	 * Gets the built presentation for currencies.
	 *
	 * @return ManagedObject's instances.
	 */
	public MoList get() {
		return currencyNodeMos;
	}
	
	/**
	 * The currency comes from the instrument object found by the row's instrument id, not from the
	 * result row.
	 */
	private Integer getCurrencyId(ManagedObject resultMo) {
		Integer instrumentId = resultMo.get(equityResultData.getAttrResult().getInstrumentField());
						
		ManagedObject instrMo = readOnlyMoSet.find(ATTRInstrumentType.INSTANCE, ATTRInstrumentType.ID, instrumentId).getFirst();
		return instrMo.get(ATTRInstrumentType.CURRENCY_ID);
	}

	/**
	 * Consumes one id for the aggregator node; the builder is handed over unbuilt to the
	 * aggregator.
	 */
	private CurrencyEffectAggregator createCurrencyNodeAndCurrencyAggregator(Integer currencyId) {
		ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(BrinsonCurrencyResultType.INSTANCE)
				.set(BrinsonCurrencyResultType.ID, currencyResultId++)
				.set(BrinsonCurrencyResultType.CURRENCY_ID, currencyId)
				.set(BrinsonCurrencyResultType.CALCUL_DATE, calculDate);
		return CurrencyEffectAggregator.initialise(moBuilder);
	}
	
	/**
	 * The node is shaped like a top-level head-stock row: instrument set to the head stock, flag
	 * true and no parent head-stock id.
	 */
	private CurrencyEffectAggregator createCurrencyNodeAndCurrencyAggregatorForHeadStock(Integer currencyId, Integer headStockId) {
		ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(BrinsonCurrencyResultType.INSTANCE)
				.set(BrinsonCurrencyResultType.ID, currencyResultId++)
				.set(BrinsonCurrencyResultType.CURRENCY_ID, currencyId)
				.set(BrinsonCurrencyResultType.HEAD_STOCK_ID, (Integer)null)
				.set(BrinsonCurrencyResultType.INSTR_ID, headStockId)
				.set(BrinsonCurrencyResultType.IS_HEAD_STOCK, true)
				.set(BrinsonCurrencyResultType.CALCUL_DATE, calculDate);
		return CurrencyEffectAggregator.initialise(moBuilder);
	}
	

	/**
	 * Copies the row's portfolio, benchmark and currency measures onto a new node with a fresh id.
	 * Classification uses the segment field when present, else the group field. Group order stays
	 * null when the group object is not found.
	 */
	private ManagedObject createCurrencyNode(Integer instrId, Integer currencyId, Integer fatherId, ManagedObject resultMo) {
		Integer classifId;		
		if (equityResultData.getAttrResult().getUdSegmentField() != null) {
			classifId = resultMo.get(equityResultData.getAttrResult().getUdSegmentField());
		} else {
			classifId = resultMo.get(equityResultData.getAttrResult().getUserDefinedGroupField());
		}
		
		Integer groupId = resultMo.get(equityResultData.getAttrResult().getUserDefinedGroupField());
		ManagedObject groupMo = readOnlyMoSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, groupId));
		ManagedObject currencyNodeMo = ManagedObjectBuilder.init(BrinsonCurrencyResultType.INSTANCE)
			.set(BrinsonCurrencyResultType.ID, currencyResultId++)
			.set(BrinsonCurrencyResultType.FATHER_ID, fatherId)
			.set(BrinsonCurrencyResultType.RESULT_ID, resultMo.get(equityResultData.getAttrResult().getId()))
			.set(BrinsonCurrencyResultType.INSTR_ID, instrId)
			.set(BrinsonCurrencyResultType.HEAD_STOCK_ID, resultMo.get(equityResultData.getAttrResult().getHeadStockIdField()))
			.set(BrinsonCurrencyResultType.IS_HEAD_STOCK, resultMo.get(equityResultData.getAttrResult().getIsHeadStockField()))
			.set(BrinsonCurrencyResultType.RELEASE_NUMBER, resultMo.get(equityResultData.getAttrResult().getInstrReleaseNumberField()))
			.set(BrinsonCurrencyResultType.CURRENCY_ID, currencyId)
			.set(BrinsonCurrencyResultType.CLASSIF_ID, classifId)
			.set(BrinsonCurrencyResultType.USER_DEFINED_GROUP_ID, groupId)
			.set(BrinsonCurrencyResultType.GROUP_ORDER, groupMo == null ? null : (Integer)groupMo.get(UdGroupType.GROUP_ORDER))
			.set(BrinsonCurrencyResultType.PORTF_WEIGHTING, resultMo.get(equityResultData.getPortfWeightingField()))
			.set(BrinsonCurrencyResultType.PORTF_BEGIN_WEIGHTING, resultMo.get(equityResultData.getPortfBeginWeightingField()))
			.set(BrinsonCurrencyResultType.PORTF_END_WEIGHTING, resultMo.get(equityResultData.getPortfEndWeightingField()))
			.set(BrinsonCurrencyResultType.PORTF_PERF_CURRENCY, resultMo.get(equityResultData.getPortfPerfCurrencyField()))
			.set(BrinsonCurrencyResultType.PORTF_RFR_PERF, resultMo.get(equityResultData.getPortfRfrPerfField()))
			.set(BrinsonCurrencyResultType.PORTF_RFR_CONTRIB, resultMo.get(equityResultData.getPortfRfrContribField()))
			.set(BrinsonCurrencyResultType.PORTF_PERF, resultMo.get(equityResultData.getPortfPerfField()))
			.set(BrinsonCurrencyResultType.PORTF_INSTR_PERF, resultMo.get(equityResultData.getPortfInstrPerfField()))
			.set(BrinsonCurrencyResultType.PORTF_CONTRIB, resultMo.get(equityResultData.getPortfContribField()))
			.set(BrinsonCurrencyResultType.PORTF_INSTR_CONTRIB, resultMo.get(equityResultData.getPortfInstrContribField()))
			.set(BrinsonCurrencyResultType.BENCH_WEIGHTING, resultMo.get(equityResultData.getBenchWeightingField()))
			.set(BrinsonCurrencyResultType.BENCH_BEGIN_WEIGHTING, resultMo.get(equityResultData.getBenchBeginWeightingField()))
			.set(BrinsonCurrencyResultType.BENCH_END_WEIGHTING, resultMo.get(equityResultData.getBenchEndWeightingField()))
			.set(BrinsonCurrencyResultType.BENCH_PERF_CURRENCY, resultMo.get(equityResultData.getBenchPerfCurrencyField()))
			.set(BrinsonCurrencyResultType.BENCH_RFR_PERF, resultMo.get(equityResultData.getBenchRfrPerfField()))
			.set(BrinsonCurrencyResultType.BENCH_RFR_CONTRIB, resultMo.get(equityResultData.getBenchRfrContribField()))
			.set(BrinsonCurrencyResultType.BENCH_PERF, resultMo.get(equityResultData.getBenchPerfField()))
			.set(BrinsonCurrencyResultType.BENCH_INSTR_PERF, resultMo.get(equityResultData.getBenchInstrPerfField()))
			.set(BrinsonCurrencyResultType.BENCH_CONTRIB, resultMo.get(equityResultData.getBenchContribField()))
			.set(BrinsonCurrencyResultType.BENCH_INSTR_CONTRIB, resultMo.get(equityResultData.getBenchInstrContribField()))
			.set(BrinsonCurrencyResultType.CURRENCY_EXCESS_RETURN, resultMo.get(equityResultData.getCurrencyExcessReturnAbsField()))
			.set(BrinsonCurrencyResultType.CURRENCY_EFFECT, resultMo.get(equityResultData.getCurrencyEffectAbsField()))
			.set(BrinsonCurrencyResultType.CURRENCY_TRADING_EFFECT, resultMo.get(equityResultData.getCurrencyTradingAbsField()))
			.set(BrinsonCurrencyResultType.CALCUL_DATE, calculDate)
			.getMo();
		// Every node registers itself here, so callers must not add it again; the duplicate check
		// in createUnderHeadStockNodeMo depends on this.
		currencyNodeMos.add(currencyNodeMo);
		return currencyNodeMo;
	}
	
	/**
	 * Map key pairing head-stock instrument id with grouping currency id; map lookups rely on
	 * KeyPair's equality.
	 */
	static class HeadStockNodeKey extends KeyPair<Integer, Integer> {
		HeadStockNodeKey(Integer instrId, Integer currencyId) {
			super(instrId, currencyId);
		}		
	}
}
