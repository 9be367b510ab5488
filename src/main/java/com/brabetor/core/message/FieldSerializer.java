/*
 * Writes a field as its type name followed by its field name. Reading takes the pair back in that
 * order and looks the field up by name in the repository. The layout matches
 * FieldParameterStringfier.writeContent.
 */
package com.brabetor.core.message;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FieldSerializer {

    private FieldSerializer() {
    }

    public static void write(Field field, ObjectOutputStream outputStream) throws Exception {
        ObjectType type = field.getObjectType();
        outputStream.writeObject(type.getName());
        outputStream.writeObject(field.getName());
    }

    public static Field read(ObjectInputStream inputStream, ObjectTypesRepository repository) throws Exception {
        String objectTypeName = (String) inputStream.readObject();
        String fieldname = (String) inputStream.readObject();
        // Any failure while reading or looking up propagates to the caller, since both methods
        // declare Exception.
        ObjectType type = repository.getObjectType(objectTypeName);
        return type.getField(fieldname);
    }
}
