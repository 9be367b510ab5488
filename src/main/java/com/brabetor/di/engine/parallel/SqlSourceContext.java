/*
 * Splits an SQL-sourced treatment into one sub-treatment per row returned by the source's
 * sub-query. The constructor runs the sub-query at once and keeps one ValuateVariablesModifier per
 * returned row. createSubTreatments then clones the parent treatment once for each modifier. Each
 * clone is flagged as a one-session sub-treatment and gets XML in which the query is filled in
 * from its row and the sub-query is removed.
 */
package com.brabetor.di.engine.parallel;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.xml.Modifier;
import com.brabetor.core.util.xml.XmlCopier;
import com.brabetor.di.sources.Source;
import com.brabetor.di.sources.factories.sql.SQLSource;
import com.brabetor.metamodel.di.DIExecutionMode;
import com.brabetor.treatments.repository.di.DataImportTreatmentType;

import java.util.ArrayList;
import java.util.List;

import org.intellij.lang.annotations.Language;

public class SqlSourceContext  implements SourceContext {
    private final List< ValuateVariablesModifier> results = new ArrayList<>();

    public SqlSourceContext(Source source, Db db) throws MessageException {
        // The database query runs during construction, so a query failure surfaces as a
        // MessageException from the constructor.
        runSubQueryAndGetNUplets(source, db);
    }

    public MoList createSubTreatments(ManagedObject treatmentParentMo, @Language("XML") String xml) {
        MoList subTreatments = new MoList();
        for (ValuateVariablesModifier result : results) {
            // Forcing ONE_SESSION means ParallelRunInfoImpl.getSourceContext returns null for a
            // sub-treatment, since it builds contexts only in multi-session clustered mode.
            subTreatments.add(
                    treatmentParentMo.cloneBuilder()
                            .set(DataImportTreatmentType.IS_SUB_TREATMENT, true)
                            .set(DataImportTreatmentType.EXECUTION_MODE, DIExecutionMode.ONE_SESSION)
                            .set((Field) DataImportTreatmentType.XML, changeQuery(xml, result))
                            .getMo());
        }
        return subTreatments;
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<ValuateVariablesModifier> getModifiers() {
        return results;
    }

    // Rewrites the source query with the sub-query row values and drops the sub-query
    private String changeQuery(@Language("XML") String xml, Modifier modifier) {
        return XmlCopier.init("source", true, null)
                .change("query", modifier)
                .change("subQuery", (String) null)
                .get().copyAndChange(xml);
    }

    private void runSubQueryAndGetNUplets(Source source, Db db) throws MessageException {
        // ParallelRunInfoImpl builds this class only when the first source's type is SQL, and the
        // cast relies on that.
        SQLSource sqlSource = (SQLSource) source;

        results.clear();
        String subQuery = sqlSource.getSqlInfo().getSubQuery();
        // With a null or empty sub-query, no query runs and results stay empty, so
        // createSubTreatments returns an empty list.
        if (StringUtils.isNotEmpty(subQuery)) {
            MoList mos = db.executeQueryAsMoList(subQuery);
            for (ManagedObject mo : mos) {
                results.add(new ValuateVariablesModifier(mo));
            }
        }
    }
}
