/*
 * Receives generated SQL statements through add; addInsert builds an INSERT from a table, a column
 * list and a value list and passes it on.
 */
package com.brabetor.core.sql.writer;

public interface AddRequest {

    public static final int INSERT_ALL_COUNT = 100;

    default void addInsert(String tableName, String columnsName, String values) {
        String insert = "INSERT INTO " + tableName + " ( " + columnsName + " )  VALUES ( " + values + ")";
        add(insert);
    }

    void add(String request);

    void applyAll();
}
