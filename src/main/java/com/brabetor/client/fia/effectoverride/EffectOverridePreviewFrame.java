/*
 * Internal frame that shows the effect override preview for one portfolio, instrument and date.
 * The frame-builder constructor hides Apply, OK and Cancel, leaving Close visible. It then places
 * one EffectOverridePreviewPanel in the centre, built from the preview configuration and mo set.
 * isModified and commit are handed to that panel. The @FrameInit method preview makes the panel
 * compute its first result once the frame has been built.
 */
package com.brabetor.client.fia.effectoverride;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.EffectOverrideConfiguration;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class EffectOverridePreviewFrame extends ATRInternalFrame {
    private final EffectOverridePreviewPanel effectOverridePreviewPanel;

    @FrameBuilder
    public EffectOverridePreviewFrame(@FrameParameter("moSet") MoSet moSet,
            @FrameParameter("previewConfiguration") EffectOverrideConfiguration previewConfiguration) {
        super(TechUnitRightType.EFFECT_OVERRIDE);
        setFrameIcon(IconsResource.getImageIcon("effectOverride"));
        setName(EffectOverridePreviewFrame.class.getName());
        setTitle(ATRResource.getString("effectOverride.preview"));
        setMinimumSize(new Dimension(300, 260));
        setPreferredSize(new Dimension(600, 510));

        getBtApply().setVisible(false);
        getBtOk().setVisible(false);
        getBtClose().setVisible(true);
        getBtCancel().setVisible(false);

        // moAccess is not a constructor parameter here; it is an inherited field read after super
        // has run.
        effectOverridePreviewPanel = new EffectOverridePreviewPanel(
                previewConfiguration, moAccess, moSet, isRightReadOnly()
        );
        effectOverridePreviewPanel.setName("effectOverridePreviewPanel");
        getContentPane().add(effectOverridePreviewPanel, BorderLayout.CENTER);

        // pack sizes the frame to the 600 by 510 preferred size, which cannot shrink below the 300
        // by 260 minimum.
        pack();
    }

    @Override
    protected boolean isModified() {
        return effectOverridePreviewPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return effectOverridePreviewPanel.commit();
    }

    @FrameInit
    public void preview() {
        effectOverridePreviewPanel.preview();
    }
}
