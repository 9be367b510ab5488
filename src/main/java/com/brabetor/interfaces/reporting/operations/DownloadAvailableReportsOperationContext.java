/*
 * Asks which of a set of async exec ids have reports ready, and collects one Result per report
 * returned. The client sends the exec ids as one serialized Set. processOperationResult reads the
 * response into the results list, which getResults then exposes.
 */
package com.brabetor.interfaces.reporting.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This operation check for available documents that can be downloaded.
 */
public class DownloadAvailableReportsOperationContext extends AbstractMoOperationContext {

    /**
     * One report entry from the response: its exec id, audit detail ID, delivery flag and the
     * messages that came with it.
     */
    public static class Result implements Serializable {

        private final long execId;
        private final Integer auditDetailId;
        private final List<Message> messages;
        private final boolean isReportDelivered;

        public Result(long execId, Integer auditDetailId, List<Message> messages, boolean isReportDelivered) {
            this.execId = execId;
            this.auditDetailId = auditDetailId;
            this.messages = messages;
            this.isReportDelivered = isReportDelivered;
        }

        public long getExecId() {
            return execId;
        }

        public Integer getAuditDetailId() {
            return auditDetailId;
        }

        public List<Message> getMessages() {
            return messages;
        }

        public boolean isReportDelivered() {
            return isReportDelivered;
        }
    }

    private final Set<Long> execIds;
    /**
     * Filled only by processOperationResult; getResults returns this same list, not a copy.
     */
    private final List<Result> results = new ArrayList<>();

    public DownloadAvailableReportsOperationContext(Set<Long> execIds, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.DOWNLOAD_AVAILABLE_REPORTS_OPERATION, errorCallback);

        this.execIds = execIds;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Argument(execIds).serialize();
    }

    @Override
    public void processOperationResult(byte[] result) {
        SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
            // Clearing first means a second call replaces the earlier results instead of appending
            // to them.
            results.clear();
            // The response starts with an int report count. Each report then has a long exec id,
            // an Integer object for the audit detail ID, a boolean delivery flag, an int message
            // count and that many messages read by MessageSerializer. For example, a count of 1
            // with a message count of 2 gives one Result holding two messages.
            int reports = objectInputStream.readInt();
            for (int i = 0; i < reports; i++) {
                long execId = objectInputStream.readLong();
                Integer auditDetailId = (Integer) objectInputStream.readObject();
                boolean isReportDelivered = objectInputStream.readBoolean();
                Integer messageCount = objectInputStream.readInt();
                List<Message> messages = new ArrayList<>();
                for (int j = 0; j < messageCount; j++) {
                    Message msg = MessageSerializer.read(objectInputStream);
                    messages.add(msg);
                }

                results.add(new Result(execId, auditDetailId, messages, isReportDelivered));
            }
        });
    }

    public List<Result> getResults() {
        return results;
    }

    /**
     * Class to contain all arguments in order to manage easily them between client and server.
     */
    public static class Argument {

        private final Set<Long> execIds;

        public Argument(byte[] data) throws InvalidDataException {
            // The cast to Set<Long> is unchecked, so the element type is known only from what
            // serialize wrote.
            execIds = (Set<Long>) SerializationUtils.deserializeFromByteArray(data);
        }

        private Argument(Set<Long> execIds) {
            this.execIds = execIds;
        }

        public Set<Long> getExecIds() {
            return execIds;
        }

        byte[] serialize() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> outputStream.writeObject(execIds));
        }
    }
}
