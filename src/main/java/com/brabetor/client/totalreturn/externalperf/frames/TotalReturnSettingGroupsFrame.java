/*
 * Hosts the total return setting groups panel in an internal frame and routes the frame's modified
 * check, commit and opening selection to that panel. The panel is built from the `moAccess` and
 * `isRightReadOnly` values set up by the superclass constructor, so it only exists once `super`
 * has run. Commit failures are shown in an exception dialog and reported as not committed.
 */
package com.brabetor.client.totalreturn.externalperf.frames;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingGroupsPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class TotalReturnSettingGroupsFrame extends ATRInternalFrame {

    private final TotalReturnSettingGroupsPanel totalReturnSettingGroupsPanel;

    /**
     * No-argument entry point for the frame manager, fixing the unit right and the screen code for
     * this screen.
     */
    @FrameBuilder
    public TotalReturnSettingGroupsFrame(){
        this(TechUnitRightType.TOTAL_RETURN_SETTINGS, ScreenCodesType.TOTAL_RETURN_SETTING_GROUPS);
    }

    public TotalReturnSettingGroupsFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        // Only Apply is offered, and it reuses OK's icon, so applying changes leaves the frame
        // open.
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        getBtApply().setIcon(getBtOk().getIcon());

        this.setTitle(ATRResource.getString("totalReturn.settingGroups"));
        this.setFrameIcon(IconsResource.getImageIcon("total.return.setting"));

        // Initialize the panel
        //
        totalReturnSettingGroupsPanel = new TotalReturnSettingGroupsPanel(moAccess, isRightReadOnly);

        // Add the panel to the frame
        //
        getContentPane().add(totalReturnSettingGroupsPanel, BorderLayout.CENTER);

        // Define minimum dimension and maximal preferred dimension
        //
        this.setMinimumSize(new Dimension(800, 500));
        // With the preferred size set to the maximum dimension, `pack()` grows the frame as far as
        // allowed, while it can never shrink below 800x500.
        this.setPreferredSize(JComponentUtils.MAX_DIMENSION);
        pack();
    }

    @FrameName
    public static String getFrameName() {
        // Fixed identifier the frame manager uses to find this frame.
        return "TOTAL_RETURN_GROUP_SETTINGS_MENU_ACTION";
    }

    @Override
    protected boolean isModified() {
        return totalReturnSettingGroupsPanel.isModified();
    }

    @Override
    protected boolean commit() {
        // Any exception from the panel's commit is shown to the user, and `false` is returned
        // instead of propagating it.
        try {
            return totalReturnSettingGroupsPanel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }

    /**
     * Receives the named frame parameters when the frame is opened and passes the group id and tab
     * index to the panel unchanged.
     */
    @FrameInit
    public void initialiseSelection(@FrameParameter(value = "settingGroupId") Integer settingGroupId,
                                    @FrameParameter(value = "tabIndex") Integer tabedIndex){
        totalReturnSettingGroupsPanel.initialiseSelection(settingGroupId, tabedIndex);
    }

}
