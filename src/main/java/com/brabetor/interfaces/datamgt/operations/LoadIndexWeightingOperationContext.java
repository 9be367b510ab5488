/*
 * Requests the index weightings for an index, an underlying index and a date, and unpacks the
 * reply into up to five managed-object lists. On the calling side, getArgumentsImpl encodes the
 * three arguments through Arguments. processOperationResult later fills the lists that the getters
 * return. On the serving side, the Arguments byte constructor decodes the request and
 * serializeResults encodes the answer. Both sides keep one list order: weightings, audit
 * weightings, instruments, instrument typogen entries, and then extended weightings only when
 * ExtendedModel returns an extended type for IndexWeightingsType.
 */
package com.brabetor.interfaces.datamgt.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.index.AttrAuditWeightingsType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

/**
 * Operation context used to load index weightings
 *
 */
public class LoadIndexWeightingOperationContext extends AbstractMoOperationContext {

	/**
	 * Any of the three arguments may be null, because Arguments writes a presence flag before each
	 * value.
	 */
	private final Integer indexId;

	private final Integer underlyingIndexId;

	private final Date date;

	/**
	 * These lists stay null until processOperationResult runs, so the getters return null before a
	 * result has been processed.
	 */
	private MoList indexWeightingsMos;
	private MoList auditIndexWeightingsMos;
	private MoList attrInstrMos;
	private MoList attrInstrTypoMos;
	/**
	 * This list stays null when no extended type exists for IndexWeightingsType, because nothing
	 * is read for it in that case.
	 */
	private MoList extendedIndexWeightingsMos;

	public LoadIndexWeightingOperationContext(Integer indexId, Integer underlyingIndexId, Date date, MoOperationErrorCallback errorCallback) {
		super(OperationConstants.LOAD_INDEX_WEIGHTING, errorCallback);
		this.indexId = indexId;
		this.underlyingIndexId = underlyingIndexId;
		this.date = date;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return new Arguments(indexId, underlyingIndexId, date).serialise();
	}

	@Override
	public void processOperationResult(byte[] result) {
		// MoSerializer rebuilds every list in the reply against the types registered here.
		ObjectTypeRepositoryBuilder repositoryBuilder = ObjectTypeRepositoryBuilder.init()
				.add(IndexWeightingsType.INSTANCE).add(AttrAuditWeightingsType.INSTANCE)
				.add(ATTRInstrumentType.INSTANCE).add(AttrInstrumentTypogenType.INSTANCE);
		// The extended type is looked up once and used both when building the repository and when
		// deciding on the fifth read, so the two decisions cannot differ.
		final ObjectType extendedIndexWeigtingsType = ExtendedModel.getExtendedType(IndexWeightingsType.INSTANCE);
		if (extendedIndexWeigtingsType!=null) {
			repositoryBuilder.add(extendedIndexWeigtingsType);
		}
		final ObjectTypesRepository repository = repositoryBuilder.getRepository();
		// The lists are read in exactly the order serializeResults writes them; reordering one
		// side without the other would shift every later list onto the wrong variable.
		SerializationUtils.deserializeFromByteArray(result, (objectInputStream) -> {
			indexWeightingsMos = new MoList();
			MoSerializer.deserialize(objectInputStream, repository, indexWeightingsMos);
			auditIndexWeightingsMos = new MoList();
			MoSerializer.deserialize(objectInputStream, repository, auditIndexWeightingsMos);
			attrInstrMos = new MoList();
			MoSerializer.deserialize(objectInputStream, repository, attrInstrMos);
			attrInstrTypoMos = new MoList();
			MoSerializer.deserialize(objectInputStream, repository, attrInstrTypoMos);
			// serializeResults makes the same check, so the fifth list is written and read only
			// when both ends see an extended type.
			if (extendedIndexWeigtingsType!=null) {
				extendedIndexWeightingsMos = new MoList();
				MoSerializer.deserialize(objectInputStream, repository, extendedIndexWeightingsMos);		
			}					
		});
	}

	public MoList getIndexWeightingsMos() {
		return indexWeightingsMos;
	}

	public MoList getAuditIndexWeightingsMos() {
		return auditIndexWeightingsMos;
	}

	public MoList getAttrInstrMos() {
		return attrInstrMos;
	}

	public MoList getAttrInstrTypoMos() {
		return attrInstrTypoMos;
	}
	
	public MoList getExtendedIndexWeightingsMos() {
		return extendedIndexWeightingsMos;
	}
	/**
	 * Serialise list of index weightings managed objects
	 * 
	 * @return serialised index weightings managed objects
	 */
	public static byte[] serializeResults(List<ManagedObject> indexWeightingsMos, List<ManagedObject> auditIndexWeightingsMos, List<ManagedObject> attrInstrMos, MoList attrInstrTypoMos, List<ManagedObject> extendedIndexWeightingsMos) {
		// The last MoSerializer argument is true for the weightings, audit and extended lists and
		// false for the two instrument lists; keep that value per list when adding or moving
		// entries.
		return SerializationUtils.serializeInByteArray(outputStream -> {
			MoSerializer.serialize(outputStream, IndexWeightingsType.INSTANCE, IndexWeightingsType.INSTANCE.getFields(), indexWeightingsMos, true);
			MoSerializer.serialize(outputStream, AttrAuditWeightingsType.INSTANCE, AttrAuditWeightingsType.INSTANCE.getFields(), auditIndexWeightingsMos, true);
			MoSerializer.serialize(outputStream, ATTRInstrumentType.INSTANCE, ATTRInstrumentType.INSTANCE.getFields(), attrInstrMos, false);
			MoSerializer.serialize(outputStream, AttrInstrumentTypogenType.INSTANCE, AttrInstrumentTypogenType.INSTANCE.getFields(), attrInstrTypoMos, false);
			// The extended type is resolved here rather than passed in, so
			// extendedIndexWeightingsMos is ignored whenever no extended type exists.
			final ObjectType extendedIndexWeigtingsType = ExtendedModel.getExtendedType(IndexWeightingsType.INSTANCE);
			if (extendedIndexWeigtingsType!=null) {
				MoSerializer.serialize(outputStream, extendedIndexWeigtingsType, extendedIndexWeigtingsType.getFields(), extendedIndexWeightingsMos, true);
			}
		});
	}

	/**
	 * Structure to serialiaze the operation arguments
	 */
	public static class Arguments {

		private Integer indexId;

		private Integer underlyingIndexId;

		private Date date;

		/**
		 * Deserialiaze the arguments
		 * 
		 * @param data
		 * @throws InvalidDataException
		 */
		public Arguments(byte[] data) throws InvalidDataException {
			// Fields are read in the order serialise writes them: index ID, underlying index ID,
			// then date.
			SerializationUtils.deserializeFromByteArray(data, (inputStream) -> {
				indexId = readInteger(inputStream);
				underlyingIndexId = readInteger(inputStream);
				date = readDate(inputStream);
			});
		}

		Arguments(Integer indexId, Integer underlyingIndexId, Date date) {
			this.indexId = indexId;
			this.underlyingIndexId = underlyingIndexId;
			this.date = date;
		}

		byte[] serialise() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray((outputStream) -> {
				writeInteger(outputStream, indexId);
				writeInteger(outputStream, underlyingIndexId);
				writeDate(outputStream, date);
			});
		}

		/**
		 * Writes a presence flag and then the value, so readInteger can return null. For example,
		 * 42 becomes true followed by int 42, and null becomes a single false.
		 */
		private static void writeInteger(ObjectOutputStream outputStream, Integer value) throws IOException {
			outputStream.writeBoolean(value != null);
			if (value != null) {
				outputStream.writeInt(value.intValue());
			}
		}

		/**
		 * When the flag is false, it returns null without consuming an int, which keeps the next
		 * field aligned.
		 */
		private static Integer readInteger(ObjectInputStream inputStream) throws IOException {
			return inputStream.readBoolean() ? Integer.valueOf(inputStream.readInt()) : null;
		}

		/**
		 * Uses the same flag scheme as writeInteger and stores the date as the epoch milliseconds
		 * from getTime.
		 */
		private static void writeDate(ObjectOutputStream outputStream, Date value) throws IOException {
			outputStream.writeBoolean(value != null);
			if (value != null) {
				outputStream.writeLong(value.getTime());
			}
		}

		/**
		 * Builds a new Date from the stored milliseconds.
		 */
		private static Date readDate(ObjectInputStream inputStream) throws IOException {
			return inputStream.readBoolean() ? new Date(inputStream.readLong()) : null;
		}

		/**
		 * Get index Id
		 * @return the index ID
		 */
		public Integer getIndexId() {
			return indexId;
		}

		/**
		 * Get underlying index ID
		 * @return the underlying index ID
		 */
		public Integer getUnderlyingIndexId() {
			return underlyingIndexId;
		}

		/**
		 * Get date
		 * @return the date
		 */
		public Date getDate() {
			return date;
		}

	}

}
