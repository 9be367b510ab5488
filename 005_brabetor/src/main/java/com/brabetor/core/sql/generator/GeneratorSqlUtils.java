package com.brabetor.core.sql.generator;

import com.brabetor.core.metamodel.ObjectType;

/**
 * Writes the tables, then the foreign keys, then the data, one object type at a time.
 */
public class GeneratorSqlUtils {
    static final int MAX_LENGTH_NAME = 30;

    public static void generateSQLObjectType(GeneratorSql generator, ObjectType[] objectTypeInstance, StringBuilder buf) {
        // Foreign keys are appended right after each table's CREATE. A key pointing at a type
        // later in the array refers to a table not yet created at that point in the script.
        for (ObjectType objectType : objectTypeInstance) {
            buf.append(generator.generateTableSql(objectType, false));
            buf.append(generator.generateForeignKeySql(objectType));
            buf.append(generator.generateAddDataSql(objectType));
        }
    }
}
