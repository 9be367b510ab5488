/*
 * Shared base class for the separator-free date modifiers. Every task supports them, and default
 * valuation returns the query unchanged, so the placeholder stays in place.
 */
package com.brabetor.treatments.workflow.modifier;

import com.brabetor.core.mo.ManagedObject;

abstract class DateWithoutSeparatorModifier implements Modifier {

    @Override
    abstract public String getVariableName();

    @Override
    public boolean isSupportedByWorkflowTask(ManagedObject taskMo, ManagedObject processTemplateMo) {
        return true;
    }

    @Override
    public String valuateQueryWithDefaultValues(String query) {
        return query;
    }
}
