/*
 * Creates a StaticAcrossOneCriteriaFilterPanel backed by a MoSet built through the inherited
 * getMoSetBuilder, then sets the panel's type and lays it out before returning it.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.XmlFilterChange;

public class StaticAcrossOneCriteriaMoFilterPanelBuilder extends OptimizedMoFilterPanelBuilder {

    StaticAcrossOneCriteriaMoFilterPanelBuilder(final XmlFilterChange filterChange, final MoAccess moAccess, final boolean rightReadOnly, final MoSet moSet) {
        super(filterChange, moAccess, rightReadOnly, moSet);
    }

    @Override
    public MoFilterPanel createFilterPanel(final ObjectTypesRepository databaseRepository, final MoFilterPanel.Type type) {
        // A fresh MoSet is built on each call. This local variable shadows the inherited field,
        // which getMoSetBuilder still reads for the three directly added types.
        final MoSet moSet = getMoSetBuilder(moAccess, databaseRepository, fieldsToLoad).getMoSet();
        final MoFilterPanel moFilterPanel = new StaticAcrossOneCriteriaFilterPanel(firstLevelMenuItems, filterChange, menuButtons, sourceProvider, dateFieldsWithLimitedOperators, moSet, moAccess.getDescriptionHandler(), rightReadOnly);
        // The type must be set before the panel is handed out, because this call also creates the
        // panel's layout.
        moFilterPanel.initialiseTypeAndCreateLayout(type);
        return moFilterPanel;
    }

}
