/*
 * Internal frame that hosts InstrAggregationPanel. It replaces the default command buttons with an
 * Execute button, which calls the panel's commit directly, and a Close button. The frame's own
 * isModified and commit report nothing, so the assimilation runs only through Execute.
 */
package com.brabetor.client.datamgt.instrument.aggregation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.WSDataMgtProxyFactory;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;

public class InstrAggregationFrame extends ATRInternalFrame {

	private final InstrAggregationPanel panel;

	public InstrAggregationFrame(ManagedObject unitRight, ManagedObject screenCode) {
		super(unitRight, screenCode);
		setTitle(ATRResource.getString("InstrAssim.Assimilation"));

		panel = new InstrAggregationPanel(moAccess, WSDataMgtProxyFactory.getInstrumentService());

		// The command area is emptied first, so only Execute and Close remain, in that order.
		pnCommand.removeAll();
		JButton runButton = new JButton(ATRResource.getString("button.Execute"), IconsResource.getImageIcon("execute-icon-btn"));
		runButton.addActionListener(e -> panel.commit());
		pnCommand.add(runButton);
		pnCommand.add(btClose);
		btClose.setVisible(true);

		this.setFrameIcon(IconsResource.getImageIcon("action_treatment"));
		getContentPane().add(panel, BorderLayout.CENTER);
		setPreferredSize(new Dimension(700, 380));
		setMinimumSize(new Dimension(640, 340));
		setMaximizable(false);
		setResizable(true);
		pack();
	}

	/**
	 * The frame keeps no editable state of its own, so closing it never prompts about unsaved
	 * changes.
	 */
	@Override
	protected boolean isModified() {
		return false;
	}

	/**
	 * Returns false without doing anything, because the real work runs from the Execute button.
	 */
	@Override
	protected boolean commit() {
		return false;
	}

}
