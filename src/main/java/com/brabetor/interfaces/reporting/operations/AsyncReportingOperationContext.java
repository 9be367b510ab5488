/*
 * Packs a report-generation request into bytes and unpacks it on the other side: the template ID
 * and name, prompt values keyed by template variable ID, the format managed object, a client name
 * and a purpose. The exec id of the started task comes back through the inherited
 * processOperationResult. serialise and the byte-array constructor mirror each other field by
 * field, so any added field must be written and read at the same position in both.
 */
package com.brabetor.interfaces.reporting.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AsyncReportingOperationContext extends AbstractAsyncOperationContext {

    private final ManagedObject templateMo;
    private final Map<Integer, Object> promptsByTemplateVariableId;
    private final ManagedObject repFormatMo;
    private final String clientName;
    private final String purpose;

    /**
     * All arguments are kept as given and are turned into bytes only when getArgumentsImpl builds
     * an Argument.
     */
    public AsyncReportingOperationContext(
        ManagedObject templateMo,
        Map<Integer, Object> promptsByTemplateVariableId,
        ManagedObject repFormatMo,
        String clientName,
        String purpose,
        MoOperationErrorCallback errorCallback) {
        super(OperationConstants.ASYNC_FORMAT_GENERATION_OPERATION, errorCallback);

        this.templateMo = templateMo;
        this.promptsByTemplateVariableId = promptsByTemplateVariableId;
        this.repFormatMo = repFormatMo;
        this.clientName = clientName;
        this.purpose = purpose;
    }

    @Override
    protected byte[] getArgumentsImpl() {
        return new Argument(templateMo, promptsByTemplateVariableId, repFormatMo, clientName, purpose).serialise();
    }

    public static class Argument {

        private Integer reportId;
        private String reportName;
        private Map<Integer, Object> prompts;
        private ManagedObject repFormatMo;
        private String clientName;
        private String purpose;

        /**
         * Copies only the template's ID and name out of its managed object, and keeps the caller's
         * prompt map itself rather than a copy.
         */
        private Argument(
            ManagedObject templateMo,
            Map<Integer, Object> promptsByTemplateVariableId,
            ManagedObject repFormatMo,
            String clientName,
            String purpose) {

            this.repFormatMo = repFormatMo;
            this.reportId = templateMo.get(RepTemplateType.ID);
            this.reportName = templateMo.get(RepTemplateType.NAME);
            this.prompts = promptsByTemplateVariableId;
            this.clientName = clientName;
            this.purpose = purpose;
        }

        public Argument(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, objectInputStream -> {
                reportId = (Integer) objectInputStream.readObject();
                reportName = (String) objectInputStream.readObject();

                // The prompt count written by serialise says how many key/value pairs follow. A
                // count of 0 yields an empty map rather than null. Keys are cast to Integer, while
                // values stay untyped objects.
                int numberOfPrompt = objectInputStream.readInt();
                prompts = new HashMap<>();
                for (int i = 0; i < numberOfPrompt; i++) {
                    prompts.put((Integer) objectInputStream.readObject(), objectInputStream.readObject());
                }
                // The format object is read with the types repository, matching the
                // RepFormatType-based write in serialise.
                repFormatMo = MoSerializer.deserializeOneMo(objectInputStream, BrabetorTypesRepository.get());
                clientName = (String) objectInputStream.readObject();
                purpose = (String) objectInputStream.readObject();
            });
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(objectOutputStream -> {
                objectOutputStream.writeObject(reportId);
                objectOutputStream.writeObject(reportName);

                // The prompt map must not be null, since both its entry set and its size are read.
                // The size is written first so the reader knows how many pairs to consume: for
                // example, two prompts give 2 followed by key1, value1, key2, value2.
                Set<Map.Entry<Integer, Object>> promptsEntries = prompts.entrySet();
                objectOutputStream.writeInt(prompts.size());
                for (Map.Entry<Integer, Object> entry : promptsEntries) {
                    objectOutputStream.writeObject(entry.getKey());
                    objectOutputStream.writeObject(entry.getValue());
                }
                // The format managed object sits between the prompts and the two strings, so the
                // reader must call MoSerializer at exactly this position.
                MoSerializer.serializeOneMo(objectOutputStream, RepFormatType.INSTANCE, repFormatMo, true);
                objectOutputStream.writeObject(clientName);
                objectOutputStream.writeObject(purpose);
            });
        }

        public Integer getReportId() {
            return reportId;
        }

        public String getReportName() {
            return reportName;
        }

        public Map<Integer, Object> getPrompts() {
            return prompts;
        }

        public ManagedObject getRepFormatMo() {
            return repFormatMo;
        }

        public String getClientName() {
            return clientName;
        }

        public String getPurpose() {
            return purpose;
        }
    }

}
