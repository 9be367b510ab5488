/*
 * Builds a StaticCharacteristicsFilterPanel from a MoSet that the inherited builder loads for
 * fieldsToLoad, with no extra cached objects added. The inherited menu, button, source and
 * date-field settings are passed along with it, and the panel's layout is created for the
 * requested type before the panel is returned.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.XmlFilterChange;

public class StaticCharacteristicsMoFilterPanelBuilder extends OptimizedMoFilterPanelBuilder {

    protected StaticCharacteristicsMoFilterPanelBuilder(XmlFilterChange filterChange, MoAccess moAccess, boolean rightReadOnly, MoSet moSet) {
        super(filterChange, moAccess, rightReadOnly, moSet);
    }

    @Override
    public MoFilterPanel createFilterPanel(ObjectTypesRepository databaseRepository, MoFilterPanel.Type type) {
        MoSet moSet = getMoSetBuilder(moAccess, databaseRepository, fieldsToLoad).getMoSet();
        MoFilterPanel moFilterPanel = new StaticCharacteristicsFilterPanel(
                firstLevelMenuItems, filterChange, menuButtons, sourceProvider,
                dateFieldsWithLimitedOperators, moSet, moAccess.getDescriptionHandler(), rightReadOnly
        );
        moFilterPanel.initialiseTypeAndCreateLayout(type);
        return moFilterPanel;
    }

}
