/*
 * Builder that produces a DynamicSpikeFilterPanel in place of the generic panel, reusing the menu
 * items, buttons, source provider and settings held by OptimizedMoFilterPanelBuilder.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.XmlFilterChange;

public class DynamicSpikeMoFilterPanelBuilder extends OptimizedMoFilterPanelBuilder {

    DynamicSpikeMoFilterPanelBuilder(XmlFilterChange filterChange, MoAccess moAccess, boolean rightReadOnly, MoSet moSet) {
        super(filterChange, moAccess, rightReadOnly, moSet);
    }

    @Override
    public MoFilterPanel createFilterPanel(ObjectTypesRepository databaseRepository, MoFilterPanel.Type type) {
        // A MoSet is built on each call from the given repository for fieldsToLoad, and it is the
        // set handed to the panel.
        MoSet moSet = getMoSetBuilder(moAccess, databaseRepository, fieldsToLoad).getMoSet();
        MoFilterPanel moFilterPanel = new DynamicSpikeFilterPanel(firstLevelMenuItems, filterChange, menuButtons, sourceProvider,
                dateFieldsWithLimitedOperators, moSet, moAccess.getDescriptionHandler(), rightReadOnly);
        // The panel's type and layout must be set up before it is returned.
        moFilterPanel.initialiseTypeAndCreateLayout(type);
        return moFilterPanel;
    }
}
