/*
 * Purge frame on AbstractPurgeIFrame that passes its rights, screen code, a 500x300 size, the
 * purge title and its class name to the superclass. getPurgePanel creates a
 * LaunchPurgeProcessPanel and stores it, and purge() uses that stored panel. purge() therefore
 * depends on getPurgePanel having run first.
 */
package com.brabetor.attrib.client.panels.workflow.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.core.mo.ManagedObject;

import java.awt.Dimension;

import javax.swing.JPanel;

public class LaunchPurgeProcessFrame extends AbstractPurgeIFrame {

    private LaunchPurgeProcessPanel purgePanel;

    public LaunchPurgeProcessFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(
            unitRightMo,
            new Dimension(500, 300),
            codeMo,
            ATRResource.getString("workflow.purge.title"),
            LaunchPurgeProcessFrame.class.getName());
        setResizable(true);
    }

    @Override
    protected void purge() {
        purgePanel.purge();
    }

    @Override
    protected JPanel getPurgePanel() {
        // Each call builds a new panel and replaces the stored one, so purge() always acts on the
        // panel returned most recently.
        purgePanel = new LaunchPurgeProcessPanel(moAccess); 
        return purgePanel;
    }

    @Override
    protected boolean isModified() {
        // Purging is an action, not an edit, so the frame never reports changes and commit saves
        // nothing.
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }

}
