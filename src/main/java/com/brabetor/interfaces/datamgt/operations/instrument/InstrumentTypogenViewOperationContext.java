/*
 * Requests the typogen attributes of one instrument for one view. getArgumentsImpl encodes the
 * instrument id and view id through serializeArguments and the nested Arguments class.
 * processOperationResult decodes the reply into a list of managed objects against a repository
 * holding only AttrInstrumentTypogenType. getResultMos returns that list, or null before any reply
 * has been processed.
 */
package com.brabetor.interfaces.datamgt.operations.instrument;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;

import java.util.List;

public class InstrumentTypogenViewOperationContext extends AbstractMoOperationContext {

    /**
     * Replaced as a whole by each processOperationResult call.
     */
    private List<ManagedObject> resultList = null;

    private final Integer instrId;
    private final Integer viewId;
    /**
     * Static, so it is built once and shared by every instance.
     */
    private static final ObjectTypesRepository REPOSITORY = ObjectTypeRepositoryBuilder.init()
            .add(AttrInstrumentTypogenType.INSTANCE)
            .getRepository();


    public InstrumentTypogenViewOperationContext(Integer instrId, Integer viewId, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.INSTRUMENT_TYPOGEN_VIEW, errorCallback);
        this.instrId = instrId;
        this.viewId = viewId;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return InstrumentTypogenViewOperationContext.serializeArguments(this.instrId, this.viewId);
    }


    @Override
    public void processOperationResult(byte[] result) {
        resultList = MoSerializer.deserialize(result, REPOSITORY);
    }

    public List<ManagedObject> getResultMos() {
        return resultList;
    }

    /**
     * Lets callers build the argument bytes without a context, since the Arguments constructor
     * taking the ids is private.
     */
    public static byte[] serializeArguments(Integer instrId, Integer viewId) {
        return  (new Arguments(instrId, viewId)).serialise();
    }

    public static class Arguments {

        /**
         * Package-private, so code in this package can read these fields without the getters.
         */
        Integer instrId;
        Integer viewId;

        /**
         * Reads instrId then viewId, the order serialise writes them. Both are written as Integer
         * objects, so a null value survives the round trip.
         */
        public Arguments(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                this.instrId = (Integer) inputStream.readObject();
                this.viewId = (Integer) inputStream.readObject();
            });
        }

        private Arguments(Integer instrId, Integer viewId) {
            this.instrId = instrId;
            this.viewId = viewId;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(this.instrId);
                outputStream.writeObject(this.viewId);
            });
        }

        public Integer getInstrId() {
            return instrId;
        }

        public Integer getViewId() {
            return viewId;
        }
    }
}
