/*
 * Carries a request to analyse the effect of new locking dates on portfolios, and carries back the
 * workflow process executions found by that analysis. Callers add portfolio and date pairs, and
 * the nested Arguments class serializes them as one list. The list is read back through a class
 * filter. The result stream holds two lists of process execution MOs, followed by one block of
 * portfolio ids for each MO. serializeResults writes that stream and processOperationResult reads
 * it back, in the same order, into two multi-value maps.
 */
package com.brabetor.interfaces.datamgt.operations.closedperiod;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.workflow.WFProcessExecType;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LockingDateImpactOperationContext extends AbstractMoOperationContext {


    /**
     * Filled only by addPortfolioToAnalyse and sent as the operation arguments; adding the same
     * portfolio twice gives two separate entries.
     */
    private final List<ImpactedPtf> impactedPortfolios = new ArrayList<>();

    /**
     * Both maps stay null until processOperationResult runs; each key is a process execution MO
     * and its values are the portfolio ids read for it.
     */
    private MultiValuesHashMap<ManagedObject, Integer> toBeInvalidatedProcessExecMos;
    private MultiValuesHashMap<ManagedObject, Integer> notValidatedProcessExecMos;

    public LockingDateImpactOperationContext(MoOperationErrorCallback mtmCallback) {
        super(OperationConstants.LOCKING_DATE_IMPACT_OPERATION, mtmCallback);
    }


    /**
     * Returns this so that several portfolios can be added in one chained expression.
     */
    public LockingDateImpactOperationContext addPortfolioToAnalyse(int ptfId, Date newLockingDate) {
        impactedPortfolios.add(new ImpactedPtf(ptfId, newLockingDate));
        return this;
    }


    /**
     * False when no portfolio has been added, in which case the argument list would be empty.
     */
    public boolean analysisIsNeeded() {
        return !impactedPortfolios.isEmpty();
    }


    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(impactedPortfolios).serialise();
    }


    @Override
    public void processOperationResult(byte[] result) {

        // The maps are created before reading, so a second call replaces earlier results instead
        // of merging with them.
        try {
            notValidatedProcessExecMos = new MultiValuesHashMap<>();
            toBeInvalidatedProcessExecMos = new MultiValuesHashMap<>();
            // The read order mirrors serializeResults: the not-validated MOs, then the
            // to-be-invalidated MOs, then the association block of each, in that same order.
            SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
                final MoList notValidated = new MoList();
                final MoList toBeInvalidated = new MoList();

                MoSerializer.deserialize(objectInputStream, BrabetorTypesRepository.get(), notValidated);
                MoSerializer.deserialize(objectInputStream, BrabetorTypesRepository.get(), toBeInvalidated);

                deserializeAssociations(notValidated, objectInputStream, notValidatedProcessExecMos);
                deserializeAssociations(toBeInvalidated, objectInputStream, toBeInvalidatedProcessExecMos);
            });
        } catch (Exception e) {
            // Any checked failure during reading is rethrown unchecked, with the original
            // exception as its cause.
            throw new RuntimeException(e);
        }

    }


    private void deserializeAssociations(List<ManagedObject> notValidated, ObjectInputStream objectInputStream,
            MultiValuesHashMap<ManagedObject, Integer> map) throws IOException {
        // For each MO in list order, reads a count and then that many ids; for example, the ints
        // 2, 12, 40 give mo→12 and mo→40. The pairing depends on the list order matching the
        // keySet order used when writing.
        for (ManagedObject mo : notValidated) {
            int size = objectInputStream.readInt();
            for (int i = 0; i < size; i++) {
                int ptfId = objectInputStream.readInt();
                map.add(mo, ptfId);
            }
        }
    }


    public MultiValuesHashMap<ManagedObject, Integer> getToBeInvalidatedProcessExecMos() {
        return toBeInvalidatedProcessExecMos;
    }


    public MultiValuesHashMap<ManagedObject, Integer> getNotValidatedProcessExecMos() {
        return notValidatedProcessExecMos;
    }


    public static byte[] serializeResults(final MultiValuesHashMap<ManagedObject, Integer> notValidatedProcessExecMos,
            final MultiValuesHashMap<ManagedObject, Integer> toBeInvalidatedProcessExecMos) throws ApplicationException {

        return SerializationUtils.serializeInByteArray(outputStream -> {
            // Only the map keys are written here, using the fields of WFProcessExecType; the
            // portfolio ids follow in the association blocks.
            MoSerializer.serialize(outputStream, WFProcessExecType.INSTANCE,
                    WFProcessExecType.INSTANCE.getFields(), notValidatedProcessExecMos.keySet(), true);

            MoSerializer.serialize(outputStream, WFProcessExecType.INSTANCE,
                    WFProcessExecType.INSTANCE.getFields(), toBeInvalidatedProcessExecMos.keySet(), false);

            // Association blocks come after both MO blocks, so a reader must consume both MO lists
            // before any counts.
            writeAssociations(outputStream, notValidatedProcessExecMos);
            writeAssociations(outputStream, toBeInvalidatedProcessExecMos);

        });
    }


    private static void writeAssociations(ObjectOutputStream outputStream,
            MultiValuesHashMap<ManagedObject, Integer> map) throws IOException {
        // Each key writes its id count followed by the ids, iterating keySet in the same order the
        // MO block used.
        for (ManagedObject mo : map.keySet()) {
            List<Integer> ptfIds = map.get(mo);
            outputStream.writeInt(ptfIds.size());
            for (Integer ptfId : ptfIds) {
                outputStream.writeInt(ptfId);
            }
        }
    }

    public static class ImpactedPtf implements Serializable {

        private final int ptfId;
        private final Date lockingDate;

        public ImpactedPtf(int ptfId, Date lockingDate) {
            this.ptfId = ptfId;
            this.lockingDate = lockingDate;
        }


        public Date getLockingDate() {
            return lockingDate;
        }

        public int getPtfId() {
            return ptfId;
        }


    }

    public static class Arguments {

        /**
         * Admits only the list, ImpactedPtf and the date classes; the trailing "!*" rejects any
         * other class met in the stream.
         */
        private static final ObjectInputFilter ARGUMENTS_FILTER = ObjectInputFilter.Config.createFilter(
                "java.util.ArrayList;java.lang.Object;" + ImpactedPtf.class.getName()
                        + ";java.util.Date;java.sql.Date;java.sql.Timestamp;!*");

        public final List<ImpactedPtf> impactedPortfolios;


        public Arguments(byte[] data) throws InvalidDataException {
            // The holder lets the lambda hand back the object it reads; if nothing is added,
            // impactedPortfolios ends up null.
            final List<List<ImpactedPtf>> holder = new ArrayList<>(1);
            SerializationUtils.deserializeFromByteArray(data, objectInputStream -> {
                objectInputStream.setObjectInputFilter(ARGUMENTS_FILTER);
                holder.add((List<ImpactedPtf>) objectInputStream.readObject());
            });
            impactedPortfolios = holder.isEmpty() ? null : holder.get(0);

        }

        Arguments(List<ImpactedPtf> impactedPortfolios) {

            this.impactedPortfolios = impactedPortfolios;
        }


        byte[] serialise() throws IOException {
            // The cast holds for the list passed by getArgumentsImpl, which is an ArrayList.
            return SerializationUtils.serializeInByteArray((Serializable) impactedPortfolios);
        }

    }

}
