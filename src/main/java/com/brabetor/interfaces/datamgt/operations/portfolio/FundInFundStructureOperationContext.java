/*
 * Requests a fund-in-fund structure for a portfolio, a setting id and a date range, and collects
 * the messages and managed objects that come back. The arguments are four objects in a fixed
 * order, written by Arguments.serialise and read back by the byte[] constructor of Arguments.
 * serializeResults writes a message list followed by five object groups: portfolios, structure
 * rows, instruments, ATTR instruments and typogen types. processOperationResult reads the list and
 * then exactly five groups into one resultMos list, using a repository of those five types.
 */
package com.brabetor.interfaces.datamgt.operations.portfolio;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.operations.utils.SmartStreamConsumer;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class FundInFundStructureOperationContext extends AbstractMoOperationContext {

	// Results
	private final MoList resultMos = new MoList();
	/**
	 * Replaced by the deserialized list when a result is processed, and an empty list before that.
	 */
	private List<Message> messages = new ArrayList<>();
	// Arguments
	private final Integer ptfId;
	private final Integer fifSettingNameId;
	private final Date beginDate;
	private final Date endDate;

	public FundInFundStructureOperationContext(Integer ptfId, Integer fifSettingNameId, Date beginDate, Date endDate, MoOperationErrorCallback errorCallback) {
		super(OperationConstants.FUND_IN_FUND_STRUCTURE, errorCallback);
		this.ptfId = ptfId;
		this.fifSettingNameId = fifSettingNameId;
		this.beginDate = beginDate;
		this.endDate = endDate;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		// The order of fields in Arguments.serialise must match the order of reads in
		// Arguments(byte[]).
		return new Arguments(ptfId, fifSettingNameId, beginDate, endDate).serialise();
	}

	@Override
	public void processOperationResult(byte[] result) {
		// Deserialize
		SerializationUtils.deserializeFromByteArray(result, (ObjectInputStream inputStream) -> {
			// Messages
			messages = (List<Message>) inputStream.readObject();
			// MOs
			ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init()
					.add(FundInFundStructureType.INSTANCE)
					.add(PortfolioType.INSTANCE)
					.add(InstrumentType.INSTANCE)
					.add(ATTRInstrumentType.INSTANCE)
					.add(AttrInstrumentTypogenType.INSTANCE)
					.getRepository();
			
			// There are five calls because serializeResults writes exactly five groups. All of
			// them fill the same resultMos, so objects of different types are mixed and callers
			// must tell them apart by type. A new group in serializeResults needs another call
			// here and its type added to the repository above.
			MoSerializer.deserialize(inputStream, repository, resultMos);
			MoSerializer.deserialize(inputStream, repository, resultMos);
			MoSerializer.deserialize(inputStream, repository, resultMos);
			MoSerializer.deserialize(inputStream, repository, resultMos);
			MoSerializer.deserialize(inputStream, repository, resultMos);
		});
	}

	// -------------------------------------------------------------------
	// Serialization
	// -------------------------------------------------------------------

	public static byte[] serializeResults(List<ManagedObject> structureMos, 
										  Set<ManagedObject> portfMos,
										  MoList instrMos,
										  List<ManagedObject> attrInstrumentMos,
										  List<ManagedObject> attrInstrumentTypogenTypeMos,
			                              List<Message> messages) 
					throws ApplicationException {
		return SerializationUtils.serializeInByteArray((ObjectOutputStream outputStream) -> {
			// Messages are written first because processOperationResult reads them before any
			// object group.
			outputStream.writeObject(messages);
			MoSerializer.serialize(outputStream, PortfolioType.INSTANCE, PortfolioType.INSTANCE.getFields(), portfMos, true);
			MoSerializer.serialize(outputStream, FundInFundStructureType.INSTANCE, FundInFundStructureType.INSTANCE.getFields(), structureMos, true);
			MoSerializer.serialize(outputStream, InstrumentType.INSTANCE, InstrumentType.INSTANCE.getFields(), instrMos, true);
			MoSerializer.serialize(outputStream, ATTRInstrumentType.INSTANCE, ATTRInstrumentType.INSTANCE.getFields(), attrInstrumentMos, true);
			// Only this closing group is passed false; the four groups before it pass true.
			MoSerializer.serialize(outputStream, AttrInstrumentTypogenType.INSTANCE, AttrInstrumentTypogenType.INSTANCE.getFields(), attrInstrumentTypogenTypeMos, false);
		});
	}
	

	// -------------------------------------------------------------------
	// Getters
	// -------------------------------------------------------------------
	
	public List<ManagedObject> getResultMos() {
		// Returns the internal list itself, so changes a caller makes also change this context's
		// result.
		return resultMos;
	}
	
	public List<Message> getMessages() {
		return messages;
	}
	
	// -------------------------------------------------------------------
	// Arguments class
	// -------------------------------------------------------------------
	
	public static class Arguments {

		// - - - - Fields - - - -
		public Integer ptfId;
		public Integer fifSettingNameId;
		public Date beginDate;
		public Date endDate;

		public Arguments(byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, (ObjectInputStream inputStream) -> {
				ptfId = (Integer) inputStream.readObject();
				fifSettingNameId = (Integer) inputStream.readObject();
				beginDate = (Date) inputStream.readObject();
				endDate = (Date) inputStream.readObject();
			});
		}
		
		/**
		 * Private, so only the outer context builds argument instances to send; the receiving side
		 * uses the byte[] constructor.
		 */
		private Arguments(Integer ptfId, Integer fifSettingNameId, Date beginDate, Date endDate) {
			this.ptfId = ptfId;
			this.fifSettingNameId = fifSettingNameId;
			this.beginDate = beginDate;
			this.endDate = endDate;
		}
		
		byte[] serialise() throws InvalidDataException {
			// SmartStreamConsumer gets the values in the same order the byte[] constructor reads
			// them: portfolio, setting id, begin date, end date.
			return SerializationUtils.serializeInByteArray(new SmartStreamConsumer(ptfId, fifSettingNameId, beginDate, endDate));
		}
	}
}
