/*
 * Requests a stored data extraction format by id and returns its managed objects as one flat list.
 * init asks for a format with no XML and no earlier prompt values. initWithPromptValues also
 * carries the format XML and the prompt values a caller has already entered. Only the id and the
 * XML are serialised as the argument; the prompt map stays local. The reply is deserialised into a
 * set of format-related objects. If the reply is for the same format, the earlier prompt values
 * are copied back onto matching prompt value objects, and then the set is flattened into results.
 */
package com.brabetor.interfaces.dataextract.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.dataextract.model.format.DEGfxCorrelationType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatterSettingsType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptValueType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxSubQueryType;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DEReadFormatOpContext extends AbstractMoOperationContext {

    /**
     * Null until processOperationResult runs, and an empty list after an empty reply.
     */
    private MoList results;
    private final int formatId;
    private final String xmlFormat;
    private final Map<String, Serializable> promptValueByName;

    private DEReadFormatOpContext(int formatId, String xmlFormat, Map<String, Serializable> promptValueByName,
            MoOperationErrorCallback errorCallback) {
        super(OperationConstants.READ_DE_FORMAT, errorCallback);
        this.formatId = formatId;
        this.xmlFormat = xmlFormat;
        this.promptValueByName = promptValueByName;
    }

    public static DEReadFormatOpContext init(int formatId, MoOperationErrorCallback errorCallback) {
        return new DEReadFormatOpContext(formatId, null, Collections.emptyMap(), errorCallback);
    }

    public static DEReadFormatOpContext initWithPromptValues(int formatId, String xmlFormat,
            Map<String, Serializable> promptValueByName, MoOperationErrorCallback errorCallback) {
        return new DEReadFormatOpContext(formatId, xmlFormat, promptValueByName, errorCallback);
    }

    @Override
    protected byte[] getArgumentsImpl() {
        // formatId is boxed because Argument keeps it as an Integer written with writeObject;
        // xmlFormat is null when the context came from init.
        return new Argument(Integer.valueOf(formatId), this.xmlFormat).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        if (result.length == 0) {
            this.results = MoList.empty();
            return;
        }
        // The repository names the seven format-related object types the deserialiser is given to
        // rebuild the reply.
        ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init().add(DEGfxFormatType.INSTANCE)
                .add(DEGfxPromptType.INSTANCE).add(DEGfxPromptValueType.INSTANCE)
                .add(DEGfxFormatterSettingsType.INSTANCE).add(DEGfxFormatSelectedFieldType.INSTANCE)
                .add(DEGfxSubQueryType.INSTANCE).add(DEGfxCorrelationType.INSTANCE).getRepository();

        List<ManagedObject> tempResults = MoSerializer.deserialize(result, repository);

        MoSet moSet = MoSetBuilder.createFromList(tempResults);
        // Prompt reuse is skipped when no earlier values were given, which is always the case for
        // contexts made with init.
        if (!this.promptValueByName.isEmpty()) {
            // Values are only copied onto a reply for the format this context asked for; a reply
            // carrying another id keeps its own prompt values.
            if (this.isSameFormat(moSet)) {
                this.reUsePromptValues(moSet);
            }
        }
        this.results = new MoList();
        // Results are appended type by type, in the order getContainedTypes returns them, so
        // objects of one type stay together in the list.
        for (ObjectType objectType : moSet.getContainedTypes()) {
            this.results.addAll(moSet.getAll(objectType));
        }
    }

    /**
     * For each prompt value object, this looks up its NAME in the caller's map and, if a value is
     * found, writes it into VALUE through the set. For example, with the map {region=EU}, a prompt
     * value named region gets EU, while one named year keeps the value from the reply. A null
     * mapped value is treated like a missing name.
     */
    private void reUsePromptValues(MoSet moSet) {
        MoList gfxPromptValueMos = moSet.getAll(DEGfxPromptValueType.INSTANCE);
        for (ManagedObject gfxPromptValueMo : gfxPromptValueMos) {
            Serializable previousValue = this.promptValueByName.get(gfxPromptValueMo.get(DEGfxPromptValueType.NAME));
            if (previousValue != null) {
                moSet.update(gfxPromptValueMo.getKey(), DEGfxPromptValueType.VALUE, previousValue);
            }
        }
    }

    /**
     * Takes the first format object in the set and compares its ID with the requested id, unboxing
     * the ID to an int.
     */
    private boolean isSameFormat(MoSet moSet) {
        ManagedObject gfxFormatMo = moSet.getAll(DEGfxFormatType.INSTANCE).getFirstOrNull();
        Integer gfxFormatId = gfxFormatMo.get(DEGfxFormatType.ID);
        return this.formatId == gfxFormatId.intValue();
    }

    public MoList getResults() {
        return results;
    }

    public static class Argument {

        private Integer formatId;
        private String xmlFormat;

        /**
         * Reads the id and then the XML string, the same order in which serialise writes them;
         * both use writeObject, so a null XML comes back as null.
         */
        public Argument(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, (ObjectInputStream in) -> {
                this.formatId = (Integer) in.readObject();
                this.xmlFormat = (String) in.readObject();
            });
        }

        private Argument(Integer formatId, String xmlFormat) {
            this.formatId = formatId;
            this.xmlFormat = xmlFormat;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray((ObjectOutputStream out) -> {
                out.writeObject(formatId);
                out.writeObject(this.xmlFormat);
            });
        }

        public Integer getFormatId() {
            return this.formatId;
        }

        public String getXmlFormat() {
            return this.xmlFormat;
        }
    }
}
