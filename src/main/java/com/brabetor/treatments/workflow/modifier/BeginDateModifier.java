/*
 * Replaces every literal occurrence of @workflow.beginDate with the period's begin date, formatted
 * by DateUtils.format. It is offered to every task, and without a period the current date is used
 * instead.
 */
package com.brabetor.treatments.workflow.modifier;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;

import java.util.Date;

public class BeginDateModifier implements Modifier {
    public static final String KEYWORD = "@workflow.beginDate";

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
        return query.replace(KEYWORD, DateUtils.format(beginDate));
    }

    @Override
    public String valuateQueryWithDefaultValues(String query) {
        // new Date() is evaluated on each call, so the default is the moment of valuation.
        return query.replace(KEYWORD, DateUtils.format(new Date()));
    }
}
