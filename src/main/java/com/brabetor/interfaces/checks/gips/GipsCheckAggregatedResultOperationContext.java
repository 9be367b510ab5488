/*
 * Client side of the aggregated GIPS results operation. getArgumentsImpl packs the entity type,
 * entity and date range into bytes through Arguments. processOperationResult unpacks the reply
 * into a message list and a list of result objects, which callers read through the two getters
 * afterwards. The Arguments byte[] constructor reads the fields in the same order that serialize
 * writes them, so the two have to be changed together.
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
import com.brabetor.metamodel.checks.GipsCheckAggregatedResultType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads the aggregated GIPS check results (one row per check type and category, with the entity
 * and issue counts) of one entity over a date range.
 */
public class GipsCheckAggregatedResultOperationContext extends AbstractMoOperationContext {

    /**
     * Written with writeInt, while the other three arguments are written as objects and may be
     * null.
     */
    private final int entityTypeId;
    private final Integer entityId;
    private final Date fromDate;
    private final Date toDate;

    /**
     * Reused for each reply: processOperationResult clears it and the message list before
     * refilling them, so the getters show only the last reply.
     */
    private final MoList gipsCheckAggregatedResultMos = new MoList();
    private final List<Message> messages = new ArrayList<>();

    public GipsCheckAggregatedResultOperationContext(final int entityTypeId, final Integer entityId, final Date fromDate, final Date toDate,
            final MoOperationErrorCallback errorCallback) {
        super(OperationConstants.GIPS_CHECK_AGGREGATED_RESULT, errorCallback);
        this.entityTypeId = entityTypeId;
        this.entityId = entityId;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(entityTypeId, entityId, fromDate, toDate).serialize();
    }

    @Override
    public void processOperationResult(final byte[] result) {
        // Only GipsCheckAggregatedResultType is registered, so the object data of the reply is
        // decoded with that type alone.
        final ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init().add(GipsCheckAggregatedResultType.INSTANCE).getRepository();

        SerializationUtils.deserializeFromByteArray(result, inputStream -> {
            gipsCheckAggregatedResultMos.clear();
            messages.clear();

            // The reply starts with a serialized List of Message and then carries the object data;
            // reading in another order would misread the stream.
            messages.addAll((List<Message>) inputStream.readObject());

            // A single call fills the result list from the rest of the stream.
            MoSerializer.deserialize(inputStream, repository, gipsCheckAggregatedResultMos);
        });
    }

    public MoList getGipsCheckAggregatedResultMos() {
        return gipsCheckAggregatedResultMos;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Holds both directions of the argument encoding: the value constructor and serialize for the
     * sender, the byte[] constructor and the getters for the side that decodes.
     */
    public static class Arguments {
        private int entityTypeId;
        private Integer entityId;
        private Date fromDate;
        private Date toDate;

        public Arguments(final int entityTypeId, final Integer entityId, final Date fromDate, final Date toDate) {
            this.entityTypeId = entityTypeId;
            this.entityId = entityId;
            this.fromDate = fromDate;
            this.toDate = toDate;
        }

        /**
         * The fields are not final so the lambda can assign them. Layout: one int, then three
         * objects; for example entity type 3 with no entity is written as writeInt(3) and
         * writeObject(null), and it reads back as 3 and null.
         */
        public Arguments(final byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                entityTypeId = inputStream.readInt();
                entityId = (Integer) inputStream.readObject();
                fromDate = (Date) inputStream.readObject();
                toDate = (Date) inputStream.readObject();
            });
        }

        /**
         * Private: only getArgumentsImpl of the outer class calls it.
         */
        private byte[] serialize() throws IOException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeInt(entityTypeId);
                outputStream.writeObject(entityId);
                outputStream.writeObject(fromDate);
                outputStream.writeObject(toDate);
            });
        }

        public int getEntityTypeId() {
            return entityTypeId;
        }

        public Integer getEntityId() {
            return entityId;
        }

        public Date getFromDate() {
            return fromDate;
        }

        public Date getToDate() {
            return toDate;
        }
    }
}
