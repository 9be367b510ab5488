/*
 * Sends a single SQL string as the request and reads back a list of strings as the result.
 * getArgumentsImpl packs the query through the nested Argument class, and processOperationResult
 * stores the decoded list for getResults. The static serialize writes the matching result layout,
 * a single list object, which deserialize reads back.
 */
package com.brabetor.interfaces.tech.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.IOException;
import java.util.List;

public class QueryAnalysisOperationContext extends AbstractMoOperationContext {
    private final String sqlQuery;
    /**
     * Null until processOperationResult has run.
     */
    private List<String> results;

    public QueryAnalysisOperationContext(String sqlQuery, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.QUERY_ANALYSIS_OPERATION, errorCallback);
        this.sqlQuery = sqlQuery;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return (new Argument(this.sqlQuery)).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        this.results = deserialize(result);
    }

    public static byte[] serialize(List<String> resultColumns) throws IOException {
        return SerializationUtils.serializeInByteArray(outputStream -> outputStream.writeObject(resultColumns));
    }

    private static List<String> deserialize(byte[] result) {
        // The raw List cast skips the generic check, so the elements are not verified to be
        // strings here.
        return (List) SerializationUtils.deserializeFromByteArrayWithOutput(result, (inputStream) ->
                (List<String>) inputStream.readObject()
        );
    }

    public List<String> getResults() {
        return results;
    }

    public static class Argument {
        private final String sqlQuery;

        Argument(String sqlQuery) {
            this.sqlQuery = sqlQuery;
        }

        /**
         * Reads the whole payload as one string, matching serialise, which stores the query as a
         * single object rather than through a stream callback.
         */
        public Argument(byte[] data) throws InvalidDataException {
            this.sqlQuery = (String) SerializationUtils.deserializeFromByteArray(data);
        }

        public String getSqlQuery() {
            return this.sqlQuery;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(this.sqlQuery);
        }
    }
}
