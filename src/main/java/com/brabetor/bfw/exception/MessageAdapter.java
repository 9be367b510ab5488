package com.brabetor.bfw.exception;

import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageSerializer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MessageAdapter extends XmlAdapter<byte[], Message> {

	/**
	 * Only what a Message is written with may be read back: the message package's own classes, the
	 * maps of its parameters, and the plain values a parameter holds (numbers, booleans, dates;
	 * strings need no entry). Anything else is rejected.
	 */
	private static final ObjectInputFilter MESSAGE_FILTER = ObjectInputFilter.Config.createFilter(
			"com.brabetor.core.message.*;java.util.HashMap;java.util.LinkedHashMap;java.util.Map$Entry;java.lang.Number;"
					+ "java.lang.Integer;java.lang.Long;java.lang.Short;java.lang.Double;java.lang.Float;java.lang.Boolean;"
					+ "java.util.Date;java.sql.Date;java.sql.Timestamp;!*");

	@Override
	public byte[] marshal(Message message) throws Exception {

		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		MessageSerializer.write(message, objectOutputStream);
		objectOutputStream.close();

		return byteArrayOutputStream.toByteArray();
	}

	@Override
	public Message unmarshal(byte[] bytes) throws Exception {

		final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
		final ObjectInputStream inputStream = new ObjectInputStream(new BufferedInputStream(byteArrayInputStream));
		inputStream.setObjectInputFilter(MESSAGE_FILTER);
		final Message message = MessageSerializer.read(inputStream);
		inputStream.close();

		return message;
	}
}
