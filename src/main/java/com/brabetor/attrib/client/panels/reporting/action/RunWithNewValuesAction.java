/*
 * Runs a report generation with values the user enters in a dialog instead of the stored ones. On
 * each trigger it builds a StandardVariablePanel over a fresh local mo set, filled by a batch of
 * select-all queries plus the selected generation, with list-of-value objects copied from the
 * shared mo set. The dialog's OK button is rewired so that pressing it runs an audit-details
 * operation built from the panel's new values, closes the dialog and, unless a system property is
 * set, asks the batch wrapper to retry all for the resulting audit id and the current user.
 */
package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.attrib.client.panels.reporting.ReportingTreePanel;
import com.brabetor.attrib.client.panels.reporting.generation.StandardVariablePanel;
import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.reporting.ReportingBatchWrapper;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.reporting.operations.AuditDetailsCreationOperationContext;
import com.brabetor.interfaces.reporting.utils.ReportingParamManager;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.reporting.generation.RepGenerationOutputLinkType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.book.RepBookDocumentType;
import com.brabetor.metamodel.reporting.generation.book.RepBookPageType;
import com.brabetor.metamodel.reporting.generation.book.RepExternalDocumentPageType;
import com.brabetor.metamodel.reporting.generation.book.RepExternalDocumentType;
import com.brabetor.metamodel.reporting.generation.book.TBookCategoryType;
import com.brabetor.metamodel.reporting.generation.book.TBookDocumentTypeType;
import com.brabetor.metamodel.reporting.generation.book.TBookPageTypeType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.input.RepStandardInputColumnsType;
import com.brabetor.metamodel.reporting.input.RepStandardInputType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplatePageType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Génère une génération Standard avec des nouvelles valeurs
 * 
 */
public class RunWithNewValuesAction extends RunAction {
    private final MoAccess moAccess;
    /**
     * Shared mo set: the status handler watches it, and list-of-value objects are copied from it
     * into each local set.
     */
    private final MoSet moSet;

    /**
     * Constructeur
     * 
     * @param reportingTreePanel
     *            le panel reporting
     * @param selectionHandler
     *            the selection handler
     * @param updateName
     *            true if the name of the action must be adapted to the selected mo, else false
     * @param moAccess
     *            l'access
     * @param moSet
     *            le mo set
     */
    public RunWithNewValuesAction(ReportingTreePanel reportingTreePanel, MoSelectionHandler selectionHandler,
	    boolean updateName, MoAccess moAccess, MoSet moSet) {
	// Passing true selects the "execute-icon-btn" icon and a label ending in "...", e.g.
	// "btn.execute 'Sales'...", in the parent.
	super(reportingTreePanel, selectionHandler, updateName, true);
	this.moAccess = moAccess;
	this.moSet = moSet;
    }

    /**
     * Opens the dialog used to enter the new values, then runs the generation with them.
     */
    @Override
    public void actionPerformed() {
	final ATRDialog dialog = new ATRDialog((Frame) SwingUtilities.getRoot(reportingTreePanel), moAccess
		.getDescriptionHandler().getName(RepStandardInputType.INSTANCE), true);
	// The selected generation is dereferenced with getKey below, so the action expects one to be
	// selected when triggered.
	final ManagedObject generationMo = selectionHandler.getLastSelectedMo(RepGenerationType.INSTANCE);
	// Status is tracked only for generation and output-link objects of the shared mo set.
	MoSetStatusHandler statusProvider = new MoSetStatusHandler(moSet, new ObjectType[] {
		RepGenerationType.INSTANCE, RepGenerationOutputLinkType.INSTANCE }, moAccess.getDescriptionHandler());
	LOVHelper lovHelper = LOVHelper.initForGeneration(moAccess, moSet, generationMo.getKey());
	// The last argument is true when run access on this generation is not allowed.
	final StandardVariablePanel standardVariablePanel = new StandardVariablePanel(generationMo, lovHelper,
		createLocalMoSet(), selectionHandler, statusProvider, moAccess, !reportingTreePanel.getRunAccess(
			generationMo).isAllowed());
	// When the parameter is absent the limit falls back to Integer.MAX_VALUE.
	int limit = ReportingParamManager.getReportingParams(moAccess).getIntParameter(
		ATTRParamType.MO_REPORTING_STANDARD_MAX_NEW_VALUE.getParamName(), Integer.MAX_VALUE);
	standardVariablePanel.setLimit(limit);
	dialog.getMainContainer().add(standardVariablePanel, BorderLayout.CENTER);
	dialog.getBtOk().setText(ATRResource.getString("btn.execute"));
	// Every listener already on OK is removed so that only the listener added below handles the
	// click.
	ActionListener[] actionListeners = dialog.getBtOk().getActionListeners();
	for (ActionListener actionListener : actionListeners) {
	    dialog.getBtOk().removeActionListener(actionListener);
	}
	dialog.getBtOk().addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent event) {
		try {
		    AuditDetailsCreationOperationContext context = new AuditDetailsCreationOperationContext(
			    standardVariablePanel.getNewValuesDataStructure(), new MoOperationErrorCallbackDialog(
				    standardVariablePanel));
		    // The audit id read below is taken from this context once the operation has run.
		    RunWithNewValuesAction.this.moAccess.runOperation(context);
		    // Reached only if the operation did not throw, so on failure the dialog stays open
		    // behind the exception dialog.
		    dialog.dispose();
		    // Any value for this property skips the batch launch; only its absence lets it run.
		    if (System.getProperty("ReportGenerator.hack") == null) {
		        ReportingBatchWrapper.getInstance().launchRetryAll(context.getAuditId(),
	                RunWithNewValuesAction.this.moAccess.getUserId());
		    }
		} catch (Exception e) {
		    ExceptionDialog.showException(e);
		}
	    }
	});
	// The packed size is then replaced by a fixed 800 by 600, and centring comes after so it uses
	// the final size.
	dialog.pack();
	dialog.setSize(800, 600);
	dialog.centerFrame();
	dialog.setVisible(true);

    }

    /**
     * Return a local mo set with right mo inside
     * 
     * @return the mo set
     */
    private MoSet createLocalMoSet() {
	// Twelve select-all queries run in one call; their results give the variable panel the
	// templates, inputs, book and query objects it reads.
	List<ManagedObject> mos = moAccess.runQueries(new MoQuery[] {
		moAccess.startQuery(RepTemplateVariableType.INSTANCE).selectAll(),
			moAccess.startQuery(RepStandardInputType.INSTANCE).selectAll(),
			moAccess.startQuery(RepStandardInputColumnsType.INSTANCE).selectAll(),
			moAccess.startQuery(RepBookDocumentType.INSTANCE).selectAll(),
			moAccess.startQuery(RepBookPageType.INSTANCE).selectAll(),
			moAccess.startQuery(RepTemplatePageType.INSTANCE).selectAll(),
			moAccess.startQuery(RepExternalDocumentType.INSTANCE).selectAll(),
			moAccess.startQuery(RepExternalDocumentPageType.INSTANCE).selectAll(),
			moAccess.startQuery(TBookDocumentTypeType.INSTANCE).selectAll(),
		moAccess.startQuery(TBookPageTypeType.INSTANCE).selectAll(),
			moAccess.startQuery(TBookCategoryType.INSTANCE).selectAll(),
			moAccess.startQuery(RepQueryType.INSTANCE).selectAll() });
	ManagedObject generationMo = selectionHandler.getLastSelectedMo(RepGenerationType.INSTANCE);
	// The local set holds the query results plus the selected generation, kept apart from the
	// shared mo set.
	MoSet localMoSet = MoSetBuilder.init(moAccess.getLocale()).addAll(mos).add(generationMo).getMoSet();
	// List-of-value objects in the local set are replaced by those currently held in the shared mo
	// set.
	localMoSet.reset(new ObjectType[] { RepListOfValueType.INSTANCE }, moSet
		.getAll(RepListOfValueType.INSTANCE));
	return localMoSet;
    }

}
