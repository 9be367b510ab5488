/*
 * Writes an operation result as one Java-serialized byte array. The order is the message list,
 * then a boolean saying whether the MO set has any types, then one MoSerializer block for each
 * contained type in array order. The last argument passed to MoSerializer is true for every type
 * except the final one, which gets false.
 */
package com.brabetor.core.operations.utils;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.serializer.MoSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

public class SerializeMessageAndMoSet {
	
	public static byte[] serializeOperationResult(final MoSet moSet, final List<Message> messages) throws IOException {
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		
		try (final ObjectOutputStream outputStream = new ObjectOutputStream(byteArrayOutputStream)) {
			// list of messages
	    	outputStream.writeObject(messages);
	    	
    		final ObjectType[] containedTypes = moSet.getContainedTypes();
    		// This boolean is written even when false, so it always follows the message list.
    		outputStream.writeBoolean(containedTypes.length > 0);
	    	if (containedTypes.length > 0) {
				// send MOs of type
		    	for (int i = 0; i < containedTypes.length - 1; i++) {
		    		final ObjectType currentObjectType = containedTypes[i];
					MoSerializer.serialize(outputStream, currentObjectType, currentObjectType.getFields(), moSet.getAll(currentObjectType), true);
				}
		    	final ObjectType lastObjectType = containedTypes[containedTypes.length - 1];
		    	MoSerializer.serialize(outputStream, lastObjectType, lastObjectType.getFields(), moSet.getAll(lastObjectType), false);
	    	}
		}
		
		// This is read after the try block has closed the ObjectOutputStream, and that close
		// flushes pending data into the byte array.
		return byteArrayOutputStream.toByteArray();
	}
}
