/*
 * Groups static adapters for each kind of entry point: startup, authentication, JMS, web services,
 * batch work and process orchestration. Each sets the per-thread client in FactsetClientManager
 * (and its logging context) before work, and most reset it in a finally block afterwards. Lists of
 * clients come from ClientDatasource.getClients, which scans JNDI. Wrappers read the caller's
 * client when they are created and register it again on the thread that runs them, because the id
 * lives in a ThreadLocal and does not follow tasks to other threads.
 */
package com.brabetor.core.multitenant;

import com.brabetor.bfw.treatment.MessageConsumer;
import com.brabetor.bfw.treatment.NodeMessage;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;

import java.io.IOException;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;

public final class MultiTenantEntryPoint {

    @FunctionalInterface
    public interface ClientIdComputer {
        Integer compute(ClientId clientId);
    }

    @FunctionalInterface
    public interface ClientIdConsumer {
        void accept(ClientId clientId) throws Exception;
    }

    @FunctionalInterface
    public interface RunnableWithException {
        void run() throws Exception;
    }

    @FunctionalInterface
    public interface RunnableWithIOException {
        void run() throws IOException, ServletException;
    }

    /**
     * Supplied by the caller so manageClient can keep the client between the inbound and outbound
     * calls; a null result means nothing was stored.
     */
    public interface ClientStore {
        ClientId getClientId();
        void setClientId(ClientId clientId);
    }

    public static class ResourcePath {

        /**
         * Never throws, unlike FactsetClientManager.getClientId: a thread with no registered
         * client gets NO_ID.
         */
        public static ClientId getClientId() {
            if (FactsetClientManager.hasDefinedClientId()) {
                return FactsetClientManager.getClientId();
            } else {
                return ClientId.NO_ID;
            }
        }
    }

    public static class BoneStartUp {
        public static void startBone(ClientIdConsumer consumer) throws NamingException {
            startBone(new InitialContext(), consumer);
        }

        /**
         * Runs the consumer once per client found in JNDI, registering each one in turn. NO_ID is
         * included when a datasource sits directly under the root. The first failure is wrapped in
         * IllegalStateException and ends the loop; finally resets the thread in every case.
         */
        static void startBone(Context context, ClientIdConsumer consumer) {
            ClientDatasource.getClients(context).forEach(clientId -> {
                FactsetClientManager.registerClientId(clientId);
                try {
                    consumer.accept(clientId);
                } catch (Exception e) {
                    throw new IllegalStateException("Error during BOne startup phase", e);
                } finally {
                    FactsetClientManager.resetCurrentClientId();
                }
            });
        }

        public static void startJmx(ClientIdConsumer consumer) throws Exception {
            startJmx(new InitialContext(), consumer);
        }

        static void startJmx(Context initialContext, ClientIdConsumer consumer) throws Exception {
            Set<ClientId> clients = ClientDatasource.getClients(initialContext);
            // With several clients, NO_ID is dropped so that a real client is chosen. For example,
            // {NO_ID, a} leaves {a}, while a lone {NO_ID} is kept.
            if (clients.size() > 1) {
                clients.remove(ClientId.NO_ID);
            }

            // Starts a single client; with several real clients the choice follows HashSet
            // iteration order. An empty set, as when the JNDI listing fails, makes next() throw
            // NoSuchElementException.
            ClientId clientId = clients.iterator().next();
            FactsetClientManager.registerClientId(clientId);
            try {
                consumer.accept(clientId);
            } finally {
                FactsetClientManager.resetCurrentClientId();
            }
        }
    }

    public static class Authentication {

        /**
         * Registers without any reset, so the caller owns clearing the thread.
         */
        public static void registerClient(ClientId clientId) {
            FactsetClientManager.registerClientId(clientId);
        }

        public static void executeWithClientId(ClientId clientId, RunnableWithException runnable) throws Exception {
            FactsetClientManager.registerClientId(clientId);
            try {
                runnable.run();
            } finally {
                FactsetClientManager.resetCurrentClientId();
            }
        }

        /**
         * More than one distinct id, counting NO_ID, means the user must name a client; for
         * example, {NO_ID, a} gives true.
         */
        public static boolean shouldProvideClientIdInLoginForm(Context context) {
            return ClientDatasource.getClients(context).size() > 1;
        }
    }

    public static class DatabasePatcher {

        public static void runWithEmptyClient(Runnable runnable) {
            // With NO_ID, ClientDatasource builds JNDI names with no client segment, such as
            // java:comp/env/jdbc/ATTRIB_DS.
            FactsetClientManager.registerClientId(ClientId.NO_ID);

            try {
                runnable.run();
            } finally {
                FactsetClientManager.resetCurrentClientId();
            }
        }

        public static Runnable wrapWithCurrentClient(Runnable runnable) {
            // Read now, on the calling thread, which throws if no client is registered; the
            // returned task registers that id on whatever thread runs it.
            final ClientId clientId = FactsetClientManager.getClientId();
            return () -> {
                FactsetClientManager.registerClientId(clientId);
                try {
                    runnable.run();
                } finally {
                    FactsetClientManager.resetCurrentClientId();

                }
            };
        }

        public static <T> Callable<T> wrapWithCurrentClient(Callable<T> callable) {
            // Shares the capture-and-restore behaviour of DataImport.
            return DataImport.dataImportMultiThreadRun(callable);
        }
    }

    public static class Jms {

        public static void prepareToSend(NodeMessage message) {
            // Stamps the sender's client into the message so consumeMessage can register it on the
            // receiving side; throws if the thread has no client.
            message.setClientId(FactsetClientManager.getClientId());
        }

        public static <T extends NodeMessage> void consumeMessage(MessageConsumer<T> consumer, T message) {
            // A null client id in the message makes this throw IllegalArgumentException before the
            // consumer runs.
            FactsetClientManager.registerClientId(message.getClientId());
            try {
                consumer.consume(message);
            } finally {
                FactsetClientManager.resetCurrentClientId();
            }
        }

        public static void dummyRunWithRestoreClient(Runnable message) {
            // Puts back the caller's client after the runnable, which may have changed or reset
            // it. Without a finally, an exception from run leaves the thread as the runnable left
            // it.
            ClientId currentClient = FactsetClientManager.getClientId();
            message.run();
            FactsetClientManager.registerClientId(currentClient);
        }
    }

    public static class DataImport {

        public static <T> Callable<T> dataImportMultiThreadRun(Callable<T> callable) {
            // Captured on the submitting thread; throws there if no client is registered.
            ClientId currentClient = FactsetClientManager.getClientId();
            return () -> {
                FactsetClientManager.registerClientId(currentClient);
                try {
                    return callable.call();
                } finally {
                    FactsetClientManager.resetCurrentClientId();
                }
            };
        }
    }

    public static class PublicWebService {

        public static void handleMessage(boolean isInbound, Supplier<Optional<ClientId>> clientId) {
            // Outbound clears whatever inbound registered. An inbound message with no client
            // clears the thread as well, so a client from an earlier request on this thread never
            // remains.
            if (!isInbound) {
                //Outbound: need to clear current client for this thread
                FactsetClientManager.resetCurrentClientId();
                return;
            }

            Optional<ClientId> client = clientId.get();
            if (!client.isPresent()) {
                FactsetClientManager.resetCurrentClientId();
                return;
            }
            FactsetClientManager.registerClientId(client.get());
        }

        public static void executeWithClientId(RunnableWithIOException runnable, ClientId clientId) throws IOException, ServletException {
            FactsetClientManager.registerClientId(clientId);

            try {
                runnable.run();
            } finally {
                FactsetClientManager.resetCurrentClientId();
            }
        }
    }

    public static class InternalWebService {

        public static void manageClient(
            ClientStore clientStore,
            boolean isInbound,
            Supplier<Optional<String>> clientIdStringSupplier,
            ClientIdConsumer clientIdConsumer) throws Exception {
            if (isInbound) {
                // Stores a client only when a string is supplied, and an empty string becomes
                // NO_ID through ClientId.of. Nothing is registered on the thread here.
                clientIdStringSupplier.get().ifPresent(clientId -> clientStore.setClientId(ClientId.of(clientId)));
            } else {
                // Hands the stored client to the consumer, skipping the call when the store holds
                // null.
                ClientId current_clientId = clientStore.getClientId();
                if (current_clientId != null) {
                    clientIdConsumer.accept(current_clientId);
                }
            }
        }


        public static <T> void interceptMessage(
            T message,
            boolean isInbound,
            MessageInterceptor<T> messageInterceptor,
            Supplier<Optional<ClientId>> clientIdSupplier,
            Consumer<ClientId> clientIdConsumer) throws Exception {
            try {
                if (isInbound) {
                    // Registers the supplied client, or resets the thread when the Optional is
                    // empty, before the interceptor sees the message.
                    FactsetClientManager.registerOrResetClientId(clientIdSupplier);
                    messageInterceptor.inbound(message);
                } else {
                    messageInterceptor.outbound(message);
                    // Read after outbound processing, so the consumer receives whatever client is
                    // registered at that point; the thread is then reset.
                    if (FactsetClientManager.hasDefinedClientId()){
                        clientIdConsumer.accept(FactsetClientManager.getClientId());
                    }
                    FactsetClientManager.resetCurrentClientId();
                }
            } catch (Exception e) {
                // A failure in either direction clears the thread before rethrowing, so the id
                // does not outlive the failed exchange.
                FactsetClientManager.resetCurrentClientId();
                throw e;
            }
        }

    }

    public static class ProcessOrchestration {
        public static Integer currentClient(ClientIdComputer compute) {
            // Passes NO_ID when no client is registered.
            return compute.compute(ResourcePath.getClientId());
        }

        public static Integer runWithDb(ClientId client, Function<Db, Integer> query) {
            // Requires a client on the calling thread because it is restored afterwards;
            // getClientId throws otherwise. The Db is opened under the target client and closed by
            // try-with-resources before finally restores the previous client.
            ClientId currentClient = FactsetClientManager.getClientId();
            FactsetClientManager.registerClientId(client);
            try (Db db = DbFactory.getDb()) {
                return query.apply(db);
            } finally {
                FactsetClientManager.registerClientId(currentClient);
            }
        }

        public static boolean isMultiTenant() {
            boolean isMultiTenant = false;
            try {
                // A naming failure counts as single-tenant and leaves false.
                isMultiTenant = ClientDatasource.getClients(new InitialContext()).size() > 1;
            } catch (NamingException ignore) {
            }
            return isMultiTenant;
        }

    }
}
