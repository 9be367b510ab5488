/*
 * Internal frame that hosts a RestitutionClassificationPanel, which shows timeline and universe
 * alerts for a classification check. Only the Close button is shown. isModified, commit and
 * initialiseSelection are all forwarded to the panel, so the saving and selection logic live in
 * the panel.
 */
package com.brabetor.client.classification;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ResultsFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

/**
 * Restitution des alertes sur la Timeline et sur l'Univers du contrôle de classification
 *
 *
 */
public class RestitutionClassificationIFrame extends ATRInternalFrame implements ResultsFrame {
    private final RestitutionClassificationPanel panel;

    public RestitutionClassificationIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);

        btCancel.setVisible(false);
        btApply.setVisible(false);
        btOk.setVisible(false);
        btClose.setVisible(true);
        // Cancel is hidden, so Close reuses its icon.
        btClose.setIcon(btCancel.getIcon());
        this.setTitle(ATRResource.getString("classification.restitution.title"));

        // The panel gets its own new MoSelectionHandler, which is not shared with any other frame.
        panel = new RestitutionClassificationPanel(moAccess, new MoSelectionHandler());
        getContentPane().add(panel, BorderLayout.CENTER);
        setMinimumSize(new Dimension(600, 500));
        setPreferredSize(new Dimension(800, 800));
        pack();
    }

    @Override
    protected boolean isModified() {
        return panel.isModified();
    }

    @Override
    protected boolean commit() {
        // Unlike the structural check frame, this frame saves through the panel's commit result.
        return panel.commit();
    }

    @Override
    public void initialiseSelection(int entityTypeId, int entityId, Date calculDate, Long execId) {
        // The entity type, entity id, calculation date and execution id are passed through
        // unchanged.
        panel.initialiseSelection(entityTypeId, entityId, calculDate, execId);
    }

}
