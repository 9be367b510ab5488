/*
 * Sends a share id, a target currency id and a source holding id as three ints, and decodes the
 * reply into a list of share source holdings followed by one boolean flag. Arguments both writes
 * and reads the three ints, in the same order, so both sides of the byte layout live in one class.
 * processOperationResult fills resultMos and the flag that the two getters return; until it runs,
 * the list is empty and the flag is false.
 */
package com.brabetor.interfaces.datamgt.operations.sources;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;

public class ShareSourceHoldingRetrieverContext extends AbstractMoOperationContext {
	private final MoList resultMos = new MoList();
	/**
	 * This field is not final because it is only known after a reply has been read.
	 */
	private boolean isGrossShareValueWithHierarchy;
	private final Integer        shareId;
	private final Integer        targetCurrencyId;
	private final Integer        sourceHoldingId;

	public ShareSourceHoldingRetrieverContext(Integer shareId, Integer targetCurrencyId, Integer sourceHoldingId, MoOperationErrorCallback errorCallback) {
		super(OperationConstants.SHARE_SOURCE_HOLDING_RETRIEVER, errorCallback);
		this.shareId = shareId;
		this.targetCurrencyId = targetCurrencyId;
		this.sourceHoldingId = sourceHoldingId;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return serializeArguments(shareId, targetCurrencyId, sourceHoldingId);
	}

	@Override
	public void processOperationResult(byte[] result) {
		ObjectTypesRepository shareSourceHoldingRep = ObjectTypeRepositoryBuilder
				.init()
				.add(ShareSourceHoldingType.INSTANCE)
				.getRepository();

		// The boolean comes after the holding list in the reply, so it can only be read once the
		// list has been fully consumed.
		SerializationUtils.deserializeFromByteArray(result, inputStream -> {
			MoSerializer.deserialize(inputStream, shareSourceHoldingRep, ShareSourceHoldingRetrieverContext.this.resultMos);
			ShareSourceHoldingRetrieverContext.this.isGrossShareValueWithHierarchy = inputStream.readBoolean();
		});
	}

	public boolean isGrossShareValueWithHierarchy() {
		return isGrossShareValueWithHierarchy;
	}

	public MoList getResultMos() {
		return resultMos;
	}

	/**
	 * This is a static helper, so building the argument bytes depends only on the three ids passed
	 * in.
	 */
	private static byte[] serializeArguments(Integer shareId, Integer targetCurrencyId, Integer sourceHoldingId) {
		return new Arguments(shareId, targetCurrencyId, sourceHoldingId).serialise();
	}

	public static class Arguments {
		private Integer shareId;
		private Integer targetCurrencyId;
		private Integer sourceHoldingId;

		/**
		 * readInt returns primitives that are boxed into the Integer fields, so decoded arguments
		 * are never null.
		 */
		public Arguments(byte[] arguments) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(arguments, inputStream -> {
				shareId = inputStream.readInt();
				targetCurrencyId = inputStream.readInt();
				sourceHoldingId = inputStream.readInt();
			});
		}

		Arguments(Integer shareId, Integer targetCurrencyId, Integer sourceHoldingId) {
			this.shareId = shareId;
			this.targetCurrencyId = targetCurrencyId;
			this.sourceHoldingId = sourceHoldingId;
		}

		public Integer getShareId() {
			return shareId;
		}

		public Integer getTargetCurrencyId() {
			return targetCurrencyId;
		}

		public Integer getSourceHoldingId() {
			return sourceHoldingId;
		}

		/**
		 * All three ids must be non-null: writeInt unboxes each Integer, so a null passed to the
		 * constructor makes this throw NullPointerException.
		 */
		byte[] serialise() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray(outputStream -> {
				outputStream.writeInt(shareId);
				outputStream.writeInt(targetCurrencyId);
				outputStream.writeInt(sourceHoldingId);
			});
		}
	}
}
