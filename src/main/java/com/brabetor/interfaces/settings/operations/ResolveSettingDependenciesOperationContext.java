/*
 * Sends one setting key to the resolve-setting-dependencies operation and holds the keys it
 * returns. init builds the context, getArgumentsImpl encodes the key through the nested Argument,
 * and processOperationResult decodes the reply into relatedKeys for getRelatedKeys to read.
 * Argument(byte[]) reverses serialise, so the receiving side can recover the key. Both decoding
 * paths look up object types through the static typesRepository, so replaceObjectTypeRepository
 * changes them for every instance at once.
 */
package com.brabetor.interfaces.settings.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.KeySerializer;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.Key;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;

@SuppressWarnings({"java:S2057", "SERIAL"})
public class ResolveSettingDependenciesOperationContext extends AbstractMoOperationContext {
    private final Key inputKey;
    private Key[] relatedKeys;
    // Shared by all instances and by Argument; a replacement applies only to decoding done after
    // the call.
    private static ObjectTypesRepository typesRepository = BrabetorTypesRepository.get();

    // Private, so instances are made only through init.
    private ResolveSettingDependenciesOperationContext(Key inputKey, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.RESOLVE_SETTING_DEPENDENCIES, errorCallback);
        this.inputKey = inputKey;
    }

    public static void replaceObjectTypeRepository(ObjectTypesRepository repository) {
        ResolveSettingDependenciesOperationContext.typesRepository = repository;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Argument(inputKey).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        // An empty reply leaves relatedKeys null, so getRelatedKeys returns null rather than an
        // empty array in that case.
        if (result.length == 0) {
            return;
        }

        SerializationUtils.deserializeFromByteArray(result, inputStream ->
            this.relatedKeys = KeySerializer.readKeys(inputStream, typesRepository));
    }

    public Key[] getRelatedKeys() {
        return relatedKeys;
    }

    // Factory methods
    public static ResolveSettingDependenciesOperationContext init(Key inputKey, MoOperationErrorCallback moOperationErrorCallback) {
        return new ResolveSettingDependenciesOperationContext(inputKey, moOperationErrorCallback);
    }

    // Argument

    public static class Argument {
        private Key inputKey;

        /**
         * Expects the bytes produced by serialise: a single key written with KeySerializer.write
         * and read back with the current typesRepository.
         */
        public Argument(byte[] data) {
            SerializationUtils.deserializeFromByteArray(data, inputStream ->
                this.inputKey = KeySerializer.read(inputStream, typesRepository));
        }

        public Argument(Key inputKey) {
            this.inputKey = inputKey;
        }

        // Serialisation
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(objectOutputStream -> KeySerializer.write(inputKey, objectOutputStream));
        }

        public Key getInputKey() {
            return inputKey;
        }
    }
}
