/*
 * Wraps a period table in a scroll pane under a titled border, at a fixed 250x200 size. Its
 * constructor is package-private, so instances come from PeriodCheckPanelBuilder, and refresh
 * simply redraws the wrapped table.
 */
package com.brabetor.client.components.periods;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.mo.table.JMoTable;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PeriodCheckPanel extends JPanel {

	private final JMoTable periodTable;

	PeriodCheckPanel(JMoTable periodTable) {
		super(new BorderLayout());
		this.periodTable = periodTable;
		add(new JScrollPane(periodTable), BorderLayout.CENTER);
		setPreferredSize(new Dimension(250, 200));
		setMinimumSize(new Dimension(250, 200));
		setBorder(BorderFactory.createTitledBorder(ATRResource.getString("ExternalPerfPanel.Periods")));
	}

	public void refresh() {
		periodTable.refresh();
	}
}
