/*
 * An internal frame that hosts a SecuritizationSettingsPanel and hands its isModified and commit
 * checks to that panel. Both public constructors lead into the private one: the FrameBuilder one
 * fixes the unit right and screen code and takes a context, while the other takes both from the
 * caller. The button bar is reduced to Apply and Close, and the panel fills the centre of the
 * frame.
 */
package com.brabetor.client.datamgt.portfolio.securitization;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.SecuritizationSettingsPanelContext;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class SecuritizationSettingsFrame extends ATRInternalFrame {

    private final SecuritizationSettingsPanel securitizationSettingsPanel;

    @FrameBuilder
    public SecuritizationSettingsFrame(@FrameParameter("context") SecuritizationSettingsPanelContext context) {
        // Used by the frame builder, which passes the "context" parameter, and always opens with
        // the securitization-settings right and the securitization screen code.
        this(TechUnitRightType.SECURITIZATION_SETTINGS, ScreenCodesType.SECURITIZATION, context);
    }

    public SecuritizationSettingsFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        // With the NULL context, the panel is meant to open with no setting preselected.
        this(unitRightMo, screenCodeMo, SecuritizationSettingsPanelContext.NULL);
    }

    private SecuritizationSettingsFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo, SecuritizationSettingsPanelContext context) {
        super(unitRightMo, screenCodeMo);

        this.setName(SecuritizationSettingsFrame.class.getName());
        this.setTitle(ATRResource.getString("securitization.settings"));
        this.setFrameIcon(IconsResource.getImageIcon("securitization.setting"));
        this.getBtCancel().setText(ATRResource.getString("button.Close"));

        // OK is hidden, so Apply, which here takes the OK icon, is the only commit button, and
        // Cancel is relabelled Close.
        this.getBtOk().setVisible(false);
        this.getBtApply().setVisible(true);
        this.getBtApply().setIcon(getBtOk().getIcon());

        // The read-only flag comes from the frame's unit right, so the panel's editors and actions
        // follow the user's access.
        this.securitizationSettingsPanel = new SecuritizationSettingsPanel(this.moAccess, isRightReadOnly(), context);
        this.getContentPane().add(this.securitizationSettingsPanel, BorderLayout.CENTER);

        this.setMinimumSize(new Dimension(800, 400));
        this.setPreferredSize(new Dimension(1000, 630));

        // Sizes the frame to its preferred 1000x630, which cannot shrink below the 800x400
        // minimum.
        pack();
    }

    @Override
    protected boolean isModified() {
        return securitizationSettingsPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return securitizationSettingsPanel.commit();
    }
}
