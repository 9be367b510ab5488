/*
 * Filter panel for static characteristics that allows only the CHANGE operation on each supported
 * field type. It recomputes its filter through InstrumentFilterChangeDelegate, which receives the
 * shared filterChange and the panel's OR container of AND constraint rows. The constructor passes
 * every argument straight to MoFilterPanel.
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

public class StaticCharacteristicsFilterPanel extends MoFilterPanel {

    StaticCharacteristicsFilterPanel(List<FilterMenuItem> firstLevelMenuItems, XmlFilterChange filterChange, List<JButton> menuButtons,
                                     SourceProvider sourceProvider, Set<Field> dateFieldsWithLimitedOperators, MoSet moSet, MoDescriptionHandler descriptionHandler, boolean rightReadOnly) {
        super(firstLevelMenuItems, filterChange, menuButtons,
                sourceProvider,
                dateFieldsWithLimitedOperators,
                moSet,
                descriptionHandler,
                rightReadOnly);
    }

    /**
     * Replaces operationsByFieldClass with a new map in which string, integer, double, date, link
     * and boolean fields all map to one array holding only CHANGE. Because that array instance is
     * shared, changing its contents would change the choices for all six classes. Field classes
     * without an entry, such as LongField, get no operations from this map.
     */
    protected void fillDefaultOperations() {

        final FilterOperation[] changeOperations = {FilterOperation.CHANGE};

        this.operationsByFieldClass = new HashMap<>();
        this.operationsByFieldClass.put(StringField.class, changeOperations);
        this.operationsByFieldClass.put(IntegerField.class, changeOperations);
        this.operationsByFieldClass.put(DoubleField.class, changeOperations);
        this.operationsByFieldClass.put(DateField.class, changeOperations);
        this.operationsByFieldClass.put(LinkField.class, changeOperations);
        this.operationsByFieldClass.put(BooleanField.class, changeOperations);
    }

    @Override
    protected void recomputeFilter() {
        // A fresh delegate is created on each call, so nothing is carried over between
        // recomputations.
        new InstrumentFilterChangeDelegate()
                .recomputeFilterWithSources(filterChange, orConstraintsContainer);
    }

}
