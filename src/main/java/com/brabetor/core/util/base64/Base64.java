package com.brabetor.core.util.base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * BASE64 encoding and decoding of bytes and serialized objects, handed on to {@link java.util.Base64}.
 * Encoded text has no line breaks; decoding skips line breaks and other characters outside the
 * BASE64 alphabet.
 */
public class Base64 {

    private static final Log log = LogFactory.getLog(Base64.class);

    private Base64() {
    }

    /**
     * Encodes the bytes in BASE64.
     */
    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    /**
     * Decodes BASE64 text into bytes.
     */
    public static byte[] decode(String encoded) {
        return java.util.Base64.getMimeDecoder().decode(encoded);
    }

    /**
     * Serializes the object and encodes it in BASE64.
     *
     * @return the encoded object, or null if it could not be serialized
     */
    public static String encodeObject(Serializable serializable) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(serializable);
            objectOutputStream.close();
            return encodeBytes(byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            log.error("An error occured while Writing object in BASE64", e);
        }
        return null;
    }

    /**
     * Decodes BASE64 text and reads the object serialized in it.
     *
     * @return the object read, or null if it could not be read
     */
    public static Object decodeToObject(String encodedObject) {
        try {
            ObjectInputStream inputStream = new ObjectInputStream(new ByteArrayInputStream(decode(encodedObject)));
            Object object = inputStream.readObject();
            inputStream.close();
            return object;
        } catch (Exception e) {
            log.error("An error occured while Reading object from BASE64", e);
        }
        return null;
    }
}
