/*
 * Hosts the security group screen in an internal frame with only Apply and Cancel buttons visible.
 * Saving and the modified check are passed to SecurityGroupPanel, which is built from the frame's
 * inherited moAccess and isRightReadOnly.
 */
package com.brabetor.client.datamgt.securitygroup;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

@SuppressWarnings("serial")
public class SecurityGroupIFrame extends ATRInternalFrame {

    private final SecurityGroupPanel panel;

    public SecurityGroupIFrame(final ManagedObject unitRightMO) {

        super(unitRightMO, ScreenCodesType.SECURITY_GROUP);

        // Apply and Cancel stay visible while OK and Close are hidden.
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        getBtCancel().setVisible(true);
        getBtClose().setVisible(false);

        setTitle(ATRResource.getString("security.groups"));
        setFrameIcon(IconsResource.getImageIcon("Icon.Administration"));

        panel = new SecurityGroupPanel(moAccess, isRightReadOnly);

        getContentPane().add(panel, BorderLayout.CENTER);

        // Packs to the content first, then sets an 800 by 600 minimum size and a preferred size of
        // JComponentUtils.MAX_DIMENSION.
        pack();
        setMinimumSize(new Dimension(800, 600));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
    }

    @Override
    protected boolean isModified() {
        return panel.isModified();
    }

    @Override
    protected boolean commit() {
        return panel.commit();
    }

}
