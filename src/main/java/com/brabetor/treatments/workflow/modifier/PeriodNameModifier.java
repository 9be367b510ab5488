/*
 * Replaces @workflow.periodName with the frequency object's external name and is offered to every
 * task. Without a period, the placeholder becomes -1, as with the period code.
 */
package com.brabetor.treatments.workflow.modifier;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;

import java.util.Date;

public class PeriodNameModifier implements Modifier {
    public static final String KEYWORD = "@workflow.periodName";

    @Override
    public String getVariableName() {
        return KEYWORD;
    }

    @Override
    public boolean isSupportedByWorkflowTask(ManagedObject taskMo, ManagedObject processTemplateMo) {
        return true;
    }

    @Override
    public String modify(String query, Date beginDate, Date endDate, ManagedObject frequencyMo, TaskFunctorTreatmentMoFactory.DataProvider dataProvider, Db db) {
        // frequencyMo must be non-null and carry a name, otherwise a NullPointerException is
        // thrown.
        String value = frequencyMo.get(TFrequencyType.EXT_NAME);

        // Single quotes are doubled so the name stays inside a quoted literal, so a name Q'1
        // becomes Q''1.
        return query.replace(KEYWORD, value.replace("'", "''"));
    }

    @Override
    public String valuateQueryWithDefaultValues(String query) {
        return query.replace(KEYWORD, "-1");
    }
}
