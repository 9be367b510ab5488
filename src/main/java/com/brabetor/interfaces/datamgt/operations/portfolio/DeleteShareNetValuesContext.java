/*
 * Sends a multimap from share ids to updated source ids to the DELETE_SHARE_NET_VALUES operation
 * and reads back how many share net values were deleted. getArgumentsImpl serializes the whole map
 * as one object through Arguments, and the byte[] constructor of Arguments restores it. On the
 * other side, serializeResults writes the count as a single boxed Integer, which deserialize turns
 * back into numberOfShareNetValuesDeleted.
 */
package com.brabetor.interfaces.datamgt.operations.portfolio;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.io.IOException;

public class DeleteShareNetValuesContext extends AbstractMoOperationContext {

	private final MultiValuesHashMap<Integer, Integer> updatedSourceIdsByShareId;

	/**
	 * Stays 0 until a result is processed successfully; if deserializing fails it keeps its
	 * previous value.
	 */
	private int numberOfShareNetValuesDeleted;

	public static class Arguments {

		// - - - - Fields - - - -
		public final MultiValuesHashMap<Integer, Integer> updatedSourceIdsByShareId;

		public Arguments(byte[] data) throws InvalidDataException {
			// The payload must be the single MultiValuesHashMap object written by serialize.
			updatedSourceIdsByShareId = SerializationUtils.deserializeFromByteArray(data);
		}

		Arguments(MultiValuesHashMap<Integer, Integer> updatedSourceIdsByShareId) {
			this.updatedSourceIdsByShareId = updatedSourceIdsByShareId;
		}

		byte[] serialize() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray(updatedSourceIdsByShareId);
		}
	}

	public DeleteShareNetValuesContext(MultiValuesHashMap<Integer, Integer> updatedSourceIdsByShareId,
					MoOperationErrorCallback errorCallback) {
		super(OperationConstants.DELETE_SHARE_NET_VALUES, errorCallback);
		this.updatedSourceIdsByShareId = updatedSourceIdsByShareId;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return new Arguments(updatedSourceIdsByShareId).serialize();
	}

	@Override
	public void processOperationResult(byte[] result) {
		// Failures go to the error callback instead of being thrown, so the caller sees no
		// exception and the count is left unchanged.
		try {
			deserialize(result);
		} catch (Exception e) {
			getErrorCallback().errorOccured(e);
		}

	}
	
	public int getNumberOfShareNetValuesDeleted() {
		return numberOfShareNetValuesDeleted;
	}

	// ===========================================================================
	// Serialization
	// ===========================================================================

	private void deserialize(byte[] result)  throws Exception {
		// Reads the single Integer written by serializeResults and converts it to an int through
		// IntegerUtils.getInt.
		numberOfShareNetValuesDeleted = IntegerUtils.getInt(SerializationUtils.deserializeFromByteArray(result));
	}

	/**
	 * The format must match deserialize: exactly one Integer object and nothing else.
	 */
	public static byte[] serializeResults(int numberOfShareNetValuesDeleted) throws IOException {
		return SerializationUtils.serializeInByteArray(Integer.valueOf(numberOfShareNetValuesDeleted));
	}
}
