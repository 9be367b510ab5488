/*
 * Sends a portfolio id, a config id and a date range to the INSTRUMENTS_FROM_HOLDINGS operation
 * and receives a list of instrument objects. The arguments are written as four objects through
 * SmartStreamConsumer and read back in the same order by Arguments(byte[]). The static
 * serializeArguments produces the same bytes without needing a context. The result bytes are
 * deserialized against a repository that holds only InstrumentType.
 */
package com.brabetor.interfaces.datamgt.operations.portfolio;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.operations.utils.SmartStreamConsumer;
import com.brabetor.metamodel.instrument.InstrumentType;

import java.io.ObjectInputStream;
import java.util.Date;
import java.util.List;

public class InstrumentsFromPortfolioOperationContext extends AbstractMoOperationContext {

	/**
	 * Null until processOperationResult runs.
	 */
	private List<ManagedObject> resultList;

	/**
	 * Built once and shared by all instances, since the set of types never changes.
	 */
	private static final ObjectTypesRepository REPOSITORY = ObjectTypeRepositoryBuilder.init()
					.add(InstrumentType.INSTANCE)
					.getRepository();
	// Arguments
	private final Integer portfolioId;
	private final Integer configId;
	private final Date beginDate;
	private final Date endDate;

	public InstrumentsFromPortfolioOperationContext(Integer portfolioId, Integer configId, Date beginDate, Date endDate, MoOperationErrorCallback errorCallback) {
		super(OperationConstants.INSTRUMENTS_FROM_HOLDINGS, errorCallback);
		this.portfolioId = portfolioId;
		this.configId = configId;
		this.beginDate = beginDate;
		this.endDate = endDate;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		// Delegates to the static helper so the context and direct callers of serializeArguments
		// produce identical bytes.
		return serializeArguments(portfolioId, configId, beginDate, endDate);

	}

	@Override
	public void processOperationResult(byte[] result) {
		// A failure here is wrapped and rethrown unchecked rather than passed to the error
		// callback, so it reaches whoever calls processOperationResult.
		try {
			resultList = MoSerializer.deserialize(result, REPOSITORY);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	// -------------------------------------------------------------------
	// Getters
	// -------------------------------------------------------------------
	public List<ManagedObject> getInstrumentMos() {
		return resultList;
	}
	
	// -------------------------------------------------------------------
	// Serialization
	// -------------------------------------------------------------------

	public static byte[] serializeArguments(Integer portfolioId, Integer configId, Date beginDate, Date endDate) {
		// Public and static so argument bytes can be built without creating a context.
		return new Arguments(portfolioId, configId, beginDate, endDate).serialise();
	}
	
	// -------------------------------------------------------------------
	// Arguments class
	// -------------------------------------------------------------------
	
	public static class Arguments {

		// - - - - Fields - - - -
		private Integer portfolioId;
		private Integer configId;
		private Date beginDate;
		private Date endDate;

		/**
		 * Reads the four values in the order serialise writes them: portfolio, config, begin date,
		 * end date.
		 */
		public Arguments(byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, (ObjectInputStream inputStream) -> {
				portfolioId = (Integer) inputStream.readObject();
				configId = (Integer) inputStream.readObject();
				beginDate = (Date) inputStream.readObject();
				endDate = (Date) inputStream.readObject();
			});
		}
		
		/**
		 * Public, so callers can build arguments directly; the fields stay private and are exposed
		 * only through the getters below.
		 */
		public Arguments(Integer portfolioId, Integer configId, Date beginDate, Date endDate) {
			this.portfolioId = portfolioId;
			this.configId = configId;
			this.beginDate = beginDate;
			this.endDate = endDate;
		}
		
		byte[] serialise() throws InvalidDataException {
			// SmartStreamConsumer gets the values in exactly the order the byte[] constructor
			// reads them back.
			return SerializationUtils.serializeInByteArray(new SmartStreamConsumer(portfolioId, configId, beginDate, endDate));
		}

		public Integer getPortfolioId() {
			return portfolioId;
		}

		public Integer getConfigId() {
			return configId;
		}

		public Date getBeginDate() {
			return beginDate;
		}

		public Date getEndDate() {
			return endDate;
		}
	
	}
	
}
