/*
 * Converts serializable blob values to and from text by applying Java object serialization and
 * then Base64 through the project's Base64 class, with the literal "null" standing for a null
 * value. serialize and deserialize undo each other, and isBlobFieldOnSerializable tells whether a
 * field's values can go through them.
 */
package com.brabetor.core.metamodel.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.util.base64.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BlobFieldUtils {

	/**
	 * True only for a BlobField whose declared value class is Serializable or a subtype of it; any
	 * other field yields false.
	 */
	public static boolean isBlobFieldOnSerializable(Field field) {
		if (field instanceof BlobField) {
			BlobField blobField = (BlobField) field;
			Class valueClass = blobField.getValueClass();
			if (Serializable.class.isAssignableFrom(valueClass)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("all")
	public static String serialize(Serializable value) {
		try {
			// Null is written as the text "null", which deserialize turns back into null.
			if (value == null)
				return "null";

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

			objectOutputStream.writeObject(value);
			// Closing flushes the object stream, so the byte array holds the full serialized form
			// before it is encoded.
			objectOutputStream.close();

			return Base64.encodeBytes(byteArrayOutputStream.toByteArray());
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot serialize blob value", e);
		}
	}

	public static Serializable deserialize(String value) {
		try {
			if ("null".equals(value))
				return null;
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64.decode(value));
			ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
			Serializable out = (Serializable) objectInputStream.readObject();
			objectInputStream.close();
			return out;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot deserialize blob value", e);
		}
	}

}
