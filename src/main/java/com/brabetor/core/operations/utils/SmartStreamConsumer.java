/*
 * StreamConsumer that writes each constructor argument with writeObject, in order; a reader must
 * call readObject the same number of times, in the same order.
 */
package com.brabetor.core.operations.utils;

import java.io.ObjectOutputStream;

public class SmartStreamConsumer implements SerializationUtils.StreamConsumer {

	public final Object[] arguments;
	
	public SmartStreamConsumer(final Object... arguments) {
		super();
		this.arguments = arguments ;
	}
	
	@Override
	public void accept(final ObjectOutputStream outputStream) throws Exception {
		for (Object argument : arguments) {
			outputStream.writeObject(argument);
		}
	}

}
