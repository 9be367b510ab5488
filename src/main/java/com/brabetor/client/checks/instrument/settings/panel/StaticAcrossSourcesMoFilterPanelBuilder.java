/*
 * Builds the filter panel for the across-sources view. It loads a MoSet through the builder chain,
 * which this class extends with every cached TDataProviderType object. It then passes that set,
 * with the inherited menu items, buttons, source provider and date-field rules, to a
 * StaticAcrossSourcesFilterPanel.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.metamodel.typology.TDataProviderType;

import java.util.List;
import java.util.Map;

public class StaticAcrossSourcesMoFilterPanelBuilder extends OptimizedMoFilterPanelBuilder {

    StaticAcrossSourcesMoFilterPanelBuilder(XmlFilterChange filterChange, MoAccess moAccess, boolean rightReadOnly, MoSet moSet) {
        super(filterChange, moAccess, rightReadOnly, moSet);
    }

    @Override
    public MoFilterPanel createFilterPanel(ObjectTypesRepository databaseRepository, MoFilterPanel.Type type) {
        // getMoSetBuilder is called virtually here, so the override below adds the cached
        // data-provider objects to this set.
        MoSet moSet = getMoSetBuilder(moAccess, databaseRepository, fieldsToLoad).getMoSet();

        MoFilterPanel moFilterPanel =  new StaticAcrossSourcesFilterPanel(
                firstLevelMenuItems, filterChange, menuButtons, sourceProvider,
                dateFieldsWithLimitedOperators, moSet, moAccess.getDescriptionHandler(), rightReadOnly
        );
        moFilterPanel.initialiseTypeAndCreateLayout(type);
        return moFilterPanel;
    }

    @Override
    protected MoSetBuilder getMoSetBuilder(MoAccess moAccess, ObjectTypesRepository databaseRepository, Map<ObjectType, List<? extends Field>> fieldsToLoad) {
        // Starts from the base builder for the requested fields and appends the cached
        // data-provider objects, then returns the same builder so the caller can take the combined
        // set from it.
        return super.getMoSetBuilder(moAccess, databaseRepository, fieldsToLoad)
                .addAll(moAccess.getFromCache(TDataProviderType.INSTANCE));
    }
}
