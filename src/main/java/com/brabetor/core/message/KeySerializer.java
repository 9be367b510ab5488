/*
 * Writes a key as its type name, then the count of the type's key fields, then each field's name
 * and value. read reverses this and rebuilds the key with KeyBuilder. writeKeys and readKeys add
 * an int length prefix around an array of keys.
 */
package com.brabetor.core.message;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class KeySerializer {

    private KeySerializer() {
    }

    public static void write(Key key, ObjectOutputStream outputStream) throws IOException {
        ObjectType type = key.getObjectType();
        outputStream.writeObject(type.getName());
        List<Field> fields = type.getKeyFields();
        // The count lets read notice a type whose key fields changed since the key was written.
        outputStream.writeInt(fields.size());
        for (Field field : fields) {
            outputStream.writeObject(field.getName());
            Object value = key.getValue(field);
            outputStream.writeObject(value);
        }
    }

    public static Key read(ObjectInputStream inputStream, ObjectTypesRepository typesRepository) throws IOException, ClassNotFoundException {
        String name = (String) inputStream.readObject();
        ObjectType type = typesRepository.getObjectType(name);
        int currentFieldCount = type.getKeyFields().size();
        int serializedFieldCount = inputStream.readInt();
        // Only the count is checked. Fields are then matched by name, so a change in key field
        // order still reads back.
        if (currentFieldCount != serializedFieldCount) {
            throw new IOException("Type '" + name + "' changed. Unable to deserialize object.");
        }
        KeyBuilder keyBuilder = KeyBuilder.init(type);
        // For example, a type with two key fields reads its name, then 2, then two name/value
        // pairs, each set on the builder before getKey.
        for (int i = 0; i < serializedFieldCount; i++) {
            String serializedFieldName = (String) inputStream.readObject();
            Field field = type.getField(serializedFieldName);
            Object value = inputStream.readObject();
            keyBuilder.set(field, value);
        }
        return keyBuilder.getKey();
    }

    public static void writeKeys(Key[] keysToExport, ObjectOutputStream objectOutputStream) throws IOException {
        // The count comes first, and readKeys sizes its array from it; an empty array writes just
        // 0.
        objectOutputStream.writeInt(keysToExport.length);
        for (Key key : keysToExport) {
            KeySerializer.write(key, objectOutputStream);
        }
    }

    public static Key[] readKeys(ObjectInputStream inputStream, ObjectTypesRepository typesRepository) throws IOException, ClassNotFoundException {
        int size = inputStream.readInt();
        Key[] relatedKeys = new Key[size];
        for (int i = 0; i < relatedKeys.length; i++) {
            Key key = KeySerializer.read(inputStream, typesRepository);
            relatedKeys[i] = key;
        }
        return relatedKeys;
    }
}
