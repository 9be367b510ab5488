/*
 * Shows a list of request results as a table with status, request and result columns, inside a
 * scroll pane that fills a one-cell form panel. Header texts are resource strings read once when
 * the class loads. The constructor builds the panel first, because buildStaticTable then sets the
 * SQLStaticTableModel on the same table and shows the scroll pane that buildPanel created.
 */
package com.brabetor.client.datamgt.util;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.GUITable;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class StaticTableResultRenderer implements ResultRenderer {

	private final static String SQLCLIENT_STATUS = ATRResource.getString("SQLClient.status");
	private final static String SQLCLIENT_REQUEST = ATRResource.getString("SQLClient.request");
	private final static String SQLCLIENT_RESULT = ATRResource.getString("SQLClient.result");

	/**
	 * This order must match the column switch in SQLStaticTableModel: index 0 is status, 1 is
	 * request and 2 is result.
	 */
	private final String[] columnNames = { SQLCLIENT_STATUS, SQLCLIENT_REQUEST, SQLCLIENT_RESULT };

	private final GUITable resultTable = new GUITable();

	private final JLabel jlbStatus = new JLabel();

	private JScrollPane scResultTable = null;

	private JPanel comp = null;

	/**
	 * Constructor
	 * 
	 * @param res
	 */
	public StaticTableResultRenderer(List res) {
		buildPanel();
		buildStaticTable(res);
	}

	/**
	 * @see com.brabetor.client.datamgt.util.ResultRenderer#getPanel()
	 */
	@Override
	public JPanel getPanel() {
		return comp;
	}

	/**
	 * build the container (panel + jscrollpane)
	 */
	private void buildPanel() {
		scResultTable = new JScrollPane();
		scResultTable.getViewport().add(resultTable, null);
		// The 100 by 100 minimum keeps the scroll pane from collapsing when the panel is small.
		scResultTable.setMinimumSize(new Dimension(100, 100));
		resultTable.setRowSelectionAllowed(true);
		resultTable.setSelectionBackground(Color.lightGray);

		resultTable.setSelectionBackground(Color.lightGray);
		jlbStatus.setText(SQLCLIENT_STATUS);

		FormLayout layout = new FormLayout("fill:0:grow", "fill:0:grow");
		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();
		builder.add(scResultTable, cc.xy(1, 1));

		resultTable.setVisible(true);
		comp = builder.getPanel();

	}

	/**
	 * Build static table
	 * 
	 * @param res
	 */
	private void buildStaticTable(List res) {
		SQLStaticTableModel staticTableModel = new SQLStaticTableModel(columnNames, res);
		resultTable.setModel(staticTableModel);

		// getColumn finds the column by its header text, so the status resource string is the key.
		// Setting both the maximum and minimum width to 60 fixes the status column at 60 pixels.
		resultTable.getColumn(SQLCLIENT_STATUS).setMaxWidth(60);
		resultTable.getColumn(SQLCLIENT_STATUS).setMinWidth(60);
		resultTable.setVisible(true);
		scResultTable.setVisible(true);
	}
}
