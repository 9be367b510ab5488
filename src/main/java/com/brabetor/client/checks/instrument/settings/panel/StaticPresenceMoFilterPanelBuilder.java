/*
 * Builds a StaticPresenceFilterPanel for a requested filter type. Each call loads a MoSet through
 * the inherited getMoSetBuilder with the inherited fieldsToLoad. It hands that MoSet to the panel
 * together with the inherited menu, source and operator settings, then initialises the panel for
 * the type before returning it.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.XmlFilterChange;

public class StaticPresenceMoFilterPanelBuilder extends OptimizedMoFilterPanelBuilder {
	StaticPresenceMoFilterPanelBuilder(final XmlFilterChange filterChange, final MoAccess moAccess, boolean rightReadOnly, final MoSet moSet) {
		super(filterChange, moAccess, rightReadOnly, moSet);
	}

	@Override
	public MoFilterPanel createFilterPanel(final ObjectTypesRepository databaseRepository, final MoFilterPanel.Type type) {
		final MoSet moSet = getMoSetBuilder(moAccess, databaseRepository, fieldsToLoad).getMoSet();

		final MoFilterPanel moFilterPanel = new StaticPresenceFilterPanel(firstLevelMenuItems, filterChange, menuButtons, sourceProvider,
				dateFieldsWithLimitedOperators, moSet, moAccess.getDescriptionHandler(), rightReadOnly);

		// Runs before the return, so callers always receive a panel already laid out for the given
		// type.
		moFilterPanel.initialiseTypeAndCreateLayout(type);

		return moFilterPanel;
	}
}
