/*
 * Sends a portfolio id and a treatment result id as the arguments of the
 * OperationConstants.SMS_RESULT operation, and decodes the reply into three lists: treatment
 * details, instruments and instrument references. getArgumentsImpl builds its bytes through
 * Arguments.serialize, and the Arguments(byte[]) constructor reads the same two values back in the
 * same order. The getters return the lists that processOperationResult fills, so they stay empty
 * until a result has been processed.
 */
package com.brabetor.interfaces.datamgt.operations.smsresult;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDetailType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

public class SmsResultOperationContext extends AbstractMoOperationContext {

	private final Integer        ptfId;
	private final Long           treatmentResultId;

	/**
	 * The three lists are final and created once. Each result replaces their contents, not the
	 * lists themselves, so a list taken from a getter earlier also shows later results.
	 */
	private final MoList treatmentDetailMos = new MoList();
	private final MoList attrInstrumentMos = new MoList();
	private final MoList attrInstrRefMos    = new MoList();

	public SmsResultOperationContext(Integer ptfId, Long treatmentResultId, MoOperationErrorCallback errorCallback) {
		super(OperationConstants.SMS_RESULT, errorCallback);
		this.ptfId = ptfId;
		this.treatmentResultId = treatmentResultId;
	}

	protected byte[] getArgumentsImpl() throws Exception {
		return new Arguments(ptfId, treatmentResultId).serialize();
	}

	public void processOperationResult(byte[] result) {
		// Clearing first keeps a second result from being added after the objects of the previous
		// one.
		treatmentDetailMos.clear();
		attrInstrumentMos.clear();
		attrInstrRefMos.clear();

		// The repository lists the three object types the reply is decoded against.
		ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init().add(TreatmentDetailType.INSTANCE)
				.add(ATTRInstrumentType.INSTANCE).add(ATTRInstrRefType.INSTANCE).getRepository();

		// The three lists are read back to back from one stream, so these reads must follow the
		// order in which the lists were written, or objects land in the wrong list.
		SerializationUtils.deserializeFromByteArray(result, inputStream -> {
			MoSerializer.deserialize(inputStream, repository, treatmentDetailMos);
			MoSerializer.deserialize(inputStream, repository, attrInstrumentMos);
			MoSerializer.deserialize(inputStream, repository, attrInstrRefMos);
		});
	}

	/**
	 * 
	 * @return treatment results
	 */
	public MoList getTreatmentDetailMos() {
		return treatmentDetailMos;
	}

	/**
	 * 
	 * @return instruments referenced by the treatment results
	 */
	public MoList getAttrInstrumentMos() {
		return attrInstrumentMos;
	}

	/**
	 * 
	 * @return instrument references of the treatment results
	 */
	public MoList getAttrInstrRefMos() {
		return attrInstrRefMos;
	}

	/**
	 * Both values are written with writeObject rather than as primitives, and the byte[]
	 * constructor casts them back to Integer and Long in the same order.
	 */
	public static class Arguments {
		private Integer        portfolioId;
		private Long           treatmentResultId;

		public Arguments(Integer portfolioId, Long treatmentResultId) {
			this.portfolioId = portfolioId;
			this.treatmentResultId = treatmentResultId;
		}

		public Arguments(byte[] arguments) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(arguments, inputStream -> {
				portfolioId = (Integer) inputStream.readObject();
				treatmentResultId = (Long) inputStream.readObject();
			});
		}

		public Integer getPortfolioId() {
			return portfolioId;
		}

		public Long getTreatmentResultId() {
			return treatmentResultId;
		}

		/**
		 * Package-private; getArgumentsImpl uses it to build the operation's argument bytes.
		 */
		byte[] serialize() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray(outputStream -> {
				outputStream.writeObject(portfolioId);
				outputStream.writeObject(treatmentResultId);
			});
		}
	}
}
