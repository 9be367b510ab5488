/*
 * Requests a zero-coupon computation for one curve at one date and collects the managed objects
 * returned. The curve id and date travel as two serialized objects written by Arguments.serialise.
 * On the receiving side, Arguments(byte[]) reads them back in the same order through a class
 * filter. processOperationResult then turns the result bytes into a list of MOs.
 */
package com.brabetor.interfaces.datamgt.operations.curves;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.io.ObjectInputFilter;
import java.util.Date;
import java.util.List;

public class YieldCurveComputeZCOperationContext extends AbstractMoOperationContext {

    private final Integer curveId;
    private final Date calculDate;
    /**
     * Stays empty until processOperationResult has run.
     */
    private MoList resultMos = new MoList();

    public YieldCurveComputeZCOperationContext(Integer curveId, Date date, MoOperationErrorCallback mtmCallback) {
        super(OperationConstants.YIELD_CURVE_ZC_OPERATION, mtmCallback);
        this.curveId = curveId;
        this.calculDate = date;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // Writes the curve id first and then the date; Arguments(byte[]) depends on this order.
        return serializeArguments(curveId, calculDate);
    }

    private static byte[] serializeArguments(Integer curveId, Date date) {
        return new Arguments(curveId, date).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {

        SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
            // A fresh list is made on each call so that earlier results are replaced; MO types are
            // resolved through BrabetorTypesRepository.
            resultMos = new MoList();
            MoSerializer.deserialize(objectInputStream, BrabetorTypesRepository.get(), resultMos);
        });

    }


    public Date getCalculDate() {
        return calculDate;
    }

    public List<ManagedObject> getResultsMo() {
        return resultMos;
    }

    public static class Arguments {

        /**
         * Admits Integer, its Number parent and the date classes; "!*" rejects everything else, so
         * a stream holding any other class fails to read.
         */
        private static final ObjectInputFilter ARGUMENTS_FILTER = ObjectInputFilter.Config.createFilter(
                "java.lang.Integer;java.lang.Number;java.util.Date;java.sql.Date;java.sql.Timestamp;!*");

        private Integer curveId;
        private Date date;

        /**
         * Reads in the order serialise writes; with the two objects swapped, the casts would fail.
         */
        public Arguments(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, objectInputStream -> {
                objectInputStream.setObjectInputFilter(ARGUMENTS_FILTER);
                curveId = (Integer) objectInputStream.readObject();
                date = (Date) objectInputStream.readObject();

            });
        }

        public Arguments(Integer curveId, Date date) {
            this.curveId = curveId;
            this.date = date;
        }

        public Integer getCurveId() {
            return curveId;
        }

        public Date getDate() {
            return date;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(objectOutputStream -> {
                objectOutputStream.writeObject(curveId);
                objectOutputStream.writeObject(date);
            });
        }

    }

}
