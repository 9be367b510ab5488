/*
 * Builds the body of the duplication dialog: a labelled combo box listing portfolio configurations
 * that can be chosen as targets. Entries already used by the portfolio, and the all-configurations
 * entry, are filtered out. Picking an entry changes the TPortfConfigType selection in the shared
 * handler, which DuplicateConfigAction reads once the dialog closes.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.JPanel;

/**
 * Visible only within this package; used by DuplicateConfigAction.
 */
class DuplicateConfigPanel extends JPanel {
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;

    /**
     * portfConfigIds are the configuration ids already used by the portfolio being copied; they
     * are excluded from the choices.
     */
    DuplicateConfigPanel(final Set portfConfigIds, final MoSet moSet, final MoSelectionHandler selectionHandler, final MoDescriptionHandler descriptionHandler) {
        super();
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.setLayout(new BorderLayout());
        this.add(createDuplicatePanel(portfConfigIds), BorderLayout.CENTER);
    }

    private JPanel createDuplicatePanel(final Set portfConfigIds) {
        // The factory binds the combo box to the shared MoSet and selection handler.
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        final JMoComboBox configComboBox = editorFactory.getSelectionComboBox(TPortfConfigType.ID, new MoFilter() {
            @Override
            public boolean accept(final ManagedObject mo) {
                // Keeps a configuration only if the portfolio does not use it and it is not the
                // all-configurations entry.
                return !portfConfigIds.contains(mo.get(TPortfConfigType.ID)) &&
                        !mo.get(TPortfConfigType.ID).equals(TPortfConfigType.ALL_CONFIG_MO.getId());
            }
        }, false, new SelectionChange.Default(TPortfConfigType.INSTANCE, this.selectionHandler));

        // Preselects the first entry and pushes it into the handler, so pressing OK without
        // touching the combo box still has a target; an empty list selects nothing.
        if (configComboBox.getItemCount() > 0) {
            configComboBox.setSelectedIndex(0);
            final ManagedObject portfConfigMo = (ManagedObject) configComboBox.getItemAt(0);
            selectionHandler.forceSelect(portfConfigMo);
        }

        // One labelled row, with the label taken from the description of the aggregated
        // PORTF_CONFIG_ID field.
        return GUIGridPanelBuilder.init().add(descriptionHandler.getName(AggregatedConfigurationType.PORTF_CONFIG_ID),
                configComboBox).getPanel();
    }
}
