/*
 * Client side of the LOAD_CACHE operation: it sends an empty argument array and, when the reply
 * arrives, decodes it into InstrumentMo objects that getInstrumentMos returns.
 * processOperationResult hands the stream to deserializeInstrumentMo, which is public and static
 * so the same record layout can be read from any ObjectInputStream.
 */
package com.brabetor.interfaces.tech.operations.cache;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class LoadCacheOperationContext extends AbstractMoOperationContext {

	/**
	 * Starts as an empty list, so getInstrumentMos returns an empty list rather than null before
	 * any result is processed; each result replaces the whole list.
	 */
	private List<ManagedObject> instrumentMos = new ArrayList<>();

	public LoadCacheOperationContext(MoOperationErrorCallback errorCallback) {
		super(OperationConstants.LOAD_CACHE, errorCallback);
	}

	@Override
	protected byte[] getArgumentsImpl() {
		return new byte[0];
	}

	@Override
	public void processOperationResult(byte[] result) {
		SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {

			this.instrumentMos = deserializeInstrumentMo(objectInputStream);

		});
	}

	/**
	 * Reads a count int, then for each record an id int, a type id int, a UTF name and a UTF code;
	 * a count of 2 reads two such records in order.
	 */
	public static List<ManagedObject> deserializeInstrumentMo(ObjectInputStream objectInputStream) throws IOException {
		final int moCount = objectInputStream.readInt();
		// A negative count makes the ArrayList constructor throw IllegalArgumentException before
		// any record is read.
		final List<ManagedObject> instrMosVersions = new ArrayList<>(moCount);

		for (int i = 0; i < moCount; i++) {
			int id = objectInputStream.readInt();
			// readInt yields a primitive, so the boxed type id is never null here and the
			// constructor's -1 substitution does not apply.
			Integer instrTypeId = objectInputStream.readInt();
			String name = objectInputStream.readUTF();
			String code = objectInputStream.readUTF();

			InstrumentMo instrumentMo = new InstrumentMo(id, instrTypeId, name, code);
			instrMosVersions.add(instrumentMo);
		}
		return instrMosVersions;
	}

	public List<ManagedObject> getInstrumentMos() {
		return this.instrumentMos;
	}
}
