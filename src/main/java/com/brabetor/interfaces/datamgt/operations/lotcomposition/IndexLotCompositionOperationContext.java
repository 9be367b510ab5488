/*
 * Requests the ids of the indexes that make up an index lot, mirroring the benchmark lot exchange.
 * The lot id goes out through Arguments. The answer is one serialized list produced by
 * serializeResults. processOperationResult clears indexIds and refills it from that list, and
 * getIndexIds returns that same mutable list instance.
 */
package com.brabetor.interfaces.datamgt.operations.lotcomposition;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexLotCompositionOperationContext extends AbstractMoOperationContext {

    private final Integer indexLotId;
    /**
     * Reused across results; references handed out by getIndexIds follow every refill.
     */
    private final List<Integer> indexIds = new ArrayList<>();

    public IndexLotCompositionOperationContext(Integer indexLotId, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.INDEX_LOT_COMPOSITION, errorCallback);

        this.indexLotId = indexLotId;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(indexLotId).serialize();
    }

    @Override
    public void processOperationResult(byte[] result) {

        // Clearing first keeps repeated results from accumulating.
        indexIds.clear();
        // The element type of the list is not checked by this cast.
        SerializationUtils.deserializeFromByteArray(result, inputStream -> indexIds.addAll((List<Integer>) inputStream.readObject()));
    }

    /**
     * Writes the ids as one list object, the exact form processOperationResult reads back.
     */
    public static byte[] serializeResults(List<Integer> benchmarkIds) {
        return SerializationUtils.serializeInByteArray(ouputStream -> {
            ouputStream.writeObject(benchmarkIds);
        });
    }


    public List<Integer> getIndexIds() {
        return indexIds;
    }


    public static class Arguments {

        public Integer indexLotId;


        public Arguments(byte[] data) throws InvalidDataException {

            // Reads the single lot id written by serialize.
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                indexLotId = (Integer) inputStream.readObject();
            });
        }


        Arguments(Integer indexLotId) {
            this.indexLotId = indexLotId;
        }


        byte[] serialize() throws InvalidDataException {

            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(indexLotId);
            });
        }
    }
}
