/*
 * Builds the DELETE_TR_LIFE_PERIOD_RESULTS operation for a single portfolio. The only argument is
 * the portfolio id, which the nested Arguments class serializes on its own and reads back through
 * its byte[] constructor. The operation's result bytes are not used.
 */
package com.brabetor.interfaces.datamgt.operations.portfolio;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

public class DeleteLifePeriodTotalReturnResultsContext extends AbstractMoOperationContext {

	private final int portfolioId;

	public DeleteLifePeriodTotalReturnResultsContext(int portfolioId, MoOperationErrorCallback errorCallback) {
		super(OperationConstants.DELETE_TR_LIFE_PERIOD_RESULTS, errorCallback);
		this.portfolioId = portfolioId;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		// The int is boxed because Arguments carries an Integer, and the byte[] constructor
		// expects the payload to be that single Integer object.
		return new Arguments(Integer.valueOf(portfolioId)).serialise();
	}

	/**
	 * The result bytes are ignored, so nothing is read or stored after the operation runs.
	 */
	@Override
	public void processOperationResult(byte[] result) {
	}

	public static class Arguments {

		// - - - - Fields - - - -
		public Integer portfolioId;

		public Arguments(byte[] data) throws InvalidDataException {
			portfolioId = SerializationUtils.deserializeFromByteArray(data);
		}

		Arguments(Integer portfolioId) {
			this.portfolioId = portfolioId;
		}

		byte[] serialise() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray(portfolioId);
		}
	}

}
