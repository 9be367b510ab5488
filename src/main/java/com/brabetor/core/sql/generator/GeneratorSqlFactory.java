/*
 * Chooses the GeneratorSql implementation for a database. One path dispatches on the DbMetaData
 * subtype through DbMetaData.visit and builds generators with their default constructors. The
 * other dispatches on a ConnectivityType and passes the caller's flag to the Oracle, SQL Server
 * and PostgreSQL generators. Each visitor keeps the chosen generator in a field that its visit
 * callback sets and its getter returns.
 */
package com.brabetor.core.sql.generator;

import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.connectivity.ConnectivityType;
import com.brabetor.core.sql.connectivity.hsqldb.HsqlDbMetaData;
import com.brabetor.core.sql.connectivity.oracle.OracleDbMetaData;
import com.brabetor.core.sql.connectivity.postgre.PostgreDbMetaData;
import com.brabetor.core.sql.connectivity.sqlserver.SqlServerDbMetaData;

public class GeneratorSqlFactory {
    /**
     * Double dispatch: the metadata object calls back the visit overload matching its own type.
     */
    public static GeneratorSql get(DbMetaData dbMetaData) {
        SqlGeneratorMetaDataVisitor metaDataVisitor = new SqlGeneratorMetaDataVisitor();
        dbMetaData.visit(metaDataVisitor);
        return metaDataVisitor.getGeneratorSql();
    }

    /**
     * HSQL ignores withExclusionOfReturnLine, because its generator is built without the flag.
     */
    public static GeneratorSql get(ConnectivityType connectivityType, boolean withExclusionOfReturnLine) {
        GeneratorSqlVisitor visitor = new GeneratorSqlVisitor(withExclusionOfReturnLine);
        ConnectivityType.visit(connectivityType, visitor);
        return visitor.getGeneratorSql();
    }

    private static class SqlGeneratorMetaDataVisitor implements DbMetaData.MetaDataVisitor {
        /**
         * Stays null unless a visit callback runs, in which case getGeneratorSql returns null.
         */
        private GeneratorSql generatorSql;

        @Override
        public void visit(HsqlDbMetaData hsqlDbMetaData) {
            generatorSql = new HSqlGeneratorSql();
        }

        @Override
        public void visit(OracleDbMetaData oracleDbMetaData) {
            generatorSql = new OracleGeneratorSql();
        }

        @Override
        public void visit(SqlServerDbMetaData sqlServerDbMetaData) {
            generatorSql = new SqlServerGeneratorSql();
        }

        @Override
        public void visit(PostgreDbMetaData postgreDbMetaData) {
            generatorSql = new PostgreGeneratorSql();
        }

        public GeneratorSql getGeneratorSql() {
            return generatorSql;
        }
    }

    private static class GeneratorSqlVisitor implements ConnectivityType.Visitor {
        /**
         * Holds withExclusionOfReturnLine under another name until a dialect callback passes it
         * on.
         */
        private final boolean withDiez;
        private GeneratorSql generatorSql;

        private GeneratorSqlVisitor(boolean withExclusionOfReturnLine) {
            this.withDiez = withExclusionOfReturnLine;
        }

        public void visitOracle() {
            generatorSql = new OracleGeneratorSql(withDiez);
        }

        public void visitSqlServer() {
            generatorSql = new SqlServerGeneratorSql(withDiez);
        }

        public void visitPostgre() {
            generatorSql = new PostgreGeneratorSql(withDiez);
        }

        public void visitHsql() {
            generatorSql = new HSqlGeneratorSql();
        }

        public GeneratorSql getGeneratorSql() {
            return generatorSql;
        }
    }
}
