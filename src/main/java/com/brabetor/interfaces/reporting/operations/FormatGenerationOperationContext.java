/*
 * Packs the inputs of a report format generation into a byte array and carries them back out on
 * the receiving side. The context holds the template, prompt and format objects, the client name,
 * the purpose and an object set. Each call to getArgumentsImpl builds a new
 * FormatOperationArgument from these and serialises it. The argument keeps only the template's ID
 * and name, turns the format type into a file extension, and flattens the prompt fields into a
 * name-to-value map, following link fields through the object set. The byte-array constructor must
 * read fields in exactly the order serialise writes them, so the two change together.
 */
package com.brabetor.interfaces.reporting.operations;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.reporting.types.ReporterObjectTypeExtractor;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormatGenerationOperationContext extends AbstractAsyncOperationContext {

    private final ManagedObject templateMo;
    private final ManagedObject promptMo;
    private final ManagedObject repFormatMo;
    private final String clientName;
    private final String purpose;
    private final ReadOnlyMoSet moSet;
    private final List<Message> msgs = new ArrayList<>();

    /**
     * Returns false whatever the state of the context; nothing in this class changes that.
     */
    public boolean isFinished() {
        return false;
    }

    public FormatGenerationOperationContext(ManagedObject templateMo, ManagedObject promptMo,  ManagedObject repFormatMo, String clientName,
                                            String purpose, ReadOnlyMoSet moSet, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.FORMAT_GENERATION_OPERATION, errorCallback);
        this.templateMo = templateMo;
        this.promptMo = promptMo;
        this.repFormatMo = repFormatMo;
        this.clientName = clientName;
        this.purpose = purpose;
        this.moSet = moSet;
    }

    @Override
    protected byte[] getArgumentsImpl() {
        // Prompt values are computed when the arguments are requested, not when the context is
        // built, so each call reads the prompt object and the object set as they are at that
        // moment.
        return new FormatOperationArgument(templateMo, promptMo, repFormatMo, clientName, purpose, moSet).serialise();
    }

    /**
     * Récupérer les erreurs de la génération des exemplaires
     *
     * @return les messages
     */
    public List<Message> getMsgs() {
        return msgs;
    }

    public static class FormatOperationArgument {

        private String extension;
        private Integer reportId;
        private String reportName;
        private String clientName;
        private String purpose;
        private final Map<String, Object> prompts = new HashMap<>();
        private ManagedObject repFormatMo;

        /**
         * After construction the argument keeps no reference to the template or prompt objects,
         * only plain values taken from them. Prompt field names become map keys, so if two fields
         * shared a name, the one seen later in iteration would overwrite the earlier value.
         */
        FormatOperationArgument(ManagedObject reportMo, ManagedObject promptsMo, ManagedObject repFormatMo, String clientName,
                                String purpose, ReadOnlyMoSet moSet) {
            this.repFormatMo = repFormatMo;
            reportId = reportMo.get(RepTemplateType.ID);
            reportName = reportMo.get(RepTemplateType.NAME);
            // ExtensionVisitor decides which extension each format type ID gives.
            extension = ExtensionVisitor.getFormatExtension(repFormatMo.get(RepFormatType.FORMAT_TYPE_ID));
            this.clientName = clientName;
            this.purpose = purpose;
            Collection<Field> promptsFields = promptsMo.getObjectType().getFields();
            for (Field promptsField : promptsFields) {
                Object value = valuateField(promptsMo, promptsField, moSet);
                prompts.put(promptsField.getName(), value);
            }
        }

        /**
         * Reads the stream in the same order serialise writes it: ID, name, extension, prompt
         * count, the name/value pairs, format object, client name, purpose. Reading a value of the
         * wrong type makes the cast in this lambda fail.
         */
        public FormatOperationArgument(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, objectInputStream -> {
                reportId = (Integer) objectInputStream.readObject();
                reportName = (String) objectInputStream.readObject();
                extension = (String) objectInputStream.readObject();
                // The count written before the pairs tells the loop how many name/value pairs
                // follow; a count of zero leaves the map empty.
                int numberOfPrompt = objectInputStream.readInt();
                for (int i = 0; i < numberOfPrompt; i++) {
                    Object name = objectInputStream.readObject();
                    Object value = objectInputStream.readObject();
                    prompts.put((String) name, value);
                }
                // The format object is rebuilt against the global types repository, to match the
                // RepFormatType used when it was written.
                repFormatMo = MoSerializer.deserializeOneMo(objectInputStream, BrabetorTypesRepository.get());
                clientName = (String) objectInputStream.readObject();
                purpose = (String) objectInputStream.readObject();
            });
        }

        public Integer getReportId() {
            return reportId;
        }

        public String getReportName() {
            return reportName;
        }

        public String getClientName() {
            return clientName;
        }

        public String getPurpose() {
            return purpose;
        }

        public ManagedObject getRepFormatMo() {
            return repFormatMo;
        }

        public Map<String, Object> getPrompts() {
            return prompts;
        }

        public String getExtension() {
            return extension;
        }

        byte[] serialise() {
            return SerializationUtils.serializeInByteArray(objectOutputStream -> {
                objectOutputStream.writeObject(reportId);
                objectOutputStream.writeObject(reportName);
                objectOutputStream.writeObject(extension);
                // Entries are written in the map's own iteration order, which does not matter
                // because the reader puts each pair back into a map.
                Set<Map.Entry<String, Object>> promptsEntries = prompts.entrySet();
                objectOutputStream.writeInt(prompts.size());
                for (Map.Entry<String, Object> entry : promptsEntries) {
                    objectOutputStream.writeObject(entry.getKey());
                    objectOutputStream.writeObject(entry.getValue());
                }
                MoSerializer.serializeOneMo(objectOutputStream, RepFormatType.INSTANCE, repFormatMo, true);
                objectOutputStream.writeObject(clientName);
                objectOutputStream.writeObject(purpose);
            });
        }

        /**
         * Gives the value to send for one prompt field. A link field must carry its associated
         * template variable as additional data; without one, InvalidCodeException is thrown naming
         * the field as Type.field.
         */
        private Object valuateField(ManagedObject promptsMo, Field field, ReadOnlyMoSet moSet) {
            if (field instanceof LinkField) {
                ManagedObject promptVariableMo = ReporterObjectTypeExtractor.ASSOCIATED_MO.getAdditionalData(field);
                if (promptVariableMo == null) {
                    throw new InvalidCodeException(("For " + field.getObjectType().getName() + "." + field.getName()));
                }
                // With a non-empty target column, the link value is treated as the ID of a target
                // object. That object is fetched from the object set, and the value of its field
                // mapped to the column replaces the ID. For example, a link holding 42 with column
                // NAME gives the NAME field of the target object whose ID is 42.
                String columnName = promptVariableMo.get(RepTemplateVariableType.TARGET_COLUMN_NAME);
                if (!StringUtils.isEmptyString(columnName)) {
                    ObjectType targetType = ((LinkField) field).getTargetType();
                    ManagedObject mo = moSet.getMo(KeyBuilder.init(targetType).set(targetType.getIdField(), promptsMo.get(field)).getKey());
                    Field fieldForColumn = mo.getObjectType().getFieldForColumn(columnName);
                    return mo.get(fieldForColumn);
                }
            }
            // Non-link fields, and link fields whose variable has no target column, return the
            // stored value, or the field's default when that value is null.
            Object value = promptsMo.get(field);
            if (value == null) {
                return field.getDefaultValue();
            }
            return value;
        }
    }
}
