/*
 * Replays the panel's OR-of-AND constraint groups onto an InstrumentFilterChange as nested enter
 * and leave calls, closed by end(). For example, two groups [A, B] and [C] produce reset, enterOr,
 * enterAnd, A, B, leaveAnd, enterAnd, C, leaveAnd, leaveOr, end.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.client.components.instrument.filterPanel.InstrumentFilterChange;
import com.brabetor.gui.mo.filter.AndConstraintsContainer;
import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.gui.mo.filter.constraintfactory.AcrossOneCriteriaFilterConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.ConditionFilterConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.SimpleFilterConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.SimpleFilterWithRatioConstraintFactory;

import java.util.List;

 /**
  * Holds no state, so a new instance for each recompute is enough.
  */
 class InstrumentFilterChangeDelegate {
    void recomputeFilterWithSources(XmlFilterChange xmlFilterChange, List<AndConstraintsContainer> orConstraintsContainer) {

        // The cast requires the panel to have been built with an InstrumentFilterChange.
        InstrumentFilterChange change = (InstrumentFilterChange) xmlFilterChange;

        // if there are no constraints, send end change directly
        if (orConstraintsContainer.size() == 1) {
            AndConstraintsContainer andConstraintsContainer = orConstraintsContainer.get(0);
            if (andConstraintsContainer.getConstraints().isEmpty()) {
                // This path skips reset() and every enter and leave call.
                change.empty();
                change.end();
                return;
            }
        }

        // With zero groups, the change receives only reset() and end().
        change.reset();

        // beginning filter change
        if (orConstraintsContainer.size() >= 1) {
            change.enterOr();
        }

        for (AndConstraintsContainer andConstraintsContainer : orConstraintsContainer) {
            List<ConstraintFactory> constraints = andConstraintsContainer.getConstraints();
            // An empty group among several emits no enterAnd and leaveAnd pair.
            if (constraints.size() >= 1) {
                change.enterAnd();
            }

            for (ConstraintFactory constraint : constraints) {

                // The first source id is set before dump, so the operation writes against this
                // constraint's source.
                if (constraint instanceof SimpleFilterConstraintFactory) {
                    change.setFirstSourceId(((SimpleFilterConstraintFactory) constraint).getFirstSourceId());
                }
                if (constraint instanceof ConditionFilterConstraintFactory){
                    change.setFirstSourceId(((ConditionFilterConstraintFactory) constraint).getFirstSourceId());
                }

                if (constraint instanceof SimpleFilterWithRatioConstraintFactory) {
                    change.setFirstSourceId(((SimpleFilterWithRatioConstraintFactory) constraint).getFirstSourceId());
                }

                if (constraint instanceof AcrossOneCriteriaFilterConstraintFactory) {
                    change.setFirstSourceId(((AcrossOneCriteriaFilterConstraintFactory) constraint).getFirstSourceId());
                }

                if (constraint instanceof AcrossOneCriteriaFilterConstraintFactory) {
                    change.setFirstSourceId(((AcrossOneCriteriaFilterConstraintFactory) constraint).getFirstSourceId());
                }

                // Each operation writes its own constraint into the change between the enclosing
                // enterAnd and leaveAnd.
                constraint.getOperation().dump(change, constraint);
            }
            if (constraints.size() >= 1) {
                change.leaveAnd();
            }
        }
        // ending the filter change
        if (orConstraintsContainer.size() >= 1) {
            change.leaveOr();
        }
        change.end();
    }

}
