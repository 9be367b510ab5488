package com.brabetor.interfaces.reporting.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.Serializable;

/**
 * An abstract class that is used to store the Exec Id after an asynchronous task is initiated.
 *
 */
public abstract class AbstractAsyncOperationContext extends AbstractMoOperationContext {

    protected long execId;

    protected AbstractAsyncOperationContext(OperationConstants operationId, MoOperationErrorCallback errorCallback) {
        super(operationId, errorCallback);
    }

    public long getExecId() {
        return execId;
    }

    /**
     * Process the incoming result after an async operation.
     * The result is a serialized {@link Result} whose long is used as the exec id.
     */
    @Override
    public void processOperationResult(byte[] result)
    {
        SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
            Result resultTmp = (Result) objectInputStream.readObject();
            execId = resultTmp.execId;
        });
    }

    /**
     * Converter from execId to byte array.
     * @param execId given execId that have be encapsuled in byte form.
     * @return byte form of the result.
     */
    public static byte[] serializeResult(long execId) throws InvalidDataException {
        return SerializationUtils.serializeInByteArray(outputStream -> {
            Result result = new Result(execId);
            outputStream.writeObject(result);
        });
    }

    /**
     * Internal object to deal easily with the long that is returned when using async operations.
     */
    public static class Result implements Serializable
    {
        private final long execId;

        public Result(long execId) {
            this.execId = execId;
        }
    }
}
