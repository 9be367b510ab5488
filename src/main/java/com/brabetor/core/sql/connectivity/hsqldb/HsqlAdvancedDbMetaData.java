/*
 * Adapts the shared advanced metadata reader to HSQLDB, changing only how column default values
 * are read: the quotes around each reported default are stripped before it is returned.
 */
package com.brabetor.core.sql.connectivity.hsqldb;

import com.brabetor.core.sql.DefaultAdvancedDbMetaData;

import java.sql.Connection;
import java.sql.SQLException;

class HsqlAdvancedDbMetaData extends DefaultAdvancedDbMetaData {

    HsqlAdvancedDbMetaData(Connection sqlConnection, String catalog, String schema){
        super(sqlConnection, catalog, schema);
    }

    @Override
    protected String handleDefaultValue(String value) throws SQLException {
        return removeQuotes(value);
    }
}
