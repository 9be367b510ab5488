/*
 * Opens the period setting simulation frame for the period setting last selected in the local
 * selection handler. The constructor sets the tooltip texts and the icon, and ties the action's
 * access to the period management right. When the action fires, the selected setting's id and the
 * MoSet are turned into a frame object that FrameManager opens. With no period setting selected,
 * it does nothing.
 */
package com.brabetor.client.datamgt.period.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.PeriodSettingSimuFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

/**
 * Action to open the period simulation window.
 *
 */
public class SimuAction extends MoOpenFrameAction {
    /**
     * Read when the action fires, so the frame opens for whichever setting is selected at that
     * moment.
     */
    private final MoSelectionHandler localSelectionHandler;
    private final MoSet moSet;

    /**
     * Creates new SimuAction.
     * @param moAccess MoAccess for the GUI form
     * @param localSelectionHandler MoSelectionHandler for the local business period
     * @param moSet underlying MoSet
     */
    public SimuAction(MoAccess moAccess, MoSelectionHandler localSelectionHandler, MoSet moSet) {
        this.localSelectionHandler = localSelectionHandler;
        this.moSet = moSet;

        // The same label serves as both the short and the long description.
        String label = ATRResource.getStringWithEllipse("menus.periodManagement.simu");
        putValue(Action.SHORT_DESCRIPTION, label);
        putValue(Action.LONG_DESCRIPTION, label);
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("period.settings.simulation"));

        // Access is computed from the given MoAccess and its locale, limited to the period
        // management technical right.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
            .accessible(TechUnitRightType.PERIOD_MANAGEMENT));
    }

    @Override
    public void actionPerformed() {
        ManagedObject periodSettingMo = localSelectionHandler.getLastSelectedMo(PeriodSettingType.INSTANCE);

        // With no selected setting there is no id to build a frame from.
        if (periodSettingMo == null) {
            return;
        }

        Integer periodSettingId = periodSettingMo.get(PeriodSettingType.ID);

        // The frame object is built from the setting id and this action's MoSet, then handed to
        // FrameManager.
        ManagedObject periodSettingFrameMo = PeriodSettingSimuFrameType.frameMo(periodSettingId, moSet);
        FrameManager.open(periodSettingFrameMo);
    }
}
