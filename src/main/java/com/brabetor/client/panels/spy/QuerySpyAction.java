/*
 * Action that switches the query spy on with a handler feeding the report dialog, then shows that
 * dialog.
 */
package com.brabetor.client.panels.spy;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class QuerySpyAction extends AbstractAction {
	private QuerySpyReportDialog querySpyReportDialog = null;
	private final Frame owner;

	public QuerySpyAction(Frame owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		final QuerySpy querySpy = QuerySpy.getOrCreate();

		// While the spy is already on, a second trigger does nothing and keeps the current
		// handler.
		if(querySpy.isWithReport()){
			return;
		}

		// One dialog per action is built and reused, so its text survives hiding until Clear.
		if(querySpyReportDialog == null) {
			querySpyReportDialog = new QuerySpyReportDialog(owner);
		}

		querySpy.switchOn(new ReportHandlerImpl(querySpyReportDialog));

		// Set report window visible
		querySpyReportDialog.setVisible(querySpy.isWithReport());
	}

}
