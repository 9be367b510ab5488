/*
 * Runs the dump-universe operation: it sends an empty argument array and deserializes the returned
 * bytes into a string-to-string map that getDump then exposes.
 */
package com.brabetor.interfaces.dataextract.operations;

import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.Map;

public class DumpUniverseOperationContext extends AbstractMoOperationContext {

	private Map<String, String> dump;

	public DumpUniverseOperationContext(MoOperationErrorCallback errorCallback) {
		super(OperationConstants.DUMP_UNIVERSE, errorCallback);
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return new byte[] {};
	}

	@Override
	public void processOperationResult(byte[] result) {

		// An empty result sets the dump to null, so getDump returns null both in that case and
		// before any result has been processed.
		if (result.length == 0) {
			dump = null;
			return;
		}

		this.dump = (Map<String, String>) SerializationUtils.deserializeFromByteArray(result);
	}

	public Map<String, String> getDump() {
		return dump;
	}

}
