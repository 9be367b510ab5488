/*
 * Builds a StaticConditionalRuleMoFilterPanel from a MoSet that the inherited builder loads for
 * fieldsToLoad. The inherited menu items, buttons, source provider and date-field rules are passed
 * along with it, and the panel's layout is created for the requested type before the panel is
 * returned.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.XmlFilterChange;

public class  StaticConditionalRuleMoFilterPanelBuilder extends OptimizedMoFilterPanelBuilder {

    StaticConditionalRuleMoFilterPanelBuilder(XmlFilterChange filterChange, MoAccess moAccess, boolean rightReadOnly, MoSet moSet) {
        super(filterChange, moAccess, rightReadOnly, moSet);
    }

    @Override
    public MoFilterPanel createFilterPanel(ObjectTypesRepository databaseRepository, MoFilterPanel.Type type) {
        // Only the base MoSetBuilder is used, so unlike the across-sources builder, no cached
        // data-provider objects are added.
        MoSet moSet = getMoSetBuilder(moAccess, databaseRepository, fieldsToLoad).getMoSet();

        MoFilterPanel moFilterPanel =  new StaticConditionalRuleMoFilterPanel(
                firstLevelMenuItems, filterChange, menuButtons, sourceProvider,
                dateFieldsWithLimitedOperators, moSet, moAccess.getDescriptionHandler(), rightReadOnly
        );
        moFilterPanel.initialiseTypeAndCreateLayout(type);
        return moFilterPanel;
    }
}
