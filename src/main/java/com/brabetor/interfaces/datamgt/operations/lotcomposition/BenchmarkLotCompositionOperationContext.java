/*
 * Requests the ids of the benchmarks that make up a benchmark lot. getArgumentsImpl packs the lot
 * id through Arguments, and the answering side unpacks it with Arguments(byte[]). The answering
 * side then returns a list encoded by serializeResults. processOperationResult empties the held
 * list and refills it from that payload, so each result replaces the last. getBenchmarkIds returns
 * that same mutable list instance.
 */
package com.brabetor.interfaces.datamgt.operations.lotcomposition;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.ArrayList;
import java.util.List;

public class BenchmarkLotCompositionOperationContext extends AbstractMoOperationContext {

    private final Integer benchmarkLotId;
    /**
     * Final and filled in place, so a list obtained from getBenchmarkIds also shows later results.
     */
    private final List<Integer> benchmarkIds = new ArrayList<>();

    public BenchmarkLotCompositionOperationContext(Integer benchmarkLotId, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.BENCHMARK_LOT_COMPOSITION, errorCallback);

        this.benchmarkLotId = benchmarkLotId;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(benchmarkLotId).serialize();
    }

    @Override
    public void processOperationResult(byte[] result) {

        // Cleared first so that a second result does not pile onto ids from an earlier one.
        benchmarkIds.clear();
        // Expects exactly one serialized List of Integer; the cast does not check the element
        // type.
        SerializationUtils.deserializeFromByteArray(result,
                inputStream -> benchmarkIds.addAll((List<Integer>) inputStream.readObject()));
    }

    public static byte[] serializeResults(List<Integer> benchmarkIds) {
        return SerializationUtils.serializeInByteArray(ouputStream -> {
            ouputStream.writeObject(benchmarkIds);
        });
    }


    public List<Integer> getBenchmarkIds() {
        return benchmarkIds;
    }


    public static class Arguments {

        public Integer benchmarkLotId;


        public Arguments(byte[] data) throws InvalidDataException {

            // One object read, matching the single object written by serialize.
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                benchmarkLotId = (Integer) inputStream.readObject();
            });
        }


        Arguments(Integer benchmarkLotId) {
            this.benchmarkLotId = benchmarkLotId;
        }


        byte[] serialize() throws InvalidDataException {

            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(benchmarkLotId);
            });
        }
    }
}
