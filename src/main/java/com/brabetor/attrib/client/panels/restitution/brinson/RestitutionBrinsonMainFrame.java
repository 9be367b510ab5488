/*
 * Internal frame that hosts the Brinson results panel as a read-only screen, restricted by the
 * all-results access right. The constructor turns cancel into a close button, hides OK and builds
 * the panel on the frame's moAccess. showResults passes the portfolio, configuration, period and
 * calculation date straight to that panel. isModified and commit both return false because nothing
 * on the screen is edited.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

/**
 * Ecran de restitution BRINSON
 *
 */
public class RestitutionBrinsonMainFrame extends ATRInternalFrame {

    private final RestitutionBrinsonMainPanel restitutionBrinsonPanel;

    /**
     * Constructeur.
     *
     * @param unitRightMo : ManagedObject
     * @param codeMo      : ManagedObject
     */
    public RestitutionBrinsonMainFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);

        // Cancel takes the close label and OK is hidden, leaving a single way out of a screen with
        // nothing to save.
        btCancel.setText(getBtClose().getText());
        btOk.setVisible(false);
        setAsRestrictedResultFrame(TechUnitRightType.ACCESS_TO_ALL_RESULTS);
        setFrameIcon(IconsResource.getImageIcon("action.restitution-action"));
        setTitle(ATRResource.getString("RestitutionAction.results"));

        // The panel is given the frame's moAccess.
        restitutionBrinsonPanel = new RestitutionBrinsonMainPanel(moAccess);
        this.getContentPane().add(restitutionBrinsonPanel, BorderLayout.CENTER);
        this.setMinimumSize(new Dimension(600, 600));
        this.setPreferredSize(new Dimension(660, 630));
        this.setMaximizable(true);
        this.setResizable(true);
        this.pack();
    }

    /**
     * Affiche le panel
     *
     * @param portfolioId  : Integer
     * @param portfConfigId: Integer
     * @param periodId     : Integer
     * @param calculDate   : Date
     */
    public void showResults(Integer portfolioId, Integer portfConfigId, Integer periodId, Date calculDate) {
        // Delegates to the one panel created in the constructor.
        restitutionBrinsonPanel.showResults(portfolioId, portfConfigId, periodId, calculDate);
    }

    @Override
    protected boolean isModified() {
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }
}
