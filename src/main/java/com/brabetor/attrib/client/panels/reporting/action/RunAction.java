package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.attrib.client.panels.reporting.ReportingTreePanel;
import com.brabetor.attrib.client.panels.reporting.book.RepBookUtils;
import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.reporting.generation.RepGenerationFusionVariableType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.resources.IconsResource;

import java.util.List;

/**
 * Action pour de la génération (avec des valeurs statiques ou non)
 * 
 */
abstract class RunAction extends MoAction {

    /**
     * Chooses the icon and the label format; true only for the new-values subclass.
     */
    private final boolean withNewValues;

    final ReportingTreePanel reportingTreePanel;

    /**
     * Constructeur
     * 
     * @param reportingTreePanel
     *            le panel
     * @param selectionHandler
     *            the selection handler
     * @param updateName
     *            true if the name of the action must be adapted to the selected mo, false either.
     * @param withNewValues
     *            true if it is run with new values, false either.
     */
    RunAction(ReportingTreePanel reportingTreePanel, MoSelectionHandler selectionHandler, final boolean updateName,
	    boolean withNewValues) {
	// Starts with Access.NONE; the real access is only applied when a generation is selected.
	super(RepGenerationType.INSTANCE, selectionHandler, Access.NONE);
	this.reportingTreePanel = reportingTreePanel;
	this.withNewValues = withNewValues;
	// On each selection, rights are recomputed and the label is refreshed, with the name renamed
	// only if updateName.
	getSelectionHandler().addListener(RepGenerationType.INSTANCE, new MoSingleSelectionListener() {
	    @Override
	    public void moSelected(ManagedObject generationMo) {
		updateRights(generationMo);
		setLabel(generationMo, updateName);
	    }

	});
	// The initial label always updates the name, whatever updateName is, so the name starts from
	// the current selection.
	setLabel(getSelectionHandler().getLastSelectedMo(RepGenerationType.INSTANCE), true);
    }

    @Override
    protected boolean specificallyEnabled() {
	ManagedObject generationMo = getSelectionHandler().getLastSelectedMo(RepGenerationType.INSTANCE);
	// Enablement always reads the latest selection instead of a cached mo.
	return reportingTreePanel.isRunActionEnable(generationMo);
    }

    /**
     * Update the label of the action
     * 
     * @param generationMo
     *            the selected generation
     * @param updateName
     *            true if the name of the action must be changed, else false
     */
    private void setLabel(ManagedObject generationMo, boolean updateName) {
	// The new-values action gets "execute-icon-btn" and the static one
	// "execute-new-values-icon-btn"; the names are crossed relative to the flag.
	if (withNewValues) {
	    putValue(SMALL_ICON, IconsResource.getImageIcon("execute-icon-btn"));
	} else {
	    putValue(SMALL_ICON, IconsResource.getImageIcon("execute-new-values-icon-btn"));
	}

	String label = getLabel(generationMo);
	putValue(SHORT_DESCRIPTION, label);
	putValue(LONG_DESCRIPTION, label);
	if (updateName) {
	    putValue(NAME, label);
	}
    }

    private String getLabel(ManagedObject generationMo) {
	String label = ATRResource.getString("btn.execute");
	// Without a selection the label is the plain execute text, with no name.
	if (generationMo == null) {
	    return label;
	}
	// The new-values label ends with "..." because a dialog follows; the static labels do not.
	if (withNewValues) {
	    return ATRResource.getString("btn.execute") + " '"
		    + generationMo.get(RepGenerationType.NAME) + "'...";
	} else if (!GenerationPanelUtils.isStandard(generationMo)) {
	    label = ATRResource.getString("btn.execute");
	} else {
	    label = ATRResource.getString("btn.run.static.values");
	}
	return label + " '" + generationMo.get(RepGenerationType.NAME) + "'";
    }

    /**
     * Update rights of the action according to the selected Mo.
     * 
     * @param selectedMo
     *            the current selected Mo
     */
    private void updateRights(ManagedObject selectedMo) {
	changeAccess(reportingTreePanel.getRunAccess(selectedMo));
    }

    /**
     * Return true if the book has a fusion variable
     * 
     * @param generationMo
     *            the mo
     * @return true if it has fusion variable, false either
     */
    boolean hasFusionVariable(final ManagedObject generationMo) {
	List<ManagedObject> fusionVariables = reportingTreePanel.moSet.getAll(RepGenerationFusionVariableType.INSTANCE,
		new MoFilter() {

		    @Override
		    public boolean accept(ManagedObject mo) {
			// The fusion variable's generation id is called with equals, so a variable with a null
			// id throws here.
			return mo.get(RepGenerationFusionVariableType.GENERATION_ID).equals(
				generationMo.get(RepGenerationType.ID));
		    }
		});
	return !fusionVariables.isEmpty();
    }

    /**
     * Return true if the generation is ready to be launch
     * 
     * @return true if ready
     */
    boolean isReadyToBeLaunch() {
	// Assumes a generation is selected; a null selection fails when the name is read.
	ManagedObject generationMo = selectionHandler.getLastSelectedMo(RepGenerationType.INSTANCE);
	boolean isBook = RepBookUtils.isBook(generationMo);
	if (isBook) {
	    // Books are committed first, and a failed commit stops the launch before any check
	    // message.
	    boolean isOk = reportingTreePanel.commit();
	    if (!isOk) {
		return false;
	    }
	}
	String generationName = generationMo.get(RepGenerationType.NAME);
	// The empty-data check runs for every generation, books and others alike.
	if (!GenerationPanelUtils.checkRefreskData(selectionHandler, reportingTreePanel.moSet)) {
	    MessageDialog.showMessageDialog(
		    reportingTreePanel,
		    Message.warning("msg.reporting.run.empty.generation").set("GEN_NAME", generationName));
	    return false;
	}
	// The book checks run in order and stop at the first failure: first a page document, then a
	// fusion variable.
	if (isBook) {
	    if (!RepBookUtils.hasPageDocument(generationMo, reportingTreePanel.moSet)) {
		MessageDialog
			.showMessageDialog(
				reportingTreePanel,
				Message.warning("msg.reportGenerator.missingPageInBook").set("BOOK", generationName));
		return false;
	    }
	    if (!hasFusionVariable(generationMo)) {
		MessageDialog.showMessageDialog(reportingTreePanel,
			Message.warning("msg.reportGenerator.noMergingVariable").set("BOOK", generationName));
		return false;
	    }
	}
	return true;
    }
}
