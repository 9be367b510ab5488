/*
 * Converts between byte arrays and Java object streams, and turns every exception, checked or not,
 * into InvalidDataException carrying a Message built by getCause. All writing goes through
 * serializeInByteArray with a StreamConsumer, which writes onto a buffered ObjectOutputStream.
 * Each reader wraps the bytes in a buffered ObjectInputStream and either reads one object itself
 * or hands the stream to a DataConsumer or DataConsumerWithOutput callback. All three readers
 * return before opening any stream when the input is null or empty.
 */
package com.brabetor.core.operations.utils;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtils {
	
	/**
	 * The lambda adapts one object to the StreamConsumer overload, so both writers share the same
	 * stream setup and error mapping.
	 */
	public static byte[] serializeInByteArray(final Serializable serializable) throws InvalidDataException {
		return serializeInByteArray(outputStream -> outputStream.writeObject(serializable));
	}

	public static <T extends Serializable> T deserializeFromByteArray(final byte[] bytes) throws InvalidDataException {
		// Empty input gives null instead of an exception, so this result looks the same as a
		// serialized null.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		
		try (final ObjectInputStream inputStream = new ObjectInputStream(new BufferedInputStream(new ByteArrayInputStream(bytes)))) {			
			// The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
			// assignment, outside this catch block.
			return (T) inputStream.readObject();
		} catch (final Exception exception) {
			throw new InvalidDataException(getCause(exception), exception);
		}
	}

	public static byte[] serializeInByteArray(final StreamConsumer streamConsumer) throws InvalidDataException {
		try (final ByteArrayOutputStream out = new ByteArrayOutputStream(); final ObjectOutputStream objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(out))) {
			streamConsumer.accept(objectOutputStream);
			// The flush is required because the BufferedOutputStream may still hold bytes, and
			// toByteArray runs before try-with-resources closes the streams; without it the array
			// would be cut short.
			objectOutputStream.flush();
			return out.toByteArray();
		} catch (final Exception exception) {
			throw new InvalidDataException(getCause(exception), exception);
		}
	}

	/**
	 * The consumer decides how many objects to read and in what order, which lets one array hold
	 * several values. Null or empty input does nothing.
	 */
	public static void deserializeFromByteArray(final byte[] bytes, final DataConsumer dataConsumer) throws InvalidDataException {
		if (bytes == null || bytes.length == 0) {
			return;
		}
		
		try (final ObjectInputStream inputStream = new ObjectInputStream(new BufferedInputStream(new ByteArrayInputStream(bytes)))) {
			dataConsumer.accept(inputStream);
		} catch (final Exception exception) {
			throw new InvalidDataException(getCause(exception), exception);
		}
	}

	/**
	 * Same as the consumer variant but returns what the callback computes; returns null for null
	 * or empty input.
	 */
	public static <T> T deserializeFromByteArrayWithOutput(final byte[] bytes, final DataConsumerWithOutput<T> dataConsumer) throws InvalidDataException {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		
		try (final ObjectInputStream inputStream = new ObjectInputStream(new BufferedInputStream(new ByteArrayInputStream(bytes)))) {
			return dataConsumer.accept(inputStream);
		} catch (final Exception exception) {
			throw new InvalidDataException(getCause(exception), exception);
		}

	}
	
	/**
	 * The callbacks may throw any Exception, so lambdas can call writeObject or readObject
	 * directly; the helpers map those exceptions to InvalidDataException.
	 */
	public static interface StreamConsumer {
        /**
         * Performs this operation on the given argument.
         *
         * @param t the input argument
         */
        void accept(ObjectOutputStream t) throws Exception;
	}
	
	public static interface DataConsumer {
        /**
         * Performs this operation on the given argument.
         *
         * @param t the input argument
         */
        void accept(ObjectInputStream t) throws Exception;
	}
	
	public static interface DataConsumerWithOutput<T> {
        /**
         * Performs this operation on the given argument.
         *
         * @param t the input argument
         */
        T accept(ObjectInputStream t) throws Exception;
	}
		
	/**
	 * Puts the exception's localized message under CAUSE in msg.unexpectedError, or the
	 * exception's class name when that message is null.
	 */
	private static Message getCause(final Exception e) {
		if (e.getLocalizedMessage() == null) {
			return Message.error("msg.unexpectedError").set("CAUSE", e.getClass().getName());
		}
		else {		
			return Message.error("msg.unexpectedError").set("CAUSE", e.getLocalizedMessage());
		}
	}

}
