/*
 * Previews which entities a lot would contain, given an entity type, an XML filter, a date range
 * and a ResolutionMethod. getArgumentsImpl encodes these through Arguments, and the receiving side
 * decodes them with Arguments(byte[]) and exposes them through getters. The answer is a list of
 * managed objects: serializeResults encodes them with the fields of the given object type.
 * processOperationResult decodes them against BrabetorTypesRepository into entitiesInLotMos,
 * replacing any earlier result. Errors go to MoOperationErrorCallback.NULL, since this context
 * takes no callback.
 */
package com.brabetor.interfaces.datamgt.operations.lotcomposition;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.util.Date;
import java.util.List;

public class LotCompositionPreviewOperationContext extends AbstractMoOperationContext {

	private final String xmlExpertFilter;
	private final Date beginDate;
	private final Date endDate;
	private final int entityType;
	private final ResolutionMethod resolutionMethod;

	/**
	 * Final and refilled in place; getEntitiesInLotMos returns this same list.
	 */
	private final MoList entitiesInLotMos = new MoList();

	public LotCompositionPreviewOperationContext(int entityType, String xmlExpertFilter, Date beginDate, Date endDate, ResolutionMethod resolutionMethod) {
		super(OperationConstants.LOT_COMPOSITION_PREVIEW, MoOperationErrorCallback.NULL);

		this.xmlExpertFilter = xmlExpertFilter;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.entityType = entityType;
		this.resolutionMethod = resolutionMethod;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {

		// Arguments takes entityType last, unlike this class's constructor, which takes it first.
		return new Arguments(xmlExpertFilter, beginDate, endDate, resolutionMethod, entityType).serialise();
	}

	@Override
	public void processOperationResult(byte[] result) {
		// Emptied before decoding so each result replaces the previous entities instead of adding
		// to them.
		entitiesInLotMos.clear();
		// Types are resolved through BrabetorTypesRepository here, so the receiving side must know
		// the type that serializeResults wrote.
		SerializationUtils.deserializeFromByteArray(result, inputStream -> MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), entitiesInLotMos));
	}

	public static byte[] serializeResults(List<ManagedObject> mos, ObjectType entityObjectType) {
		// Every field declared by entityObjectType is written for each object.
		return SerializationUtils.serializeInByteArray(outputStream -> MoSerializer.serialize(outputStream, entityObjectType, entityObjectType.getFields(), mos, false));

	}

	public List<ManagedObject> getEntitiesInLotMos() {
		return entitiesInLotMos;
	}

	public static class Arguments {

		private String xmlExpertFilter;
		private Date beginDate;
		private Date endDate;
		private ResolutionMethod resolutionMethod;
		private int entityType;

		/**
		 * The four objects and then the primitive int must be read in exactly the order serialise
		 * writes them.
		 */
		public Arguments(byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, inputStream -> {
				xmlExpertFilter = (String) inputStream.readObject();
				beginDate = (Date) inputStream.readObject();
				endDate = (Date) inputStream.readObject();
				resolutionMethod = (ResolutionMethod) inputStream.readObject();
				// Read with readInt because serialise writes entityType as a primitive with
				// writeInt, not as an object.
				entityType = inputStream.readInt();
			});
		}

		public Arguments(String xmlExpertFilter, Date beginDate, Date endDate, ResolutionMethod resolutionMethod, int entityType) {
			this.xmlExpertFilter = xmlExpertFilter;
			this.beginDate = beginDate;
			this.endDate = endDate;
			this.resolutionMethod = resolutionMethod;
			this.entityType = entityType;
		}

		public String getXmlExpertFilter() {
			return xmlExpertFilter;
		}

		public Date getBeginDate() {
			return beginDate;
		}

		public Date getEndDate() {
			return endDate;
		}

		public ResolutionMethod getResolutionMethod() {
			return resolutionMethod;
		}


		public int getEntityType() {
			return entityType;
		}

		/**
		 * Writes the four objects and then entityType as a raw int; Arguments(byte[]) depends on
		 * this order.
		 */
		byte[] serialise() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray(outputStream -> {
				outputStream.writeObject(xmlExpertFilter);
				outputStream.writeObject(beginDate);
				outputStream.writeObject(endDate);
				outputStream.writeObject(resolutionMethod);
				outputStream.writeInt(entityType);
			});
		}
	}

}
