package com.brabetor.core.sql.generator;

import com.brabetor.core.metamodel.ObjectType;

/**
 * Writes the tables, then the foreign keys, then the data, one object type at a time.
 */
public class GeneratorSqlUtils {
    static final int MAX_LENGTH_NAME = 30;

    public static void generateSQLObjectType(GeneratorSql generator, ObjectType[] objectTypeInstance, StringBuilder buf) {
        // Foreign keys are appended only after every table's CREATE, so a key pointing at a type
        // later in the array refers to a table that already exists at that point in the script.
        for (ObjectType objectType : objectTypeInstance) {
            buf.append(generator.generateTableSql(objectType, false));
        }
        for (ObjectType objectType : objectTypeInstance) {
            buf.append(generator.generateForeignKeySql(objectType));
        }
        for (ObjectType objectType : objectTypeInstance) {
            buf.append(generator.generateAddDataSql(objectType));
        }
    }
}
