/*
 * Builds the request for a treatment execution view in one of three modes and decodes its reply.
 * Each static factory picks a LoadTreatmentExecType and passes a locale, a seconds value and a set
 * of exec ids to the private constructor, which stores them in Arguments for getArgumentsImpl to
 * serialise. processOperationResult decodes the same layout as the history reply up to the end of
 * the managed objects: base type names, extended type names whose initial objects are added first,
 * then objects until MoSerializer signals the end. The getters return what the latest call stored.
 */
package com.brabetor.interfaces.tech.operations.treatments;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.ExtendedBrabetorTypeRepository;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LoadTreatmentExecViewOperationContext extends AbstractMoOperationContext {

    private final Arguments arguments;
    /**
     * Start as an empty MoList and an immutable empty list; processOperationResult assigns new
     * instances instead of changing these.
     */
    private MoList resultMos = MoList.empty();
    private List<ObjectType> objectTypes = Collections.emptyList();

    /**
     * Sends currentExecIds as rootExecIds and lastsecs as completedSeconds.
     */
    public static LoadTreatmentExecViewOperationContext initForLoadRootAndSomeChildren(Locale locale, int lastsecs, Set<Long> currentExecIds, MoOperationErrorCallback errorCallback) {
        return new LoadTreatmentExecViewOperationContext(locale, lastsecs, currentExecIds,
                LoadTreatmentExecType.LOAD_ROOTS_AND_SOME_CHILDREN, errorCallback);
    }

    /**
     * The set named treatmentDefId is sent in the rootExecIds slot; the constructor call takes the
     * seconds before the set, the reverse of this factory's parameter order.
     */
    public static LoadTreatmentExecViewOperationContext initForLoadChildrenOfARoot(Locale locale,
            Set<Long> treatmentDefId,
            int lastsecs,
            MoOperationErrorCallback errorCallback) {
        return new LoadTreatmentExecViewOperationContext(locale, lastsecs, treatmentDefId,
                LoadTreatmentExecType.LOAD_CHILDREN_OF_A_ROOT, errorCallback);
    }

    public static LoadTreatmentExecViewOperationContext initForLoadANodeAndItsChildren(Locale locale, Set<Long> execIds, MoOperationErrorCallback errorCallback) {
        // This factory takes no seconds value, so -1 is sent as completedSeconds and only the exec
        // ids and mode vary.
        return new LoadTreatmentExecViewOperationContext(locale, -1, execIds,
                LoadTreatmentExecType.LOAD_A_NODE_AND_ITS_CHILDREN, errorCallback);
    }

    /**
     * Private, so each instance comes from one of the three factories and always has a mode set.
     */
    private LoadTreatmentExecViewOperationContext(Locale locale,
                                                  int lastsecs,
                                                  Set<Long> rootExecIds,
                                                  LoadTreatmentExecType loadTreatmentExecType,
                                                  MoOperationErrorCallback errorCallback) {
        super(OperationConstants.LOAD_TREATMENT_EXEC_VIEW_OPERATION, errorCallback);
        this.arguments = new Arguments(locale, lastsecs, rootExecIds, loadTreatmentExecType);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return this.arguments.serialise();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void processOperationResult(byte[] result) {
        // Fresh mutable instances per result, as the initial values may not accept additions.
        objectTypes = new ArrayList<>();
        resultMos = new MoList();

        ObjectTypesRepository objectTypesRepository = BrabetorTypesRepository.get();
        ObjectTypesRepository extendedObjectTypesRepository = ExtendedBrabetorTypeRepository.get();
        SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
            int nbTypes = objectInputStream.readInt();

            for (int i = 0; i < nbTypes; i++) {
                String tplTypeName = (String) objectInputStream.readObject();
                ObjectType tplType = objectTypesRepository.getObjectType(tplTypeName);
                // TreatmentDefinitionType is kept out of objectTypes, as in the history context.
                if (!TreatmentDefinitionType.INSTANCE.equals(tplType)) {
                    objectTypes.add(tplType);
                }
            }

            int nbExtendedTypes = objectInputStream.readInt();

            for (int i = 0; i < nbExtendedTypes; i++) {
                String tplTypeName = (String) objectInputStream.readObject();
                ObjectType tplType = extendedObjectTypesRepository.getObjectType(tplTypeName);
                // Extended types add their initial objects before any deserialized object and are
                // added to objectTypes without the filter above.
                resultMos.addAll(tplType.getInitialMos());
                objectTypes.add(tplType);
            }

            boolean hasObject = true;

            // Reads objects into resultMos until deserialize returns false.
            while (hasObject) {
                hasObject = MoSerializer.deserialize(objectInputStream, objectTypesRepository, resultMos);
            }
        });

    }

    public List<ManagedObject> getResultMos() {
        return resultMos;
    }

    public List<ObjectType> getObjectTypes() {
        return objectTypes;
    }

    /**
     * Written with writeObject, so Java serialises a constant by its name; renaming a constant
     * breaks reading bytes that carry the old name.
     */
    public enum LoadTreatmentExecType {
        LOAD_ROOTS_AND_SOME_CHILDREN, LOAD_CHILDREN_OF_A_ROOT, LOAD_A_NODE_AND_ITS_CHILDREN;
    }

    public static class Arguments {
        private Locale locale;
        private int completedSeconds;
        private Set<Long> rootExecIds;
        private LoadTreatmentExecType loadTreatmentExecType;

        @SuppressWarnings("unchecked")
        public Arguments(byte[] data) throws InvalidDataException {
            // Read order must match serialise: locale, int seconds, exec id set, mode.
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                this.locale = (Locale) inputStream.readObject();
                this.completedSeconds = inputStream.readInt();
                this.rootExecIds = (Set<Long>) inputStream.readObject();
                this.loadTreatmentExecType = (LoadTreatmentExecType) inputStream.readObject();
            });
        }

        /**
         * Stores the given set reference as is; unlike the history arguments there is no null
         * default here.
         */
        Arguments(Locale locale, int completedSeconds, Set<Long> rootExecIds, LoadTreatmentExecType loadTreatmentExecType) {
            this.rootExecIds = rootExecIds;
            this.locale = locale;
            this.completedSeconds = completedSeconds;
            this.loadTreatmentExecType = loadTreatmentExecType;
        }

        /**
         * La sérialisation des arguments
         *
         * @return (byte[]) - la sérialisation en byte[]
         * @throws InvalidDataException si cela se passe mal
         */
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(locale);
                outputStream.writeInt(completedSeconds);
                outputStream.writeObject(rootExecIds);
                outputStream.writeObject(loadTreatmentExecType);
            });
        }

        public Locale getLocale() {
            return locale;
        }

        public int getCompletedSeconds() {
            return completedSeconds;
        }

        public Set<Long> getRootExecIds() {
            return rootExecIds;
        }

        public LoadTreatmentExecType getLoadTreatmentExecType() {
            return loadTreatmentExecType;
        }
    }
}
