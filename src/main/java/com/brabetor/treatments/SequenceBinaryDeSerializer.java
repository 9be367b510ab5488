/*
 * Rebuilds a `Sequence` or a single managed object from a byte array written with Java object
 * streams. The stream has a root tag, the sequence header (name, acceptance level, exec id,
 * parameter object), the position map and entries, then the finished flag and entity. Managed
 * objects are compressed: a type's name and field list appear only the first time its byte id
 * occurs. Later objects either list every value or only the fields changed from the last fully
 * read object. That history lives in instance fields, so each instance decodes exactly one stream
 * in order.
 */
package com.brabetor.treatments;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SequenceBinaryDeSerializer {

    private final ObjectInputStream objectInputStream;
    private final ObjectTypesRepository repository;
    /**
     * Diff state: the last object read in full by `readNew` and its values in field order;
     * `readDiff` starts from these.
     */
    private ManagedObject previousMoRead = null;
    private Object[] fieldValuesOfPreviousMo = null;

    private SequenceBinaryDeSerializer(byte[] data, ObjectTypesRepository repository) throws IOException {
        this.repository = repository;
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        objectInputStream = new ObjectInputStream(new BufferedInputStream(byteArrayInputStream));
    }

    public static Sequence deserialize(byte[] serialize, ObjectTypesRepository repository) throws Exception {

        SequenceBinaryDeSerializer sequenceBinaryDeSerializer = new SequenceBinaryDeSerializer(serialize, repository);
        return sequenceBinaryDeSerializer.read();
    }

    private Sequence read() throws Exception {
        // Only root tag 0 is decoded as a sequence; any other tag yields null.
        int rootType = objectInputStream.readChar();

        if (rootType == 0) {
            SequencialTreatments sequencialTreatments = createSequenceBuilder();
            readContent(sequencialTreatments);
            Sequence sequence = sequencialTreatments.get();

            // The trailer after the content is read in this fixed order: finished flag, then
            // entity id and entity type through the tagged `get` encoding.
            boolean isFinished = objectInputStream.readBoolean();

            if (isFinished) {
                sequence.finished();
            }
            Integer entityId = (Integer) get();
            Integer entityTypeId = (Integer) get();
            sequence.setEntity(entityId, entityTypeId);

            return sequence;
        }

        return null;
    }

    /**
     * Reads name, acceptance level and exec id as serialized objects, then the parameter object.
     * Acceptance level 1 enables warnings and 11 enables errors; any other value, including null,
     * enables neither.
     */
    private SequencialTreatments createSequenceBuilder() throws Exception {
        String name = (String) objectInputStream.readObject();
        Integer acceptanceLevel = (Integer) objectInputStream.readObject();

        Long taskExecId = (Long) objectInputStream.readObject();

        ManagedObject paramMo = readMo();

        SequencialTreatments sequencialTreatments = SequenceBuilder.init(name, paramMo, taskExecId);

        if (IntegerUtils.equals(Integer.valueOf(1), acceptanceLevel)) {
            sequencialTreatments.allowsWarning();
        }

        if (IntegerUtils.equals(Integer.valueOf(11), acceptanceLevel)) {
            sequencialTreatments.allowsError();
        }

        return sequencialTreatments;
    }

    /**
     * Per-stream caches filled by `readTypeStructure`: byte id to type, and type to its fields in
     * stream order, which is the index space for diff field ids.
     */
    private final Map<Integer, ObjectType> optimizationIdByType = new HashMap<>();
    private final MultiValuesHashMap<ObjectType, Field> orderedFields = new MultiValuesHashMap<>();

    private ManagedObject readMo() throws Exception {

        // Signed byte, so -1 is the null marker and positive ids index the type cache.
        int id = objectInputStream.readByte();

        if (id == -1) {
            return null;
        }

        ObjectType objectType = optimizationIdByType.get(id);

        if (objectType == null) {
            objectType = readTypeStructure(id);
        }

        // A count of 0 means every field value follows; a non-zero count is the number of
        // changed-field pairs that follow.
        int count = objectInputStream.readByte();

        if (count != 0) {
            return readDiff(objectType, count);
        } else {
            return readNew(objectType);
        }
    }

    /**
     * Reads the type name, a short field count, then that many field names. The fields are
     * recorded in stream order, so index 0 is the first name read. The type is cached under `id`
     * before its fields are read.
     */
    private ObjectType readTypeStructure(int id) throws IOException, ClassNotFoundException {
        String typeName = (String) objectInputStream.readObject();

        ObjectType objectType = repository.getObjectType(typeName);
        optimizationIdByType.put(id, objectType);

        int fieldSize = objectInputStream.readShort();

        for (int i = 0; i < fieldSize; i++) {
            String fieldName = (String) objectInputStream.readObject();
            orderedFields.add(objectType, objectType.getField(fieldName));
        }
        return objectType;
    }

    /**
     * Values arrive in the cached field order. Each is also kept in `fieldValuesOfPreviousMo`,
     * making this object the base for later diffs.
     */
    private ManagedObject readNew(ObjectType objectType) throws IOException, ClassNotFoundException {
        QuickMo mo = new QuickMo(objectType);
        List<Field> fields = orderedFields.get(objectType);
        fieldValuesOfPreviousMo = new Object[fields.size()];
        int idx = 0;

        for (Field field : fields) {
            Object value = get();
            mo.set(field, value);
            fieldValuesOfPreviousMo[idx++] = value;
        }

        previousMoRead = mo;
        return mo;
    }

    /**
     * Example: fields [a, b, c] with previous values [1, 2, 3], count 1, then field id 2 and tag 2
     * with int 9, yields [1, 2, 9]. Bases are only replaced by `readNew`, so consecutive diffs all
     * start from the same full object, not from each other.
     */
    private ManagedObject readDiff(ObjectType objectType, int count)
            throws IOException, ClassNotFoundException {
        // The base type comes from the previous object, not from `objectType`, so a diff assumes
        // both share the same field layout.
        QuickMo mo = copy(fieldValuesOfPreviousMo, previousMoRead.getObjectType());
        List<Field> fields = orderedFields.get(objectType);

        for (int i = 0; i < count; i++) {
            byte fieldId = objectInputStream.readByte();

            Field field = fields.get(fieldId);

            mo.set(field, get());
        }

        return mo;
    }

    /**
     * One tag byte selects the encoding: 0 null, 1 double, 2 int, 3 `Date` from epoch
     * milliseconds, 4 long. Any other tag is followed by a standard serialized object.
     */
    private Object get() throws IOException, ClassNotFoundException {

        byte typeTag = objectInputStream.readByte();

        if (typeTag == 2) {
            return objectInputStream.readInt();
        } else if (typeTag == 4) {
            return objectInputStream.readLong();
        } else if (typeTag == 3) {
            long timestamp = objectInputStream.readLong();
            return new Date(timestamp);
        } else if (typeTag == 0) {
            return null;
        } else if (typeTag == 1) {
            return objectInputStream.readDouble();
        } else {
            return objectInputStream.readObject();
        }
    }

    /**
     * Entries are grouped by position. Consecutive entries with the same position share one
     * parallel block when the position map marks it parallel; otherwise they are added
     * sequentially. A position change closes any open block through `endParallel` and continues on
     * the builder it returns.
     */
    private void readContent(SequencialTreatments sequencialTreatments) throws Exception {
        Integer currentPosition = null;
        ParallelTreatments parallelTreatments = null;
        Map<Integer, Boolean> isParallelByPosition = readMap();

        int orderedTreatmentsSize = objectInputStream.readInt();

        for (int i = 0; i < orderedTreatmentsSize; i++) {
            // Entry tag 1 is a nested sequence, decoded recursively with its own header, content
            // and trailer. Any other tag is a single treatment carrying an exec id and a managed
            // object.
            int type = objectInputStream.readChar();
            int pos = objectInputStream.readInt();

            if (currentPosition == null) {
                if (isParallelByPosition.get(pos)) {
                    parallelTreatments = sequencialTreatments.inParallel();
                } else {
                    parallelTreatments = null;
                }
            } else if (!IntegerUtils.equals(pos, currentPosition)) {
                if (parallelTreatments != null) {
                    sequencialTreatments = parallelTreatments.endParallel();
                }

                if (isParallelByPosition.get(pos)) {
                    parallelTreatments = sequencialTreatments.inParallel();
                } else {
                    parallelTreatments = null;
                }
            }

            currentPosition = pos;

            if (type == 1) {
                SequencialTreatments subSequence = createSequenceBuilder();

                readContent(subSequence);

                boolean isFinished = objectInputStream.readBoolean();

                Sequence sequence = subSequence.get();

                if (isFinished) {
                    sequence.finished();
                }

                Integer entityId = (Integer) get();
                Integer entityTypeId = (Integer) get();
                sequence.setEntity(entityId, entityTypeId);

                if (parallelTreatments != null) {
                    parallelTreatments.addTreatment(sequence);
                } else {
                    sequencialTreatments.addTreatment(sequence);
                }
            } else {
                Long taskExecId = (Long) get();
                ManagedObject treatmentMo = readMo();

                // A null object, encoded as type id -1, is skipped, so the entry adds nothing even
                // though its position was processed.
                if (treatmentMo != null) {
                    if (parallelTreatments != null) {
                        parallelTreatments.addTreatment(treatmentMo, taskExecId);
                    } else {
                        sequencialTreatments.addTreatment(treatmentMo, taskExecId);
                    }
                }
            }
        }
    }

    /**
     * Count, then (position, parallel flag) pairs; a repeated position keeps its last flag.
     */
    private Map<Integer, Boolean> readMap() throws IOException {
        Map<Integer, Boolean> parallelByPosition = new HashMap<>();
        int size = objectInputStream.readInt();

        for (int i = 0; i < size; i++) {
            int position = objectInputStream.readInt();
            boolean parallel = objectInputStream.readBoolean();
            parallelByPosition.put(position, parallel);
        }

        return parallelByPosition;
    }

    /**
     * Decodes one managed object with fresh caches. Any exception is swallowed and reported as
     * null, so callers cannot tell a null object from a decoding failure.
     */
    public static ManagedObject deserializeMo(byte[] moInBytes, ObjectTypesRepository repository) {
        try {
            SequenceBinaryDeSerializer sequenceBinaryDeSerializer =
                        new SequenceBinaryDeSerializer(moInBytes, repository);

            return sequenceBinaryDeSerializer.readMo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writable object used for every decoded value; the overridden `checkField` disables field
     * checks.
     */
    private static class QuickMo extends WritableManagedObject {
        private QuickMo(Object[] values, ObjectType objectType) {
            super(values, objectType);
        }

        private QuickMo(ObjectType objectType) {
            super(objectType);
        }

        protected void checkField(Field field) {
            // Field checks are skipped for deserialized objects
        }
    }

    private static QuickMo copy(Object[] values, ObjectType objectType) {
        return new QuickMo(values, objectType);
    }
}
