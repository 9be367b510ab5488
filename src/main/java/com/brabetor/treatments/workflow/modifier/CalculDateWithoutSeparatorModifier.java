/*
 * Renders @workflow.calculDate, the period end date, with DateUtils.formatDateWithoutSlash. Its
 * keyword equals CalculDateModifier.KEYWORD, so registering it under that key replaces the
 * separated version. Task support and default valuation are inherited.
 */
package com.brabetor.treatments.workflow.modifier;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;

import java.util.Date;

public class CalculDateWithoutSeparatorModifier extends DateWithoutSeparatorModifier {
    public static final String KEYWORD = "@workflow.calculDate";

    @Override
    public String getVariableName() {
        return KEYWORD;
    }

    @Override
    public String modify(String query, Date beginDate, Date endDate, ManagedObject frequencyMo, TaskFunctorTreatmentMoFactory.DataProvider dataProvider, Db db) {
        return query.replace(getVariableName(), DateUtils.formatDateWithoutSlash(endDate));
    }
}
