/*
 * Shows a dual table of portfolios for the third party last selected as a client. Moving a
 * portfolio between the two tables creates or deletes a third-party/portfolio link key in the
 * panel context's MO set. The panel stays hidden until a third-party selection arrives. Every
 * third-party selection event sets visibility from the role, refreshes both tables and clears the
 * search field. The search text updates a name row filter, which the functor also wraps with
 * exclusions of the undefined portfolio and GIPS composites as its optimized filter.
 */
package com.brabetor.client.datamgt.thirdparty;

import com.brabetor.client.utils.icons.PortfolioTypeIconConverter;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.ExcludeMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.table.filter.MoTableNameRowFilter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.metamodel.misc.ThirdPartyPortfolioType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TThirdPartRoleType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JToolBar;

public class ClientPortfolioSelectionPanel extends AbstractJMoPanel {

	private final MoPanelContext panelContext;

	ClientPortfolioSelectionPanel(final MoPanelContext panelContext) {
		this.panelContext = panelContext;

		// createLayout reads panelContext, so the field must be assigned before this call.
		createLayout();
	}

	protected void createLayout() {
		setLayout(new BorderLayout());

		JPanel hideablePanel = new JPanel();
		hideablePanel.setName("hideablePanel");

		add(hideablePanel, BorderLayout.CENTER);
		// Starts hidden; the third-party selection listener below is the only place that makes it
		// visible.
		hideablePanel.setVisible(false);

		hideablePanel.setLayout(new BorderLayout());

		// A single name filter instance is shared: the search field mutates it, and the functor
		// ANDs the same object into its optimized filter, so both see the same text.
		MoTableNameRowFilter rowFilter = MoTableNameRowFilter.initSimpleNameFilter(PortfolioType.NAME);

		PortfolioAssociationFunctor multipleFunctor = new PortfolioAssociationFunctor(panelContext, rowFilter);

		JMoDualTablePanel portfolioDualTablePanel = JMoDualTablePanelBuilder.init(PortfolioType.INSTANCE, panelContext)
				.setMultipleFunctor(multipleFunctor)
				.get();
		// Column 0 is the icon column that addColumns adds first on both sides.
		TableUtils.resizeIconColumn(portfolioDualTablePanel.getSourceTable(), 0);
		TableUtils.resizeIconColumn(portfolioDualTablePanel.getDestinationTable(), 0);

		SearchTextField filter = new SearchTextField();
		filter.setHintText("Portfolio Name...");
		// The filter text must be updated before refreshTables, otherwise the tables re-filter
		// with the previous search text.
		filter.setRefreshFunctor(() -> {
			rowFilter.updateContainsFilter(filter.getText());
			portfolioDualTablePanel.refreshTables();
		});

		// The selected mo may be null; isAvailableForThirdPartyType then yields false and the
		// panel is hidden.
		panelContext.getSelectionHandler().addListener(ThirdPartyType.INSTANCE, (MoSingleSelectionListener)mo -> {
			hideablePanel.setVisible(isAvailableForThirdPartyType(mo));

			portfolioDualTablePanel.refreshTables();
			filter.reset();
		});

		JToolBar toolBar = new JToolBar();
		toolBar.add(filter);
		hideablePanel.add(toolBar, BorderLayout.NORTH);
		hideablePanel.add(portfolioDualTablePanel, BorderLayout.CENTER);
	}

	/**
	 * True only for a non-null third party whose role id equals the client role id; Objects.equals
	 * keeps a null role field from throwing.
	 */
	private boolean isAvailableForThirdPartyType(final ManagedObject mo) {
		return (mo != null) && Objects.equals(mo.get(ThirdPartyType.THIRD_PART_ROLE_ID), TThirdPartRoleType.MO_CLIENT.getId());
	}

	/**
	 * Link changes go straight into the shared MO set through the functor, so this panel reports
	 * no pending edits and commits nothing itself.
	 */
	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	/**
	 * Translates dual-table add and remove actions into creating or deleting link keys in the MO
	 * set, always relative to the currently selected third party.
	 */
	private static class PortfolioAssociationFunctor implements JMoDualTablePanel.AddRemoveInterceptor {

		private final MoPanelContext panelContext;
		private final MoFilter searchFilter;

		PortfolioAssociationFunctor(final MoPanelContext panelContext, final MoFilter searchFilter) {
			this.panelContext = panelContext;
			// The stored filter is the AND of three parts, not the raw search filter: a portfolio
			// passes only if it is not MO_UNDEFINED, its type field is not GIPS_COMPOSITE, and it
			// matches the current name search.
			this.searchFilter = new AndFilter(new MoFilter[] {
					new ExcludeMoFilter(PortfolioType.MO_UNDEFINED),
					new MoFieldExcludedFilter(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE),
					searchFilter
			});
		}

		/**
		 * Each portfolio is handled independently; with no third party selected every addMo call
		 * returns without changes.
		 */
		public void addMos(final ManagedObject[] mos) {
			for (ManagedObject mo : mos) {
				addMo(mo);
			}
		}

		public void removeMos(final ManagedObject[] mos) {
			for (ManagedObject mo : mos) {
				removeMo(mo);
			}
		}

		public ObjectType getLeadingObjectType() {
			return TechEntityType.INSTANCE;
		}

		/**
		 * isLeftTable is ignored, so both tables get the same icon, name and code columns.
		 */
		public void addColumns(final JMoTableBuilder builder, final boolean isLeftTable) {
			builder
					.addIconColumn("", new PortfolioTypeIconConverter())
					.sortOnNextColumn()
					.addColumn(PortfolioType.NAME)
					.addColumn(PortfolioType.CODE);
		}

		/**
		 * A portfolio counts as associated when its link key is present in the MO set; with no
		 * third party selected it is never associated.
		 */
		public boolean isAssociated(ManagedObject portfMo) {
			final Key key = getAssociationKey(portfMo);
			if (key == null) {
				return false;
			}
			return panelContext.getMoSet().findMo(key) != null;
		}

		public void addMo(ManagedObject portfMo) {
			final Key key = getAssociationKey(portfMo);
			if (key == null) {
				return;
			}
			// Creates the link entry keyed by third party and portfolio in the MO set.
			panelContext.getMoSet().create(key);
		}

		public void removeMo(ManagedObject portfMo) {
			final Key key = getAssociationKey(portfMo);
			if (key == null) {
				return;
			}
			// Deletes the same key that addMo would create; does nothing when no third party is
			// selected.
			panelContext.getMoSet().delete(key);
		}

		/**
		 * Returns null when no third party is selected. Example: selected third party ID 12 and
		 * portfolio ID 40 give a ThirdPartyPortfolio key with THIRD_PARTY_ID 12 and PTF_ID 40.
		 */
		private Key getAssociationKey(ManagedObject portfMo) {
			final ManagedObject thirdPartyMo = panelContext.getSelectionHandler().getLastSelectedMo(ThirdPartyType.INSTANCE);
			if (thirdPartyMo == null) {
				return null;
			}
			return KeyBuilder.init(ThirdPartyPortfolioType.INSTANCE)
					.set(ThirdPartyPortfolioType.THIRD_PARTY_ID, thirdPartyMo.get(ThirdPartyType.ID))
					.set(ThirdPartyPortfolioType.PTF_ID, portfMo.get(PortfolioType.ID))
					.getKey();
		}

		/**
		 * Returns MoFilter.NONE with no third party selected and MoFilter.ALL otherwise, so the
		 * source side depends only on whether a selection exists.
		 */
		public MoFilter getSourceAdditionalFilter() {
			final ManagedObject thirdPartyMo = panelContext.getSelectionHandler().getLastSelectedMo(ThirdPartyType.INSTANCE);
			if (thirdPartyMo == null) {
				return MoFilter.NONE;
			}
			return MoFilter.ALL;
		}

		/**
		 * Exposes the combined AND filter built in the constructor, not the bare search filter.
		 */
		public MoFilter getOptimizedFilter() {
			return searchFilter;
		}
	}

}
