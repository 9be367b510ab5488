/*
 * Encodes a Sequence tree, or a single ManagedObject, into one byte array through an
 * ObjectOutputStream over an in-memory buffer. Each static serialize call builds a fresh instance,
 * because the type-id table and the diff baseline are instance state that grows as objects are
 * written and only makes sense within one stream. serializeSequence walks the tree depth-first.
 * Every ManagedObject it meets goes through writeMo, which sends a type header once per type and
 * then either all field values or only the fields that changed. Field values use optimizedWrite's
 * one-byte tags.
 */
package com.brabetor.treatments;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SequenceBinarySerializer {

    private final Sequence sequence;
    private final ByteArrayOutputStream byteArrayOutputStream;
    private final ObjectOutputStream objectOutputStream;

    /**
     * Record tags are written with writeChar, so each takes two bytes; SEQUENCE opens a sequence
     * stream, and the other two precede each child entry.
     */
    static final int SEQUENCE = 0;
    static final int SUB_SEQUENCE = 1;
    static final int TREATMENT = 2;
    /**
     * The diff baseline is set only by writeNewTypeOfMo, so a diff is measured against the last
     * object written in full, not the last object written; the three arrays are indexed by field
     * position in getFields order.
     */
    private ObjectType previousObjectType = null;
    private Object[] fieldValuesOfPreviousMo = null;
    private Object[] fieldValuesOfCurrentMo = null;
    private boolean[] diffFlag = null;

    private SequenceBinarySerializer(Sequence sequence) throws IOException {
        this.sequence = sequence;
        byteArrayOutputStream = new ByteArrayOutputStream();
        // Constructing the ObjectOutputStream already writes its stream header into the buffer.
        objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(byteArrayOutputStream));
    }

    public static byte[] serialize(Sequence sequence) throws IOException {
        SequenceBinarySerializer sequenceBinarySerializer = new SequenceBinarySerializer(sequence);
        return sequenceBinarySerializer.serialize();
    }

    /**
     * Writes the object with no leading record tag, unlike the sequence form.
     */
    public static byte[] serialize(ManagedObject managedObject) throws IOException {
        SequenceBinarySerializer sequenceBinarySerializer = new SequenceBinarySerializer(null);
        return sequenceBinarySerializer.serializeMo(managedObject);
    }

    private byte[] serializeMo(ManagedObject managedObject) throws IOException {
        writeMo(objectOutputStream, managedObject);
        // Closing flushes the BufferedOutputStream; reading the buffer before this could miss the
        // tail of the data.
        objectOutputStream.close();

        return byteArrayOutputStream.toByteArray();
    }

    private byte[] serialize() throws IOException {
        objectOutputStream.writeChar(SEQUENCE);
        serializeSequence(sequence);
        objectOutputStream.close();

        return byteArrayOutputStream.toByteArray();
    }

    private void serializeSequence(Sequence currentSequence) throws IOException {
        objectOutputStream.writeObject(currentSequence.getName());
        objectOutputStream.writeObject(currentSequence.getAcceptanceLevel());
        objectOutputStream.writeObject(currentSequence.getTaskExecId());
        writeMo(objectOutputStream, currentSequence.getParamMo());

        List<Treatment> orderedTreatments = currentSequence.getOrderedTreatments();

        // A position seen once maps to false and a repeated one to true, so positions 1, 2, 2 give
        // {1=false, 2=true}, flagging treatments that share a position.
        Map<Integer, Boolean> isParallelByPosition = new HashMap<Integer, Boolean>();
        for (Treatment orderedTreatment : orderedTreatments) {
            int positionInSequence = orderedTreatment.getPositionInSequence();
            Boolean isParallel = isParallelByPosition.get(positionInSequence);
            if (isParallel==null) {
                isParallelByPosition.put(positionInSequence,false);
            } else {
                isParallelByPosition.put(positionInSequence,true);
            }
        }
        // Entries come out in HashMap order, so a reader must key on the written position, not on
        // entry order.
        writeParallel(isParallelByPosition);

        // Each child is written as tag, position, then body; a sub-sequence body is a full
        // recursive sequence record without the leading SEQUENCE tag.
        objectOutputStream.writeInt(orderedTreatments.size());
        for (Treatment orderedTreatment : orderedTreatments) {
            if (orderedTreatment.isSubSequence()) {
                Sequence subSequence = (Sequence) orderedTreatment;
                objectOutputStream.writeChar(SUB_SEQUENCE);
                objectOutputStream.writeInt(((Treatment) subSequence).getPositionInSequence());
                serializeSequence(subSequence);
            } else {
                objectOutputStream.writeChar(TREATMENT);
                objectOutputStream.writeInt(orderedTreatment.getPositionInSequence());
                serializeTreatment(orderedTreatment);
            }
        }

        objectOutputStream.writeBoolean(currentSequence.isFinished());
        // Entity ids use tagged optimizedWrite, while name, acceptance level and task id above use
        // plain writeObject, so a reader must decode them differently.
        optimizedWrite(objectOutputStream, currentSequence.getEntityId());
        optimizedWrite(objectOutputStream, currentSequence.getEntityTypeId());
    }

    private void writeParallel(Map<Integer, Boolean> isParallelByPosition) throws IOException {
        objectOutputStream.writeInt(isParallelByPosition.size());
        for (Map.Entry<Integer, Boolean> entry : isParallelByPosition.entrySet()) {
            objectOutputStream.writeInt(entry.getKey());
            objectOutputStream.writeBoolean(entry.getValue());
        }
    }

    /**
     * Type ids are assigned 0, 1, 2 in first-seen order within one stream; a reader sees a type's
     * name and field names before any later bare reference to its id.
     */
    private final Map<ObjectType,Integer> optimizationIdByType = new HashMap<ObjectType,Integer>();

    private void writeMo(ObjectOutputStream objectOutputStream, ManagedObject paramMo) throws IOException {
        if (paramMo == null) {
            // A -1 byte marks a missing object, which a reader must check before reading a type
            // id.
            objectOutputStream.writeByte(-1);
            return;
        }

        ObjectType objectType = paramMo.getObjectType();
        Collection<Field> fields = objectType.getFields();

        if (!optimizationIdByType.containsKey(objectType)) {
            int id = optimizationIdByType.size();
            optimizationIdByType.put(objectType, id);
            objectOutputStream.writeByte(id);
            objectOutputStream.writeObject(objectType.getName());
            objectOutputStream.writeShort(fields.size());

            for (Field field : fields) {
                objectOutputStream.writeObject(field.getName());
            }
        } else {
            objectOutputStream.writeByte(optimizationIdByType.get(objectType));
        }

        // The byte after the type id tells the reader which form follows: 0 for a full record, a
        // positive count for a diff.
        int similar = moSimilar(paramMo);
        if (similar > 0) {
            writeDiff(objectOutputStream, similar);
        } else {
            writeNewTypeOfMo(objectOutputStream, paramMo, fields);
        }
    }

    /**
     * Returns how many fields differ from the baseline, or 0 when the type differs from the
     * baseline type. An object identical to the baseline also gives 0 and is written in full
     * again. Example: baseline (1,2,3) and current (1,5,3) give 1, with only diffFlag[1] set.
     */
    private int moSimilar(ManagedObject paramMo) {
        boolean same = previousObjectType != null && previousObjectType.equals(paramMo.getObjectType());
        if (!same) {
            return 0;
        }

        int count = 0;
        int idx = 0;
        // The indexes assume getFields yields the fields in the same order as when the baseline
        // was taken.
        for (Field field : paramMo.getObjectType().getFields()) {
            diffFlag[idx] = false;
            Object value = paramMo.get(field);
            fieldValuesOfCurrentMo[idx] = value;
            if (!Utils.equals(value, fieldValuesOfPreviousMo[idx])) {
                diffFlag[idx]=true;
                count++;
            }

            idx++;
        }
        return count;
    }

    /**
     * Writes the count, then an index and a value for each changed field. For (1,5,3) against
     * (1,2,3) the output is count 1, index 1, tag 2 and int 5.
     */
    private void writeDiff(ObjectOutputStream objectOutputStream, int similar) throws IOException {
        objectOutputStream.writeByte(similar);

        for (int idx = 0; idx < diffFlag.length; idx++) {
            if (diffFlag[idx]) {
                objectOutputStream.writeByte(idx);
                optimizedWrite(objectOutputStream, fieldValuesOfCurrentMo[idx]);
            }
        }
    }

    private void writeNewTypeOfMo(ObjectOutputStream objectOutputStream, ManagedObject paramMo, Collection<Field> fields) throws IOException {
        // A zero count marks a full record, followed by every value in field order.
        objectOutputStream.writeByte(0);
        fieldValuesOfPreviousMo = new Object[fields.size()];
        fieldValuesOfCurrentMo = new Object[fields.size()];
        diffFlag = new boolean[fields.size()];
        int idx = 0;
        for (Field field : fields) {
            Object value = paramMo.get(field);
            optimizedWrite(objectOutputStream, value);
            fieldValuesOfPreviousMo[idx++] = value;
        }
        // Any object whose type differs from the baseline type resets the baseline, including
        // objects in nested sequences.
        previousObjectType = paramMo.getObjectType();
    }

    /**
     * Tags are 0 for null, 1 for Double, 2 for Integer, 3 for a Date as epoch milliseconds, 4 for
     * Long, and 5 for anything else through Java serialization. Only the millisecond value of a
     * Date is kept.
     */
    private static void optimizedWrite(ObjectOutputStream objectOutputStream, Object value) throws IOException {
        if (value == null) {
            objectOutputStream.writeByte(0);
        } else if (value instanceof Double) {
            objectOutputStream.writeByte(1);
            objectOutputStream.writeDouble((Double) value);
        } else if (value instanceof Integer) {
            objectOutputStream.writeByte(2);
            int data = (Integer) value;
            objectOutputStream.writeInt(data);
        } else if (value instanceof Date) {
            objectOutputStream.writeByte(3);
            objectOutputStream.writeLong(((Date) value).getTime());
        } else if (value instanceof Long) {
            objectOutputStream.writeByte(4);
            objectOutputStream.writeLong((Long) value);
        } else {
            objectOutputStream.writeByte(5);
            objectOutputStream.writeObject(value);
        }
    }

    private void serializeTreatment(Treatment treatment) throws IOException {
        // The treatment's task id is tagged here, unlike a sequence's task id, which goes through
        // writeObject.
        optimizedWrite(objectOutputStream, treatment.getTaskExecId());
        writeMo(objectOutputStream, treatment.getTreatmentMo());

    }


}
