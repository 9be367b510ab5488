/*
 * Asks for a user's session to be ended by sending only that user's numeric id. The nested
 * Argument writes the id as one int, and its byte constructor reads it back the same way. The
 * result bytes are not read.
 */
package com.brabetor.interfaces.tech.operations.administration;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.IOException;

public class SessionDestroyOperationContext extends AbstractMoOperationContext {
    private final Argument argument;

    public static class Argument {
        /**
         * Public and non-final, so the value can still be changed after construction and before
         * the arguments are serialized.
         */
        public int userId;

        public Argument(int userId) {
            this.userId = userId;
        }

        public Argument(byte[] data) {
            SerializationUtils.deserializeFromByteArray(data, (inputStream) -> {
                this.userId = inputStream.readInt();
            });
        }

        private byte[] serialize() throws IOException {
            return SerializationUtils.serializeInByteArray((outputStream) -> {
                outputStream.writeInt(this.userId);
            });
        }
    }

    public SessionDestroyOperationContext(int userId, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.SESSION_KILL_OPERATION, errorCallback);
        this.argument = new Argument(userId);
    }

    protected byte[] getArgumentsImpl() throws Exception {
        // Any failure while packing the id is rethrown as InvalidDataException. The new exception
        // carries the msg.unexpectedError message with the cause's localized text under CAUSE and
        // keeps the original exception as its cause.
        try {
            return this.argument.serialize();
        } catch (Exception e) {
            throw new InvalidDataException(Message.error("msg.unexpectedError").set("CAUSE", e.getLocalizedMessage()), e);
        }
    }

    public void processOperationResult(byte[] result) {
    }
}
