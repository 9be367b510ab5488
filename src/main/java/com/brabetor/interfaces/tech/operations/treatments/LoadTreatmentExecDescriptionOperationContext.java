/*
 * Requests the description of one treatment execution, identified by id and locale, and decodes a
 * reply made of object types and managed objects. getArgumentsImpl writes the locale, then the id.
 * processOperationResult reads a count of standard type names, a count of extended type names,
 * then managed objects until the serializer reports the end. Extended types also contribute their
 * initial objects to the same list, and these come before the streamed ones. getObjectTypes lists
 * the standard types, minus the treatment definition type, ahead of the extended ones.
 */
package com.brabetor.interfaces.tech.operations.treatments;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.ExtendedBrabetorTypeRepository;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Loads the description of a treatment execution: its object types and MOs
 */
public class LoadTreatmentExecDescriptionOperationContext extends AbstractMoOperationContext {
    private final Arguments arguments;
    /**
     * Initialised empty, so both getters return non-null values before a result is processed.
     */
    private MoList resultMos = new MoList();
    private List<ObjectType> objectTypes = new ArrayList<>();

    public LoadTreatmentExecDescriptionOperationContext(Long execId, Locale locale,  MoOperationErrorCallback callback) {
        super(OperationConstants.LOAD_TREATMENT_EXEC_DESCRIPTION, callback);
        arguments = new Arguments(execId, locale);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return arguments.serialize();
    }

    @Override
    public void processOperationResult(byte[] result) {
        // Reset on each call, so a repeated result does not append to a previous one.
        objectTypes = new ArrayList<>();
        resultMos = new MoList();
        ObjectTypesRepository objectTypesRepository = BrabetorTypesRepository.get();
        ObjectTypesRepository extendedTypesRepository = ExtendedBrabetorTypeRepository.get();
        SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
            // get /recover object type
            int otSize = objectInputStream.readInt();
            for(int i=0; i< otSize; i++) {
                ObjectType objectType = objectTypesRepository.getObjectType((String) objectInputStream.readObject());
                // The treatment definition type is read but not kept in the type list. Its name is
                // still consumed, so the stream stays aligned.
                if(!((Object) TreatmentDefinitionType.INSTANCE).equals(objectType)) {
                    objectTypes.add(objectType);
                }
            }

            // extended types follow the standard types in the stream
            otSize = objectInputStream.readInt();
            for(int i=0; i< otSize; i++) {
                // Extended names are resolved in the extended repository, while standard names and
                // the streamed objects use the standard one.
                ObjectType objectType = extendedTypesRepository.getObjectType((String) objectInputStream.readObject());
                // The type's initial objects enter resultMos before any object read from the
                // stream.
                resultMos.addAll(objectType.getInitialMos());
                objectTypes.add(objectType);
            }

            // keep deserializing MOs until the serializer reports no more
            boolean hasNext = true;
            // Keeps calling MoSerializer.deserialize while it returns true, and stops on the first
            // false.
            while(hasNext) {
                hasNext = MoSerializer.deserialize(objectInputStream, objectTypesRepository, resultMos);
            }
        });
    }

    public List<ManagedObject> getResultMos() {
        return resultMos;
    }

    public List<ObjectType> getObjectTypes() {
        return objectTypes;
    }

    public static final class Arguments {
        private Locale locale;
        private Long execId;

        public Arguments(Long execId, Locale locale) {
            this.execId = execId;
            this.locale = locale;
        }

        public Arguments(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, objectInputStream -> {
                // Locale first, then execution id, matching the order serialize writes them.
                locale = (Locale) objectInputStream.readObject();
                execId = (Long) objectInputStream.readObject();
            });
        }

        byte[] serialize() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(objectOutputStream -> {
                objectOutputStream.writeObject(locale);
                objectOutputStream.writeObject(execId);
            });
        }

        public Locale getLocale() {
            return locale;
        }

        public Long getExecId() {
            return execId;
        }
    }
}
