/*
 * Writes collections of managed objects of one object type to Java object streams in a compact
 * block format, and reads them back into MoLists. Each block holds the type name, the field names,
 * a record count, one tagged value per field per record, and a trailing boolean saying whether
 * another block follows. Readers loop on that boolean to take several blocks in a row.
 * optimizedWrite and get must agree on the tag bytes, and the field-name list at the head of each
 * block fixes the order in which values are read back. The byte-array entry points wrap the stream
 * methods and turn checked exceptions into unchecked ones.
 */
package com.brabetor.core.mo.utils.serializer;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoOptimizedBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.ReportHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MoSerializer {
    /**
     * Codes -1, 1, 2 and 3 equal the end, create, update and delete markers that MoSetSerializer
     * writes as literal ints in its change section.
     */
    public static final int END_FIELD = -1;
    public static final int CREATE_FIELD = 1;
    public static final int UPDATE_FIELD = 2;
    public static final int DELETE_FIELD = 3;

    /**
     * Writes every field of the type, in getFields order, as a single block with no block
     * following.
     */
    public static byte[] serialize(Collection<ManagedObject> mos, ObjectType objectType){
        return serialize(mos,objectType.getFields(),objectType);
    }

    /**
     * Returns the bytes of one stand-alone block ending with a false follow flag, which
     * deserialize(byte[], ...) can read. The flush is needed because the buffered stream would
     * otherwise hold back the tail of the data.
     */
    public static byte[] serialize(Collection<ManagedObject> mos, Collection<Field> fields, ObjectType objectType) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            final ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(bos));
            serialize(oos,objectType,fields,mos,false);
            oos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void serialize(ObjectOutputStream oos,ObjectType objectType, Collection<ManagedObject> mos, boolean arrayFollow) throws IOException {
        serialize(oos,objectType,objectType.getFields(),mos,arrayFollow);
    }

    /**
     * Block layout is type name, field count, field names, record count, then for each record one
     * tagged value per field in the same order as the names, then arrayFollow. For two records and
     * fields a and b, the values go a1, b1, a2, b2. A null entry in mos still counts as a record
     * and writes the null tag for every field.
     */
    public static void serialize(ObjectOutputStream oos,ObjectType objectType, Collection<Field> fields, Collection<ManagedObject> mos, boolean arrayFollow) throws IOException {
        oos.writeObject(objectType.getName());
        oos.writeInt(fields.size());
        for (Field f : fields) {
            oos.writeObject(f.getName());
        }

        oos.writeInt(mos.size());
        for (ManagedObject mo : mos) {
            for (Field field : fields) {
                Object val = null;
                if(mo != null) {
                    val = mo.get(field);
                }
                optimizedWrite(oos, val);
            }
        }

        // The reader keeps looping while this is true, so only the last block of a sequence may
        // pass false.
        oos.writeBoolean(arrayFollow);
    }

    /**
     * Wraps the object in a one-element list, so a null mo becomes a record whose fields are all
     * null.
     */
    public static void serializeOneMo(ObjectOutputStream oos, ObjectType objectType, ManagedObject mo, boolean arrayFollow) throws IOException {
        serialize(oos,objectType, Collections.singletonList(mo),arrayFollow);
    }

    /**
     * Writes the same block layout as serialize, but each record carries its initial values from
     * the set, and objects the set reports as new are left out.
     */
    public static void serializeAllInitialValues(ObjectType objectType, ReadOnlyMoSet moSet, ObjectOutputStream oos, boolean arrayFollow) throws IOException {
        final Collection<Field> fields = objectType.getFields();
        final Collection<ManagedObject> mos = moSet.getAll(objectType);

        oos.writeObject(objectType.getName());
        oos.writeInt(fields.size());
        for (Field f : fields) {
            oos.writeObject(f.getName());
        }
        // The count must come before the records, so it is computed first with the same isNew test
        // the loop uses to skip objects; if the two disagreed, the reader would read the wrong
        // number of values.
        int writtenMOsCount = (int) mos.stream().filter(mo -> !moSet.isNew(mo.getKey())).count();
        oos.writeInt(writtenMOsCount);
        for (ManagedObject mo : mos) {
            if(moSet.isNew(mo.getKey())){
                continue;
            }
            for (Field field : fields) {
                Object initialValue = moSet.getInitialValue(mo.getKey(), field);
                optimizedWrite(oos,initialValue);
            }
        }
        oos.writeBoolean(arrayFollow);
    }

    /**
     * Writes a tag byte, then the payload: 0 is null with no payload, 1 is a Double as 8 bytes, 2
     * is an Integer as 4 bytes, 3 is a Date as its epoch milliseconds, and 4 is anything else
     * through Java serialization. For example, Integer 7 becomes byte 2 followed by the int 7.
     * Tags and payloads must match get.
     */
    private static void optimizedWrite(ObjectOutputStream oos, Object val) throws IOException {
        if(val == null){
            oos.writeByte(0);
        }
        else if(val instanceof Double){
            oos.writeByte(1);
            oos.writeDouble((Double) val);
        }
        else if(val instanceof Integer){
            oos.writeByte(2);
            oos.writeInt((Integer) val);
        }
        else if(val instanceof Date){
            oos.writeByte(3);
            oos.writeLong(((Date)val).getTime());
        }
        else{
            oos.writeByte(4);
            oos.writeObject(val);
        }
    }

    /**
     * Reads blocks until one carries a false follow flag, collecting the records of all types into
     * one list, then lets the report handler read whatever remains. Null or empty input gives an
     * empty list without opening a stream.
     */
    public static MoList deserialize(byte[] bytes, ObjectTypesRepository objectTypesRepository, ReportHandler reportHandler) {
        if(bytes == null || bytes.length == 0){
            return new MoList();
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(bis));

            MoList moValues = new MoList();
            boolean isArrayFollow = true;
            while (isArrayFollow) {
                isArrayFollow = deserialize(in, objectTypesRepository, moValues);
            }
            readReport(reportHandler, in);
            return moValues;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new InvalidCodeException(e);
        }
    }

    /**
     * Any exception thrown by the handler is dropped, so the objects already read are still
     * returned even when no report data follows.
     */
    protected static void readReport(ReportHandler reportHandler, ObjectInputStream in) {
        try {
            reportHandler.read(in);
        } catch (Exception e) {
            //try read report
        }
    }

    public static MoList deserialize(byte[] bytes, ObjectTypesRepository objectTypesRepository) {
        return deserialize(bytes,objectTypesRepository,ReportHandler.NULL);
    }

    /**
     * Hook applied to each record as it is built. Its result is what gets added, and a null result
     * drops the record. NULL passes each record through unchanged.
     */
    public interface DeserializerMoModifier{
        ManagedObject modifyMo(ManagedObject sourceMo);
        DeserializerMoModifier NULL = sourceMo -> sourceMo;
    }

    public static boolean deserialize(final ObjectInputStream in, final ObjectTypesRepository objectTypesRepository, MoList moValues) throws ClassNotFoundException, IOException {
        return deserialize(in,objectTypesRepository,moValues, DeserializerMoModifier.NULL);
    }

    /**
     * Reads one block per given type, in array order, and resets the set for that type with the
     * records read, so the stream must hold the blocks in the same order. The type passed to reset
     * is the array element, not the name read from the stream. The list is cleared before each
     * block so each reset sees only that block's records. Returns the follow flag of the last
     * block, or false for an empty array.
     */
    public static boolean deserialize(final ObjectInputStream in, ObjectType[] objectTypes, MoSet moSet) throws ClassNotFoundException, IOException {
        ObjectTypesRepository objectTypesRepository = ObjectTypeRepositoryBuilder.init().add(objectTypes).getRepository();

        MoList values = new MoList();
        boolean isArrayFollow = false;
        for (ObjectType objectType : objectTypes) {
            values.clear();
            isArrayFollow = deserialize(in, objectTypesRepository, values);
            moSet.reset(objectType, values);
        }
        return isArrayFollow;
    }

    /**
     * Reads one block and returns its first record, or null if the block had none. The follow flag
     * is read but ignored, and so are any further records.
     */
    public static ManagedObject deserializeOneMo(final ObjectInputStream in, final ObjectTypesRepository objectTypesRepository) throws ClassNotFoundException, IOException {
        MoList moValues = new MoList();
        deserialize(in,objectTypesRepository,moValues, DeserializerMoModifier.NULL);
        return moValues.getFirstOrNull();
    }

    /**
     * Each field name is resolved against the repository's current type, so values land on fields
     * by name, in the order the writer listed them. The builder is set up once for that field
     * order and filled field by field before getMo is taken for each record. Returns the block's
     * follow flag.
     */
    public static boolean deserialize(final ObjectInputStream in, final ObjectTypesRepository objectTypesRepository, MoList moValues, DeserializerMoModifier moModifier) throws IOException, ClassNotFoundException {
        String otName = (String) in.readObject();
        ObjectType objectType = objectTypesRepository.getObjectType(otName);
        int fieldCount = in.readInt();
        List<Field<?>> fields = new ArrayList<>(fieldCount);
        for (int i = 0; i < fieldCount; i++) {
            String fName = (String) in.readObject();
            fields.add(objectType.getField(fName));
        }
        int moValuesCount = in.readInt();
        MoOptimizedBuilder builder = MoOptimizedBuilder.init(objectType, fields.toArray(new Field[]{}));
        for (int i = 0; i < moValuesCount; i++) {
            for (Field<?> field : fields) {
                // Tags are read in the same per-record, per-field order that serialize writes
                // them.
                Object val = get(in);
                builder.set((Field)field, val);
            }
            ManagedObject mo = builder.getMo();
            final ManagedObject modifiedMo = moModifier.modifyMo(mo);
            if (modifiedMo != null) {
                moValues.add(modifiedMo);
            }
        }
        return in.readBoolean();
    }

    /**
     * Reverses optimizedWrite; any tag other than 0 to 3 reads a serialized object.
     */
    private static Object get(ObjectInputStream in) throws IOException, ClassNotFoundException {
        byte type = in.readByte();
        if(type == 0){
            return null;
        }
        else if(type == 1) {
            return in.readDouble();
        } else if (type == 2) {
            return in.readInt();
        } else if (type == 3) {
            long time = in.readLong();
            return new Date(time);
        } else {
            return in.readObject();
        }
    }

    /**
     * Single-object round trip with deserialize(ObjectTypesRepository, byte[]). Any failure
     * becomes a MessageException with the technical-error message key.
     */
    public static byte[] serialize(ObjectType instance, ManagedObject mo) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            final ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(bos));
            serializeOneMo(oos,instance,mo,false);
            oos.flush();
            return bos.toByteArray();
        } catch (Exception e) {
            throw new MessageException(Message.error("msg.technicalError"),e.getMessage(), e);
        }
    }

    /**
     * Returns the first record of the one block in the bytes, or null if the block was empty.
     */
    public static ManagedObject deserialize(ObjectTypesRepository repositoryObjects, byte[] bytes) {
        try {
            final ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return deserializeOneMo(ois, repositoryObjects);
        } catch (ClassNotFoundException | IOException e) {
            throw new MessageException(Message.error("msg.technicalError"),e.getMessage(), e);
        }
    }
}
