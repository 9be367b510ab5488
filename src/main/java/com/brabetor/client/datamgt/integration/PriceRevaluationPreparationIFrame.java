/*
 * Internal launch frame that shows a PriceRevaluationPreparationPanel and hands its execute action
 * to the panel's accept.
 */
package com.brabetor.client.datamgt.integration;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Permet d'afficher le panel relatif à la préparation du recalcul des prix.
 * 
 *
 */
public class PriceRevaluationPreparationIFrame extends LaunchInternalFrame {
    
    private final PriceRevaluationPreparationPanel panel;

    public PriceRevaluationPreparationIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        // The execute button is enabled as soon as the frame opens.
        getBtnExecute().setEnabled(true);
        setFrameIcon(IconsResource.getImageIcon("Icon.Integration"));
        
        setTitle(ATRResource.getString("menu.integration.priceRevaluationPreparation"));
        
        // The panel receives the frame's moAccess, so the portfolio filtering it sets applies to
        // that same access.
        this.panel = new PriceRevaluationPreparationPanel(this.moAccess);
        getContentPane().add(this.panel, BorderLayout.CENTER);
        
        // Fixed at 400 by 120 pixels, neither resizable nor maximizable; pack then lays the frame
        // out at that preferred size.
        setPreferredSize(new Dimension(400,120));
        setResizable(false);
        setMaximizable(false);
        pack();
        
    }

    @Override
    protected boolean execute() {
        // Returns whatever accept returns, which is false on each of its paths.
        return this.panel.accept();
    }
    
}
