/*
 * Gives the presence filter a fixed table of allowed operations per field type and writes its
 * constraints back into the filter change. The constructor passes everything to MoFilterPanel,
 * which owns the shared state used here: operationsByFieldClass, orConstraintsContainer and
 * filterChange. fillDefaultOperations fills that map, and recomputeFilter turns the inherited
 * or-of-and constraints into the filter change. The panel keeps no state of its own.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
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

/**
 * Presence filter panel; Integer and Double share the same operations, and Long fields get no
 * entry.
 */
public class StaticPresenceFilterPanel extends MoFilterPanel {

    /**
     * The constructor has no access modifier, so only code in this package can create the panel.
     */
    StaticPresenceFilterPanel(List<FilterMenuItem> firstLevelMenuItems, XmlFilterChange filterChange, List<JButton> menuButtons,
                              SourceProvider sourceProvider, Set<Field> dateFieldsWithLimitedOperators, MoSet moSet, MoDescriptionHandler descriptionHandler, boolean rightReadOnly) {
        // All eight arguments go to MoFilterPanel unchanged; this class adds no checks or defaults
        // of its own.
        super(firstLevelMenuItems, filterChange, menuButtons, sourceProvider, dateFieldsWithLimitedOperators, moSet, descriptionHandler, rightReadOnly);
    }

    /**
     * Only date and string types offer IN and NOT_IN besides links; numeric types offer BETWEEN
     * but not IN.
     */
    protected void fillDefaultOperations() {

        // Named for integers but also given to Double fields.
        final FilterOperation[] integerOperations = {FilterOperation.EQUALS, FilterOperation.NOT_EQUALS, FilterOperation.GREATER,
                FilterOperation.STRICTLY_GREATER, FilterOperation.LESSER, FilterOperation.STRICTLY_LESSER, FilterOperation.BETWEEN,
                FilterOperation.IS_NULL, FilterOperation.IS_NOT_NULL };
        // Strings are the only type given LIKE and NOT_LIKE, so pattern matching is offered for
        // text fields alone.
        final FilterOperation[] stringOperations = {FilterOperation.EQUALS, FilterOperation.NOT_EQUALS, FilterOperation.LIKE,
                FilterOperation.NOT_LIKE, FilterOperation.IS_NULL, FilterOperation.IS_NOT_NULL, FilterOperation.IN, FilterOperation.NOT_IN};
        // Dates are the only type given DATE_IS, and with twelve operations this is the largest
        // set: the nine ordered operations plus DATE_IS, IN and NOT_IN.
        final FilterOperation[] dateOperations = {FilterOperation.EQUALS, FilterOperation.NOT_EQUALS, FilterOperation.GREATER,
                FilterOperation.STRICTLY_GREATER, FilterOperation.LESSER, FilterOperation.STRICTLY_LESSER, FilterOperation.BETWEEN,
                FilterOperation.DATE_IS, FilterOperation.IS_NULL, FilterOperation.IS_NOT_NULL, FilterOperation.IN, FilterOperation.NOT_IN};
        // Links get equality, null checks and IN lists, but no ordering operations and no BETWEEN.
        final FilterOperation[] linkOperations = {FilterOperation.EQUALS, FilterOperation.NOT_EQUALS,
                FilterOperation.IS_NULL, FilterOperation.IS_NOT_NULL, FilterOperation.IN, FilterOperation.NOT_IN };

        // Booleans get only equality and null checks, four operations in all.
        final FilterOperation[] booleanOperations = {FilterOperation.EQUALS, FilterOperation.NOT_EQUALS,
                FilterOperation.IS_NULL, FilterOperation.IS_NOT_NULL };

        // Replaces any earlier map, so only these six field classes have operations.
        this.operationsByFieldClass = new HashMap<>();
        this.operationsByFieldClass.put(StringField.class, stringOperations);
        this.operationsByFieldClass.put(IntegerField.class, integerOperations);
        // Integer and Double keys hold the same array object, so changing an element of it would
        // change the operations of both field types.
        this.operationsByFieldClass.put(DoubleField.class, integerOperations);
        this.operationsByFieldClass.put(DateField.class, dateOperations);
        this.operationsByFieldClass.put(LinkField.class, linkOperations);
        this.operationsByFieldClass.put(BooleanField.class, booleanOperations);
    }

    @Override
    protected void recomputeFilter() {
        // A fresh delegate per call writes the current constraints, with their sources, back into
        // the filter change.
        new InstrumentFilterChangeDelegate()
                .recomputeFilterWithSources(filterChange, orConstraintsContainer);
    }
}
