/*
 * Adapts the query modifier so the two date placeholders are rendered without separators. Both new
 * modifiers use the same keywords as the base date modifiers, so putting them into the map
 * replaces the base entries. All other placeholders behave as in the base class.
 */
package com.brabetor.treatments.workflow;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;
import com.brabetor.treatments.workflow.modifier.BeginDateWithoutSeparatorModifier;
import com.brabetor.treatments.workflow.modifier.CalculDateWithoutSeparatorModifier;

import java.util.Map;

public class WorkflowExpertFileTextImpl extends WorkflowExpertQueryModifierImpl {

    public WorkflowExpertFileTextImpl(
        ManagedObject frequencyMo,
        TaskFunctorTreatmentMoFactory.DataProvider dataProvider,
        Map<String, String> additionnalModifiers,
        Db db,
        PeriodImpl period
    ) {
        super(frequencyMo, dataProvider, additionnalModifiers, db, period);
    }

    @Override
    protected void initModifiers(Map<String, String> additionnalModifiers) {
        // This must run first: the puts below then overwrite the base date entries instead of
        // being overwritten by them.
        super.initModifiers(additionnalModifiers);

        modifiers.put(CalculDateWithoutSeparatorModifier.KEYWORD, new CalculDateWithoutSeparatorModifier());
        modifiers.put(BeginDateWithoutSeparatorModifier.KEYWORD, new BeginDateWithoutSeparatorModifier());
    }
}
