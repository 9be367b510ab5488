/*
 * Base for operation contexts. It holds the operation id and error callback, wraps argument
 * production so that any failure surfaces as InvalidDataException, and hands errors to the
 * callback. Subclasses supply getArgumentsImpl and processOperationResult. The static helper
 * serializes an operation result as a message list followed by the MoSet's objects, grouped by
 * type.
 */
package com.brabetor.core.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.IOException;
import java.util.List;

public abstract class AbstractMoOperationContext implements MoOperationContext {

    private final OperationConstants operationId;
    private final MoOperationErrorCallback errorCallback;

    
    /**
	 * @return A byte array containing the operation result
	 */
	public static byte[] serializeOperationResult(final MoSet moSet, final List<Message> messages) throws IOException {
		// Stream layout: the messages, then a boolean saying whether any types follow, then one
		// MoSerializer block per contained type in getContainedTypes order.
		return SerializationUtils.serializeInByteArray(stream -> {
			stream.writeObject(messages);

			ObjectType[] containedTypes = moSet.getContainedTypes();
			stream.writeBoolean(containedTypes.length > 0);
			// The guard is required because reading containedTypes[length - 1] on an empty array
			// would throw; an empty set writes only the messages and false.
			if(containedTypes.length > 0){
                // Every type but the last gets true as the final argument, and the last gets
                // false; with three types the flags are true, true, false.
                for(int i = 0; i < containedTypes.length - 1; i++) {
    				final ObjectType currentObjectType = containedTypes[i];
    				MoSerializer.serialize(
    						stream,
    						currentObjectType,
    						currentObjectType.getFields(),
    						moSet.getAll(currentObjectType),
                            true);
                }
    
    			final ObjectType lastObjectType = containedTypes[containedTypes.length - 1];
    			MoSerializer.serialize(
    					stream,
    					lastObjectType,
    					lastObjectType.getFields(),
    					moSet.getAll(lastObjectType),
                        false);
			}
		});
    }
    
    protected AbstractMoOperationContext(OperationConstants operationId, MoOperationErrorCallback errorCallback) {
        this.operationId = operationId;
        this.errorCallback = errorCallback;
    }

    public final OperationConstants getOperationId() {
        return operationId;
    }

    /**
     * Any exception from the subclass, checked or unchecked, is wrapped with its localized message
     * as CAUSE, so callers see only InvalidDataException.
     */
    public final byte[] getArguments() throws InvalidDataException {
        try {
            return getArgumentsImpl();
        } catch (Exception e) {
            throw new InvalidDataException(Message.error("msg.unexpectedError").set("CAUSE", e.getLocalizedMessage()), e);
        }
    }

    public final void processOperationError(Throwable throwable) {
        this.errorCallback.errorOccured(throwable);
    }

    protected abstract byte[] getArgumentsImpl() throws Exception;

    public MoOperationErrorCallback getErrorCallback() {
        return errorCallback;
    }
}
