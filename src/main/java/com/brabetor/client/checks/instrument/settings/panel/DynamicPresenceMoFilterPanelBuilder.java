/*
 * Builds the DynamicPresenceFilterPanel that DataCheckInstrumentFilterPanel uses for the
 * DYNAMIC_PRESENCE rule type.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.XmlFilterChange;

public class DynamicPresenceMoFilterPanelBuilder extends OptimizedMoFilterPanelBuilder {


    DynamicPresenceMoFilterPanelBuilder(XmlFilterChange filterChange, MoAccess moAccess, boolean rightReadOnly, MoSet moSet) {
        super(filterChange, moAccess, rightReadOnly, moSet);
    }

    @Override
    public MoFilterPanel createFilterPanel(ObjectTypesRepository databaseRepository, MoFilterPanel.Type type) {
        // Loads a MoSet through getMoSetBuilder, limited to fieldsToLoad, and passes it with the
        // builder's menus, buttons and sources into the panel. initialiseTypeAndCreateLayout runs
        // before the panel is returned.
        MoSet moSet = getMoSetBuilder(moAccess, databaseRepository, fieldsToLoad).getMoSet();
        MoFilterPanel moFilterPanel = new DynamicPresenceFilterPanel(firstLevelMenuItems, filterChange, menuButtons, sourceProvider, dateFieldsWithLimitedOperators, moSet, moAccess.getDescriptionHandler(), rightReadOnly);
        moFilterPanel.initialiseTypeAndCreateLayout(type);
        return moFilterPanel;
    }
}
