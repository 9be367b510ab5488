/*
 * Deletes from the shared MoSet every association that belongs to the last selected period
 * setting, then repaints the parent panel. It is the counterpart of SelectAllAction and does
 * nothing when no period setting is selected.
 */
package com.brabetor.client.datamgt.period.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.period.PeriodSettingAssocType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.resources.IconsResource;

import javax.swing.JPanel;

/**
 * Action to remove all period-link associations from a period setting.
 *
 */
public class UnselectAllAction extends CustomAbstractAction {
    private final MoSelectionHandler selectionHandler;

    private final MoSet moSet;

    private final JPanel parent;

    /**
     * Creates new UnselectAllAction.
     * @param selectionHandler MoSelectionHandler for the GUI form
     * @param moSet underlying MoSet
     * @param parent parent panel
     */
    public UnselectAllAction(MoSelectionHandler selectionHandler, MoSet moSet,
                             JPanel parent) {
        super(ActionInfoBuilder.init()
                .withIcon(IconsResource.getImageIcon("unselectAll"))
                .withLabel(ATRResource.getString("unselectAll"))
                .get());
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.parent = parent;
    }

    @Override
    public void actionPerformed() {
        // a selected MO is needed for action to work
        ManagedObject lastPeriodSettingMo = selectionHandler.getLastSelectedMo(PeriodSettingType.INSTANCE);
        if (lastPeriodSettingMo == null) {
            return;
        }

        Integer periodSettingId = lastPeriodSettingMo.get(PeriodSettingType.ID);

        // Finds every association whose PERIOD_SETTING_ID matches, whatever its end-of-period type
        // or frequency. An empty result deletes nothing, but the panel is still repainted.
        MoList periodAssocByIdMos = moSet.find(PeriodSettingAssocType.INSTANCE, PeriodSettingAssocType.PERIOD_SETTING_ID,
            periodSettingId);

        for (ManagedObject periodAssocByIdMo : periodAssocByIdMos) {
            // Each association is removed from the MoSet by its key.
            moSet.delete(periodAssocByIdMo.getKey());
        }

        // Repaints so the form shows the deletions.
        parent.repaint();
    }
}
