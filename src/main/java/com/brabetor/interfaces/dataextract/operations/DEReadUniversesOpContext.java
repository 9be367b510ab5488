/*
 * Asks for the list of universes and, depending on how the context was created, their contents
 * too, then collects the reply. Three factories set up the request. initFull asks for a full load
 * with no universe named. initOnlyUniverses turns full load off. loadUniverse asks for a full load
 * of one universe, given by name and id. The request travels as a serialised Argument. The reply
 * starts with an available filter types object, followed by a run of managed objects of the field,
 * section, universe and template model types, which are appended to results.
 */
package com.brabetor.interfaces.dataextract.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.dataextract.model.filters.AvailableFilterTypes;
import com.brabetor.interfaces.dataextract.model.filters.impl.AvailableFilterTypesImpl;
import com.brabetor.interfaces.dataextract.model.universes.DEFieldType;
import com.brabetor.interfaces.dataextract.model.universes.DESectionType;
import com.brabetor.interfaces.dataextract.model.universes.DETemplateModelType;
import com.brabetor.interfaces.dataextract.model.universes.DEUniverseType;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Get a universes context operation
 *
 */
public class DEReadUniversesOpContext extends AbstractMoOperationContext {

    /**
     * Created once in the constructor and only appended to, so each call to processOperationResult
     * adds to the same list.
     */
    private final MoList results;
    private final boolean fullLoad;
    private final String universeName;
    private final Integer universeId;
    /**
     * Set from the first object of the reply; null until processOperationResult runs.
     */
    private AvailableFilterTypes availableFilterTypes;

    private DEReadUniversesOpContext(boolean fullLoad, String universeName, Integer universeId,
            MoOperationErrorCallback errorCallback) {
        super(OperationConstants.READ_UNIVERSES, errorCallback);
        this.results = new MoList();
        this.fullLoad = fullLoad;
        this.universeName = universeName;
        this.universeId = universeId;
    }

    public static DEReadUniversesOpContext initFull(MoOperationErrorCallback errorCallback) {
        return new DEReadUniversesOpContext(true, null, null, errorCallback);
    }

    public static DEReadUniversesOpContext initOnlyUniverses(MoOperationErrorCallback errorCallback) {
        return new DEReadUniversesOpContext(false, null, null, errorCallback);
    }

    public static DEReadUniversesOpContext loadUniverse(String universeName, Integer universeId,
            MoOperationErrorCallback errorCallback) {
        // fullLoad is true here as well; the name and id narrow the load to one universe.
        return new DEReadUniversesOpContext(true, universeName, universeId, errorCallback);
    }

    @Override
    protected byte[] getArgumentsImpl() {
        return new Argument(this.fullLoad, this.universeName, this.universeId).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init().add(DEFieldType.INSTANCE)
                .add(DESectionType.INSTANCE).add(DEUniverseType.INSTANCE).add(DETemplateModelType.INSTANCE)
                .getRepository();
        // The filter types object must come first in the reply, ahead of the managed objects.
        SerializationUtils.deserializeFromByteArray(result, (ObjectInputStream inputStream) -> {
            // The object is cast to AvailableFilterTypesImpl, so the reply must carry that
            // concrete class.
            this.availableFilterTypes = (AvailableFilterTypesImpl)inputStream.readObject();

            // deserialize is called repeatedly on the same stream, each call adding to results,
            // until it returns false.
            boolean hasMore = true;
            while (hasMore) {
                hasMore = MoSerializer.deserialize(inputStream, repository, this.results);
            }
        });
    }

    public MoList getResults() {
        return results;
    }

    public AvailableFilterTypes getAvailableFilterTypes() {
        return availableFilterTypes;
    }

    /**
     * Arguments for get universes list
     *
     */
    public static class Argument {

        //flag that indicate if full load or only universes should be load
        private boolean fullLoad;
        //name of the universe to be load
        //null if full or only universes load
        private String universeName;
        //identifier of the universe to be load
        //null if full or only universes load
        private Integer universeId;

        /**
         * Reads the flag, the name and the id in the order serialise writes them; the name and id
         * come back null for the two factories that leave them unset.
         */
        public Argument(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, (ObjectInputStream in) -> {
                this.fullLoad = in.readBoolean();
                this.universeName = (String) in.readObject();
                this.universeId = (Integer) in.readObject();
            });
        }

        private Argument(boolean fullLoad, String universeName, Integer universeId) {
            this.fullLoad = fullLoad;
            this.universeName = universeName;
            this.universeId = universeId;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray((ObjectOutputStream out) -> {
                // The flag is a primitive boolean, while the name and id go through writeObject so
                // that their nulls are kept.
                out.writeBoolean(fullLoad);
                out.writeObject(universeName);
                out.writeObject(universeId);
            });
        }

        public boolean isFullLoad() {
            return fullLoad;
        }

        public String getUniverseName() {
            return universeName;
        }

        public Integer getUniverseId() {
            return universeId;
        }
    }
}
