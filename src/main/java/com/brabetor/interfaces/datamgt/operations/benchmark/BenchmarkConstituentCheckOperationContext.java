/*
 * Asks for a check of a benchmark's constituents and collects one message per constituent key. The
 * caller creates the context with the main benchmark ID and calls addConstituent for each
 * sub-entity. getArgumentsImpl then encodes the ID and the gathered keys through Arguments.
 * processOperationResult rebuilds the key-to-message map that serializeMessages produced. Key
 * lists and message maps share one framing: a true flag before each entry and a false flag at the
 * end.
 */
package com.brabetor.interfaces.datamgt.operations.benchmark;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.KeySerializer;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks constituents
 *
 */
public class BenchmarkConstituentCheckOperationContext extends AbstractMoOperationContext {

	/**
	 * Result decoding and argument decoding both use this repository to resolve keys.
	 */
	private final static ObjectTypesRepository TYPES_REPOSITORY = BrabetorTypesRepository.get();

	/**
	 * Stays null until processOperationResult runs.
	 */
	private Map<Key, Message> messages;
	private final int mainBenchmarkId;
	/**
	 * Filled only by addConstituent. All constituents must be added before getArgumentsImpl,
	 * because that call serialises the list as it stands.
	 */
	private final List<Key> benchmarkConstituentsKeys;

	public BenchmarkConstituentCheckOperationContext(int mainBenchmarkId, MoOperationErrorCallback errorCallback) {
		super(OperationConstants.BENCHMARK_CONSTITUENT_CHECK, errorCallback);
		this.mainBenchmarkId = mainBenchmarkId;
		benchmarkConstituentsKeys = new ArrayList<>();
	}
	
	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return new Arguments(mainBenchmarkId, benchmarkConstituentsKeys).serialise();
	}

	/* (non-Javadoc)
	 * @see com.brabetor.core.operations.AbstractMoOperationContext#processOperationResult(byte[])
	 */
	@Override
	public void processOperationResult(byte[] result) {
		SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
			messages = new HashMap<>();
			// Each true flag announces one key and message pair, and the false written by
			// serializeMessages ends the loop. An empty map on the sender gives an empty map here.
			while (objectInputStream.readBoolean()) {
				final Key key = KeySerializer.read(objectInputStream, TYPES_REPOSITORY);
				// Messages travel through Java object serialisation, so a Message must be
				// serialisable on both ends.
				final Message message = (Message) objectInputStream.readObject();
				messages.put(key, message);						
			}
		});
	}

	/**
	 * @return the messages
	 */
	public Map<Key, Message> getMessages() {
		return messages;
	}
	
	/**
	 * Serialize messages
	 * @param messages
	 * @return the serialized messages
	 */
	public static byte[] serializeMessages(Map<Key, Message> messages) {
		return SerializationUtils.serializeInByteArray(outputStream -> {
			// The reader stores entries in a HashMap, so the order entries are written in carries
			// no meaning.
			for (Map.Entry<Key, Message> entry : messages.entrySet()) {
				outputStream.writeBoolean(true);
				KeySerializer.write(entry.getKey(), outputStream);
				outputStream.writeObject(entry.getValue());
			}
			outputStream.writeBoolean(false);									
		});		
	}
	
	/**
	 * Add a constituent key
	 * @param subEntityId 
	 * @param subEntityTypeId 
	 * @param beginDate 
	 */
	public void addConstituent(int subEntityId, int subEntityTypeId, Date beginDate) {
		// Only sub-entities whose type ID equals the benchmark entity type are kept; other types
		// are skipped without notice.
		if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.BENCHMARK), Integer.valueOf(subEntityTypeId))) {
			// The key combines entity type, entity ID, the main benchmark ID and the begin date.
			// For example, on main benchmark 3, addConstituent(7, BENCHMARK, d) gives the key
			// BENCHMARK, 7, 3, d.
			final Key constituentKey = KeyBuilder.init(BenchmarkDefinitionType.INSTANCE)
				.set((Field) BenchmarkDefinitionType.ENTITY_TYPE_ID, subEntityTypeId)
				.set((Field) BenchmarkDefinitionType.ENTITY_ID, subEntityId)
				.set((Field) BenchmarkDefinitionType.BENCHMARK_ID, mainBenchmarkId)
				.set((Field) BenchmarkDefinitionType.BEGIN_DATE, beginDate)
				.getKey();
			// Duplicates are not filtered, so identical calls add the same key twice.
			benchmarkConstituentsKeys.add(constituentKey);
		}
	}

	/**
	 * Structure to serialiaze the operation arguments
	 */
	public static class Arguments {

		private int mainBenchmarkId;
		private List<Key> benchmarkConstituentsKeys;

		/**
		 * Deserialiaze the arguments
		 * 
		 * @param data
		 * @throws InvalidDataException
		 */
		public Arguments(byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, (inputStream)-> {
				// The read order must match serialise: the int ID first, then flagged keys until a
				// false flag.
				mainBenchmarkId = inputStream.readInt();	
				benchmarkConstituentsKeys = new ArrayList<>();
				while (inputStream.readBoolean()) {
					benchmarkConstituentsKeys.add(KeySerializer.read(inputStream, TYPES_REPOSITORY));
				}
			});
		}

		/**
		 * constructor
		 * @param mainBenchmarkId
		 * @param benchmarkConstituentsKeys
		 */
		public Arguments(int mainBenchmarkId, List<Key> benchmarkConstituentsKeys) {
			this.mainBenchmarkId = mainBenchmarkId;
			// Stores the caller's list itself, so later changes to that list appear when serialise
			// runs.
			this.benchmarkConstituentsKeys = benchmarkConstituentsKeys;		
		}
		
		/**
		 * get the main benchmark ID
		 * @return the mainBenchmarkId
		 */
		public int getMainBenchmarkId() {
			return mainBenchmarkId;
		}
		
		/**
		 * get constituents keys
		 * @return constituents keys
		 */
		public List<Key> getBenchmarkConstituentsKeys() {
			return benchmarkConstituentsKeys;
		}

		byte[] serialise() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray(outputStream -> {
				outputStream.writeInt(mainBenchmarkId);
				for (Key benchmarkConstituent : benchmarkConstituentsKeys) {
					outputStream.writeBoolean(true);
					KeySerializer.write(benchmarkConstituent, outputStream);
				}
				// The closing false lets the reader stop without a count. With no keys, the stream
				// holds only the ID and this flag.
				outputStream.writeBoolean(false);								
			});
		}
	}
}
