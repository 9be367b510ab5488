/*
 * Sends a multi-factor audit request and decodes its reply on the client. The constructor keeps
 * the six request values, and getArgumentsImpl packs them through the nested Arguments class,
 * which the load-instruments context also uses with a null instrument. processOperationResult then
 * fills the result fields in reply order, after which the getters return them. Arguments has a
 * second constructor that rebuilds the same six values from the bytes, so its serialize method and
 * its byte-array constructor must keep one field order.
 */
package com.brabetor.interfaces.risk.operations.multifactor;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Client-side context for the ex-ante multi-factor audit of a portfolio over a period. Without an
 * instrument it audits the factor series; with an instrument (security decomposition) it also
 * returns that instrument's base returns, sensitivities, systematic returns, weights, exchange
 * rates and curves.
 * <p>
 * Reply layout: the risk factor MOs, then in order the benchmark id, the sorted dates, the factor
 * series, the base returns, the instrument sensitivities, the systematic return series per factor
 * type, the total systematic returns, the portfolio and benchmark weights of the instrument, the
 * exchange rates (one per date) and the ids of the instrument's curves.
 */
public class MultiFactorAuditOperationContext extends AbstractMoOperationContext {

	private final Integer portfolioId;
	private final Integer instrId;
	private final Integer configId;
	private final Date beginDate;
	private final Date calculDate;
	private final Integer periodId;

	/**
	 * Final and refilled in place, so a reference taken from getRiskFactorMos before the reply
	 * sees the decoded MOs; every other result field below is replaced by a new object on each
	 * reply.
	 */
	private final MoList riskFactorMos = new MoList();
	/**
	 * Null, like the two weights, until a reply is processed; the collections start empty so their
	 * getters do not return null before then.
	 */
	private Integer benchId;
	private List<Date> allSortedDates = new ArrayList<>();
	private List<double[]> sortedFactorSeries = new ArrayList<>();
	private List<Double> baseReturns = new ArrayList<>();
	private List<Double> instrSensitivities = new ArrayList<>();
	private List<double[]> allInstrSystematicReturnSeries = new ArrayList<>();
	private List<Double> totalInstrSystematicReturns = new ArrayList<>();
	private Double instrPtfWeight;
	private Double instrBmkWeight;
	private List<Double> exchangeRates = new ArrayList<>();
	private Set<Integer> instrCurveIds = new HashSet<>();

	public MultiFactorAuditOperationContext(final Integer portfolioId, final Integer instrId, final Integer configId, final Date beginDate,
			final Date calculDate, final Integer periodId, final MoOperationErrorCallback errorCallback) {
		// The operation code passed to the base class selects the audit operation; the
		// load-instruments context uses another code with the same arguments.
		super(OperationConstants.RISK_MULTI_FACTOR_AUDIT, errorCallback);
		this.portfolioId = portfolioId;
		this.instrId = instrId;
		this.configId = configId;
		this.beginDate = beginDate;
		this.calculDate = calculDate;
		this.periodId = periodId;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		// instrId is null for a portfolio-level audit and set for a security decomposition.
		return new Arguments(portfolioId, instrId, configId, beginDate, calculDate, periodId).serialize();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void processOperationResult(final byte[] result) {
		SerializationUtils.deserializeFromByteArray(result, inputStream -> {
			// Cleared first so that processing a second reply replaces the MOs of the first
			// instead of appending to them.
			riskFactorMos.clear();
			MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), riskFactorMos);
			// The casts below follow the writer's order one to one; a reply in another order fails
			// with a ClassCastException, or silently swaps values whose types match, such as the
			// two weights or two List<Double> entries.
			benchId = (Integer) inputStream.readObject();
			allSortedDates = (List<Date>) inputStream.readObject();
			sortedFactorSeries = (List<double[]>) inputStream.readObject();
			baseReturns = (List<Double>) inputStream.readObject();
			instrSensitivities = (List<Double>) inputStream.readObject();
			// One array per factor type, followed by the total systematic returns as a separate
			// list.
			allInstrSystematicReturnSeries = (List<double[]>) inputStream.readObject();
			totalInstrSystematicReturns = (List<Double>) inputStream.readObject();
			instrPtfWeight = (Double) inputStream.readObject();
			instrBmkWeight = (Double) inputStream.readObject();
			exchangeRates = (List<Double>) inputStream.readObject();
			instrCurveIds = (Set<Integer>) inputStream.readObject();
		});
	}

	public MoList getRiskFactorMos() {
		return riskFactorMos;
	}

	public Integer getBenchId() {
		return benchId;
	}

	public List<Date> getAllSortedDates() {
		return allSortedDates;
	}

	public List<double[]> getSortedFactorSeries() {
		return sortedFactorSeries;
	}

	public List<Double> getBaseReturns() {
		return baseReturns;
	}

	public List<Double> getInstrSensitivities() {
		return instrSensitivities;
	}

	public List<double[]> getAllInstrSystematicReturnSeries() {
		return allInstrSystematicReturnSeries;
	}

	public List<Double> getTotalInstrSystematicReturns() {
		return totalInstrSystematicReturns;
	}

	public Double getInstrPtfWeight() {
		return instrPtfWeight;
	}

	public Double getInstrBmkWeight() {
		return instrBmkWeight;
	}

	public List<Double> getExchangeRates() {
		return exchangeRates;
	}

	public Set<Integer> getInstrCurveIds() {
		return instrCurveIds;
	}

	/**
	 * Wire form of the request, written by the client contexts and read back from bytes by the
	 * second constructor.
	 */
	public static class Arguments {

		private Integer portfolioId;
		private Integer instrId;
		private Integer configId;
		private Date beginDate;
		private Date calculDate;
		private Integer periodId;

		public Arguments(final Integer portfolioId, final Integer instrId, final Integer configId, final Date beginDate,
				final Date calculDate, final Integer periodId) {
			this.portfolioId = portfolioId;
			this.instrId = instrId;
			this.configId = configId;
			this.beginDate = beginDate;
			this.calculDate = calculDate;
			this.periodId = periodId;
		}

		/**
		 * Reads the six values in the order serialize writes them; changing one side alone shifts
		 * every later field.
		 */
		public Arguments(final byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, inputStream -> {
				portfolioId = (Integer) inputStream.readObject();
				instrId = (Integer) inputStream.readObject();
				configId = (Integer) inputStream.readObject();
				beginDate = (Date) inputStream.readObject();
				calculDate = (Date) inputStream.readObject();
				periodId = (Integer) inputStream.readObject();
			});
		}

		public byte[] serialize() throws InvalidDataException {
			// The instrument id is null outside security decomposition, so every value is written
			// as an object.
			return SerializationUtils.serializeInByteArray(outputStream -> {
				// This order is the one the byte-array constructor reads; a new field must be
				// added at the same place in both.
				outputStream.writeObject(portfolioId);
				outputStream.writeObject(instrId);
				outputStream.writeObject(configId);
				outputStream.writeObject(beginDate);
				outputStream.writeObject(calculDate);
				outputStream.writeObject(periodId);
			});
		}

		public Integer getPortfolioId() {
			return portfolioId;
		}

		public Integer getInstrId() {
			return instrId;
		}

		public Integer getConfigId() {
			return configId;
		}

		public Date getBeginDate() {
			return beginDate;
		}

		public Date getCalculDate() {
			return calculDate;
		}

		public Integer getPeriodId() {
			return periodId;
		}
	}
}
