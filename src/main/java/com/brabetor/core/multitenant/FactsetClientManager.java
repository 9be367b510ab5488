package com.brabetor.core.multitenant;

import com.brabetor.bfw.wservices.LoggingContext;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * Class for getting or setting the client in the current thread. The client id is
 * held in a per thread variable. The client can be {@code ClientId.NO_ID}, but never {@code null},
 * hence the null check in set method.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class FactsetClientManager {

    // This holds no value until a client is registered; null means unset, and NO_ID is a legal set
    // value.
    private static final ThreadLocal<ClientId> perThreadSingleton = new ThreadLocal<>();

    /**
     * Sets the client id in the current thread variables.
     * @param clientId
     * the existing client id
     * @exception IllegalArgumentException if the client is {@code null}
     */
    public static void registerClientId(ClientId clientId) {
        if (clientId == null) {
            throw new IllegalArgumentException("You can not set a null ClientId.");
        }
        // The logging context is updated first, so a log line written after this call carries the
        // new client.
        LoggingContext.put("client", clientId.getId());
        // Replaces any earlier client on this thread without restoring it; callers that nest must
        // save and restore it themselves.
        perThreadSingleton.set(clientId);
    }


    /**
     * Gets the client id from the thread
     * @return the client id registered for the current thread
     * @exception IllegalArgumentException if the client was never set or reset from current thread.
     */
    public static ClientId getClientId() {
        ClientId client = perThreadSingleton.get();
        if (client == null) {
            throw new IllegalArgumentException("ClientId is undefined (= null). Ensure that ClientId was correctly registered in " + FactsetClientManager.class.getSimpleName() + ".");
        }
        return client;
    }

    /**
     * Resets the client from the current thread
     */
    public static void resetCurrentClientId() {
        // Threads in a pool are reused, so the client has to be cleared when the work ends, or the
        // next task would run as that client.
        perThreadSingleton.set(null);
        LoggingContext.remove("client");
    }

    static void registerOrResetClientId(Supplier<Optional<ClientId>> clientId) {
        final Optional<ClientId> id = clientId.get();
        if (id.isPresent()){
            registerClientId(id.get());
        } else {
            resetCurrentClientId();
        }
    }

    public static boolean isEmpty() {
        return perThreadSingleton.get() == null;
    }

    // True even for NO_ID, since only an unset client prevents a connection.
    @SuppressWarnings("unused")
    public static boolean canConnectToDatabase() {
        return hasDefinedClientId();
    }

    static boolean hasDefinedClientId() {
        return !isEmpty();
    }
}
