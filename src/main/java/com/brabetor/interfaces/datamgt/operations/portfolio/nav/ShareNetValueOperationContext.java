/*
 * Sends the SHARE_NET_VALUE request (share id, date range and frequency) and decodes a reply made
 * of several consecutive sections into one shared result list. getArgumentsImpl serialises the
 * four request values through Arguments, and the receiving side reads them back with the
 * Arguments(byte[]) constructor. processOperationResult reads the share net values, the bench link
 * attributes, the source holdings and an optional extended-type section into resultMos. It then
 * reads a trailing date, which getFromDate returns when no start date was given.
 */
package com.brabetor.interfaces.datamgt.operations.portfolio.nav;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.List;

public class ShareNetValueOperationContext extends AbstractMoOperationContext{

    private final MoList resultMos = new MoList();

    private final Integer ptfShareId;

    private final Date fromDate;

    /**
     * Not final, because it is set only by processOperationResult from the last value of the
     * reply. It stays null until a reply has been processed.
     */
    private Date firstNavDate;

    private final Date toDate;

    private final Integer frequencyId;


    public ShareNetValueOperationContext(Integer ptfShareId, Date fromDate, Date toDate,
                                         Integer frequencyId,
                                         MoOperationErrorCallback errorCallback) {
        super(OperationConstants.SHARE_NET_VALUE, errorCallback);
        this.ptfShareId = ptfShareId;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.frequencyId = frequencyId;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return serializeArguments(ptfShareId, fromDate, toDate, frequencyId);
    }

    @Override
    public void processOperationResult(byte[] result) {

        // Each section of the reply has its own single-type repository, so objects are decoded
        // against the type written for that section.
        ObjectTypesRepository shareNetValueRep = ObjectTypeRepositoryBuilder.init()
                .add(ShareNetValueType.INSTANCE).getRepository();
        ObjectTypesRepository attrLinkPtfBenRep = ObjectTypeRepositoryBuilder.init()
                .add(ATTRLinkAttrPtfBenchType.INSTANCE).getRepository();
        ObjectTypesRepository shareSourceHoldingRep = ObjectTypeRepositoryBuilder.init()
                .add(ShareSourceHoldingType.INSTANCE).getRepository();

        // The reply is read strictly in sequence. Each section must be consumed in the order the
        // sender wrote them, because each read starts where the previous one stopped. Every
        // deserialize call is given the same resultMos, so the objects of all sections land in
        // that one list.
        SerializationUtils.deserializeFromByteArray(result, inputStream -> {
            MoSerializer.deserialize(inputStream, shareNetValueRep, resultMos);
            MoSerializer.deserialize(inputStream, attrLinkPtfBenRep, resultMos);
            MoSerializer.deserialize(inputStream, shareSourceHoldingRep, resultMos);
            // This section exists only when the extended model defines a type for
            // ShareNetValueType. The sender must make the same choice, or the date read below is
            // taken from the wrong bytes.
            deserialiseExtendedShareNetValueType(inputStream);
            firstNavDate = (Date) inputStream.readObject();
        });

    }



    /**
     * When getExtendedType returns null, nothing is read and the stream position is left as is.
     */
    private void deserialiseExtendedShareNetValueType(ObjectInputStream inputStream)
                                                        throws ClassNotFoundException, IOException {
        ObjectType extendedType = ExtendedModel.getExtendedType(ShareNetValueType.INSTANCE);
        if (extendedType != null) {
            ObjectTypesRepository extendedShareNetValueRep = ObjectTypeRepositoryBuilder.init()
                    .add(extendedType).getRepository();
            MoSerializer.deserialize(inputStream, extendedShareNetValueRep, resultMos);
        }
    }

    public List<ManagedObject> getResultMos() {
        return resultMos;
    }

    public Date getFromDate() {
        // If the context was built with a null fromDate, this returns the first NAV date from the
        // reply. It returns null if no reply has been processed yet.
        return fromDate == null ? firstNavDate : fromDate;
    }

    private static byte[] serializeArguments(Integer ptfShareId, Date fromDate,
                                             Date toDate, Integer frequencyId) {
        return new Arguments(ptfShareId, fromDate, toDate, frequencyId).serialise();
    }

    public static class Arguments {

        private Integer ptfShareId;

        private Date fromDate;

        private Date toDate;

        private Integer frequencyId;

        /**
         * Both Integer values are read with readInt, matching the writeInt calls in serialise. The
         * two dates are read as objects in between.
         */
        public Arguments(final byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                ptfShareId = inputStream.readInt();
                fromDate = (Date) inputStream.readObject();
                toDate = (Date) inputStream.readObject();
                frequencyId = inputStream.readInt();
            });
        }

        Arguments(final Integer ptfShareId, final Date fromDate,
                  final Date toDate, final Integer frequencyId) {
            this.ptfShareId = ptfShareId;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.frequencyId  = frequencyId;
        }

        public Integer getPtfShareId() {
            return ptfShareId;
        }

        public Date getFromDate() {
            return fromDate;
        }

        public Date getToDate() {
            return toDate;
        }

        public Integer getFrequencyId() {
            return frequencyId;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                // ptfShareId and frequencyId are unboxed for writeInt, so both must be non-null.
                // fromDate and toDate are written as objects and may be null, which is the case
                // that getFromDate falls back on.
                outputStream.writeInt(ptfShareId);
                outputStream.writeObject(fromDate);
                outputStream.writeObject(toDate);
                outputStream.writeInt(frequencyId);
            });
        }
    }
}
