/*
 * Shows one follow-up frame over several executions of a single treatment definition, handing them
 * all to MoFollowUpMultiExecPanel. Unlike MoFollowUpIFrame, it has a fixed title and icon and
 * never swaps its panel, so isModified and commit always forward to the panel built in the
 * constructor.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class MoFollowUpMultiExecIFrame extends ATRInternalFrame implements MoFollowUp {

    private final MoFollowUpMultiExecPanel followUpPanel;
	
    @FrameBuilder
	public MoFollowUpMultiExecIFrame(@FrameParameter("unitRightMo") final ManagedObject unitRightMo,
			@FrameParameter("treatmentDefId") final Integer treatmentDefId,
			@FrameParameter("execIds") final Long[] execIds,
			@FrameParameter("tableTitle") final String tableTitle) {
		super(unitRightMo);

		// Leaves Close as the only command, with the Cancel icon, as the single-definition frame
		// does.
		getBtApply().setVisible(false);
		getBtOk().setVisible(false);
		getBtClose().setVisible(true);
		getBtClose().setIcon(getBtCancel().getIcon());
		pnCommand.remove(btCancel);

		followUpPanel = new MoFollowUpMultiExecPanel(moAccess, treatmentDefId, execIds, tableTitle);
		getContentPane().add(followUpPanel, BorderLayout.CENTER);

		// Packs before setting the 800x600 minimum and the largest preferred size.
		pack();
		setMinimumSize(new Dimension(800, 600));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);

		setTitle(ATRResource.getString("Review"));
		setFrameIcon(IconsResource.getImageIcon("action.followup"));
	}

	
	protected boolean isModified() {
		return followUpPanel.isModified();
	}
	
	protected boolean commit() {
		return followUpPanel.commit();
	}
}
