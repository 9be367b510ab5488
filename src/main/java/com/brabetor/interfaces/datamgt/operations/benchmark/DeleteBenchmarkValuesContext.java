/*
 * Sends a request to delete the benchmark values of one benchmark at one date, and reads back how
 * many values and weightings were removed. getArgumentsImpl packs benchId and then date through
 * Arguments. The executing side can rebuild them with Arguments(byte[]) and answer with
 * serializeResults. processOperationResult then unpacks the two ints from that answer into the
 * counters. Each writer must keep the same field order as its reader.
 */
package com.brabetor.interfaces.datamgt.operations.benchmark;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.Date;

public class DeleteBenchmarkValuesContext extends AbstractMoOperationContext {
    private final Integer benchId;
    private final Date date;
    /**
     * Both counters stay 0 until processOperationResult has run on a result.
     */
    private int numberOfBenchmarkValuesDeleted;
    private int numberOfBenchmarkWeightingsDeleted;

    public DeleteBenchmarkValuesContext(final Integer benchId, final Date date, final MoOperationErrorCallback errorCallback) {
        super(OperationConstants.DELETE_BENCHMARK_VALUES, errorCallback);
        this.benchId = benchId;
        this.date = date;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(benchId, date).serialize();
    }

    @Override
    public void processOperationResult(final byte[] result) {
        deserialize(result);
    }

    public int getNumberOfBenchmarkValuesDeleted() {
        return numberOfBenchmarkValuesDeleted;
    }

    public int getNumberOfBenchmarkWeightingsDeleted() {
        return numberOfBenchmarkWeightingsDeleted;
    }

    /**
     * Reads two ints in the order serializeResults writes them, values first and then weightings.
     * Reordering only one side would swap the two counts without any error.
     */
    private void deserialize(final byte[] result) throws InvalidDataException {
        SerializationUtils.deserializeFromByteArray(result, inputStream -> {
            numberOfBenchmarkValuesDeleted = inputStream.readInt();
            numberOfBenchmarkWeightingsDeleted = inputStream.readInt();
        });
    }

    /**
     * Encodes the two counts in the layout deserialize expects. For example, 12 values and 3
     * weightings become writeInt(12) followed by writeInt(3).
     */
    public static byte[] serializeResults(final int numberOfBenchmarkValuesDeleted, final int numberOfBenchmarkWeightingsDeleted)
            throws InvalidDataException {
        return SerializationUtils.serializeInByteArray(outputStream -> {
            outputStream.writeInt(numberOfBenchmarkValuesDeleted);
            outputStream.writeInt(numberOfBenchmarkWeightingsDeleted);
        });
    }

    public static class Arguments {
        public Integer benchId;
        public Date date;

        /**
         * Rebuilds the arguments from bytes made by serialize, reading the objects in the order
         * they were written: benchId first, then date.
         */
        public Arguments(final byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                benchId = (Integer) inputStream.readObject();
                date = (Date) inputStream.readObject();
            });
        }

        Arguments(final Integer benchId, final Date date) {
            this.benchId = benchId;
            this.date = date;
        }

        /**
         * Writes benchId before date; the byte[] constructor relies on this order.
         */
        byte[] serialize() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(benchId);
                outputStream.writeObject(date);
            });
        }
    }
}
