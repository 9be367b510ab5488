/*
 * Stand-in of the application server (the client's host, which is not part of this code): the answer
 * to one MoService.run operation.
 */
package standin.server;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collections;

/**
 * Reads the arguments of an operation in the form its context writes them and gives back the result
 * in the form the context's {@code processOperationResult} reads. The handlers are grouped by area in a
 * few classes, each registering its own in {@link StandInMoService}.
 */
@FunctionalInterface
public interface StandInOperation {
	byte[] run(byte[] arguments, int userId) throws Exception;

	/**
	 * A block of no rows of the type, as MoSerializer reads it back; more tells that a block follows.
	 */
	static void emptyBlock(ObjectOutputStream out, ObjectType objectType, boolean more) throws IOException {
		MoSerializer.serialize(out, objectType, Collections.<ManagedObject>emptyList(), more);
	}
}
