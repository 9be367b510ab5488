/*
 * Radio option that forwards select to a wrapped selection and also enables or disables the
 * controls tied to it: a combo, a component array, an entity panel or a plain panel, depending on
 * the constructor. On selection the combo is enabled, and its dependent components are enabled
 * only if the combo has a selected item. On deselection the panel or the components are disabled.
 * Every constructor calls select(false), so the controls start disabled.
 */
package com.brabetor.client.components;

import com.brabetor.gui.GUIGridRadioButtonPanelBuilder.RadioSelection;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.util.GuiDisabler;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class EntityRadioSelection implements RadioSelection {

	private JMoFilterableCombo combo;
	/**
	 * Empty by default, so constructors without an array leave nothing to toggle; the array
	 * constructor may still pass null, which setEnableComponents allows.
	 */
	private JComponent[] components = new JComponent[0];
	private JPanel panel;
	private final RadioSelection selection;
	private AbstractEntityPanel abstractEntityPanel;

	public EntityRadioSelection(JMoFilterableCombo combo, JComponent[] components,
			RadioSelection selection) {
		this.combo = combo;
		this.components = components;
		this.selection = selection;
		select(false);
	}

	public EntityRadioSelection(AbstractEntityPanel abstractEntityPanel, RadioSelection selection) {
		this.abstractEntityPanel = abstractEntityPanel;
		combo = this.abstractEntityPanel.getCombo();
		this.selection = selection;
		select(false);
	}

	public EntityRadioSelection(JMoFilterableCombo combo, RadioSelection selection) {
		this.combo = combo;
		this.selection = selection;
		select(false);
	}

	public EntityRadioSelection(JPanel panel, RadioSelection selection) {
		this.panel = panel;
		this.selection = selection;
		select(false);
	}

	@Override
	public void select(boolean isSelected) {
		selection.select(isSelected);
		if (isSelected) {
			enableComponents();
		} else {
			disableComponents();

		}

		// Runs after the component update, so the combo itself follows isSelected even when its
		// dependents stay disabled for lack of a selected item.
		if (combo != null) {
			combo.setEnabled(isSelected);
		}
	}

	private void disableComponents() {
		if (abstractEntityPanel != null) {
			GuiDisabler.disableAll(abstractEntityPanel);
		} else if (panel != null) {
			GuiDisabler.disableAll(panel);
		} else {
			setEnableComponents(false);
		}
	}

	private void setEnableComponents(boolean enable) {
		if (components != null) {
			for (JComponent jComponent : components) {
				jComponent.setEnabled(enable);
			}
		}
	}

	private void setEnableAbstractEntityPanel(boolean enable) {
		if (abstractEntityPanel != null) {
			GuiDisabler.setEnableChildren(abstractEntityPanel, enable);
		}
	}

	// enables the dependent components only when the combo has a selection
	private void enableComponents() {
		if (combo != null) {
			boolean enable = (combo.getSelectedItem() != null) ? true : false;
			setEnableComponents(enable);
			setEnableAbstractEntityPanel(enable);
		}
		if (panel != null) {
			GuiDisabler.enableAll(panel);
		}
	}
}
