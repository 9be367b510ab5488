/*
 * Turns a MoSet with pending changes into bytes and rebuilds it. The writer emits an optional
 * caller prefix, a non-empty flag, the initial values of all non-new objects as chained
 * MoSerializer blocks, then one record per change visited on the set, closed by -1. The reader
 * mirrors each step. It reads the prefix through its own callback, loads the blocks into a
 * builder, and replays the change records onto the resulting set with create, update and delete.
 */
package com.brabetor.core.mo.utils.serializer;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.KeySerializer;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.function.BiConsumer;

public class MoSetSerializer {

    /**
     * Writes each visited change as an int code (1 create, 2 update, 3 delete) followed by the
     * key; applyChangeSet reads the same codes.
     */
    private static class SerializerChangeSetVisitor implements ChangeSetVisitor {
        private final ObjectOutputStream objectOutputStream;

        private SerializerChangeSetVisitor(ObjectOutputStream objectOutputStream) {
            this.objectOutputStream = objectOutputStream;
        }

        @Override
        public void visitCreate(Key moKey, FieldValueSet fieldValues, int changes) throws IOException {
            objectOutputStream.writeInt(1);
            serializeChanges(moKey, changes, fieldValues);
        }

        @Override
        public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changes) throws IOException {
            objectOutputStream.writeInt(2);
            serializeChanges(moKey, changes, fieldValues);
        }

        @Override
        public void visitDelete(Key moKey) throws IOException {
            objectOutputStream.writeInt(3);
            KeySerializer.write(moKey, objectOutputStream);
        }

        /**
         * The changes count written here must equal the number of name and value pairs that
         * safeApplyOnFields emits, because readChange reads exactly that many pairs. Values go
         * through plain writeObject rather than the tagged format, and the previous value is not
         * written.
         */
        private void serializeChanges(Key moKey, int changes, FieldValueSet fieldValues) throws IOException {
            KeySerializer.write(moKey, objectOutputStream);
            objectOutputStream.writeInt(changes);
            fieldValues.safeApplyOnFields((field, value, prevValue) -> {
                objectOutputStream.writeObject(field.getName());
                objectOutputStream.writeObject(value);
            });
        }
    }

    public static byte[] serialize(MoSet moSet) throws Exception{
        return serialize(moSet, objectOutputStream -> {});
    }

    /**
     * Whatever preSerialization writes comes first, so the matching preDeserialization must
     * consume exactly those bytes before the flag is read.
     */
    public static byte[] serialize(MoSet moSet, SerializationUtils.StreamConsumer preSerialization) throws Exception{
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            preSerialization.accept(oos);
            final ObjectType[] containedTypes = moSet.getContainedTypes();
            oos.writeBoolean(containedTypes.length > 0);
            // An empty set writes only the false flag, with no blocks and no -1 terminator, which
            // matches the early return in deserialize.
            if(containedTypes.length <= 0){
                oos.flush();
                return bos.toByteArray();
            }


            // Every block but the last gets a true follow flag. With three types the flags are
            // true, true, false, which ends the loop in readAllManagedObjects.
            for (int at = 0; at <  containedTypes.length; at++) {
                MoSerializer.serializeAllInitialValues(containedTypes[at], moSet, oos, isNotLast(containedTypes,at));
            }

            moSet.safeVisitChanges(new SerializerChangeSetVisitor(oos));

            oos.writeInt(-1);

        }
        // Read after the try block because closing the stream flushes its buffer into bos.
        return bos.toByteArray();
    }

    public static MoSet deserialize(byte[] serialize, ObjectTypesRepository objectTypesRepository) {
        return deserialize(serialize, objectInputStream -> {}, objectTypesRepository);
    }

    public static MoSet deserialize(byte[] serialize, SerializationUtils.DataConsumer preDeserialization, ObjectTypesRepository objectTypesRepository) {

        MoSetBuilder moSetBuilder = MoSetBuilder.init();
        SerializationUtils.deserializeFromByteArray(serialize, ois -> {
            preDeserialization.accept(ois);
            boolean moSetNotEmpty = ois.readBoolean();
            if(!moSetNotEmpty){
                return;
            }

            // Initial values go in first so the replayed changes apply on top of them.
            moSetBuilder.addAll(readAllManagedObjects(ois, objectTypesRepository));

            applyChangeSet(objectTypesRepository, moSetBuilder.getMoSet(), ois);

        });
        return moSetBuilder.getMoSet();
    }

    /**
     * Reads change records until the -1 terminator. Each record holds a code and a key whose
     * object type resolves field names; create and update records also carry field values.
     */
    private static void applyChangeSet(ObjectTypesRepository objectTypesRepository, MoSet moSet, ObjectInputStream ois) throws IOException, ClassNotFoundException {
        int state;
        while ((state = ois.readInt()) != -1) {
            Key moKey = KeySerializer.read(ois,objectTypesRepository);
            ObjectType objectType = moKey.getObjectType();

            if (state == 1) {
                // A created object is added first and then given its written field values through
                // update.
                moSet.create(moKey);
                readChange(ois, (s, o) -> moSet.update(moKey, objectType.getField(s), o));
            } else if (state == 2) {
                readChange(ois, (s, o) -> moSet.update(moKey, objectType.getField(s) ,o));
            } else if(state == 3) {
                moSet.delete(moKey);
            }
            else {
                // Any other code means the stream is out of step with the writer.
                throw new InvalidCodeException("bad state " + state);
            }
        }
    }

    /**
     * Uses do-while because a non-empty set always writes at least one block.
     */
    private static MoList readAllManagedObjects(ObjectInputStream ois, ObjectTypesRepository objectTypesRepository) throws ClassNotFoundException, IOException {
        MoList resultMos = new MoList();

        boolean arrayFollow;

        do {
            arrayFollow = MoSerializer.deserialize(ois, objectTypesRepository, resultMos);
        } while (arrayFollow);
        return resultMos;
    }

    private static boolean isNotLast(ObjectType[] containedTypes, int at) {
        return at != containedTypes.length - 1;
    }

    /**
     * Reads the count, then that many field name and value pairs in written order, passing each
     * pair to the consumer.
     */
    private static void readChange(ObjectInputStream ois, BiConsumer<String,Object> consumer) throws IOException, ClassNotFoundException {
        for (int mosSize = ois.readInt(); mosSize != 0; mosSize--) {
            final String fieldName = (String) ois.readObject();
            Object initialValue = ois.readObject();
            consumer.accept(fieldName, initialValue);
        }
    }
}
