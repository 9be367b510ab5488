package com.brabetor.functionaltools.fundinfund.fundinfund.residual;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.functionaltools.instrument.InstrumentTypeManager;
import com.brabetor.metamodel.functions.perf.PortfolioInternalPerfType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

import java.util.List;

/**
 * See {@link MutualFundResidualBuilder#ISOLATE} 
 */
public class IsolateMutualFundResidual extends AbstractMutualFundResidual implements MutualFundResidual {

	private final Integer mutualFundPortfolioId; // padding portfolio id
	private final Integer mutualFundInstrumentId; // padding instrument id
	private final InstrumentManager instrumentManager;
	private final InstrumentTypeManager instrumentTypeManager;

	IsolateMutualFundResidual(Integer mutualFundPortfolioId, Integer mutualFundInstrumentId, InstrumentManager instrumentManager, InstrumentTypeManager instrumentTypeManager) {
		this.mutualFundPortfolioId = mutualFundPortfolioId;
		this.mutualFundInstrumentId = mutualFundInstrumentId;
		this.instrumentManager = instrumentManager;
		this.instrumentTypeManager = instrumentTypeManager;
	}
	

	/**
	 * Add fake residual Mutual fund MO with a residual sum of 0 as every parts should sum to mutual fund contribution.
	 * Else no record to add contribution to.
	 * Used to force aggregation result of record.
	 */
	@Override
	public void addResidualInternalPerfMo(Integer currentPortfolioId, List<ManagedObject> underlyingInternalPerfMos) {
		// Only for the padding portfolio is a zero residual record appended; other portfolios keep
		// their list as given.
		if(IntegerUtils.equals(currentPortfolioId, mutualFundPortfolioId)) {
			// Weight and contributions are 0 and performance null, so the added record does not
			// change sums; it gives the residual a line to be added to.
			underlyingInternalPerfMos.add(
					ManagedObjectBuilder.init(PortfolioInternalPerfType.INSTANCE)
				.set(PortfolioInternalPerfType.INSTR_ID, mutualFundInstrumentId)
				.set(PortfolioInternalPerfType.PORTF_ID, mutualFundPortfolioId)
				.set(PortfolioInternalPerfType.WEIGHT, 0d)
				.set(PortfolioInternalPerfType.PERF, null)
				.set(PortfolioInternalPerfType.PERF_INSTR, null)
				.set(PortfolioInternalPerfType.CONTRIB, 0d)
				.set(PortfolioInternalPerfType.CONTRIB_INSTR, 0d)
				.getMo());
		}
	}
	
	/**
	 * Add mutual fund residual to given contrib (local or base).
	 * Since Method performed for all records, do nothing if contribution is not for padding instrument.
	 * 
	 * @param residualType compute residual in base currency or local currency
	 */
	@Override
	public Double computeContribImpact(ManagedObject internalPerfMo, Double previousContribValue, Type residualType) {
		// nullAllowed false: the padding contribution is not left null just because one side is
		// null.
		return addResidualTo(previousContribValue, residualType, internalPerfMo, false);
	}
	
	/**
	 * @param residualType compute residual in base currency or local currency
	 */
	@Override
	public Double computeResidualImpact(ManagedObject internalPerfMo, Double previousResidualValue, Type residualType) {
		// nullAllowed true: with no residual and no previous value the residual field may stay
		// null.
		return addResidualTo(previousResidualValue, residualType, internalPerfMo, true);
	}
	
	/**
	 * Residual currency return and contribution are only computed for records that are not mutual funds.
	 */
	@Override
	public void computeResidualCurrencyReturnAndContrib(ManagedObjectBuilder moBuilder) {
		Integer instrumentId = moBuilder.getMo().get(PortfolioInternalPerfType.INSTR_ID);
		// Assumes the instrument manager knows every record's instrument.
		ManagedObject instrumentMo = instrumentManager.get(instrumentId);

		// instrument type of the record
		Integer instrumentTypeId = instrumentMo.get(ATTRInstrumentType.INSTR_TYPE_ID);

		// Mutual fund records carry their residual as a separate line, so no currency residual is
		// computed for them.
		if (!instrumentTypeManager.isMutualFund(instrumentTypeId)) {
			ResidualUtils.computeResidualCurrencyReturnAndContrib(moBuilder);
		}
	}
	
	/**
	 * @param residualType compute residual in base currency or local currency
	 */
	private Double addResidualTo(Double previousValue, Type residualType, ManagedObject internalPerfMo, boolean nullAllowed) {
		Integer instrumentId = internalPerfMo.get(PortfolioInternalPerfType.INSTR_ID);
		// Only the padding instrument's record is adjusted; all other records return the value
		// they were given.
		if (IntegerUtils.equals(instrumentId, mutualFundInstrumentId)) {
			// Mutual fund contribution(local or base) is the sum of its components (contribution and residual).
			Double residualValue = getResidualFor(residualType);
			return DoubleUtils.sumOrNull(previousValue, residualValue, nullAllowed);
		}
		
		return previousValue;
	}
	
}
