/*
 * Each implementation handles one placeholder. It supplies the name used in listings and checks, a
 * support test for a task and template pair, a substitution from period data, and a substitution
 * with fixed default values.
 */
package com.brabetor.treatments.workflow.modifier;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;

import java.util.Date;

public interface Modifier {

    String getVariableName();

    boolean isSupportedByWorkflowTask(ManagedObject taskMo, ManagedObject processTemplateMo);

    String modify(String query, Date beginDate, Date endDate, ManagedObject frequencyMo, TaskFunctorTreatmentMoFactory.DataProvider dataProvider, Db db);

    String valuateQueryWithDefaultValues(String query);
}
