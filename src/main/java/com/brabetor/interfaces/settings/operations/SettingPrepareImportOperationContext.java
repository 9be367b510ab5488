/*
 * Sends an XML document to the setting-prepare-import operation and decodes the reply into a MoSet
 * plus a list of messages. init stores the XML, and getArgumentsImpl writes it through the nested
 * Argument as one serialized String object. processOperationResult hands the reply to
 * MoSetSerializer, whose callback collects the messages while the set is read. Argument(byte[])
 * reads the string back on the receiving side. Object types are resolved through the static
 * typesRepository, which replaceObjectTypeRepository swaps for all instances.
 */
package com.brabetor.interfaces.settings.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.serializer.MoSetSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"java:S2057", "SERIAL"})
public class SettingPrepareImportOperationContext extends AbstractMoOperationContext {
    private final String xmlToBeImported;
    private MoSet importResultsMoSet;
    // Stays null until a non-empty reply arrives, then is filled by the deserialization callback.
    private List<Message> messages;
    private static ObjectTypesRepository typesRepository = BrabetorTypesRepository.get();

    private SettingPrepareImportOperationContext(String xmlToBeImported, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.SETTING_PREPARE_IMPORT, errorCallback);
        this.xmlToBeImported = xmlToBeImported;
    }

    public static void replaceObjectTypeRepository(ObjectTypesRepository repository) {
        SettingPrepareImportOperationContext.typesRepository = repository;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Argument(xmlToBeImported).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        // With an empty reply both importResultsMoSet and messages stay null, so callers of either
        // getter must check for null.
        if (result.length == 0) {
            return;
        }

        // Created before deserialize because the callback adds into it while the MoSet is being
        // read. The object the callback reads is cast to List, so any other type throws
        // ClassCastException.
        messages = new ArrayList<>();
        this.importResultsMoSet = MoSetSerializer.deserialize(
            result,
            inputStream -> messages.addAll((List<Message>)inputStream.readObject()),
            typesRepository
        );
    }

    public MoSet getImportResultsMoSet() {
        return importResultsMoSet;
    }

    // Factory methods
    public static SettingPrepareImportOperationContext init(String xmlToBeImported, MoOperationErrorCallback moOperationErrorCallback) {
        return new SettingPrepareImportOperationContext(xmlToBeImported, moOperationErrorCallback);
    }

    // Argument

    public static class Argument {
        private String xmlToBeImported;

        public Argument(byte[] data) {
            // Reads the single object written by serialise and casts it to String.
            SerializationUtils.deserializeFromByteArray(data,
                (ObjectInputStream inputStream) -> this.xmlToBeImported = (String) inputStream.readObject());
        }

        public Argument(String xmlToBeImported) {
            this.xmlToBeImported = xmlToBeImported;
        }

        // Serialisation
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(stream -> stream.writeObject(this.xmlToBeImported));
        }

        public String getXmlToBeImported() {
            return xmlToBeImported;
        }
    }

    public List<Message> getMessages() {
        return messages;
    }
}
