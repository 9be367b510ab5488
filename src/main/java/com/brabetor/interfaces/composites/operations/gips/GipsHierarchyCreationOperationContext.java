/*
 * Runs the GIPS wizard analysis for a firm, a month and a set of composite ids, then collects the
 * result. getArgumentsImpl encodes the input through the nested Arguments class.
 * processOperationResult decodes the reply into a message list and a list of GIPS hierarchy change
 * objects. Both lists belong to the context and are refilled in place, so getters return empty
 * lists until a result has been processed.
 */
package com.brabetor.interfaces.composites.operations.gips;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.gips.GipsHierarchyChangeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class GipsHierarchyCreationOperationContext extends AbstractMoOperationContext {

    private final int firmId;
    private final Date currentMonth;
    private final Collection<Integer> compositeIdsToAnalyse;
    /**
     * Stays empty until processOperationResult has read a result.
     */
    private final MoList gipsChangesMos = new MoList();
    /**
     * Holds the messages from the last result processed.
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * Sent with the other arguments as a trailing boolean.
     */
    private final boolean isLaunchedOnOneComposite;

    public GipsHierarchyCreationOperationContext(int firmId, Date currentMonth, Collection<Integer> compositeIdsToAnalyse, boolean isLaunchedOnOneComposite, MoOperationErrorCallback moOperationErrorCallback) {
        super(OperationConstants.GIPS_WIZARD, moOperationErrorCallback);
        this.firmId = firmId;
        this.currentMonth = currentMonth;
        this.compositeIdsToAnalyse = compositeIdsToAnalyse;
        this.isLaunchedOnOneComposite = isLaunchedOnOneComposite;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return serialize(firmId, currentMonth, compositeIdsToAnalyse, isLaunchedOnOneComposite);
    }

    @Override
    public void processOperationResult(byte[] bytes) {
        // The repository registers only the hierarchy change type, so the reply is expected to
        // hold objects of that type alone.
        ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init()
                .add(GipsHierarchyChangeType.INSTANCE).getRepository();
        // The reply layout is the message list as one object, then the change objects.
        SerializationUtils.deserializeFromByteArray(bytes, inputStream -> {
            // Both lists are cleared first, so a second result replaces the first instead of
            // adding to it.
            gipsChangesMos.clear();
            messages.clear();
            // The message list cast is unchecked: element types are not checked while reading.
            messages.addAll((List<Message>) inputStream.readObject());
            MoSerializer.deserialize(inputStream, repository, gipsChangesMos);
        });
    }

    /**
     * Returns the live list, which later result processing clears and refills.
     */
    public List<ManagedObject> getGipsChangesMos() {
        return gipsChangesMos;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * A package-visible helper that builds the same payload as getArgumentsImpl without a context
     * instance.
     */
    static byte[] serialize(int firmId, Date currentMonth, Collection<Integer> compositeIdsToAnalyse, boolean isLaunchedOnOneComposite) {
        return new Arguments(firmId, currentMonth, compositeIdsToAnalyse, isLaunchedOnOneComposite).serialize();
    }

    public static class Arguments {

        private int firmId;
        private Date currentMonth;
        private Collection<Integer> compositeIdsToAnalyse;
        private boolean isLaunchedOnOneComposite;

        private Arguments(int firmId, Date currentMonth, Collection<Integer> compositeIdsToAnalyse, boolean isLaunchedOnOneComposite) {
            this.firmId = firmId;
            this.currentMonth = currentMonth;
            this.compositeIdsToAnalyse = compositeIdsToAnalyse;
            this.isLaunchedOnOneComposite = isLaunchedOnOneComposite;
        }

        @SuppressWarnings("unchecked")
        public Arguments(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                firmId = inputStream.readInt();
                currentMonth = (Date) inputStream.readObject();
                // The cast is unchecked, so the element type is not checked here.
                compositeIdsToAnalyse = (Collection<Integer>) inputStream.readObject();
                isLaunchedOnOneComposite = inputStream.readBoolean();
            });
        }

        public int getFirmId() {
            return firmId;
        }

        public Date getCurrentMonth() {
            return currentMonth;
        }

        public boolean isLaunchedOnOneComposite() {
            return isLaunchedOnOneComposite;
        }

        public Collection<Integer> getCompositeIdsToAnalyse() {
            return compositeIdsToAnalyse;
        }

        /**
         * The collection goes through writeObject and must be serializable, or encoding fails.
         */
        private byte[] serialize() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeInt(firmId);
                outputStream.writeObject(currentMonth);
                outputStream.writeObject(compositeIdsToAnalyse);
                outputStream.writeBoolean(isLaunchedOnOneComposite);
            });
        }
    }
}
