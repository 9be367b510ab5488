/*
 * Shows a results window for securities that wraps a RiskAmpereRestitutionSecuritiesPanel and
 * hides the editing buttons, leaving Close as the action. The frame manager builds it from a
 * securitiesContext parameter, which the panel receives with the inherited isRightReadOnly flag.
 * Nothing here is edited, so isModified reports false and commit succeeds at once.
 */
package com.brabetor.client.risk.ampere.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.SecuritiesContext;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * 
 * Internal Frame du panel de restitution des titres
 * 
 */
public class RiskAmpereRestitutionSecuritiesIFrame extends ATRInternalFrame
{
    /**
     * Constructeur
     * 
     * @param securitiesContext
     *            contexte des titres
     */
    @FrameBuilder
    public RiskAmpereRestitutionSecuritiesIFrame(@FrameParameter("securitiesContext") SecuritiesContext securitiesContext) {
        super(TechUnitRightType.RISK_AMPERE_RESULTS);

        // Boutons
        getBtApply().setVisible(false);
        getBtOk().setVisible(false);
        // Cancel is taken out of the command panel entirely, whereas Apply and Ok are only hidden.
        pnCommand.remove(btCancel);
        getBtClose().setVisible(true);

        // Titre
        this.setTitle(ATRResource.getString("riskAmpere.view.results.securities.title"));

        // Panel principal
        RiskAmpereRestitutionSecuritiesPanel pnl = new RiskAmpereRestitutionSecuritiesPanel(securitiesContext, isRightReadOnly);

        // Icône
        setFrameIcon(IconsResource.getImageIcon("restitution.risk.ampere.instrument"));

        getContentPane().add(pnl, BorderLayout.CENTER);
        // pack sizes the frame from the preferred 750x500, so it must follow adding the panel.
        setMinimumSize(new Dimension(500, 400));
        setPreferredSize(new Dimension(750, 500));
        pack();
    }

	@Override
	protected boolean isModified() {
		// Always false, since this frame holds no edits.
		return false;
	}

	@Override
	protected boolean commit() {
		// No work to commit, so it reports success.
		return true;
	}
}
