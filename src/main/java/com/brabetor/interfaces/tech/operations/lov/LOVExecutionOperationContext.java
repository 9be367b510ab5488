/*
 * Request for the rows of one or more lists of values by id, optionally with a code for cascading
 * lists, and the server-side parser of that request. The factories init and initForCascadeLovs
 * differ only in whether codeToValuate is null, while init(byte[]) builds an Argument from
 * received bytes. Arguments travel as a count, the ids as ints, then the code as a serialized
 * object. The reply becomes a map from list id to its rows, each decoded against a repository that
 * holds only LovTmpObjectType.
 */
package com.brabetor.interfaces.tech.operations.lov;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LOVExecutionOperationContext extends AbstractMoOperationContext {

	private final Collection<Integer> lovIds;
	private final String codeToValuate;
	/**
	 * Null until processOperationResult runs; after it, never null, because null or empty bytes
	 * give an immutable empty map.
	 */
	private Map<Integer, List<ManagedObject>> resultMos;

	private LOVExecutionOperationContext(Collection<Integer> lovIds, String codeToValuate, MoOperationErrorCallback errorCallback) {
		super(OperationConstants.LOV_EXECUTION_OPERATION, errorCallback);
		this.lovIds = lovIds;
		this.codeToValuate = codeToValuate;
	}

	public static LOVExecutionOperationContext init(Collection<Integer> lovIds, MoOperationErrorCallback errorCallback) {
		return new LOVExecutionOperationContext(lovIds, null, errorCallback);
	}

	public static LOVExecutionOperationContext initForCascadeLovs(Collection<Integer> lovIds, String codeToValuate, MoOperationErrorCallback errorCallback) {
		return new LOVExecutionOperationContext(lovIds, codeToValuate, errorCallback);
	}

	public static Argument init(byte[] args) {
		return new Argument(args);
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return Argument.serialise(lovIds, codeToValuate);
	}

	@Override
	public void processOperationResult(byte[] result) {
		if (result != null && result.length != 0) {
			this.resultMos = deserialize(result);
		} else {
			this.resultMos = Collections.emptyMap();
		}
	}

	public Map<Integer, List<ManagedObject>> getResultMos() {
		return resultMos;
	}

	/**
	 * Format:
	 * <List size><lovId1>[<lov1mo1>...<lov1mon>]<lovId2>[<lov2mo1>...<lov2mom>]
	 */
	private static Map<Integer, List<ManagedObject>> deserialize(byte[] out) {
		Map<Integer, List<ManagedObject>> result = new HashMap<>();
		// Built on each call with LovTmpObjectType as its only type, so the rows decode as that
		// type.
		ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init().add(LovTmpObjectType.INSTANCE).getRepository();

		SerializationUtils.deserializeFromByteArray(out, objectInputStream -> {
			// Example: a stream holding 2, then 7 and its rows, then 9 and its rows, yields a map
			// with keys 7 and 9.
			int numberOfLovs = objectInputStream.readInt();
			for (int i = 0; i < numberOfLovs; i++) {
				int lovId = objectInputStream.readInt();
				MoList mos = new MoList();
				// The next lovId is read from the same stream straight after this call, so each
				// list's rows must be fully consumed here.
				MoSerializer.deserialize(objectInputStream, repository, mos);
				// If the same id appears twice, the later list replaces the earlier one in the
				// map.
				result.put(lovId, mos);
			}
		});

		return result;
	}

	public static class Argument {

		private Collection<Integer> lovIds;
		private String codeToValuate;

		private Argument(byte[] data) throws InvalidDataException {
			deserialize(data);
		}

		public Collection<Integer> getLovIds() {
			return lovIds;
		}

		public String getCodeToValuate() {
			return codeToValuate;
		}

		private void deserialize(byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, objectInputStream -> {

				// Reads the count and then that many ints in order; duplicates are kept, so 3, 4,
				// 4, 5 gives [4, 4, 5].
				int size = objectInputStream.readInt();
				Collection<Integer> result = new ArrayList<>();
				for(int i = 0; i < size; i++) {
					result.add(objectInputStream.readInt());
				}

				this.lovIds = result;
				// Installed after the ints, so only the codeToValuate read is filtered: any class
				// other than String is rejected.
				objectInputStream.setObjectInputFilter(info -> {
					Class<?> serialClass = info.serialClass();
					if (serialClass != null && serialClass != String.class) {
						return ObjectInputFilter.Status.REJECTED;
					}
					return ObjectInputFilter.Status.UNDECIDED;
				});
				this.codeToValuate = (String) objectInputStream.readObject();
			});
		}

		/**
		 * Writes in the order deserialize reads; lovIds must not be null since size() is called,
		 * and its iteration order fixes the order of the ids.
		 */
		private static byte[] serialise(Collection<Integer> lovIds, String codeToValuate) throws IOException {
			return SerializationUtils.serializeInByteArray(objectOutputStream -> {
				objectOutputStream.writeInt(lovIds.size());
				for(int lovId : lovIds) {
					// Each element is unboxed to int, so a null id in the collection throws
					// NullPointerException.
					objectOutputStream.writeInt(lovId);
				}

				// Written as an object rather than UTF so that the null code from the plain init
				// factory can be sent.
				objectOutputStream.writeObject(codeToValuate);
			});
		}
	}
}
