/*
 * Sends impact trigger result objects, together with a set of impact ids, to the trigger tag-data
 * operation. getArgumentsImpl wraps both in Arguments and serialises them, the object list first
 * and the id set second. Arguments(byte[]) reads them back in that same order.
 * processOperationResult leaves the reply unread, so this context exposes no result to callers.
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
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;

import java.io.IOException;
import java.util.Set;

public class ImpactAnalysisTriggerTagDataOperationContext extends AbstractMoOperationContext {

    private final MoList impactResultMos;
    /**
     * The caller's set is kept by reference, so any changes made to it before the arguments are
     * built are also sent.
     */
    private final Set<Integer> allImpactIds;

    public static ImpactAnalysisTriggerTagDataOperationContext init(MoList impactResultMos,
                                                                    Set<Integer> allImpactIds,
                                                                    MoOperationErrorCallback errorCallback) {
        return new ImpactAnalysisTriggerTagDataOperationContext(impactResultMos, allImpactIds, errorCallback);
    }

    private ImpactAnalysisTriggerTagDataOperationContext(MoList impactResultMos,
                                                         Set<Integer> allImpactIds,
                                                         MoOperationErrorCallback errorCallback) {
        super(OperationConstants.IMPACT_ANALYSIS_TRIGGER_TAG_DATA_OPERATION, errorCallback);
        this.impactResultMos = impactResultMos;
        this.allImpactIds = allImpactIds;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {

        return new Arguments(impactResultMos, allImpactIds).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
    }

    public static class Arguments {

        private MoList impactResultMos;
        private Set<Integer> allImpactIds;

        public Arguments(byte[] data) throws InvalidDataException {
            // The list must be decoded first and the id set second, mirroring serialise.
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                impactResultMos = new MoList();
                // Decodes against a repository holding only ImpactTriggerResultType, the single
                // type that serialise writes.
                MoSerializer.deserialize(inputStream,
                        ObjectTypeRepositoryBuilder.init().add(ImpactTriggerResultType.INSTANCE).getRepository(),
                        impactResultMos);

                // The element type is erased, so this cast does not check the elements. A set
                // holding other values would only fail later, when an element is used as an
                // Integer.
                allImpactIds = (Set<Integer>) inputStream.readObject();
            });
        }

        private Arguments(MoList impactResultMos, Set<Integer> allImpactIds) {
            this.impactResultMos = impactResultMos;
            this.allImpactIds = allImpactIds;
        }

        public MoList getImpactResultMos() {
            return impactResultMos;
        }

        public Set<Integer> getAllImpactIds() {
            return allImpactIds;
        }

        byte[] serialise() throws IOException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                // Writes every ImpactTriggerResultType field for each object, before the id set is
                // written as one serialized Java object.
                MoSerializer.serialize(outputStream,
                        ImpactTriggerResultType.INSTANCE,
                        ImpactTriggerResultType.INSTANCE.getFields(),
                        impactResultMos,
                        false);

                outputStream.writeObject(allImpactIds);
            });
        }

    }
}
