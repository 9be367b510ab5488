/*
 * Swing panel that shows the table for one table type and rebuilds it whenever another table model
 * instance is selected. It starts with the tech wrapper's default instance, but nothing is built
 * until finishInit calls newModelSelected. Each rebuild clears the panel, creates a
 * read-only-flagged builder through TableModelBuilderFactory with the panel itself as the changes
 * listener, lets the subclass fill the builder and toolbar, and puts the toolbar above the table.
 * An optional double-click action runs on double clicks while a row is selected.
 */
package com.brabetor.client.tablemodels;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public abstract class TableModelChangePanel extends JPanel implements
		TableModelChangesListener {
	private final ObjectType tableType;
	private final MoPanelContext moPanelContext;
	private final TechWrapper techWrapper;
	private Integer currentModelId;
	private CustomAbstractAction doubleClickAction;

	public TableModelChangePanel(TechWrapper techWrapper, ObjectType tableType,
			MoPanelContext moPanelContext) {
		super(new BorderLayout());
		this.techWrapper = techWrapper;
		this.tableType = tableType;
		this.moPanelContext = moPanelContext;
		// Only stored here; the first table is built by finishInit, which subclasses call once
		// their own setup is done.
		currentModelId = techWrapper.getDefaultTableModelInstance(tableType);
	}

	public void withBorder() {
		setBorder(BorderFactory.createTitledBorder(moPanelContext
				.getDescriptionHandler().getName(tableType)));
	}

	/**
	 * Runs on every model change and produces a new table each time, so the mouse listener is
	 * attached to that new table; doubleClickAction is read at build time, so
	 * withDoubleClickAction must be called before finishInit to take effect.
	 */
	private JMoTablePanel build() {
		TableModelBuilder tableModelBuilder = TableModelBuilderFactory
				.initTable(tableType, techWrapper, currentModelId, this,
						moPanelContext.getSelectionHandler(),
						moPanelContext.getMoSet(), moPanelContext.getMoAccess(),
						true);

		fillTableModelBuilder(tableModelBuilder);

		final JMoTablePanel jMoTablePanel = tableModelBuilder.getJMoTablePanel();
		final JMoTable table = jMoTablePanel.getTable();
		fillToolBar(jMoTablePanel.getToolBar());
		if (doubleClickAction!=null) {
			table.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				// getSelectedRow returns -1 when no row is selected, so a double click with
				// nothing selected does nothing.
				if (e.getClickCount() == 2 && table.getSelectedRow() != -1
						&& doubleClickAction.isEnabled())
					doubleClickAction.actionPerformed();
				}
			});
		}
		return jMoTablePanel;
	}

	public abstract void fillTableModelBuilder(
			TableModelBuilder tableModelBuilder);

	public void fillToolBar(JToolBar toolBar) {
	}

	public void finishInit() {
		newModelSelected(tableType, currentModelId);
	}

	@Override
	public Integer getCurrentModelId() {
		return currentModelId;
	}

	public void newModelSelected(ObjectType tableType, Integer modelId) {
		this.currentModelId = modelId;
		removeAll();
		JMoTablePanel jMoTable = build();
		add(jMoTable.getToolBar(), BorderLayout.NORTH);
		add(jMoTable, BorderLayout.CENTER);
		updateUI();
	}
	
	public void withDoubleClickAction(CustomAbstractAction action) {
		this.doubleClickAction = action;
	}
}
