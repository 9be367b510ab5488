/*
 * Shows a caller-supplied panel in an internal frame with no unit right and an undefined screen
 * code. Its OK button is hidden and its Cancel button is relabelled Close, so closing still runs
 * the cancel recorder.
 */
package com.brabetor.client.frames;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class DefaultCloseIFrame extends ATRInternalFrame {
    public DefaultCloseIFrame(JPanel panel) {
        super(TechUnitRightType.NO_RIGHT_DEFINED, ScreenCodesType.UNDEFINED);
        setName(DefaultCloseIFrame.class.getName());
        btOk.setVisible(false);
        btCancel.setText(ATRResource.getString("button.Close"));

        this.getContentPane().add(panel, BorderLayout.CENTER);
        setFrameIcon(IconsResource.getImageIcon("action.followup"));
    }

    /**
     * Reports no changes, and commit always reports success.
     */
    @Override
    protected boolean isModified() {
        return false;
    }

    @Override
    protected boolean commit() {
        return true;
    }
}
