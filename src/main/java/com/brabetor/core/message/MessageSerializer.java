/*
 * Public entry point to Message's stream layout, plus helpers that turn a message into a Base64
 * string of its serialized bytes and back.
 */
package com.brabetor.core.message;

import com.brabetor.core.util.base64.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MessageSerializer {

    private MessageSerializer() {
    }

    public static void write(Message message, ObjectOutputStream outputStream) throws Exception {
        message.write(outputStream);
    }

    public static Message read(ObjectInputStream inputStream) throws Exception {
        return Message.read(inputStream);
    }

    /**
     * Closing the object stream flushes its buffered data before the bytes are taken; on any
     * failure the result is an empty string instead of an exception.
     */
    public static String writeBASE64(Message message) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            write(message, objectOutputStream);
            objectOutputStream.close();
            return Base64.encodeBytes(byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Does not throw: any failure, including bad Base64 or an unreadable stream, returns an error
     * message whose CAUSE parameter holds the exception's localized text.
     */
    public static Message readBASE64(String base64EncodedMessage) {
        try {
            byte[] bytes = Base64.decode(base64EncodedMessage);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            ObjectInputStream inputStream = new ObjectInputStream(new BufferedInputStream(byteArrayInputStream));
            Message message = read(inputStream);
            inputStream.close();
            return message;
        } catch (Exception e) {
            return Message.error("msg.unexpectedError").set("CAUSE", e.getLocalizedMessage());
        }
    }

}
