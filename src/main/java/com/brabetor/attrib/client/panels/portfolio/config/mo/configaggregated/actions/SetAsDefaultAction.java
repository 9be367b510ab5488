/*
 * Makes each selected aggregated configuration the default for its portfolio id. For every
 * selected object it loads all configurations with the same ATPTF_ID from the MoSet, sets
 * IS_DEFAULT to false on each of them, then sets it to true on the selected one. The listener
 * enables the action for single and multiple selections, while specificallyEnabled requires a
 * non-empty selection. Access is FULL unless the read-only flag gives NONE.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.resources.IconsResource;

import java.util.List;

public class SetAsDefaultAction extends MoAction {

    private final MoSet moSet;

    public SetAsDefaultAction(final MoSet moSet, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
        super(AggregatedConfigurationType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
        this.putValue("Name", ATRResource.getString("configuration.assignment.defaultConfig"));
        this.putValue("ShortDescription", ATRResource.getString("configuration.assignment.defaultConfig"));
        this.putValue("LongDescription", ATRResource.getString("configuration.assignment.descDefaultConfig"));
        this.putValue("SmallIcon", IconsResource.getImageIcon("validation.manual"));
        this.moSet = moSet;

        selectionHandler.addListener(AggregatedConfigurationType.INSTANCE, new MoSelectionListener() {

            @Override
            public void moSelected(ManagedObject mo) {
                setEnabled(mo != null);
            }

            @Override
            public void mosSelected(ManagedObject[] mos) {
                // Only a null array disables the action here; an empty array still enables it,
                // whereas specificallyEnabled also counts an empty array as disabled.
                setEnabled(mos != null);
            }
        });
    }

    @Override
    public void actionPerformed() {
        ManagedObject[] selectedConfigMos = selectionHandler.getLastSelectedMos(AggregatedConfigurationType.INSTANCE);
        // Selections are handled in array order, so the later of two selected configurations that
        // share a portfolio id wins: with A then B both on portfolio 7, A is set true, then B's
        // pass sets A back to false and B to true.
        for (ManagedObject selectedConfigMo : selectedConfigMos) {
            setAsDefault(selectedConfigMo);
        }
    }

    private void setAsDefault(ManagedObject selectedConfigMo) {
        // Load configurations for this ptfId
        Integer ptfId = selectedConfigMo.get(AggregatedConfigurationType.ATPTF_ID);
        List<ManagedObject> configMos = moSet.getAll(AggregatedConfigurationType.INSTANCE, new MoFieldFilter(AggregatedConfigurationType.ATPTF_ID,
                ptfId));

        // Update all configurations
        for (ManagedObject configMo : configMos) {
            // The reset runs before the true update, so the selected configuration ends as the
            // only default for its portfolio id among those the filter returns.
            moSet.update(configMo.getKey(), AggregatedConfigurationType.IS_DEFAULT, Boolean.FALSE);
        }

        // Set new default
        moSet.update(selectedConfigMo.getKey(), AggregatedConfigurationType.IS_DEFAULT, Boolean.TRUE);
    }

    @Override
    protected boolean specificallyEnabled() {
        ManagedObject[] lastSelectedMos = selectionHandler.getLastSelectedMos(AggregatedConfigurationType.INSTANCE);
        return lastSelectedMos != null && lastSelectedMos.length != 0;
    }
}
