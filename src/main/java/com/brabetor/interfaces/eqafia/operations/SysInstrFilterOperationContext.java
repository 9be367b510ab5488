/*
 * Prepares and decodes the sys-instr filter operation. The constructor captures instrument type
 * ids, bucket ids, a result constraint, a begin/end date range and a link field to instrument.
 * getArgumentsImpl packs them through the nested Arguments into a byte array, and the executing
 * side rebuilds them with Arguments(byte[]), which reads the same sequence back. The operation
 * answers with a count-prefixed list of ints. processOperationResult parses that list into
 * instrIds, which getInstrIds returns.
 */
package com.brabetor.interfaces.eqafia.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.FieldSerializer;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.serializer.ConstraintSerializer;
import com.brabetor.core.mo.utils.serializer.ConstraintVisitorSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Context Objet permettant de préparer les données utiles au filtrage des sys-instr.
 *
 * <p>Les arguments de la requêtes sont sérialisés en byte[] pour l'appel de l'opération.</p>
 *
 */
public class SysInstrFilterOperationContext extends AbstractMoOperationContext {

    /**
     * Request arguments, handed unchanged to a new Arguments on each getArgumentsImpl call.
     */
    private final List<Integer> instrTypeIds;
    private final Constraint resultConstraint;
    private final Date beginDate;
    private final Date endDate;
    private final LinkField instrumentLinkField;
    /**
     * Holds the filtered instrument ids; it is an empty list until processOperationResult replaces
     * it.
     */
    private List<Integer> instrIds = new ArrayList<>();
    private List<Integer> bucketIds = new ArrayList<>();

    /**
     * Constructeur
     *
     * @param instrTypeIds La liste des ID des types d'instruments
     * @param bucketIds La liste des ID des buckets
     * @param beginDate L'intervalle de dates de début filtrées
     * @param endDate L'intervalle de dates de fin filtrées
     * @param instrumentLinkField Link field vers instrument
     */
    public SysInstrFilterOperationContext(List<Integer> instrTypeIds, List<Integer> bucketIds, Constraint resultConstraint, Date beginDate,
                       Date endDate, LinkField instrumentLinkField, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.SYS_INSTR_FILTER, errorCallback);
        this.instrTypeIds = instrTypeIds;
        this.bucketIds = bucketIds;
        this.resultConstraint = resultConstraint;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.instrumentLinkField = instrumentLinkField;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // Each call builds a fresh Arguments and serializes it, so the bytes reflect the list
        // contents as they are at call time.
        return serializeArguments(instrTypeIds, bucketIds, resultConstraint, beginDate, endDate, instrumentLinkField);
    }

    private static byte[] serializeArguments(List<Integer> sysInstrIds, List<Integer> bucketIds, Constraint resultConstraint,
                                             Date beginDate, Date endDate, LinkField instrumentLinkField){
        return new Arguments(sysInstrIds, bucketIds, resultConstraint, beginDate, endDate, instrumentLinkField).serialise();
    }

    /**
     * Traitement du résultat (sérialisé).
     *
     * @param result Résultat (sérialisé), liste d'instrIds filtrés
     */
    @Override
    public void processOperationResult(byte[] result) {
        SerializationUtils.deserializeFromByteArray(result, inputStream -> {
            // The result is a count followed by that many ints. For example, the ints 2, 5, 9
            // decode to the list [5, 9], and a count of zero leaves an empty list.
            int numberOfElements = inputStream.readInt();
            // A new list is made on every call, so a second result replaces the first instead of
            // extending it.
            instrIds = new ArrayList<>();
            for (int i = 0; i < numberOfElements;i++){
                Integer instrId = inputStream.readInt();
                instrIds.add(instrId);
            }
        });
    }

    public List<Integer> getInstrIds() {
        return instrIds;
    }

    /**
     * Wire form of the request, shared by both ends: serialise writes it and the byte[]
     * constructor reads it back in the same order.
     */
    public static class Arguments {

        private List<Integer> instrTypeIds;
        private List<Integer> bucketIds;
        private Constraint resultConstraint;
        private Date beginDate;
        private Date endDate;
        private LinkField instrumentLinkField;

        public Arguments(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                // Field and constraint are resolved against the full BrabetorTypesRepository, so the
                // referenced types must be registered there on the receiving side.
                instrumentLinkField = (LinkField) FieldSerializer.read(inputStream, BrabetorTypesRepository.get());
                // The constraint is read right after the link field because serialise writes it
                // there through ConstraintVisitorSerializer. Both sides must stay in step, or
                // every later value is misread.
                resultConstraint = ConstraintSerializer.deserializeConstraint(inputStream, BrabetorTypesRepository.get());
                beginDate = (Date) inputStream.readObject();
                endDate = (Date) inputStream.readObject();
                // Each id list is length-prefixed, so an empty list is written as a single zero
                // and decoded as an empty list.
                int sysInstrCount = inputStream.readInt();
                instrTypeIds = new ArrayList<>();
                for (int i=0; i < sysInstrCount; i++){
                    instrTypeIds.add(inputStream.readInt());
                }
                int bucketCount = inputStream.readInt();
                bucketIds = new ArrayList<>();
                for (int i=0; i < bucketCount; i++){
                    bucketIds.add(inputStream.readInt());
                }
            });
        }

        /**
         * Package-private and used by serializeArguments; the lists are stored as given, so
         * changes made by the caller before serialise show up in the bytes.
         */
        Arguments(List<Integer> instrTypeIds, List<Integer> bucketIds, Constraint resultConstraint, Date beginDate, Date endDate,
                  LinkField instrumentLinkField){
            this.instrTypeIds = instrTypeIds;
            this.bucketIds = bucketIds;
            this.resultConstraint = resultConstraint;
            this.beginDate = beginDate;
            this.endDate = endDate;
            this.instrumentLinkField = instrumentLinkField;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                // Write order is link field, constraint, begin date, end date, instrument type
                // ids, then bucket ids; the byte[] constructor reads exactly this sequence.
                FieldSerializer.write(instrumentLinkField, outputStream);
                resultConstraint.visit(new ConstraintVisitorSerializer(outputStream));
                outputStream.writeObject(beginDate);
                outputStream.writeObject(endDate);
                // Each id list is written as its size and then each element unboxed to a primitive
                // int.
                outputStream.writeInt(instrTypeIds.size());
                for (Integer sysInstrId : instrTypeIds){
                    outputStream.writeInt(sysInstrId);
                }
                outputStream.writeInt(bucketIds.size());
                for (Integer bucketId: bucketIds){
                    outputStream.writeInt(bucketId);
                }
            });
        }

        /**
         * These getters return the decoded values on the executing side after Arguments(byte[])
         * has run.
         */
        public List<Integer> getInstrTypeIds() {
            return instrTypeIds;
        }

        public List<Integer> getBucketIds() {
            return bucketIds;
        }

        public Constraint getResultConstraint() {
            return resultConstraint;
        }

        public Date getBeginDate() {
            return beginDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public LinkField getInstrumentLinkField() {
            return instrumentLinkField;
        }
    }

}
