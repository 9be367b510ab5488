/*
 * Provides a toolbar action that opens a modal dialog for editing the portfolio internal
 * performance row last selected in a shared selection handler. The constructor registers a
 * selection listener that enables the action only while a row is selected and the user lacks
 * read-only rights. edit() asks the locking manager whether the row's portfolio and begin date are
 * locked, then builds an editor panel that is read-only when either the lock or the read-only
 * right applies, and adds a locked marker to the dialog title.
 */
package com.brabetor.client.internalperf;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.functions.perf.PortfolioInternalPerfType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class EditionAction extends CustomAbstractAction {
	private final MoSelectionHandler selectionHandler;
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final boolean isRightReadOnly;
	private final PortfolioDataLockingManager lockDateManager;
	private final Component parent;

	EditionAction(MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
				  MoSet moSet, PortfolioDataLockingManager lockDateManager, boolean isRightReadOnly,
				  Component parent) {
		this.selectionHandler = selectionHandler;
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.parent = parent;
		this.lockDateManager = lockDateManager;
		this.isRightReadOnly = isRightReadOnly;
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-edit")); //$NON-NLS-1$
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.Edit")); //$NON-NLS-1$
		putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.Edit")); //$NON-NLS-1$
		putValue(Action.NAME, ATRResource.getString("button.Edit"));
		// Starts disabled so nothing can be edited until the selection listener reports a selected
		// row.
		setEnabled(false);
		selectionHandler.addListener(PortfolioInternalPerfType.INSTANCE,
				new MoSingleSelectionListener() {
					@Override
					public void moSelected(ManagedObject perfMo) {
						setEnabled(perfMo != null && !isRightReadOnly);
					}
				});
	}

	public void actionPerformed() {
		edit();
	}

	/**
	 * Expects a selected row: perfMo is dereferenced with no null check, so a caller reaching this
	 * without a selection would fail here.
	 */
	void edit() {
		ManagedObject perfMo = selectionHandler
				.getLastSelectedMo(PortfolioInternalPerfType.INSTANCE);
		boolean isLocked = lockDateManager
				.isLockedDate(perfMo.get(PortfolioInternalPerfType.PORTF_ID),
						perfMo.get(PortfolioInternalPerfType.BEGIN_DATE));
		final JOptionPane optionPane = new JOptionPane(createEditionPanel(isLocked),
				JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION);
		String title = ATRResource.getString("Edition");
		if (isLocked) {
			title += " (" + ATRResource.getString("locked.data") + ")";
		}

		final JDialog dialog = optionPane.createDialog(parent, title);
		// Re-selects the row just before showing the dialog; because the dialog is modal,
		// setVisible blocks until the user closes it.
		selectionHandler.forceSelect(perfMo);
		dialog.setResizable(false);
		dialog.setModal(true);
		dialog.pack();
		dialog.setVisible(true);
	}

	private JPanel createEditionPanel(boolean isLocked) {
		// Editors become read-only when the row's period is locked or the user has read-only
		// rights; only PERF and PERF_INSTR are shown, one per row.
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler,
				descriptionHandler, isLocked || isRightReadOnly);
		return GUIGridPanelBuilder.init()
				.add(editorFactory, PortfolioInternalPerfType.PERF)
				.newRow().add(editorFactory, PortfolioInternalPerfType.PERF_INSTR)
				.getPanel();
	}
}
