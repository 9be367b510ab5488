/*
 * Sends one GIPS hierarchy snapshot to the revert operation and ignores the result. The snapshot
 * is serialized whole as a single object, and the byte[] constructor of Arguments decodes it the
 * same way.
 */
package com.brabetor.interfaces.composites.operations.gips;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.composites.types.GipsHierarchySnapshot;

public class GipsHierarchyRevertOperationContext extends AbstractMoOperationContext {

	private final Arguments arguments;

	public GipsHierarchyRevertOperationContext(GipsHierarchySnapshot gipsHierarchySnapshot, MoOperationErrorCallback moOperationErrorCallback) {
		super(OperationConstants.GIPS_HIERARCHY_REVERT, moOperationErrorCallback);
		// Wrapped once here, so each call to getArgumentsImpl serializes the same snapshot
		// reference.
		this.arguments = new Arguments(gipsHierarchySnapshot);
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return arguments.serialize();
	}

	/**
	 * The revert operation returns nothing this context uses.
	 */
	@Override
	public void processOperationResult(byte[] bytes) {
	}

	public static class Arguments {

		private final GipsHierarchySnapshot snapshot;

		private Arguments(GipsHierarchySnapshot snapshot) {
			this.snapshot = snapshot;
		}

		public Arguments(byte[] data) throws InvalidDataException {
			// The payload must hold a single GipsHierarchySnapshot, or the cast throws
			// ClassCastException.
			this.snapshot = (GipsHierarchySnapshot) SerializationUtils.deserializeFromByteArray(data);
		}

		public GipsHierarchySnapshot getSnapshot() {
			return snapshot;
		}

		private byte[] serialize() throws InvalidDataException {
			// The whole snapshot object graph goes into the payload through standard object
			// serialization.
			return SerializationUtils.serializeInByteArray(snapshot);
		}
	}
}
