/*
 * Wraps a ReportingRulesPanel in an internal frame and delegates change detection and saving to
 * it. Apply is shown with OK's icon, OK is hidden, Cancel is removed and Close is shown.
 */
package com.brabetor.attrib.client.panels.reporting;

import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.reporting.comment.RepRulesType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class ReportingRulesIFrame extends ATRInternalFrame {

	private final AbstractJMoPanel mainPanel;

	public ReportingRulesIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		getBtApply().setVisible(true);
		getBtApply().setIcon(getBtOk().getIcon());
		getBtOk().setVisible(false);
		getBtClose().setIcon(getBtCancel().getIcon());
		pnCommand.remove(btCancel);
		getBtClose().setVisible(true);
		setTitle(moAccess.getDescriptionHandler().getName(RepRulesType.INSTANCE));
		setFrameIcon(IconsResource.getImageIcon("b-one.appli"));
		// The frame's read-only right is passed on, so the panel's editors and actions follow it.
		mainPanel = new ReportingRulesPanel(moAccess, isRightReadOnly);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		setMinimumSize(new Dimension(600, 400));
		setPreferredSize(new Dimension(800, 500));
		pack();
	}

	protected boolean isModified() {
		return mainPanel.isModified();
	}

	protected boolean commit() {
		// Any exception from the panel's commit is shown in a dialog and reported as a failed
		// commit by returning false.
		try {
			return mainPanel.commit();
		}
		catch (Exception ex) {
			ExceptionDialog.showException(ex);
			return false;
		}
	}

}
