/*
 * Requests the yield interpolated on one curve, at one date and one maturity, and holds the single
 * value returned. Arguments.serialise writes the three inputs as serialized objects in a fixed
 * order. Arguments(byte[]) reads them back in that order through a class filter. The result stream
 * carries just one primitive double.
 */
package com.brabetor.interfaces.datamgt.operations.curves;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.ObjectInputFilter;
import java.util.Date;

public class YieldCurveInterpolationOperationContext extends AbstractMoOperationContext {
    private final Integer curveId;
    private final Date calculDate;
    private final Double maturity;
    /**
     * Stays null until processOperationResult has read a result.
     */
    private Double yield;

    public YieldCurveInterpolationOperationContext(Integer curveId, Date date, Double maturity, MoOperationErrorCallback mtmCallback) {
        super(OperationConstants.YIELD_CURVE_INTERPOL_OPERATION, mtmCallback);
        this.curveId = curveId;
        this.calculDate = date;
        this.maturity = maturity;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return serializeArguments(curveId, calculDate, maturity);
    }

    private static byte[] serializeArguments(Integer curveId, Date date, Double maturity) {
        return new Arguments(curveId, date, maturity).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        // The result is a single primitive double, which is boxed into yield; a stream holding
        // anything else would not read correctly.
        SerializationUtils.deserializeFromByteArray(result, objectInputStream -> yield = objectInputStream.readDouble());

    }

    public Double getInterpolatedYield() {
        return yield;
    }

    public static class Arguments {

        /**
         * Includes Double, unlike the two-argument contexts, because maturity is written as a
         * Double object.
         */
        private static final ObjectInputFilter ARGUMENTS_FILTER = ObjectInputFilter.Config.createFilter(
                "java.lang.Integer;java.lang.Double;java.lang.Number;java.util.Date;java.sql.Date;java.sql.Timestamp;!*");

        private Integer curveId;
        private Date date;
        private Double maturity;

        /**
         * The three objects are read in the order serialise writes them: curve id, date, maturity.
         */
        public Arguments(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, objectInputStream -> {
                objectInputStream.setObjectInputFilter(ARGUMENTS_FILTER);
                curveId = (Integer) objectInputStream.readObject();
                date = (Date) objectInputStream.readObject();
                maturity = (Double) objectInputStream.readObject();
            });
        }


        public Arguments(Integer curveId, Date date, Double maturity) {
            this.curveId = curveId;
            this.date = date;
            this.maturity = maturity;
        }


        public Integer getCurveId() {
            return curveId;
        }

        public Date getDate() {
            return date;
        }

        public Double getMaturity() {
            return maturity;
        }


        /**
         * The write order here must stay in step with the reading constructor above.
         */
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(objectOutputStream -> {
                objectOutputStream.writeObject(curveId);
                objectOutputStream.writeObject(date);
                objectOutputStream.writeObject(maturity);
            });
        }

    }


}
