/*
 * Filter panel for instrument checks that narrows the operators offered for each field type and
 * hands filter rebuilding to InstrumentFilterChangeDelegate. fillDefaultOperations fills the
 * inherited operationsByFieldClass map. recomputeFilter passes the inherited filterChange and
 * orConstraintsContainer to the delegate, which casts filterChange to InstrumentFilterChange, so
 * the panel must be built with that type.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.filter.FilterMenuItem;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;

public class DynamicSpikeFilterPanel extends MoFilterPanel {

    /**
     * All arguments go straight to MoFilterPanel; this class adds no state of its own.
     */
    DynamicSpikeFilterPanel(List<FilterMenuItem> firstLevelMenuItems, XmlFilterChange filterChange, List<JButton> menuButtons, SourceProvider sourceProvider, Set<Field> dateFieldsWithLimitedOperators, MoSet moSet, MoDescriptionHandler descriptionHandler, boolean rightReadOnly) {
        super(firstLevelMenuItems, filterChange, menuButtons, sourceProvider, dateFieldsWithLimitedOperators, moSet, descriptionHandler, rightReadOnly);
    }

    @Override
    protected void fillDefaultOperations() {

        // Integers get full ordering, BETWEEN and the null checks, but no IN or NOT_IN.
        FilterOperation[] integerOperations = {
                FilterOperation.EQUALS,
                FilterOperation.NOT_EQUALS,
                FilterOperation.GREATER,
                FilterOperation.STRICTLY_GREATER,
                FilterOperation.LESSER,
                FilterOperation.STRICTLY_LESSER,
                FilterOperation.BETWEEN,
                FilterOperation.IS_NULL,
                FilterOperation.IS_NOT_NULL };

        // Doubles get only equality and the strict comparisons: no GREATER, LESSER, BETWEEN, IN or
        // null checks.
        FilterOperation[] doubleOperations = {
                FilterOperation.EQUALS,
                FilterOperation.NOT_EQUALS,
                FilterOperation.STRICTLY_GREATER,
                FilterOperation.STRICTLY_LESSER };

        // Strings add LIKE and NOT_LIKE plus set membership, but no ordering.
        FilterOperation[] stringOperations = {
                FilterOperation.EQUALS,
                FilterOperation.NOT_EQUALS,
                FilterOperation.LIKE,
                FilterOperation.NOT_LIKE,
                FilterOperation.IS_NULL,
                FilterOperation.IS_NOT_NULL,
                FilterOperation.IN,
                FilterOperation.NOT_IN };

        // Dates get the widest set of the six, and they are the only type with DATE_IS.
        FilterOperation[] dateOperations = {
                FilterOperation.EQUALS,
                FilterOperation.NOT_EQUALS,
                FilterOperation.GREATER,
                FilterOperation.STRICTLY_GREATER,
                FilterOperation.LESSER,
                FilterOperation.STRICTLY_LESSER,
                FilterOperation.BETWEEN,
                FilterOperation.DATE_IS,
                FilterOperation.IS_NULL,
                FilterOperation.IS_NOT_NULL,
                FilterOperation.IN,
                FilterOperation.NOT_IN };

        // Registered below for LongField: equality, the null checks and set membership, but no
        // ordering.
        FilterOperation[] linkOperations = {
                FilterOperation.EQUALS,
                FilterOperation.NOT_EQUALS,
                FilterOperation.IS_NULL,
                FilterOperation.IS_NOT_NULL,
                FilterOperation.IN,
                FilterOperation.NOT_IN};

        FilterOperation[] booleanOperations = {
                FilterOperation.EQUALS,
                FilterOperation.NOT_EQUALS,
                FilterOperation.IS_NULL,
                FilterOperation.IS_NOT_NULL };

        // A fresh map replaces any earlier one; its keys are the exact field classes.
        operationsByFieldClass = new HashMap<>();
        operationsByFieldClass.put(BooleanField.class, booleanOperations);
        operationsByFieldClass.put(StringField.class, stringOperations);
        operationsByFieldClass.put(IntegerField.class, integerOperations);
        operationsByFieldClass.put(DoubleField.class, doubleOperations);
        operationsByFieldClass.put(LongField.class, linkOperations);
        operationsByFieldClass.put(DateField.class, dateOperations);
    }

    @Override
    protected void recomputeFilter() {
        // A new delegate is made on each call, since it holds no fields; it rebuilds the whole
        // change from every OR group.
        new InstrumentFilterChangeDelegate().recomputeFilterWithSources(filterChange, orConstraintsContainer);
    }
}
