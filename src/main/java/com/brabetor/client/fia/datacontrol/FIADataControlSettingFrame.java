/*
 * Internal frame that hosts a FIADataControlSettingPanel and lets the base frame drive it. The
 * constructor sizes the frame and sets up Save and Close buttons from the read-only right. The
 * frame-init hook hands an initial template and rule selection to the panel, and the panel answers
 * the modified check and the commit.
 */
package com.brabetor.client.fia.datacontrol;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * setting frame to manage data controls
 */
public class FIADataControlSettingFrame extends ATRInternalFrame {

    private final FIADataControlSettingPanel fiaDataControlSettingPanel;

    @FrameBuilder
    public FIADataControlSettingFrame() {
        // Uses the data control setting right and screen code; the two-argument constructor does
        // all the setup.
        this(TechUnitRightType.FIA_DATA_CONTROL_SETTING, ScreenCodesType.FIA_DATA_CONTROL_SETTING);
    }

    public FIADataControlSettingFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        super(unitRightMo, screenCodeMo);

        setFrameIcon(IconsResource.getImageIcon("fiaDataControlSetting"));
        setTitle(ATRResource.getString("menus.fiaDataControlSettings"));

        // One 1000 by 630 size is set as size, minimum and preferred, so the final pack keeps that
        // size.
        Dimension dimension = new Dimension(1000, 630);
        setSize(dimension);
        setMinimumSize(dimension);
        setPreferredSize(dimension);

        /* Set visible buttons. */
        getBtApply().setVisible(true);
        getBtCancel().setVisible(true);

        /* Ok and Close buttons are useless in this frame. */
        getBtOk().setVisible(false);
        getBtClose().setVisible(false);

        // renaming default btApply and btCancel
        getBtApply().setText(ATRResource.getString("button.Save"));
        // Cancel takes the label of the hidden Close button, so the visible pair reads Save and
        // Close.
        getBtCancel().setText(getBtClose().getText());

        /* Editable if user has write right on frame */
        getBtApply().setEnabled(!(isRightReadOnly));
        // Read-only users get a disabled Save but can still Close; the panel receives the same flag.
        getBtCancel().setEnabled(true);

        // moAccess and isRightReadOnly are fields of the parent frame, filled in by the super
        // constructor before this line runs.
        fiaDataControlSettingPanel = new FIADataControlSettingPanel(moAccess, isRightReadOnly);

        getContentPane().add(fiaDataControlSettingPanel, BorderLayout.CENTER);

        pack();
    }

    @FrameInit
    public void initialiseSelection(@FrameParameter ("templateId") Integer templateId,
            @FrameParameter ("genericRuleId") Integer genericRuleId) {
        // Both ids are passed through unchanged; how they become a selection is up to the panel.
        fiaDataControlSettingPanel.initialiseSelection(templateId, genericRuleId);
    }

    @Override
    protected boolean isModified() {
        return fiaDataControlSettingPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return fiaDataControlSettingPanel.commit();
    }

}
