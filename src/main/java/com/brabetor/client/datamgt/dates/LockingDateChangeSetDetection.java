/*
 * Checks whether pending locking-date changes affect workflow processes before a commit goes
 * ahead. The static entry point visits the MoSet's changes and records each updated portfolio's
 * new locking date in an impact operation context. When that context needs analysis, the operation
 * runs. If it finds processes that are not validated or are due to be invalidated, a modal dialog
 * shows them, and the user's choice decides both whether the commit continues and whether those
 * processes are updated in the MoSet.
 */
package com.brabetor.client.datamgt.dates;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.datamgt.operations.closedperiod.LockingDateImpactOperationContext;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.workflow.WFProcessExecType;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Date;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LockingDateChangeSetDetection implements ChangeSetVisitor, FieldValueFunctor {

	/**
	 * Returns true when no analysis is needed or the analysis finds nothing. Otherwise the result
	 * is whether the user pressed OK in the dialog.
	 */
	public static boolean workflowImpactAnalysis(MoSet moSet, MoAccess moAccess, JPanel parentPanel) {
		LockingDateChangeSetDetection changeSetVisitor = new LockingDateChangeSetDetection(parentPanel);
		moSet.safeVisitChanges(changeSetVisitor);
		LockingDateImpactOperationContext context = changeSetVisitor.getContext();
		if(context.analysisIsNeeded()) {
			moAccess.runOperation(context);
			if (!context.getNotValidatedProcessExecMos().isEmpty() || !context.getToBeInvalidatedProcessExecMos().isEmpty()) {
				WorkflowAnalysisPanel workflowAnalysisPanel = new WorkflowAnalysisPanel(moSet, moAccess, context);
				// getAncestorOfClass returns null when the panel is not inside a Frame, so the
				// dialog can end up with no owner.
				Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parentPanel);
				final ATRDialog dialog = new ATRDialog(frame, ATRResource.getString("ptf.locking.date.impact.label"), true);
				dialog.getMainContainer().add(workflowAnalysisPanel, BorderLayout.CENTER);
				dialog.pack();	
				dialog.setResizable(true);
				dialog.getBtOk().setText(ATRResource.getString("button.OK"));
				// A one-element array lets the lambda record the OK click, since lambdas can only
				// capture effectively final locals. If the dialog is closed any other way, the
				// value stays false.
				final boolean[] continueCommit = new boolean[]{false};
				dialog.getBtOk().addActionListener(e -> continueCommit[0] = true);
				GUIUtils.centerWindow(dialog);
				dialog.setSize(600,400);
				dialog.setVisible(true);
				// The dialog is modal, so setVisible blocks, and this check reads the user's
				// choice only after the dialog has closed.
				if (workflowAnalysisPanel.shouldImpactProcesses()) {
					Set<ManagedObject> processExecMos = context.getToBeInvalidatedProcessExecMos().keySet();
					// The affected process executions are first loaded into the MoSet, so that
					// updating their status becomes part of the same pending changes.
					moSet.reset(new ObjectType[] { WFProcessExecType.INSTANCE }, processExecMos);
					for (ManagedObject processExecMo : processExecMos) {
						moSet.update(processExecMo.getKey(), WFProcessExecType.STATUS_ID, 4);
					}
				}
				return continueCommit[0];
			}
		}
		return true;
	}

	private final LockingDateImpactOperationContext context;

	/**
	 * Holds the portfolio whose fields are being visited. visitUpdate sets it before applying
	 * fields, and processField relies on it.
	 */
	private Integer currentPtf;

	private LockingDateChangeSetDetection(final JPanel parentPanel) {
		this.context = new LockingDateImpactOperationContext(new MoOperationErrorCallbackDialog(parentPanel));
	}

	@Override
	public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
		// no effect

	}

	@Override
	public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
		// Only portfolio updates are examined; creations and deletions never add anything to the
		// analysis.
		if(!PortfolioType.INSTANCE.equals(moKey.getObjectType())) {
			return;
		}
		this.currentPtf = moKey.getValue(PortfolioType.ID);
		fieldValues.safeApplyOnFields(this);
	}

	@Override
	public void visitDelete(Key moKey) throws Exception {
		// no effect
	}

	@Override
	public void processField(Field field, Object value, Object oldValue) throws Exception {
		// Only a change to the locking date adds an analysis entry, using the new value, which may
		// be null.
		if(PortfolioType.LOCKING_DATE.equals(field)) {
			this.context.addPortfolioToAnalyse(this.currentPtf, (Date)value);			
		}
	}

	LockingDateImpactOperationContext getContext() {
		return this.context;
	}

}
