/*
 * Sends a portfolio id, a config id and a calculation date as request arguments, and decodes the
 * reply into two managed-object lists. processOperationResult reads both lists from a single
 * stream, result objects first and yield-curve objects second. The nested Arguments class writes
 * and reads the request bytes in a fixed order: two ints, then a Date object.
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

import java.io.ObjectInputFilter;
import java.util.Date;

public class RiskMultiFactorResultsOperationContext extends AbstractMoOperationContext {

	private final Integer portfolioId;
	private final Integer configId;
	private final Date calculDate;

	/**
	 * The lists are final and filled in place by processOperationResult, and the getters return
	 * these same instances.
	 */
	private final MoList riskMultiFactorResultMos = new MoList();
	private final MoList riskMultiFactorYieldCurveMos = new MoList();

	public RiskMultiFactorResultsOperationContext(final Integer portfolioId, final Integer configId, final Date calculDate, final MoOperationErrorCallback errorCallback) {
		super(OperationConstants.RISK_MULTI_FACTOR_RESULTS, errorCallback);
		this.portfolioId = portfolioId;
		this.configId = configId;
		this.calculDate = calculDate;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return new Arguments(portfolioId, configId, calculDate).serialize();
	}

	@Override
	public void processOperationResult(final byte[] result) {

		SerializationUtils.deserializeFromByteArray(result, inputStream -> {
			// Both reads share one stream, so the result objects must come before the yield-curve
			// objects, matching the order the producer wrote them in.
			MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), riskMultiFactorResultMos);
			MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), riskMultiFactorYieldCurveMos);
		});
	}


	public MoList getRiskMultiFactorResultMos() {
		return riskMultiFactorResultMos;
	}

	public MoList getRiskMultiFactorYieldCurveMos() {
		return riskMultiFactorYieldCurveMos;
	}

	public static class Arguments {

		/**
		 * Only java.util.Date may be deserialized, and "!*" rejects every other class. The two
		 * ints are primitives and are not subject to the class filter.
		 */
		private static final ObjectInputFilter ARGUMENTS_FILTER = ObjectInputFilter.Config.createFilter("java.util.Date;!*");

		Integer portfolioId;
		Integer configId;
		Date calculDate;

		public Arguments(final Integer portfolioId, final Integer configId, final Date calculDate) {
			this.portfolioId = portfolioId;
			this.configId = configId;
			this.calculDate = calculDate;
		}

		public Arguments(final byte[] data) throws InvalidDataException {

			SerializationUtils.deserializeFromByteArray(data, inputStream -> {
				inputStream.setObjectInputFilter(ARGUMENTS_FILTER);
				// The reads must stay in step with serialize: int, int, then Date.
				portfolioId = inputStream.readInt();
				configId = inputStream.readInt();
				calculDate = (Date) inputStream.readObject();
			});
		}

		public byte[] serialize() throws InvalidDataException {

			return SerializationUtils.serializeInByteArray(outputStream -> {
				// writeInt unboxes its argument, so a null portfolioId or configId throws
				// NullPointerException here. writeObject accepts a null calculDate.
				outputStream.writeInt(portfolioId);
				outputStream.writeInt(configId);
				outputStream.writeObject(calculDate);
			});
		}

		public Integer getConfigId() {
			return configId;
		}

		public Integer getPortfolioId() {
			return portfolioId;
		}

		public Date getCalculDate() {
			return calculDate;
		}

	}



}
