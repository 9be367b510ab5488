/*
 * Scrolls a GUITable of 100 rows to row 50 inside a viewport about ten rows tall, asks
 * ensureRowIsVisible for row 80, and checks that the viewport's view rectangle then holds that
 * row's cell.
 */
package com.brabetor.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * Scrolling a row of a table into view.
 */
public class GUITableTest {

	@Test
	public void rowBelowTheViewOfAScrolledTableIsScrolledIntoView() {
		GUITable table = new GUITable();
		table.setModel(new DefaultTableModel(100, 2));
		table.setRowHeight(16);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setSize(200, 10 * 16 + 30);
		scrollPane.doLayout();
		// Row 50 starts at 50 × 16 = 800 pixels, and row 80 at 1280, below the roughly
		// 190-pixel-tall view.
		scrollPane.getViewport().setViewPosition(new Point(0, 50 * 16));

		// Row 80 is 30 rows below the top of the view, so the table has to scroll down to show it.
		table.ensureRowIsVisible(80);

		Rectangle view = scrollPane.getViewport().getViewRect();
		assertTrue(view.contains(table.getCellRect(80, 0, true)));
	}
}
