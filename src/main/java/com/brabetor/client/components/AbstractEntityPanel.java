/*
 * Base for panels built around a filterable object combo, holding it with the object access and
 * selection handler given at construction; subclasses build their contents in createLayout, which
 * this constructor does not call.
 */
package com.brabetor.client.components;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import javax.swing.JPanel;

public abstract class AbstractEntityPanel extends JPanel {

	protected JMoFilterableCombo combo;
	protected final MoAccess moAccess;
	protected final MoSelectionHandler selectionHandler;

	protected AbstractEntityPanel(JMoFilterableCombo combo, MoAccess moAccess, MoSelectionHandler selectionHandler) {
		this.combo = combo;
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;
	}

	public JMoFilterableCombo getCombo() {
		return combo;
	}

	public abstract void createLayout();
}
