/*
 * Opens a fixed 800 by 600 dialog with a dual-table panel for choosing currencies. The choices go
 * into a single CurrencySelectionFunctor that lives as long as the action, so they persist across
 * openings. Callers read them through getSelectionFunctor.
 */
package com.brabetor.client.totalreturn.externalperf.launch.simulation.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class SelectCustomCurrenciesAction extends CustomAbstractAction {

	private final MoAccess moAccess;
	private final MoSet moSet;
	private final Component parent;
	private final CurrencySelectionFunctor selectionFunctor;

	public SelectCustomCurrenciesAction(final MoAccess moAccess,
			final MoSet moSet,
			final Component parent) {
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.parent = parent;
		// Created once here, not in actionPerformed, so the currency list survives each reopening
		// of the dialog.
		selectionFunctor = new CurrencySelectionFunctor(moAccess.getDescriptionHandler());
		
		putValue(Action.NAME, ATRResource.getString("totalReturnAndStatistics.simulation.set.currency")+ "...");
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("totalReturnAndStatistics.simulation.set.currency"));
	}

	@Override
	public void actionPerformed() {
		// The panel and its MoSelectionHandler are rebuilt on every call, but they share the same
		// functor. That functor is where the chosen currencies live.
		final JMoDualTablePanel panel = JMoDualTablePanelBuilder.init(
				TCurrencyType.INSTANCE,
				new MoSelectionHandler(),
				moAccess.getDescriptionHandler(),
				moSet,
				false)
				.setSingleFunctor(selectionFunctor)
				.setListLabel(ATRResource.getString("currencies.label"))
				.get();
		final JOptionPane optionPane = new JOptionPane(panel);
		final JDialog dialog = optionPane.createDialog(parent, ATRResource.getString("currency.selection.panel"));
		// Preferred, minimum and current size are all set to the same value, and the dialog is not
		// resizable, so pack keeps it at 800 by 600.
		final Dimension dialogSize = new Dimension(800, 600);
		dialog.setPreferredSize(dialogSize);
		dialog.setMinimumSize(dialogSize);
		dialog.setSize(dialogSize);
		dialog.setResizable(false);
		dialog.pack();
		// Blocks until the modal dialog closes. The pressed button is not read; changes made in
		// the panel are already in the functor.
		dialog.setVisible(true);
		dialog.dispose();
	}

	public CurrencySelectionFunctor getSelectionFunctor() {
		return selectionFunctor;
	}

}
