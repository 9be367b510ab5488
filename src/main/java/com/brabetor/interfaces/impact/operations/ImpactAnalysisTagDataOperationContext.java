/*
 * Sends a list of impact-result managed objects to the tag-data operation and reads back an impact
 * id and an array of share ids. getArgumentsImpl wraps the list in Arguments and serialises it
 * with every ImpactResultType field. processOperationResult reads the reply as a long followed by
 * an int array, and the getters expose those two values afterwards. Arguments(byte[]) rebuilds the
 * list from the same bytes on the receiving side.
 */
package com.brabetor.interfaces.impact.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.impact.types.ImpactResultType;

public class ImpactAnalysisTagDataOperationContext extends AbstractMoOperationContext {

    private final MoList impactResultMos;

    /**
     * These hold 0 and null until processOperationResult has read the reply.
     */
    private long impactId;
    private int[] toBeAdjustedShareIds;

    public static ImpactAnalysisTagDataOperationContext init(MoList impactResultMos, MoOperationErrorCallback
        errorCallback) {
        return new ImpactAnalysisTagDataOperationContext(impactResultMos, errorCallback);
    }

    private ImpactAnalysisTagDataOperationContext(MoList impactResultMos, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.IMPACT_ANALYSIS_TAG_DATA_OPERATION, errorCallback);
        this.impactResultMos = impactResultMos;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {

        return new Arguments(impactResultMos).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        SerializationUtils.deserializeFromByteArray(result, inputStream -> {
            // The reply must carry the long first and the array object second, otherwise the two
            // reads misalign.
            impactId = inputStream.readLong();
            toBeAdjustedShareIds = (int[]) inputStream.readObject();
        });
    }

    public long getImpactId() {
        return impactId;
    }

    public int[] getToBeAdjustedShareIds() {
        return toBeAdjustedShareIds;
    }

    public static class Arguments {

        public MoList impactResultMos;

        public Arguments(byte[] data) throws InvalidDataException {
            // A fresh list is filled in place by the deserializer, which is given a repository
            // holding ImpactResultType alone.
            this.impactResultMos = new MoList();

            SerializationUtils.deserializeFromByteArray(data, inputStream ->
                MoSerializer.deserialize(inputStream, ObjectTypeRepositoryBuilder.init().add(ImpactResultType.INSTANCE)
                    .getRepository(), impactResultMos));
        }

        private Arguments(MoList impactResultMos) {
            this.impactResultMos = impactResultMos;
        }

        public MoList getImpactResultMos() {
            return impactResultMos;
        }

        byte[] serialise() throws InvalidDataException {
            // Writes every ImpactResultType field for each object in the list, which is the layout
            // the byte-array constructor reads back.
            return SerializationUtils.serializeInByteArray(outputStream -> MoSerializer.serialize(outputStream, ImpactResultType
                .INSTANCE, ImpactResultType.INSTANCE.getFields(), impactResultMos, false));
        }

    }
}
