/*
 * Lists the share classes of one portfolio in a table whose first column toggles membership in a
 * private container, and exposes the share IDs of those members. The table is filtered on the
 * portfolio ID passed in and sorted on the name column. It uses its own selection handler, so
 * selections here are not shared with other views. The container is created during construction,
 * before getSelectedShares can be called.
 */
package com.brabetor.client.reporting.commentaries;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panneau montrant la liste des actions du mandat.
 */
public class ShareTablePanel extends JPanel {
	private final MoSet moSet;
	private final Integer selectedPortfId;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private ShareMoContainer shareMoContainer;

	public ShareTablePanel(MoSet moSet, Integer selectedPortfId, MoAccess moAccess) {
		this.moSet = moSet;
		this.selectedPortfId = selectedPortfId;
		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();
		createLayout();
	}

	/** Actions sélectionnées. */
	public List<Integer> getSelectedShares() {
		// Reads PORTF_SHARE_ID from the container's members in the order they were added.
		return MoUtils.getValues(shareMoContainer.getMos(), (Field) PortfolioShareClassType.PORTF_SHARE_ID);
	}

	private void createLayout() {
		setLayout(new BorderLayout());

		// The same container instance backs the containment column and getSelectedShares, so
		// toggling rows in that column is what fills the result.
		shareMoContainer = new ShareMoContainer();
		JMoTable shareTable = JMoTableBuilder
			.init(
					PortfolioShareClassType.INSTANCE,
					moSet,
					selectionHandler,
					descriptionHandler,
					MoStatusProvider.NULL,
					false)
			.addContainmentColumn("", shareMoContainer)
			.sortOnNextColumn().addColumn((Field) PortfolioShareClassType.NAME)
			.addColumn((Field) PortfolioShareClassType.CURRENCY_ID)
			.addColumn((Field) PortfolioShareClassType.SHARE_TYPE_ID)
			.addColumn((Field) PortfolioShareClassType.SHARE_CLASS_ID)
			.setFilter(new MoFieldFilter((Field) PortfolioShareClassType.PORTF_ID, selectedPortfId))
			.getTable();
		// Column 0 is the containment column, sized for an icon, and column 1 is the name column,
		// set to a width of 200.
		TableUtils.resizeIconColumn(shareTable, 0);
		TableUtils.resizeColumn(shareTable, 1, 200);

		add(new JScrollPane(shareTable), BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(PortfolioShareClassType.INSTANCE)));
	}

	/**
	 * Keeps chosen shares in a plain list. Every row is shown and enabled, add appends without a
	 * duplicate check, remove drops the first equal entry, and getMos returns the live list rather
	 * than a copy.
	 */
	private static class ShareMoContainer implements MoContainer {
		private final List<ManagedObject> selectedShareMos = new ArrayList<ManagedObject>();

		@Override
		public boolean isDisplayed(ManagedObject shareMo) {
			return true;
		}

		@Override
		public boolean isEnabled(ManagedObject mo) {
			return true;
		}

		@Override
		public boolean contains(ManagedObject shareMo) {
			return selectedShareMos.contains(shareMo);
		}

		@Override
		public void add(ManagedObject shareMo) {
			selectedShareMos.add(shareMo);
		}

		@Override
		public void remove(ManagedObject shareMo) {
			selectedShareMos.remove(shareMo);
		}

		@Override
		public List<ManagedObject> getMos() {
			return selectedShareMos;
		}
	}

}
