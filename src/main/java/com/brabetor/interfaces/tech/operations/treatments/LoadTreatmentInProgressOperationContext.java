/*
 * Builds the request for treatments currently in progress and decodes its reply. The request
 * carries only a withWaitingProcess flag and a locale, serialised by the nested Arguments. The
 * reply starts with two maps keyed by exec id, one of node addresses and one of node names, then
 * base type names, then managed objects until MoSerializer signals the end. Unlike the two other
 * contexts, every type name is kept and no extended repository is used.
 */
package com.brabetor.interfaces.tech.operations.treatments;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LoadTreatmentInProgressOperationContext extends AbstractMoOperationContext {
    private final Arguments arguments;
    private MoList resultMos = MoList.empty();
    private List<ObjectType> objectTypes = Collections.emptyList();

    /**
     * Both maps stay null until the first result is decoded.
     */
    private Map<Long, String> nodeIpByExecId;
    private Map<Long, String> nodeNameByExecId;

    public LoadTreatmentInProgressOperationContext(boolean withWaitingProcess, Locale locale, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.LOAD_TREATMENT_IN_PROGRESS_OPERATION, errorCallback);
        this.arguments = new Arguments(withWaitingProcess, locale);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return this.arguments.serialise();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void processOperationResult(byte[] result) {
        this.resultMos.clear();
        ObjectTypesRepository otr = BrabetorTypesRepository.get();
        SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
            // The two maps are read before the type count; this layout differs from the other
            // treatment contexts.
            this.nodeIpByExecId = (Map<Long, String>) objectInputStream.readObject();
            this.nodeNameByExecId = (Map<Long, String>) objectInputStream.readObject();
            int nbTypes = objectInputStream.readInt();
            this.objectTypes = new ArrayList<>();

            for (int i = 0; i < nbTypes; i++) {
                String tplTypeName = (String) objectInputStream.readObject();
                ObjectType tplType = otr.getObjectType(tplTypeName);
                // Every type read is added, including TreatmentDefinitionType if the reply names
                // it.
                this.objectTypes.add(tplType);
            }

            boolean hasObject = true;
            // A new list receives the objects, so the result holds only this reply's objects.
            resultMos = new MoList();
            while (hasObject) {
                hasObject = MoSerializer.deserialize(objectInputStream, otr, resultMos);
            }
        });
    }

    /**
     * Returns the resultMos field itself as a MoList, replaced on each result.
     */
    public MoList getResultMos() {
        return this.resultMos;
    }

    public List<ObjectType> getObjectTypes() {
        return objectTypes;
    }

    public Map<Long, String> getNodeIpByExecId() {
        return nodeIpByExecId;
    }

    public Map<Long, String> getNodeNameByExecId() {
        return nodeNameByExecId;
    }

    /**
     * Request arguments, built from values by the outer class or rebuilt from bytes written by
     * serialise.
     */
    public static class Arguments {
        private boolean withWaitingProcess;
        private Locale locale;

        public Arguments(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                // The boolean is read before the locale, the order serialise writes them in.
                this.withWaitingProcess = inputStream.readBoolean();
                this.locale = (Locale) inputStream.readObject();
            });
        }

        Arguments(boolean withWaitingProcess, Locale locale) {
            this.withWaitingProcess = withWaitingProcess;
            this.locale = locale;
        }

        /**
         * La sérialisation des arguments
         *
         * @return (byte[]) - la sérialisation en byte[]
         * @throws InvalidDataException si cela se passe mal
         */
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeBoolean(this.withWaitingProcess);
                outputStream.writeObject(this.locale);
            });
        }

        /**
         * Accessor without the get prefix, unlike getLocale.
         */
        public boolean withWaitingProcess() {
            return withWaitingProcess;
        }

        public Locale getLocale() {
            return locale;
        }
    }
}
