package com.brabetor.interfaces.datamgt.operations.benchmark;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

/**
 * Operation context to get the valorization details of a given benchmark 
 * 
 *
 */
public class BenchmarkValorizationDetailsOperationContext extends AbstractMoOperationContext {

	private final Integer benchId;
	private final Date beginDate;
	private final Date endDate;
	private final MoList resultMos = new MoList();
	private final MoList entityMos = new MoList();
	private BenchmarkValorizationObjectTypeManager benchValoTypeManager;

	/**
	 * @param benchId 
	 *            benchmark ID
	 * @param beginDate 
	 * @param endDate 
	 * @param errorCallback
	 */
	public BenchmarkValorizationDetailsOperationContext(Integer benchId, Date beginDate, Date endDate, MoOperationErrorCallback errorCallback) {
		super(OperationConstants.BENCHMARK_VALO_DETAILS, errorCallback);
		this.benchId = benchId;
		this.beginDate = beginDate;
		this.endDate = endDate;
	}

	/* (non-Javadoc)
	 * @see com.brabetor.core.operations.AbstractMoOperationContext#getArgumentsImpl()
	 */
	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return new Arguments(benchId, beginDate, endDate).serialise();
	}

	/* (non-Javadoc)
	 * @see com.brabetor.core.operations.AbstractMoOperationContext#processOperationResult(byte[])
	 */
	@Override
	public void processOperationResult(byte[] result) {
		SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
			// Reconstruct the valorization object type
			benchValoTypeManager = BenchmarkValorizationObjectTypeManager.deserialize(objectInputStream);
			ObjectType objectType = benchValoTypeManager.getObjectType();
			ObjectTypesRepository localRepository = ObjectTypeRepositoryBuilder.init().add(objectType).getRepository();

			// Deserialize and return the MOs
			resultMos.clear();
			entityMos.clear();
			boolean hasMore = MoSerializer.deserialize(objectInputStream, localRepository, resultMos);
			while (hasMore) {
				hasMore = MoSerializer.deserialize(objectInputStream, BrabetorTypesRepository.get(), entityMos);
			}
		});	
	}

	/**
	 * Get the result managed objects
	 * @return the result managed objets
	 */
	public MoList getResultMos() {
		return resultMos;
	}
	
	/**
	 * Get the entity managed objects
	 * @return the entity managed objets
	 */
	public MoList getEntityMos() {
		return entityMos;
	}

	/**
	 * Get the benchmark valorization type manager
	 * 
	 * @return the managed benchmark valorization type manager
	 */
	public BenchmarkValorizationObjectTypeManager getBenchValoTypeManager() {
		return benchValoTypeManager;
	}
	

	/**
	 * Serialize the given MoList and benchmark type manager
	 * @param benchmarkValorizationTypeManager
	 * @param benchmarkValorizationMos
	 * @param allEntityMos
	 * @return the given serialized managed objects
	 * @throws Exception 
	 */
	public static byte[] serializeOperationResult(BenchmarkValorizationObjectTypeManager benchmarkValorizationTypeManager, MoList benchmarkValorizationMos, MoList allEntityMos) throws Exception {
		return SerializationUtils.serializeInByteArray(outputStream -> {
			// Group the entity MOs by type
			MoSet moSet = MoSetBuilder.init().addAll(allEntityMos).getMoSet();

			ObjectType[] containedTypes = moSet.getContainedTypes();

			// Serialize the valorization object type definition
			benchmarkValorizationTypeManager.serializeObjectType(outputStream);
			MoSerializer.serialize(outputStream, benchmarkValorizationTypeManager.getObjectType(), benchmarkValorizationTypeManager.getObjectType().getFields(),
					benchmarkValorizationMos, containedTypes.length != 0);
			// Serialize the entity MOs, one type after the other
			int count = 0;
			for (ObjectType containedType : containedTypes) {
				MoList entityMos = moSet.getAll(containedType);
				MoSerializer.serialize(outputStream, containedType, containedType.getFields(),
						entityMos,count!=containedTypes.length-1);
				count++;
			}			
		});
	}


	/**
	 * Arguments structures to serialize and deserialize
	 */
	public static class Arguments {
		
	    /**
	     * Benchmark ID
	     */
	    public Integer benchId;
	    /**
	     * Begin date
	     */
	    public Date beginDate;
	    /**
	     * end date
	     */
	    public Date endDate;
		
		/**
		 * Deserialize arguments
		 * @param data
		 * @throws InvalidDataException
		 */
		public Arguments(byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, objectInputStream -> {
				benchId = readInteger(objectInputStream);
				beginDate = readDate(objectInputStream);
				endDate = readDate(objectInputStream);
			});
		}
		
		/**
		 * Constructor
		 * @param benchId
		 * @param beginDate
		 * @param endDate
		 */
		public Arguments(Integer benchId, Date beginDate, Date endDate) {
			super();
			this.benchId = benchId;
			this.beginDate = beginDate;
			this.endDate = endDate;
		}

		byte[] serialise() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray(objectOutputStream -> {
				writeInteger(objectOutputStream, benchId);
				writeDate(objectOutputStream, beginDate);
				writeDate(objectOutputStream, endDate);
			});
		}

		private static void writeInteger(ObjectOutputStream outputStream, Integer value) throws IOException {
			outputStream.writeBoolean(value != null);
			if (value != null) {
				outputStream.writeInt(value.intValue());
			}
		}

		private static Integer readInteger(ObjectInputStream inputStream) throws IOException {
			return inputStream.readBoolean() ? Integer.valueOf(inputStream.readInt()) : null;
		}

		private static void writeDate(ObjectOutputStream outputStream, Date value) throws IOException {
			outputStream.writeBoolean(value != null);
			if (value != null) {
				outputStream.writeLong(value.getTime());
			}
		}

		private static Date readDate(ObjectInputStream inputStream) throws IOException {
			return inputStream.readBoolean() ? new Date(inputStream.readLong()) : null;
		}
		
	}


}
