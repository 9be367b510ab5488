/*
 * Writes and reads one parameter value as an int type tag followed by its content. On write, the
 * tag is chosen through the value's visitor; on read, the code branches on the tag. Message.write
 * and Message.read call it once per parameter, so tags and content order must match between the
 * two methods.
 */
package com.brabetor.core.message;

import com.brabetor.core.exception.InvalidCodeException;

import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

class MessageFieldStringfierSerializer {

    /**
     * Tag values are stored in streams, so they must not change once messages have been written.
     */
    private static final int SIMPLE = 0;
    private static final int DATE = 1;
    private static final int ENTITY = 2;
    private static final int FIELD = 3;
    private static final int OBJECT = 4;
    private static final int MESSAGE = 5;

    public static void write(MessageParameterStringfier stringfier, final ObjectOutputStream outputStream)
            throws Exception {
        // The visitor callback for the value's own kind writes both the tag and the content.
        stringfier.visit(new MessageParameterStringfier.MessageFieldStringifierVisitor() {
            @Override
            public void acceptDateField(DateParameterStringfier dateMessageFieldStringfier) throws Exception {
                outputStream.writeInt(DATE);
                final Date date = dateMessageFieldStringfier.getDate();
                outputStream.writeObject(date);
            }

            @Override
            public void acceptSimpleField(DefaultParameterStringfier simpleMessageFieldStringfier)
                    throws Exception {
                outputStream.writeInt(SIMPLE);
                Serializable value = simpleMessageFieldStringfier.getValue();

                if (value instanceof String) {
                    String str = (String) value;
                    // Example: a 1000-character string is stored as its first 400 characters,
                    // "...", and its last 400, making 803 characters; strings under 800 characters
                    // are written whole.
                    if (str.length() >= 800) {
                        str = str.substring(0, 400) + "..." + str.substring(str.length() - 400, str.length());
                        value = str;
                    }
                }
                outputStream.writeObject(value);
            }

            @Override
            public void acceptLgEntityField(LgEntityParameterStringfier lgEntityMessageFieldStringfier)
                    throws Exception {
                outputStream.writeInt(ENTITY);
                // The wrapper writes its own content, and readContent on a freshly built instance
                // must read it back in the same order.
                lgEntityMessageFieldStringfier.writeContent(outputStream);
            }

            @Override
            public void acceptFieldField(FieldParameterStringfier fieldMessageFieldStringfier)
                    throws Exception {
                outputStream.writeInt(FIELD);
                fieldMessageFieldStringfier.writeContent(outputStream);
            }

            @Override
            public void acceptObjectTypeField(ObjectTypeParameterStringfier objectTypeMessageFieldStringfier)
                    throws Exception {
                outputStream.writeInt(OBJECT);
                objectTypeMessageFieldStringfier.writeContent(outputStream);
            }

            @Override
            public void acceptRawMessageField(
                    RawMessageParameterStringfier defaultMessageParameterStringfier) throws Exception {
                outputStream.writeInt(MESSAGE);
                // The nested message goes through standard Java serialization of the Message
                // object.
                outputStream.writeObject(defaultMessageParameterStringfier.getMessage());
            }

        });
    }

    public static MessageParameterStringfier read(ObjectInputStream inputStream) throws Exception {
        // The tag decides which wrapper is built; any tag not listed throws InvalidCodeException.
        final int type = inputStream.readInt();

        if (type == DATE) {
            return new DateParameterStringfier((Date) inputStream.readObject());
        } else if (type == SIMPLE) {
            return new DefaultParameterStringfier((Serializable) inputStream.readObject());
        } else if (type == ENTITY) {
            LgEntityParameterStringfier lgEntityParameterStringfier = new LgEntityParameterStringfier();
            lgEntityParameterStringfier.readContent(inputStream);
            return lgEntityParameterStringfier;
        } else if (type == FIELD) {
            FieldParameterStringfier fieldParameterStringfier = new FieldParameterStringfier();
            fieldParameterStringfier.readContent(inputStream);
            return fieldParameterStringfier;
        } else if (type == OBJECT) {
            ObjectTypeParameterStringfier objectTypeParameterStringfier = new ObjectTypeParameterStringfier();
            objectTypeParameterStringfier.readContent(inputStream);
            return objectTypeParameterStringfier;
        } else if (type == MESSAGE) {
            Message message;
            try {
                message = (Message) inputStream.readObject();
            } catch (InvalidClassException e) {
                message = Message.error("msg.unable.to.retrieve.message");
            }
            return new RawMessageParameterStringfier(message);
        } else {
            throw new InvalidCodeException("Deserialization issue.");
        }
    }

}
