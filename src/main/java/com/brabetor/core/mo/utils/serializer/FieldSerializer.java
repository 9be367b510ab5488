/*
 * Writes a list of fields as a count followed by one "objectType.field" string each. It reads that
 * list back by splitting each string at the dot and looking both names up in an
 * ObjectTypesRepository.
 */
package com.brabetor.core.mo.utils.serializer;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FieldSerializer {
    public static void serialiseFields(final ObjectOutputStream outputStream, List<? extends Field> fields) throws IOException {
        outputStream.writeInt(fields.size());
        for (Field extraInstrumentField : fields) {
            outputStream.writeObject(extraInstrumentField.getObjectType().getName() + "." + extraInstrumentField.getName());
        }
    }

    public static List<Field> deserialiseFields(ObjectInputStream inputStream, ObjectTypesRepository objectTypesRepository) throws IOException, ClassNotFoundException {
        // The count read first sets how many strings follow; a count of zero yields an empty list.
        final int fieldsCount = inputStream.readInt();
        List<Field> extraAttrInstrumentFields = new ArrayList<>();
        for (int i = 0; i < fieldsCount; i++) {
            final String objectTypeNameAndFieldName = (String) inputStream.readObject();
            // split takes a regex, hence the escaped dot, and only the first two parts are used;
            // e.g. "Trade.price" gives type "Trade" and field "price".
            final String[] split = objectTypeNameAndFieldName.split("\\.");
            final ObjectType objectType = objectTypesRepository.getObjectType(split[0]);
            final Field field = objectType.getField(split[1]);
            extraAttrInstrumentFields.add(field);
        }
        return extraAttrInstrumentFields;
    }
}
