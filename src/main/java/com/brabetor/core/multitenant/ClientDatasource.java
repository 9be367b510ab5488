package com.brabetor.core.multitenant;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

/**
 * Class capable of identifying the data sources in a Tomcat configuration with multiple clients, and get a connection
 * of the right one for a specific client.
 * It can also give access to special data sources as the external databases, or the restricted data source.
 */
public class ClientDatasource {

    /**
     * Also used between the client id and the resource name when building a JNDI name, e.g.
     * "java:comp/env/jdbc/" + "acme" + "/" + "ATTRIB_DS".
     */
    public static final String SEPARATOR = "/";
    public static final String WEBAPP_ROOT = "jdbc";
    /**
     * Each root ends with the separator (or the colon for the global tree) so that a name can be
     * appended directly.
     */
    static final String WEBAPP_ROOT_CONTEXT = "java:comp/env/" + WEBAPP_ROOT + SEPARATOR;
    static final String WEBAPP_ALTERNATE_ROOT_CONTEXT = WEBAPP_ROOT + SEPARATOR;
    static final String TOMCAT_GLOBAL_ROOT_CONTEXT = "java:";

    public static final String ATTRIB = "ATTRIB";
    public static final String ATTRIB_RESTRICTED = "ATTRIB_RESTRICTED";
    public static final String ATTRIB_DS = "ATTRIB_DS";
    public static final String ATTRIB_DS_RESTRICTED = "ATTRIB_DS_RESTRICTED";
    /**
     * Formatted with the external database number, e.g. id 3 gives "EXTERNAL_DS_3".
     */
    public static final String EXTERNAL_DB_DATA_SOURCE = "EXTERNAL_DS_%s";

    /**
     * The webapp trees use the ATTRIB_DS names while the global tree uses ATTRIB; the order of
     * ALL_JNDI_TREE is the lookup priority in forClient.
     */
    private static final JndiTree WEBAPP = new JndiTree(WEBAPP_ROOT_CONTEXT, ATTRIB_DS, ATTRIB_DS_RESTRICTED) ;
    private static final JndiTree WEBAPP_ALTERNATE = new JndiTree(WEBAPP_ALTERNATE_ROOT_CONTEXT, ATTRIB_DS, ATTRIB_DS_RESTRICTED) ;
    private static final JndiTree GLOBAL = new JndiTree(TOMCAT_GLOBAL_ROOT_CONTEXT, ATTRIB, ATTRIB_RESTRICTED);
    private final static JndiTree[] ALL_JNDI_TREE = new JndiTree[]{WEBAPP, WEBAPP_ALTERNATE, GLOBAL};

    /**
     * search in context for all known client ids (datasources with the correct pattern or in the right scope).
     * The webapp trees are searched:
     *     java:comp/env/jdbc/<clientid>/ATTRIB_DS for webapp config
     *     jdbc/<clientid>/ATTRIB_DS for webapp config (alternate)
     * @param context the JNDI context to use for the listing
     * @return all distinct client ids in the context
     */
    public static Set<ClientId> getClients(Context context){

        // The set returned by the tree is a fresh HashSet, so adding to it here has no effect on
        // the tree.
        Set<ClientId> clients = WEBAPP.getClientIds(context);

        clients.addAll(WEBAPP_ALTERNATE.getClientIds(context));

        return clients;
    }

    /**
     * Create a new instance for the current client.
     * @return an instance for the current client
     * @throws IllegalArgumentException if no client is registered for the current thread
     */
    @SuppressWarnings("unused")
    public static ClientDatasource forCurrentClient() throws NamingException {
        return forClient(FactsetClientManager.getClientId(), new InitialContext());
    }

    public static ClientDatasource forClient(ClientId clientId, Context context) throws NamingException {
        // try each tree in turn; the last one is used without catching a missing name
        for (int i = 0; i < (ALL_JNDI_TREE.length - 1) ; i++) {
            final JndiTree jndiTree = ALL_JNDI_TREE[i];
            try {
                return new ClientDatasource(clientId, jndiTree, context);
            } catch (NameNotFoundException ignored){
            }
        }
        final JndiTree lastJndiTree = ALL_JNDI_TREE[ALL_JNDI_TREE.length - 1];
        return new ClientDatasource(clientId, lastJndiTree, context);

    }

    private final ClientId clientId;
    private final JndiTree jndiTree;
    private final Context context;
    private final DataSource dataSource;

    private ClientDatasource(ClientId clientId, JndiTree jndiTree, Context context) throws NamingException {
        this.clientId = clientId;
        this.jndiTree = jndiTree;
        this.context = context;
        // The lookup happens in the constructor, so a missing main data source makes construction
        // fail; forClient relies on this to move to the next tree.
        dataSource = (DataSource) context.lookup(jndiTree.getAttribDs(clientId));
    }

    /**
     * retrieve the JNDI name of the data source associated with our client id, e.g. java:comp/env/jdbc/<clientid>/ATTRIB_DS
     * or java:comp/env/jdbc/ATTRIB_DS for ClientId.NO_ID
     * @return the JNDI name of the datasource matching this client id
     */
    public String getDatasourceJndiName(){
        return jndiTree.getAttribDs(clientId);
    }


    /**
     * utility method to retrieve a connection for the datasource of the current client. It sets auto-commit of connection to false.
     * That way, the client can just control the connection (commit, rollback)
     * @return a ready to use for the client JDBC connection
     * @throws SQLException if connection not available, or invalid, see {@link DataSource#getConnection()}
     */
    public Connection getConnection() throws SQLException {
        // Every call asks the data source for a connection; the caller owns it and must close it.
        Connection connection = dataSource.getConnection();

        // With auto-commit off nothing is persisted until the caller commits, and closing without
        // a commit leaves the work to the driver or pool.
        connection.setAutoCommit(false);
        return connection;
    }

    /**
     * get a connection to the restricted data source
     * @return a ready to use for the client JDBC connection to the restricted database
     * @throws SQLException see {@link DataSource#getConnection()}
     */
    public Connection getRestrictedConnection() throws SQLException, NamingException {
        // The restricted data source is looked up on every call, not cached, so a missing entry
        // only shows up here as a NamingException; auto-commit is left as the data source sets it.
        DataSource restrictedDataSource = (DataSource) context.lookup(jndiTree.getAttribDsRestricted(clientId));
        return restrictedDataSource.getConnection();
    }

    /**
     * get a connection to an external database
     * @return a ready to use for the client JDBC connection to a database other than the main one
     * @throws SQLException see {@link DataSource#getConnection()}
     */
    public Connection getExternalDbConnection(int id) throws SQLException, NamingException {
        // Like the restricted connection, this is looked up per call and keeps the data source's
        // auto-commit setting.
        DataSource externalDataSource = (DataSource) context.lookup(jndiTree.getExternalDs(clientId, id));
        return externalDataSource.getConnection();
    }

    private static class JndiTree {

        private final String rootContext;
        private final String attribDs;
        private final String attribDsRestricted;

        JndiTree(String rootContext, String attribDs, String attribDsRestricted) {
            this.rootContext = rootContext;
            this.attribDs = attribDs;
            this.attribDsRestricted = attribDsRestricted;
        }

        @NotNull
        private Set<ClientId> getClientIds(Context context) {
            final Set<ClientId> clients = new HashSet<>();
            try {
                // Any NamingException, including a missing root, yields an empty set rather than
                // an error.
                final NamingEnumeration<Binding> list = context.listBindings(rootContext);
                if (list != null) {
                    while (list.hasMore()) {
                        final Binding binding = list.next();
                        final String clientId = binding.getName();
                        // A resource bound directly under the root means a single-tenant layout,
                        // so it counts as the NO_ID client. The names are used as regular
                        // expressions, which for these constants match only the exact names.
                        if (clientId.matches(this.attribDs) || clientId.matches(this.attribDsRestricted) || clientId.contains("EXTERNAL_DS_")) {
                            clients.add(ClientId.NO_ID);
                        } else {
                            // Any other binding is taken as a client id directory, whatever it
                            // holds.
                            clients.add(ClientId.of(clientId));
                        }
                    }
                }
            } catch (NamingException ignored) {
            }
            return clients;
        }

        private String getAttribDs(ClientId clientId) {
            return getJndiName(clientId, attribDs);
        }

        private String getAttribDsRestricted(ClientId clientId) {
            return getJndiName(clientId, attribDsRestricted);
        }

        private String getExternalDs(ClientId clientId, int id) {
            return getJndiName(clientId, String.format(EXTERNAL_DB_DATA_SOURCE, id));
        }

        @NotNull
        private String getJndiName(ClientId clientId, String resourceName) {
            // For NO_ID the resource sits directly under the root, e.g. "jdbc/ATTRIB_DS" instead
            // of "jdbc/acme/ATTRIB_DS".
            if (clientId.equals(ClientId.NO_ID)) {
                return rootContext + resourceName;
            } else {
                return rootContext + clientId.getId() + SEPARATOR + resourceName;
            }
        }
    }
}
