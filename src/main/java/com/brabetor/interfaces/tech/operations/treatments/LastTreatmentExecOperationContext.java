/*
 * Requests treatment execution records, either for one execution id or for sets of treatment
 * definition ids and entity types, and decodes the reply into a Result. Each constructor fills one
 * Arguments variant. serialise writes all three slots, with nulls in the unused ones.
 * processOperationResult reads a list of managed objects followed by a list of ExecInformation.
 * The reply must carry the objects first and the info list second, because deserialize reads them
 * in that order.
 */
package com.brabetor.interfaces.tech.operations.treatments;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * MO operation loading the last treatment executions with their exec information
 */
public class LastTreatmentExecOperationContext extends AbstractMoOperationContext {
    private final Arguments arguments;
    /**
     * Null until processOperationResult runs; each call replaces it.
     */
    private Result result;

    public LastTreatmentExecOperationContext(Long execId, MoOperationErrorCallback callback) {
        super(OperationConstants.LAST_TREATMENT_EXEC_OPERATION, callback);
        arguments = new Arguments(execId);
    }

    public LastTreatmentExecOperationContext(Integer[] treatmentDefIds, Integer[] entityTypes, MoOperationErrorCallback callback) {
        super(OperationConstants.LAST_TREATMENT_EXEC_OPERATION, callback);
        arguments = new Arguments(treatmentDefIds, entityTypes);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return arguments.serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        this.result = deserialize(result, BrabetorTypesRepository.get());
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private final MoList moList;
        private final List<ExecInformation> execInfos;

        private Result(MoList moList, List<ExecInformation> execInfos) {
            this.moList = moList;
            this.execInfos = execInfos;
        }

        public MoList getMoList() {
            return moList;
        }

        public List<ExecInformation> getExecInfos() {
            return execInfos;
        }
    }

    private Result deserialize(byte[] bytes, ObjectTypesRepository objectTypesRepository) {

        return SerializationUtils.deserializeFromByteArrayWithOutput(bytes, objectInputStream -> {
            // New containers are created on each call, so a Result never shares lists with an
            // earlier one.
            MoList moList = new MoList();
            List<ExecInformation> execInfos = new ArrayList<>();

            //get the MoResults
            MoSerializer.deserialize(objectInputStream, objectTypesRepository, moList);
            // The second object in the stream is cast, unchecked, to a list of ExecInformation,
            // and its elements are copied into execInfos. A null in this position makes addAll
            // throw NullPointerException.
            execInfos.addAll((List<ExecInformation>) objectInputStream.readObject());

            return new Result(moList, execInfos);
        });
    }

    /**
     * Class used by the MO operation to serialize it args
     */
    public static class Arguments {
        private Integer[] treatmentDefIds;
        private Integer[] entityTypes;
        private Long execId;

        /**
         * Reads the three slots in write order. Whichever variant was sent, its unused slots come
         * back null.
         */
        public Arguments(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, objectInputStream -> {
                treatmentDefIds = (Integer[]) objectInputStream.readObject();
                entityTypes = (Integer[]) objectInputStream.readObject();
                execId = (Long) objectInputStream.readObject();
            });
        }

        public Arguments(Integer[] treatmentDefIds, Integer[] entityTypes) {
            this.entityTypes = entityTypes;
            this.treatmentDefIds = treatmentDefIds;
            this.execId = null;
        }

        /**
         * Package-private. The id arrays are set to null, so only execId is carried.
         */
        Arguments(Long execId) {
            this.execId = execId;
            this.entityTypes = null;
            this.treatmentDefIds = null;
        }

        public Integer[] getTreatmentDefIds() {
            return treatmentDefIds;
        }

        public Integer[] getEntityTypes() {
            return entityTypes;
        }

        public Long getExecId() {
            return execId;
        }

        byte[] serialise() throws InvalidDataException {
            // All three values are always written, even when null. This lets the reader use a
            // fixed three-read layout without any variant marker.
            return SerializationUtils.serializeInByteArray(oos -> {
                oos.writeObject(treatmentDefIds);
                oos.writeObject(entityTypes);
                oos.writeObject(execId);
            });
        }
    }

}
