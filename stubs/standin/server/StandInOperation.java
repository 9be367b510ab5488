/*
 * Stand-in of the application server (the client's host, which is not part of this code): the answer
 * to one MoService.run operation.
 */
package standin.server;

/**
 * Reads the arguments of an operation in the form its context writes them and gives back the result
 * in the form the context's {@code processOperationResult} reads. The handlers are grouped by area in a
 * few classes, each registering its own in {@link StandInMoService}.
 */
@FunctionalInterface
public interface StandInOperation {
	byte[] run(byte[] arguments, int userId) throws Exception;
}
