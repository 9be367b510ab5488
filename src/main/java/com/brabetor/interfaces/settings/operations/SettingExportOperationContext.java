/*
 * Sends an array of keys to the setting-export operation and keeps the exported XML it returns.
 * init stores the keys, getArgumentsImpl encodes them through the nested Argument with
 * KeySerializer.writeKeys, and processOperationResult turns the reply bytes into the string that
 * getXmlExportResult returns. Argument(byte[]) decodes the same layout on the receiving side,
 * using the static typesRepository, which replaceObjectTypeRepository swaps for all instances.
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

import java.nio.charset.StandardCharsets;

@SuppressWarnings({"java:S2057", "SERIAL"})
public class SettingExportOperationContext extends AbstractMoOperationContext {
    private final Key[] keysToExport;
    private String xmlExportResult;
    // Used only when an Argument is decoded from bytes; the reply is plain text and needs no type
    // lookup.
    private static ObjectTypesRepository typesRepository = BrabetorTypesRepository.get();

    private SettingExportOperationContext(Key[] keysToExport, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.SETTING_EXPORT, errorCallback);
        this.keysToExport = keysToExport;
    }

    public static void replaceObjectTypeRepository(ObjectTypesRepository repository) {
        SettingExportOperationContext.typesRepository = repository;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Argument(keysToExport).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        // An empty reply leaves xmlExportResult null instead of an empty string.
        if (result.length == 0) {
            return;
        }

        // The reply is read as UTF-8 text; bytes in another encoding would decode to the wrong
        // characters.
        xmlExportResult = new String(result, StandardCharsets.UTF_8);
    }

    public String getXmlExportResult() {
        return xmlExportResult;
    }

    // Factory methods
    public static SettingExportOperationContext init(Key[] keyToExport, MoOperationErrorCallback moOperationErrorCallback) {
        return new SettingExportOperationContext(keyToExport, moOperationErrorCallback);
    }

    // Argument

    public static class Argument {
        private Key[] keysToExport;

        public Argument(byte[] data) {
            // Reads the key array in the layout that writeKeys produces in serialise.
            SerializationUtils.deserializeFromByteArray(data,
                inputStream -> this.keysToExport =  KeySerializer.readKeys(inputStream, typesRepository));
        }

        public Argument(Key[] keysToExport) {
            this.keysToExport = keysToExport;
        }

        // Serialisation
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(
                objectOutputStream -> KeySerializer.writeKeys(keysToExport, objectOutputStream));
        }

        public Key[] getKeysToExport() {
            return keysToExport;
        }
    }
}
