/*
 * Packs the eight query values of the NAV_REF_LEVEL operation into a byte array and turns the
 * reply bytes back into managed objects. The constructor hands the operation constant and error
 * callback to the base class and keeps the eight values. getArgumentsImpl wraps them in an
 * Arguments instance and serialises it, and the receiving side reads them back through the
 * Arguments(byte[]) constructor in the same order. processOperationResult decodes the reply
 * against a repository that knows only NavRefLevelType and replaces the result list that
 * getResultMos returns.
 */
package com.brabetor.interfaces.datamgt.operations.portfolio.nav;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.portfolio.NavRefLevelType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NavRefLevelOperationContext extends AbstractMoOperationContext {

    /**
     * Starts as an empty list, so getResultMos returns an empty list rather than null before any
     * reply is processed. processOperationResult replaces the list itself rather than adding to
     * it.
     */
    private List<ManagedObject> navRefLevelMos = new ArrayList<ManagedObject>();

    private final Integer ptfShareId;

    private final Date fromDate;

    private final Date toDate;

    private final Integer frequencyId;

    private final Integer  targetCurrencyId;

    private final  Integer entityTypeId;

    private final Integer refEntityId;

    private final String isoCode;


    public NavRefLevelOperationContext(final Integer ptfShareId, final  Date fromDate, final Date toDate,
                                       final Integer frequencyId, final  Integer targetCurrencyId,
                                       Integer entityTypeId, Integer refEntityId, String isoCode,
                                       final MoOperationErrorCallback errorCallback) {
        super(OperationConstants.NAV_REF_LEVEL, errorCallback);
        this.ptfShareId = ptfShareId;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.frequencyId = frequencyId;
        this.targetCurrencyId = targetCurrencyId;
        this.entityTypeId = entityTypeId;
        this.refEntityId = refEntityId;
        this.isoCode = isoCode;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // The values must be passed in the parameter order of serializeArguments. Several of them
        // are Integer, so swapping two, such as frequencyId and targetCurrencyId, still compiles
        // but sends the wrong ids.
        return serializeArguments(ptfShareId, fromDate, toDate, frequencyId,
                                    targetCurrencyId, entityTypeId, refEntityId, isoCode);
    }

    private static byte[] serializeArguments(final Integer ptfShareId, final  Date fromDate, final Date toDate,
                                             final Integer frequencyId, final  Integer targetCurrencyId,
                                             final Integer entityTypeId, final Integer refEntityId, final String isoCode) {
        return new NavRefLevelOperationContext.Arguments(ptfShareId,
                fromDate, toDate, frequencyId, targetCurrencyId, entityTypeId, refEntityId, isoCode).serialise();
    }

    @Override
    public void processOperationResult(final byte[] result) {

        try {
            // The repository holds only NavRefLevelType, so every object in the reply is decoded
            // as that one type.
            ObjectTypesRepository navRefLevelRep = ObjectTypeRepositoryBuilder.init()
                    .add(NavRefLevelType.INSTANCE).getRepository();



            navRefLevelMos = MoSerializer.deserialize(result, navRefLevelRep);
        } catch (Exception e) {
            // Any checked failure while decoding is rethrown unchecked. The assignment above never
            // runs in that case, so navRefLevelMos keeps its earlier value.
            throw new RuntimeException(e);
        }

    }

    public List<ManagedObject> getResultMos() {
        return navRefLevelMos;
    }

    /**
     * Wire form of the request. The byte[] constructor and serialise must stay in step field for
     * field, in the same order and with the same read and write kind.
     */
    public static class Arguments {

        private Integer ptfShareId;

        private Date fromDate;

        private Date toDate;

        private Integer frequencyId;

        private Integer targetCurrencyId;

        private Integer entityTypeId;

        private Integer refEntityId;

        private String isoCode;

        /**
         * Rebuilds the arguments from bytes made by serialise. ptfShareId is read as a primitive
         * int and the other seven values as objects, in the written order. Changing the order or
         * the kind of one read on one side only shifts every later field, which usually ends in a
         * ClassCastException or in wrong values.
         */
        public Arguments(final byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                ptfShareId = inputStream.readInt();
                fromDate = (Date) inputStream.readObject();
                toDate = (Date) inputStream.readObject();
                frequencyId =  (Integer) inputStream.readObject();
                targetCurrencyId = (Integer) inputStream.readObject();
                entityTypeId = (Integer) inputStream.readObject();
                refEntityId = (Integer) inputStream.readObject();
                isoCode = (String) inputStream.readObject();
            });
        }

        Arguments(final Integer ptfShareId,
                  final  Date fromDate, final Date toDate,
                  final Integer frequencyId, final  Integer targetCurrencyId, Integer entityTypeId,
                  final Integer refEntityId, final String isoCode) {
            this.ptfShareId = ptfShareId;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.frequencyId  = frequencyId;
            this.targetCurrencyId = targetCurrencyId;
            this.entityTypeId = entityTypeId;
            this.refEntityId = refEntityId;
            this.isoCode = isoCode;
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

        public Integer getTargetCurrencyId() {
            return targetCurrencyId;
        }

        public Integer getEntityTypeId() {
            return entityTypeId;
        }

        public Integer getRefEntityId() {
            return refEntityId;
        }
        public String getIsoCode() {
            return isoCode;
        }


        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                // ptfShareId is unboxed for writeInt, so it must be non-null or a
                // NullPointerException is thrown. The seven values written as objects may be null.
                outputStream.writeInt(ptfShareId);
                outputStream.writeObject(fromDate);
                outputStream.writeObject(toDate);
                outputStream.writeObject(frequencyId);
                outputStream.writeObject(targetCurrencyId);
                outputStream.writeObject(entityTypeId);
                outputStream.writeObject(refEntityId);
                outputStream.writeObject(isoCode);
            });
        }
    }

}
