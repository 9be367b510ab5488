/*
 * Runs the delete-linked-fund-values operation. getArgumentsImpl packs a fund id and begin date
 * through the nested Arguments, and the receiving side rebuilds them with the byte-array
 * constructor. The deleted count comes back as one serialized Integer, written by serializeResults
 * and read by processOperationResult. processOperationResult stores that count for
 * getNumberOfLinkedFundValuesDeleted. Any exception while reading the result goes to the error
 * callback rather than propagating, so the count keeps its previous value, which is zero on a
 * fresh context.
 */
package com.brabetor.interfaces.datamgt.operations.linkedfund;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.util.IntegerUtils;

import java.util.Date;

public class DeleteLinkedFundValuesContext extends AbstractMoOperationContext {

	private final Integer linkedFundId;
	private final Date linkedFundBeginDate;
	
	/**
	 * Set only by deserialize; stays 0 until a result has been read successfully.
	 */
	private int numberOfLinkedFundValuesDeleted;
	
	public DeleteLinkedFundValuesContext(Integer linkedFundId, Date linkedFundBeginDate, MoOperationErrorCallback errorCallback) {
		super(OperationConstants.DELETE_LINKEDFUND_VALUES, errorCallback);
		
		this.linkedFundId = linkedFundId;
		this.linkedFundBeginDate = linkedFundBeginDate;
	}
	
	
	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		
		// The write order (id, then date) must match the read order in Arguments(byte[]), or the
		// casts there fail.
		return new Arguments(linkedFundId, linkedFundBeginDate).serialize();
	}

	@Override
	public void processOperationResult(byte[] result) {

		try {			
			deserialize(result);
			
		} catch (Exception e) {
			getErrorCallback().errorOccured(e);
		}
	}
	
	
	public int getNumberOfLinkedFundValuesDeleted() {
		return numberOfLinkedFundValuesDeleted;
	}
	

	/*HELPER METHODS*/
	
	private void deserialize(byte[] result) throws InvalidDataException {
		// The payload must be a single serialized Integer as written by serializeResults; a
		// ClassCastException from another type is caught in processOperationResult along with
		// every other exception.
		numberOfLinkedFundValuesDeleted = IntegerUtils.getInt((Integer) SerializationUtils.deserializeFromByteArray(result));
	}
	
	public static byte[] serializeResults(int numberOfLinkedFundValuesDeleted) throws InvalidDataException {
		return SerializationUtils.serializeInByteArray(Integer.valueOf(numberOfLinkedFundValuesDeleted));
	}

	
	public static class Arguments {
		
		public Integer linkedFundId;
		public Date linkedFundBeginDate;
		
		
		public Arguments(byte[] data) throws InvalidDataException {
			
			// Reads the two objects in the same order serialize writes them.
			SerializationUtils.deserializeFromByteArray(data, inputStream -> {
				linkedFundId = (Integer) inputStream.readObject();
				linkedFundBeginDate = (Date) inputStream.readObject();
			});
		}
		
		
		Arguments(Integer linkedFundId, Date linkedFundBeginDate) {
			this.linkedFundId = linkedFundId;
			this.linkedFundBeginDate = linkedFundBeginDate;
		}


		byte[] serialize() throws InvalidDataException {
			
			return SerializationUtils.serializeInByteArray(outputStream -> {				
				outputStream.writeObject(linkedFundId);
				outputStream.writeObject(linkedFundBeginDate);
			});
		}
	}
}
