/*
 * Asks for the real calculation date of a portfolio, given a requested calculation date and a
 * default date. Arguments.serialise writes the three inputs in order and Arguments(byte[]) reads
 * them back in the same order. The reply is one serialized Date that processOperationResult stores
 * for getRealCalculationDate, which returns null until then.
 */
package com.brabetor.interfaces.datamgt.operations.portfolio;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.Date;

public class RealCalculationDateOperationContext extends AbstractMoOperationContext {

    private final Integer ptfId;
    private final Date calculationDate;
    private final Date defaultDate;
    /**
     * The only non-final field, filled when the reply is processed.
     */
    private Date realCalculationDate;

    public RealCalculationDateOperationContext(Integer ptfId, Date calculationDate, Date defaultDate, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.REAL_CALCULATION_DATE_OPERATION, errorCallback);
        this.ptfId = ptfId;
        this.calculationDate = calculationDate;
        this.defaultDate = defaultDate;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // Shares the static serializer so the same bytes can be built without a context.
        return serializeArguments(ptfId, calculationDate, defaultDate);
    }

    @Override
    public void processOperationResult(byte[] result) {
        // The reply is a single serialized Date; a reply of another type throws ClassCastException
        // on assignment through generic inference.
        realCalculationDate = SerializationUtils.deserializeFromByteArray(result);
    }

    public Date getRealCalculationDate() {
        return realCalculationDate;
    }

    /**
     * The date parameter is the requested calculation date; Arguments keeps it as date and returns
     * it from getDate.
     */
    public static byte[] serializeArguments(Integer ptfId, Date date, Date defaultDate) {
        return new Arguments(ptfId, date, defaultDate).serialise();
    }

    public static class Arguments {

        private Integer ptfId;
        private Date date;
        private Date defaultDate;

        public Arguments(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, objectInputStream -> {

                // Identifier of the portfolio
                ptfId = (Integer) objectInputStream.readObject();
                // Calculation date
                date = (Date) objectInputStream.readObject();
                // Default date
                defaultDate = (Date) objectInputStream.readObject();
            });
        }

        /**
         * Package-private, so outside this package it is reached only through serializeArguments.
         */
        Arguments(Integer ptfId, Date date, Date defaultDate) {
            this.ptfId = ptfId;
            this.date = date;
            this.defaultDate = defaultDate;
        }

        public Integer getPtfId() {
            return ptfId;
        }

        public Date getDate() {
            return date;
        }

        /**
         * Each value goes through writeObject, so a null id or date is encoded and decoded as
         * null; the order must match the byte-array constructor.
         */
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(objectOutputStream -> {
                objectOutputStream.writeObject(ptfId);
                objectOutputStream.writeObject(date);
                objectOutputStream.writeObject(defaultDate);
            });
        }

        public Date getDefaultDate() {
            return defaultDate;
        }
    }
}
