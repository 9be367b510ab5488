package com.brabetor.bfw.exception;

import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageSerializer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MessageAdapter extends XmlAdapter<byte[], Message> {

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
		final Message message = MessageSerializer.read(inputStream);
		inputStream.close();

		return message;
	}
}
