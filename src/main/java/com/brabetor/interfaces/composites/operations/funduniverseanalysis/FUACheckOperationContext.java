/*
 * Client side of the fund universe analysis check operation. It packs the analysis object and its
 * composition shares as arguments, and unpacks the reply into messages plus managed objects of
 * four types. serializeOperationResult writes the reply that processOperationResult reads, so both
 * must keep the same order: the message list first, then inspection results, inspection details,
 * share classes and portfolios. Callers read the reply through the type-filtering getters after
 * processOperationResult has run.
 */
package com.brabetor.interfaces.composites.operations.funduniverseanalysis;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.composites.operations.funduniverseanalysis.arguments.FUACheckArguments;
import com.brabetor.metamodel.checks.InspectionResultDetailType;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class FUACheckOperationContext extends AbstractMoOperationContext {

    private final FUACheckArguments fuaArguments;

    /**
     * Null until a reply is processed; getMessages hides that by returning an empty list.
     */
    private List<Message> messages;
    /**
     * Every object read from the reply, with all four types mixed; the getters split it by type.
     */
    private final MoList allMos = new MoList();

    public FUACheckOperationContext(ManagedObject fuaMo, MoList fuaCompositionShareMos) {
        super(OperationConstants.FUA_CHECK_OPERATION, MoOperationErrorCallback.NULL);
        this.fuaArguments = new FUACheckArguments(fuaMo, fuaCompositionShareMos);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return FUACheckArguments.serialize(fuaArguments);
    }

    @Override
    public void processOperationResult(byte[] result) {
        SerializationUtils.deserializeFromByteArray(result, inputStream -> {
            messages = (List<Message>) inputStream.readObject();
            // The repository lists all four types written by serializeOperationResult, so each
            // block can be rebuilt.
            final ObjectTypeRepositoryBuilder repositoryBuilder = ObjectTypeRepositoryBuilder.init();
            repositoryBuilder.add(InspectionResultType.INSTANCE);
            repositoryBuilder.add(InspectionResultDetailType.INSTANCE);
            repositoryBuilder.add(PortfolioShareClassType.INSTANCE);
            repositoryBuilder.add(PortfolioType.INSTANCE);
            // Cleared so that processing a second reply replaces the previous objects rather than
            // adding to them.
            allMos.clear();
            boolean hasMore = true;
            // Reads blocks until deserialize returns false. In the writer, the last serialize call
            // passes false and the other three pass true.
            while (hasMore) {
                hasMore = MoSerializer.deserialize(inputStream, repositoryBuilder.getRepository(),  allMos);
            }
        });
    }

    /**
     * Each getter filters allMos by type; allMos starts empty, before any reply is processed.
     */
    public List<ManagedObject> getInspectionResultMos(){
        return MoUtils.filter(allMos, InspectionResultType.INSTANCE);
    }

    public List<ManagedObject> getInspectionResultDetailMos() {
        return MoUtils.filter(allMos, InspectionResultDetailType.INSTANCE);
    }

    public List<ManagedObject> getShareMos() {
        return MoUtils.filter(allMos, PortfolioShareClassType.INSTANCE);
    }

    public List<ManagedObject> getPortfolioMos() {
        return MoUtils.filter(allMos, PortfolioType.INSTANCE);
    }

    public List<Message> getMessages() {
        return messages == null ? Collections.emptyList() : messages;
    }

    /**
     * The message list is written with writeObject, so it must be serializable. A null list is
     * written as null, which the reader stores and getMessages then replaces with an empty list.
     */
    public static byte[] serializeOperationResult(final List<ManagedObject> inspectionResultMo,
                                           final List<ManagedObject> inspectionDetailMos,
                                           final List<ManagedObject> shareMos,
                                           final List<ManagedObject> portfolioMos,
                                           final List<Message> messages) throws IOException {
        return SerializationUtils.serializeInByteArray(outputStream -> {
            outputStream.writeObject(messages);

            MoSerializer.serialize(outputStream, InspectionResultType.INSTANCE, InspectionResultType.INSTANCE.getFields(), inspectionResultMo, true);
            MoSerializer.serialize(outputStream, InspectionResultDetailType.INSTANCE, InspectionResultDetailType.INSTANCE.getFields(), inspectionDetailMos, true);
            MoSerializer.serialize(outputStream, PortfolioShareClassType.INSTANCE, PortfolioShareClassType.INSTANCE.getFields(), shareMos, true);
            MoSerializer.serialize(outputStream, PortfolioType.INSTANCE, PortfolioType.INSTANCE.getFields(), portfolioMos, false);
        });
    }
}
