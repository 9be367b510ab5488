/*
 * Builds the internal frame that shows follow-up for a main treatment definition together with
 * related ones. createPanel lets TreatmentDefinitionType.visit choose a concrete FollowUpPanel
 * through MoFollowUpPanelVisitor, docks it and selects the requested execution. The title comes
 * from the panel when only one definition is given; otherwise it comes from ordered checks on the
 * main id. isModified and commit forward to whichever panel is current.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;

public class MoFollowUpIFrame extends ATRInternalFrame implements MoFollowUp {

	private FollowUpPanel followUpPanel;

    private final Integer[] treatmentDefIds;
    private final Integer mainTreatmentDefId;


    
	
    @FrameBuilder
	public MoFollowUpIFrame(@FrameParameter("unitRight") final ManagedObject unitRightMo,
	        @FrameParameter("otherTreatmentDefIds") final Integer[] treatmentDefIds,
			@FrameParameter("treatmentDefId") final Integer mainTreatmendDefId,
			@FrameParameter("screenCode") final ManagedObject codeMo,
			@FrameParameter("execId") final Long execId) {
		super(unitRightMo, codeMo);

		this.mainTreatmentDefId = mainTreatmendDefId;

		// Leaves Close as the only command: Apply and Ok are hidden, Close takes the Cancel icon,
		// and Cancel is taken out of the command panel.
		getBtApply().setVisible(false);
		getBtOk().setVisible(false);
		getBtClose().setVisible(true);
		getBtClose().setIcon(getBtCancel().getIcon());
		pnCommand.remove(btCancel);

        this.treatmentDefIds = treatmentDefIds;

        // Must follow both field assignments above, because createPanel reads them; the title
        // logic below then relies on the followUpPanel this call sets.
        createPanel(execId);

		ImageIcon newFrameIcon;
		final String newTitle;

        // Default icon, kept in every multi-definition case; only the single-definition branch
        // replaces it with the panel's own.
        newFrameIcon = IconsResource.getImageIcon("action.followup");
        if (treatmentDefIds.length == 1) {
            FollowUpTitleProvider followUpTitleProvider = followUpPanel.getFollowUpTitle(mainTreatmentDefId);
            newTitle = followUpTitleProvider.getTitle();
            // étonnant de changer l'icône mais pourquoi pas
            newFrameIcon = followUpTitleProvider.getFrameIcon();
		} else {
	        // The first matching check wins, so an id that satisfies two predicates gets the
	        // earlier title; each branch also accepts literal ids beside its predicate, and any id
	        // left unmatched gets the last title.
	        if (TreatmentDefinitionType.isSmsControl(mainTreatmentDefId)) {
	            // SMS
	            FollowUpTitleProvider followUpTitleProvider = followUpPanel.getFollowUpTitle(15);
	            newTitle = followUpTitleProvider.getTitle();
	        } else if (MoFollowUpPanel.isCheckPtfControl(mainTreatmentDefId) || (400 == mainTreatmendDefId)) {
	            // Dérive du portefeuille
	            newTitle = ATRResource.getString("Review") + " - " + ATRResource.getString("check.portfolio");
	        } else if (MoFollowUpPanel.isClassificationPtfControl(mainTreatmentDefId) || (43 == mainTreatmendDefId)) {
	            // Dérive de classification
	            newTitle = ATRResource.getString("Review") + " - " + ATRResource.getString("check.classification");
	        } else if (MoFollowUpPanel.isCheckIndexControl(mainTreatmentDefId) || (401 == mainTreatmendDefId)) {
	            // Dérive d'index
	            newTitle = ATRResource.getString("Review") + " - " + ATRResource.getString("check.index");
	        } else if (MoFollowUpPanel.isCheckBenchmarkControl(mainTreatmentDefId) || (1100 == mainTreatmendDefId)) {
	            // Dérive de benchmark
	            newTitle = ATRResource.getString("Review") + " - " + ATRResource.getString("check.benchmark");
	        } else if (MoFollowUpPanel.isCheckGipsControl(mainTreatmentDefId) || (406 == mainTreatmendDefId) || (405 == mainTreatmendDefId)) {
	            // Dérive GIPS
	        	newTitle = ATRResource.getString("Review") + " - " + ATRResource.getString("check.gips.composite");
	        } else if (MoFollowUpPanel.isTotalReturnStatisticsAndKIID(mainTreatmentDefId) || (413 == mainTreatmentDefId) ) {
	            // Performances externes
	        	newTitle = ATRResource.getString("Review") + " - " + ATRResource.getString("External.Performances");
	        } else {
	        	newTitle = ATRResource.getString("Review") + " - " + ATRResource.getString("CashCreation");
	        }
		}
		setTitle(newTitle);
		setFrameIcon(newFrameIcon);
	}

    private void createPanel(Long execId) {
        MoFollowUpPanelVisitor visitor = new MoFollowUpPanelVisitor(moAccess, new MoSelectionHandler(), treatmentDefIds, execId);
        // The visitor is called back for the main id's kind of definition and records which panel
        // to use.
        TreatmentDefinitionType.visit(mainTreatmentDefId, visitor);

        followUpPanel = visitor.getFollowUpPanel();

        getContentPane().add(followUpPanel, BorderLayout.CENTER);

		// Packs first so the layout is computed from the new panel, then sets an 800x600 floor and
		// asks for the largest size.
		pack();
		setMinimumSize(new Dimension(800, 600));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);

		followUpPanel.selectTreatmentExec(execId);
    }


    /**
     * Discards the current panel and any unsaved state in it, then builds a fresh one for execId,
     * so isModified afterwards reflects only the new panel.
     */
    public void selectTreatmentExec(Long execId) {
        getContentPane().remove(followUpPanel);
        createPanel(execId);
    }
	
	protected boolean isModified() {
		return followUpPanel.isModified();
	}
	
	protected boolean commit() {
		return followUpPanel.commit();
	}
	
	
	/**
	 * Same name that MoFollowUpFrameBuilder.getContext builds from the smallest id; for example,
	 * type 5 gives "Followup - Type : 5".
	 */
	public static String getFrameName(int type) {
		return "Followup - Type : " + type;
	}
}
