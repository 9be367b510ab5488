/*
 * Supplies JDBC connections to callers through a single method that they invoke on demand.
 */
package com.telsaren.brabetor.bone.plugin.api;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

public interface ConnectionFactory {
    /**
     * Callers must handle both checked exceptions: NamingException for naming lookups,
     * SQLException for database errors.
     */
    Connection create() throws NamingException, SQLException;
}
