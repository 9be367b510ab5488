/*
 * Client side of the fund universe analysis launch. It carries the launch parameters as
 * FUALaunchArguments and turns the reply into messages and a set of result, segment, group and
 * hierarchy objects. The reply holds a message list, then a flag telling whether object blocks
 * follow, then those blocks until the deserializer reports no more.
 */
package com.brabetor.interfaces.composites.operations.funduniverseanalysis;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.composites.operations.funduniverseanalysis.arguments.FUALaunchArguments;
import com.brabetor.metamodel.fua.FUAResultsType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FUALaunchOperationContext extends AbstractMoOperationContext {

    /**
     * Built once and shared by all instances; it lists the four types the reply may contain.
     */
    private static final ObjectTypeRepositoryBuilder LOCAL_TYPE_REPOSITORY = ObjectTypeRepositoryBuilder.init()
            .add(FUAResultsType.INSTANCE)
            .add(UdSegmentType.INSTANCE)
            .add(UdGroupType.INSTANCE)
            .add(UdHierarchyType.INSTANCE);

    private final FUALaunchArguments fuaArguments;
    private List<Message> messages;
    /**
     * Null until a reply is processed; after that it is set even when the reply holds no objects.
     */
    private MoSet resultsMoSet;

    public FUALaunchOperationContext(final Integer fuaId, final Integer classificationId, final String path, final int[] periodIds, final Date startDate, final Date endDate, final int[] currencyIds, final Integer typeId, final Integer weightingMethodId, final Integer feesManagementId, final Integer seriesId, final Integer excessReturnsId, final Integer returnSeriesId, final Integer annualisationUnder1YdId, final boolean backfill, final boolean outsourcedFua) {
        super(OperationConstants.FUA_LAUNCH_OPERATION, MoOperationErrorCallback.NULL);
        this.fuaArguments = new FUALaunchArguments(fuaId, classificationId, path, periodIds, startDate, endDate, currencyIds, typeId, weightingMethodId, feesManagementId, seriesId, excessReturnsId, returnSeriesId, annualisationUnder1YdId, backfill, outsourcedFua);
    }

    public FUALaunchArguments getFuaArguments() {
        return fuaArguments;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return FUALaunchArguments.serialize(fuaArguments);
    }

    @Override
    public void processOperationResult(final byte[] result) {
        SerializationUtils.deserializeFromByteArray(result, inputStream -> {
            final MoList resultTableMos = new MoList();
            messages = (List<Message>) inputStream.readObject();
            // When the flag is false, no block is read at all, so an empty result never calls the
            // deserializer.
            final boolean moSetNotEmpty = inputStream.readBoolean();
            if (moSetNotEmpty) {
                // The first block is read before the loop; each further call runs only while the
                // previous one returned true.
                boolean hasMore = MoSerializer.deserialize(inputStream, LOCAL_TYPE_REPOSITORY.getRepository(), resultTableMos);
                while (hasMore) {
                    hasMore = MoSerializer.deserialize(inputStream, LOCAL_TYPE_REPOSITORY.getRepository(), resultTableMos);
                }
            }
            // Built from whatever was read, possibly nothing, and replaces any earlier result.
            this.resultsMoSet = MoSetBuilder.init().addAll(resultTableMos).getMoSet();
        });
    }

    public List<Message> getMessages() {
        return messages == null ? Collections.emptyList() : messages;
    }

    public MoSet getResultsMoSet() {
        return resultsMoSet;
    }
}
