/*
 * Sends a firm id and an XML string to the GIPS hierarchy filter operation and keeps the portfolio
 * id set it returns. The arguments are encoded once when the context is built. The reply is
 * decoded into a set that getPortfolioIds exposes.
 */
package com.brabetor.interfaces.composites.operations.gips;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.IOException;
import java.util.Set;

public class GipsHierarchyFilterOperationContext extends AbstractMoOperationContext {

	/**
	 * Built once in the constructor, so every call to getArgumentsImpl encodes the same values.
	 */
	private final Arguments arguments;
	/**
	 * Stays null until processOperationResult has run.
	 */
	private Set<Integer> portfolioIds;

	public GipsHierarchyFilterOperationContext(int firmId, String xml, MoOperationErrorCallback moOperationErrorCallback) {
		super(OperationConstants.GIPS_HIERARCHY_FILTER, moOperationErrorCallback);
		this.arguments = new Arguments(firmId, xml);
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return arguments.serialize();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void processOperationResult(byte[] bytes) {
		// The reply is one serialized set of ids. The cast is unchecked, and a reply that is not a
		// Set fails here.
		portfolioIds = (Set<Integer>) SerializationUtils.deserializeFromByteArray(bytes);
	}

	public Set<Integer> getPortfolioIds() {
		return portfolioIds;
	}

    public static class Arguments {

		public int firmId;
		private String xml;

		private Arguments(int firmId, String xml) {
			this.firmId = firmId;
			this.xml = xml;
		}

		/**
		 * Reads an int and then a string, the same order serialize writes them.
		 */
		public Arguments(byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, inputStream -> {
				firmId = inputStream.readInt();
				xml = (String) inputStream.readObject();
			});
		}

        public int getFirmId() {
            return firmId;
        }

		public String getXml() {
			return xml;
		}

		/**
		 * Writes the firm id as a raw int and the XML through writeObject, so a null XML is read
		 * back as null.
		 */
		private byte[] serialize() throws IOException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeInt(firmId);
                outputStream.writeObject(xml);
            });
        }
    }
}
