/*
 * Internal frame for editing one template, built by the frame manager from a key and a template
 * name. It hosts a TemplateEditionPanel and passes modification checks, commits and disposal on to
 * it. The command bar is reshaped so that Apply and Close are the visible actions.
 */
package com.brabetor.attrib.client.panels.reporting.template;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.Key;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class TemplateEditionIFrame extends ATRInternalFrame {

    private final TemplateEditionPanel panel;

    @FrameBuilder
    public TemplateEditionIFrame(@FrameParameter("key") Key key, @FrameParameter("templateName") String templateName) {
        // Edit rights come from the TEMPLATE_EDITION unit; isRightReadOnly, which is passed to the
        // panel below, comes from the superclass.
        super(TechUnitRightType.TEMPLATE_EDITION);
        setTitle(ATRResource.getString("TemplateEdition") + " '" + templateName + "'");
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        // Apply takes OK's icon and Close takes Cancel's icon before Cancel is removed from the
        // command panel.
        getBtApply().setIcon(getBtOk().getIcon());
        getBtClose().setIcon(getBtCancel().getIcon());
        pnCommand.remove(btCancel);
        getBtClose().setVisible(true);
        setFrameIcon(IconsResource.getImageIcon("template.birt"));
        panel = new TemplateEditionPanel(moAccess, key, new MoSelectionHandler(), isRightReadOnly);
        getContentPane().add(panel, BorderLayout.CENTER);
        pack();
        setMinimumSize(new Dimension(800, 400));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
    }

    @Override protected boolean isModified() {
        return panel.isModified();
    }

    @Override protected boolean commit() {
        try {
            // Any exception from the panel is shown in a dialog and reported as an unsuccessful
            // commit by returning false.
            return panel.commit();
        }
        catch (Exception ex) {
            ExceptionDialog.showException(ex);
        }
        return false;
    }

    @Override public void dispose() {
        // The panel is disposed before the frame itself.
        panel.dispose();
        super.dispose();
    }
}
