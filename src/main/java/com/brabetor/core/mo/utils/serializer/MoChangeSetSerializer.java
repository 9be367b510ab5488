/*
 * Turns the pending changes of a MoSet into a byte array by letting the set drive a
 * ChangeSetVisitor that writes one record per accepted create, update or delete. Each record is an
 * int tag (1 create, 2 update, 3 delete), the object type name and the key field values; creates
 * and updates then add the change count and the field name and value pairs. A change is skipped
 * when its object type is excluded by name or the MoKeyFilter rejects its key, and -1 marks the
 * end of the stream.
 */
package com.brabetor.core.mo.utils.serializer;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoKeyFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class MoChangeSetSerializer {

    public static byte[] serialize(MoSet moSet) throws Exception {
        // Accepts every key and excludes no object type.
        return serialize(moSet, MoKeyFilter.ALL, (ObjectType[]) null);
    }

    public static byte[] serialize(MoSet moSet, MoKeyFilter filter, ObjectType[] excludedObjectTypes) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);

        moSet.visitChangesAndRebase(new SerializerChangeSetVisitor(objectOutputStream, filter, excludedObjectTypes));
        // Written after all records; -1 is none of the record tags 1, 2 or 3, so a reader can stop
        // here.
        objectOutputStream.writeInt(-1);
        // ObjectOutputStream buffers block data, so it must be flushed before the bytes are copied
        // out, or the tail would be missing.
        objectOutputStream.flush();
        return outputStream.toByteArray();
    }

    private static class SerializerChangeSetVisitor implements ChangeSetVisitor {

        private final ObjectOutputStream objectOutputStream;
        private final ObjectType[] excludedObjectTypes;
        private final MoKeyFilter filter;

        private SerializerChangeSetVisitor(ObjectOutputStream objectOutputStream,
                                           MoKeyFilter filter, ObjectType... excludedObjectTypes) {
            this.objectOutputStream = objectOutputStream;
            // A null array becomes an empty one, so isObjectTypeExcluded can loop over it without
            // a null check.
            this.excludedObjectTypes = excludedObjectTypes == null ? new ObjectType[0] : excludedObjectTypes;
            this.filter = filter;
        }

        @Override
        public void visitCreate(Key moKey, FieldValueSet insert, int changeCount) {
            // Either check alone is enough to skip the change, and nothing is written for it.
            if (isObjectTypeExcluded(moKey.getObjectType()) || !filter.accept(moKey)) {
                return;
            }

            try {
                objectOutputStream.writeInt(1);
                serializeChanges(moKey, changeCount, insert);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void visitUpdate(Key moKey, FieldValueSet updates, int changeCount) {
            if (isObjectTypeExcluded(moKey.getObjectType()) || !filter.accept(moKey)) {
                return;
            }

            try {
                objectOutputStream.writeInt(2);
                serializeChanges(moKey, changeCount, updates);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void visitDelete(Key moKey) {
            if (isObjectTypeExcluded(moKey.getObjectType()) || !filter.accept(moKey)) {
                return;
            }

            try {
                objectOutputStream.writeInt(3);
                serializeKey(moKey);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        private boolean isObjectTypeExcluded(ObjectType objectType) {
            for (ObjectType excludedObjectType : excludedObjectTypes) {
                // Types are compared by name, not by identity, and null entries in the excluded
                // array are passed over.
                if (excludedObjectType != null && excludedObjectType.getName().equals(objectType.getName())) {
                    return true;
                }
            }
            return false;
        }

        private void serializeChanges(Key moKey, int changeCount, FieldValueSet fieldValueSet) throws IOException {
            serializeKey(moKey);
            objectOutputStream.writeInt(changeCount);
            try {
                // Only the new value is written and oldValue is ignored. A write failure inside
                // the lambda becomes a RuntimeException, which the catch below wraps in a further
                // RuntimeException.
                fieldValueSet.applyOnFields((field, value, oldValue) -> {
                    try {
                        objectOutputStream.writeObject(field.getName());
                        objectOutputStream.writeObject(value);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                });
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        private void serializeKey(Key moKey) throws IOException {
            objectOutputStream.writeObject(moKey.getObjectType().getName());
            // Key values follow in the order getKeyFields returns, with no count, so a reader must
            // get the same key field list from the type name.
            for (Field field : moKey.getObjectType().getKeyFields()) {
                objectOutputStream.writeObject(moKey.getValue(field));
            }
        }
    }
}
