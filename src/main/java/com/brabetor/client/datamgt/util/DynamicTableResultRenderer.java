/*
 * Shows the first element of a result list in a Swing table, using SQLDynamicTableModel, inside a
 * scroll pane that fills a one-cell form panel. The constructor runs buildPanel before
 * buildDynamicTable because filling the table uses the scroll pane that buildPanel creates. With a
 * null or empty list, the table keeps its default model.
 */
package com.brabetor.client.datamgt.util;

import com.brabetor.gui.GUITable;
import com.brabetor.interfaces.datamgt.ws.util.db.datawrapper.Result;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Dynamic Panel class
 */
public class DynamicTableResultRenderer implements ResultRenderer {

	private final GUITable resultTable = new GUITable();

	private JScrollPane scResultTable = null;

	private JPanel comp = null;

	/**
	 * @see com.brabetor.client.datamgt.util.ResultRenderer#getPanel()
	 */
	@Override
	public JPanel getPanel() {
		return comp;
	}

	/**
	 * Constructor
	 * 
	 * @param res
	 */
	public DynamicTableResultRenderer(List res) {
		buildPanel();
		buildDynamicTable(res);
	}

	/**
	 * build the container (panel + jscrollpane)
	 */
	private void buildPanel() {
		scResultTable = new JScrollPane();
		scResultTable.getViewport().add(resultTable, null);
		// With auto-resize off, columns keep their own widths, and the scroll pane scrolls
		// sideways for wide results instead of squeezing them.
		resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		scResultTable.setMinimumSize(new Dimension(100, 100));
		resultTable.setRowSelectionAllowed(true);

		resultTable.setSelectionBackground(Color.lightGray);

		resultTable.setSelectionBackground(Color.lightGray);

		// The single "fill:0:grow" column and row let the scroll pane take all the space in the
		// panel.
		FormLayout layout = new FormLayout("fill:0:grow", "fill:0:grow");
		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();
		builder.add(scResultTable, cc.xy(1, 1));
		resultTable.setVisible(true);
		comp = builder.getPanel();

	}

	/**
	 * put data in the dynamic Table
	 * 
	 * @param result
	 */
	private void buildDynamicTable(List result) {
		if (result != null && !result.isEmpty()) {
			// Only element 0 is shown, and any later elements are ignored.
			Result temp = (Result) result.get(0);
			SQLDynamicTableModel dynTableModel = new SQLDynamicTableModel(temp);
			resultTable.setModel(dynTableModel);

			resultTable.setVisible(true);
			scResultTable.setVisible(true);

		}
	}

}
