/*
 * Internal frame that hosts a GipsHierarchyPanel with only the Apply button shown, and hands its
 * modified check and commit to that panel.
 */
package com.brabetor.client.composites.gips.hierarchy;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;

public class GipsHierarchyIFrame extends ATRInternalFrame {
    private GipsHierarchyPanel panel;

    public GipsHierarchyIFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        super(unitRightMo, screenCodeMo);
        createPanel();
    }

    private void createPanel() {
        setTitle(ATRResource.getString("gips.hierarchy"));
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        // moAccess is inherited from the frame base class. The panel is created in the
        // constructor, before isModified or commit can be reached through this frame.
        panel = new GipsHierarchyPanel(moAccess);
        getContentPane().add(panel);
        setFrameIcon(IconsResource.getImageIcon("gips.hierarchy.wizard.new"));
        // pack runs before the 700x600 preferred size is set, so the first size comes from the
        // content's own preferred size.
        pack();
        setPreferredSize(new Dimension(700, 600));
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
