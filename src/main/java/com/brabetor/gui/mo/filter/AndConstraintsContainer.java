package com.brabetor.gui.mo.filter;

import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to store 'AND' constraints linked to the elementary panels
 * TODO : add a debug to warn when more than 1 para or 2 operand constraint for 1 elementary panel
 */
public class AndConstraintsContainer {

    private final List<ConstraintFactory> andConstraints = new ArrayList<>();

    public void add(ConstraintFactory constraintFactory) {
        // Keeps each constraint factory at most once, so a repeated add from the same panel does
        // not AND the same constraint twice; equality is whatever the factory's equals defines.
        if (!andConstraints.contains(constraintFactory)) {
            andConstraints.add(constraintFactory);
        }
    }

    public void remove(ConstraintFactory constraintFactory) {
        andConstraints.remove(constraintFactory);
    }

    /**
     * Returns the live list, not a copy: callers see later adds and removes, and changes they make
     * land in the container.
     */
    public List<ConstraintFactory> getConstraints() {
        return andConstraints;
    }
}
