/*
 * Panel framed by a titled border whose title can be read and changed after construction; all
 * three constructors route through the String one, so the border is always set.
 */
package com.brabetor.client.components;

import java.awt.LayoutManager;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class ATRRubricPanel extends ATRPanel {

	private final Border titledBorder;

	public ATRRubricPanel() {
		this("");
	}

	public ATRRubricPanel(LayoutManager layout) {
		this("");
		setLayout(layout);
	}

	public ATRRubricPanel(String title) {
		super();
		titledBorder = new TitledBorder(title);
		createLayout();
	}

	public TitledBorder getTitledBorder() {
		return (TitledBorder) titledBorder;
	}

	public void setTitle(String title) {
		((TitledBorder) titledBorder).setTitle(title);
		// Repaint draws the new title text, and revalidate lays out again any size change the
		// title causes.
		repaint();
		revalidate();
	}

	public String getTitle() {
		return ((TitledBorder) titledBorder).getTitle();
	}

	private void createLayout() {
		this.setBorder(titledBorder);
	}
}
