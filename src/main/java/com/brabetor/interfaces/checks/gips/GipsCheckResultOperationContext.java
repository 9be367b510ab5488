/*
 * Sends one GIPS check-result request as serialized arguments and turns the returned bytes back
 * into messages and check-result objects. The constructor passes the operation code and the error
 * callback to the base class. getArgumentsImpl packs the date range, check type id and entity map
 * through the nested Arguments, whose byte-array constructor reads the same four values back in
 * the same order. processOperationResult rebuilds the reply into two lists, and callers read them
 * through the getters once it has run.
 */
package com.brabetor.interfaces.checks.gips;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.checks.GipsAdministrationCheckByPeriodType;
import com.brabetor.metamodel.checks.GipsAdministrationCheckType;
import com.brabetor.metamodel.checks.GipsMissingDataCheckType;
import com.brabetor.metamodel.checks.GipsReturnsConsistencyCheckType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GipsCheckResultOperationContext extends AbstractMoOperationContext {

    /**
     * These four fields are kept unchanged so that getArgumentsImpl can pack them into the
     * request.
     */
    private final Date fromDate;
    private final Date toDate;
    private final Integer checkTypeId;
    private final MultiValuesHashMap entityWithIssuesIds;

    /**
     * Filled by processOperationResult, which clears it first, so it holds only the objects of the
     * latest reply.
     */
    private final MoList checkResultMos = new MoList();
    private final List<Message> messages = new ArrayList<>();

    public GipsCheckResultOperationContext(final Date fromDate, final Date toDate, final Integer checkTypeId, final MultiValuesHashMap entityWithIssuesIds,
            final MoOperationErrorCallback errorCallback) {
        super(OperationConstants.GIPS_CHECK_RESULT, errorCallback);
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.checkTypeId = checkTypeId;
        this.entityWithIssuesIds = entityWithIssuesIds;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // A new Arguments is built on each call, so the request bytes always come from the values
        // given to the constructor.
        return new Arguments(fromDate, toDate, checkTypeId, entityWithIssuesIds).serialize();
    }

    @Override
    public void processOperationResult(final byte[] result) {
        // Only these four check types are registered for deserializing this reply, and the
        // repository is rebuilt on every call.
        final ObjectTypesRepository repository =
                ObjectTypeRepositoryBuilder.init().add(GipsMissingDataCheckType.INSTANCE).add(GipsAdministrationCheckType.INSTANCE)
                        .add(GipsAdministrationCheckByPeriodType.INSTANCE).add(GipsReturnsConsistencyCheckType.INSTANCE).getRepository();

        SerializationUtils.deserializeFromByteArray(result, inputStream -> {
            // Both lists are emptied before reading, so a second reply replaces the first rather
            // than adding to it.
            checkResultMos.clear();
            messages.clear();

            // The reply layout is fixed: the message list comes first, then the serialized
            // objects, and reading them in another order would misparse the stream. The cast is
            // unchecked, so a list holding other element types only fails when an element is later
            // used as a Message.
            messages.addAll((List<Message>) inputStream.readObject());

            MoSerializer.deserialize(inputStream, repository, checkResultMos);
        });
    }

    public MoList getCheckResultMos() {
        return checkResultMos;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * This is the shared wire form of the request: the context writes it with serialize, and the
     * byte-array constructor decodes the same bytes on the reading side.
     */
    public static class Arguments {
        private Date fromDate;
        private Date toDate;
        private Integer checkTypeId;
        private MultiValuesHashMap entityWithIssuesIds;

        public Arguments(final Date fromDate, final Date toDate, final Integer checkTypeId, final MultiValuesHashMap entityWithIssuesIds) {
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.checkTypeId = checkTypeId;
            this.entityWithIssuesIds = entityWithIssuesIds;
        }

        /**
         * Reads the four values in exactly the order serialize writes them, so changing one side
         * without the other breaks every request.
         */
        public Arguments(final byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                fromDate = (Date) inputStream.readObject();
                toDate = (Date) inputStream.readObject();
                // readInt yields a primitive, which is boxed back into the Integer field.
                checkTypeId = inputStream.readInt();
                entityWithIssuesIds = (MultiValuesHashMap) inputStream.readObject();
            });
        }

        private byte[] serialize() throws IOException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(fromDate);
                outputStream.writeObject(toDate);
                // writeInt unboxes checkTypeId, so a null id throws NullPointerException here and
                // nothing is sent.
                outputStream.writeInt(checkTypeId);
                outputStream.writeObject(entityWithIssuesIds);
            });
        }

        public Date getFromDate() {
            return fromDate;
        }

        public Date getToDate() {
            return toDate;
        }

        public Integer getCheckTypeId() {
            return checkTypeId;
        }

        public MultiValuesHashMap getEntityWithIssuesIds() {
            return entityWithIssuesIds;
        }

    }

}
