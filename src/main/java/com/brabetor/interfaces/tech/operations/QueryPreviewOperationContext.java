/*
 * Sends an SQL statement with its positional values and reads back a table of rows. The three
 * constructors differ only in how the nested Argument is built. The one taking executeUpdate marks
 * the statement as a stored procedure and records the update flag, the other two leave both flags
 * false, and the shortest passes an empty value array. Argument serialise writes query, values,
 * then the two flags, and Argument(byte[]) reads them in that order. processOperationResult
 * decodes the table with deserialize into results.
 */
package com.brabetor.interfaces.tech.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryPreviewOperationContext extends AbstractMoOperationContext {
    private final Argument argument;
    private List results;

    public QueryPreviewOperationContext(String sqlQuery, Object[] arguments, boolean executeUpdate, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.QUERY_PREVIEW_OPERATION, errorCallback);
        // Starts as an empty list rather than null, so getResults returns an empty list before a
        // result arrives.
        this.results = Collections.emptyList();
        this.argument = new Argument(sqlQuery, arguments, executeUpdate);
    }

    public QueryPreviewOperationContext(String sqlQuery, Object[] arguments, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.QUERY_PREVIEW_OPERATION, errorCallback);
        this.results = Collections.emptyList();
        this.argument = new Argument(sqlQuery, arguments);
    }

    public QueryPreviewOperationContext(String sqlQuery, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.QUERY_PREVIEW_OPERATION, errorCallback);
        this.results = Collections.emptyList();
        // An empty array rather than null, so this form writes a zero-length value array.
        this.argument = new Argument(sqlQuery, new Object[0]);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return this.argument.serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        this.results = deserialize(result);
    }

    public List getResults() {
        return this.results;
    }

    public static class Argument {
        private String sqlQuery;
        private Object[] values;
        /**
         * Both flags default to false; only the three-argument constructor sets them.
         */
        private boolean isStoredProcedure = false;
        private boolean isExecuteUpdate = false;

        public Argument(String sqlQuery, Object[] values) {
            this.sqlQuery = sqlQuery;
            this.values = values;
        }

        public Argument(String sqlQuery, Object[] values, boolean executeUpdate) {
            // Every call through this constructor counts as a stored procedure, whatever
            // executeUpdate is.
            this.isStoredProcedure = true;
            this.isExecuteUpdate = executeUpdate;
            this.sqlQuery = sqlQuery;
            this.values = values;
        }

        public Argument(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, (inputStream) -> {
                this.sqlQuery = (String) inputStream.readObject();
                this.values = (Object[]) inputStream.readObject();
                // The flags are read as primitives after the two objects, matching the write order
                // in serialise.
                this.isStoredProcedure = inputStream.readBoolean();
                this.isExecuteUpdate = inputStream.readBoolean();
            });
        }

        public String getSqlQuery() {
            return this.sqlQuery;
        }

        public Object[] getValues() {
            return this.values;
        }

        public boolean isStoredProcedure() {
            return this.isStoredProcedure;
        }

        public boolean isExecuteUpdate() {
            return this.isExecuteUpdate;
        }

        byte[] serialise() throws IOException {
            return SerializationUtils.serializeInByteArray((objectOutputStream) -> {
                objectOutputStream.writeObject(this.sqlQuery);
                objectOutputStream.writeObject(this.values);
                objectOutputStream.writeBoolean(this.isStoredProcedure);
                objectOutputStream.writeBoolean(this.isExecuteUpdate);
            });
        }
    }

    // First entry is the column names; each following row is preceded by a "last" flag that ends the stream when true.
    public static List deserialize(byte[] result) {
        final List resultList = new ArrayList();
        SerializationUtils.deserializeFromByteArray(result, (objectInputStream) -> {
            // The column count is read once and fixes the width of the header and of every row
            // that follows.
            int colCount = objectInputStream.readInt();
            String[] columns = new String[colCount];

            for (int col = 0; col < colCount; ++col) {
                columns[col] = (String) objectInputStream.readObject();
            }

            resultList.add(columns);

            // Loops until a true flag is read, so the producer must end the stream with one.
            while (true) {
                boolean last = objectInputStream.readBoolean();
                if (last) {
                    return;
                }

                Object[] values = new Object[colCount];

                for (int col = 0; col < colCount; ++col) {
                    values[col] = objectInputStream.readObject();
                }

                // With two columns and one row, the stream is 2, two names, false, two values,
                // true, and the list holds a String[2] header then one Object[2] row.
                resultList.add(values);
            }
        });
        return resultList;
    }
}
