/*
 * Client side of the classification structure check. The only argument is one segment id. On each
 * reply processOperationResult clears and refills a Message list and a MoList of inspection
 * results, details and parameters, which callers read afterwards through the getters. Arguments
 * encodes the id with a single writeObject and decodes it with a single readObject.
 */
package com.brabetor.interfaces.checks.operations;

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
import com.brabetor.metamodel.checks.InspectionResultDetailType;
import com.brabetor.metamodel.checks.InspectionResultParameterType;
import com.brabetor.metamodel.checks.InspectionResultType;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the structure of one classification (segment) and reads back the inspection results:
 * the result, its details (one per group in conflict) and its parameters. The result is read in
 * the layout written by {@link AbstractMoOperationContext#serializeOperationResult}: the messages,
 * a flag telling whether any objects follow, then the object blocks.
 */
public class ClassificationStructureCheckerContext extends AbstractMoOperationContext {

    private final Integer segmentId;
    private final MoList resultMos = new MoList();
    private final List<Message> messages = new ArrayList<>();

    public ClassificationStructureCheckerContext(final MoOperationErrorCallback errorCallback, final Integer segmentId) {
        super(OperationConstants.CLASSIFICATION_STRUCTURE_CHECKER_OPERATION, errorCallback);
        this.segmentId = segmentId;
    }

    @Override
    public void processOperationResult(final byte[] result) {
        // Result, detail and parameter types are registered together because the object blocks of
        // one reply can hold any of them.
        final ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init().add(InspectionResultType.INSTANCE)
                .add(InspectionResultDetailType.INSTANCE).add(InspectionResultParameterType.INSTANCE).getRepository();

        SerializationUtils.deserializeFromByteArray(result, inputStream -> {
            resultMos.clear();
            messages.clear();
            messages.addAll((List<Message>) inputStream.readObject());
            // A false flag means the reply holds no objects, and deserialize is never called. A
            // true flag starts the loop, which reads blocks until deserialize returns false.
            boolean hasMore = inputStream.readBoolean();
            while (hasMore) {
                hasMore = MoSerializer.deserialize(inputStream, repository, resultMos);
            }
        });
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // The whole argument is the segment id; a null id is written and read back as null.
        return new Arguments(segmentId).serialise();
    }

    public MoList getResultMos() {
        return resultMos;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public static class Arguments {
        private Integer segmentId;

        public Arguments(final Integer segmentId) {
            this.segmentId = segmentId;
        }

        /**
         * The decoding side's constructor; segmentId is not final so the lambda can set it.
         */
        public Arguments(final byte[] args) {
            SerializationUtils.deserializeFromByteArray(args, inputStream -> {
                segmentId = (Integer) inputStream.readObject();
            });
        }

        public Integer getSegmentId() {
            return segmentId;
        }

        /**
         * Package-private; getArgumentsImpl is its only caller here.
         */
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(objectOutputStream -> {
                objectOutputStream.writeObject(segmentId);
            });
        }
    }
}
