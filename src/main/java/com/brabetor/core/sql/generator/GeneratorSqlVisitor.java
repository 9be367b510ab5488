/*
 * Double-dispatch callback over the four dialect generators, given an object type and yielding the
 * generated SQL through getSql.
 */
package com.brabetor.core.sql.generator;

import com.brabetor.core.metamodel.ObjectType;

public interface GeneratorSqlVisitor {
    void visit(OracleGeneratorSql generatorSql);
    void visit(SqlServerGeneratorSql generatorSql);
    void visit(HSqlGeneratorSql generatorSql);
    void visit(PostgreGeneratorSql generatorSql);

    void setObjectType(ObjectType objectType);
    String getSql();
}
