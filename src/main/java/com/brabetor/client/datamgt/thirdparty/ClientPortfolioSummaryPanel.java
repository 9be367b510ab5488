/*
 * Lists the portfolio configuration link rows (ATTRLinkAttrPtfBenchType) of the portfolios owned
 * by the selected client third party. It offers a name search, a source-setting shortcut, and
 * buttons that open the selected row's portfolio characteristics or configurations. On each
 * third-party selection the panel shows itself only for client types. It then reloads that
 * client's link rows into the shared MO set with a query, or empties them, refreshes the table and
 * clears the search. The table and buttons read the panel context's MO set and selection handler,
 * so the reload has to happen before the refresh.
 */
package com.brabetor.client.datamgt.thirdparty;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.portfolio.PortfolioConfigurationsAction;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.datamgt.source.SourceSettingShortcut;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.sql.constraints.InConstraint;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.table.filter.MoTableNameRowFilter;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JToolBar;

class ClientPortfolioSummaryPanel extends AbstractJMoPanel {

	private final MoPanelContext panelContext;

	ClientPortfolioSummaryPanel(MoPanelContext panelContext) {
		this.panelContext = panelContext;

		createLayout();
	}

	protected void createLayout() {
		setLayout(new BorderLayout());

		JPanel hideablePanel = new JPanel();
		hideablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("thirdParty.portfolios")));
		hideablePanel.setName("hideablePanel");
		add(hideablePanel, BorderLayout.CENTER);
		// Stays hidden until a third-party selection identifies a client.
		hideablePanel.setVisible(false);

		hideablePanel.setLayout(new BorderLayout());
		// The filter is given the MO set, the link field ATPTF_ID and the portfolio ID and NAME
		// fields, so search text is compared with portfolio names rather than raw link values.
		MoTableNameRowFilter rowFilter = MoTableNameRowFilter.initWithLinkField(panelContext.getMoSet(),ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID, PortfolioType.NAME);
		// Three filterable columns: portfolio, configuration and source of each link row.
		JMoTablePanel jMoTablePanel = JMoTableBuilder.init(ATTRLinkAttrPtfBenchType.INSTANCE, panelContext)
				.sortOnNextColumn()
				.addColumn(ATTRLinkAttrPtfBenchType.ATPTF_ID).setCurrentColumnFilterable()
				.addColumn(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).setCurrentColumnFilterable()
				.addColumn(ATTRLinkAttrPtfBenchType.SOURCE_ID).setCurrentColumnFilterable()
				.setFilter(rowFilter)
				.getTablePanel(JMoFilterDialog.ParentProvider.NULL);

		SearchTextField filter = new SearchTextField();
		filter.setHintText("Portfolio Name...");
		// Update the filter text first so the following refresh applies the new search.
		filter.setRefreshFunctor(() -> {
			rowFilter.updateContainsFilter(filter.getText());
			jMoTablePanel.refresh();
		});

		// Order matters: the MO set is reloaded for the new third party before the table refresh,
		// so the table never shows the previous client's rows.
		panelContext.getSelectionHandler().addListener(ThirdPartyType.INSTANCE, (MoSingleSelectionListener)mo -> {
			final boolean isClient = ThirdPartyType.isClientType(mo);

			hideablePanel.setVisible(isClient);

			// isClient decides between querying the client's link rows and clearing them.
			updateClientConfigurationInMoset(mo, isClient);

			jMoTablePanel.refresh();
			filter.reset();
		});

		// Controls are added to the table panel's own toolbar rather than a separate one.
		final JToolBar toolBar = jMoTablePanel.getToolBar();
		SourceSettingShortcut sourceSettingShortcut = new SourceSettingShortcut(panelContext.getMoAccess(),ATTRLinkAttrPtfBenchType.SOURCE_ID);
		// The shortcut's enabled state follows the panel context's selection handler; it starts
		// disabled until a selection enables it.
		sourceSettingShortcut.setEnabledListener(panelContext.getSelectionHandler());
		toolBar.add(sourceSettingShortcut).setName("sourceSettingShortcut");
		sourceSettingShortcut.setEnabled(false);
		toolBar.add(createViewPortfolioCharacteristicsButton());
		toolBar.add(createConfigurationButton());
		toolBar.setVisible(true);

		toolBar.add(filter);
		hideablePanel.add(jMoTablePanel,BorderLayout.CENTER);
	}

	/**
	 * The action's functor resolves the portfolio linked by ATPTF_ID of the last selected link row
	 * in the MO set, or returns null when no row is selected.
	 */
	private JMoFrameButton createViewPortfolioCharacteristicsButton(){
		PortfolioCharacteristicsAction portfolioCharacAction = PortfolioCharacteristicsAction.Builder
				.initialise(panelContext.getMoAccess())
				.withFunctor(() -> {
								 ManagedObject resultMo = panelContext.getSelectionHandler().getLastSelectedMo(ATTRLinkAttrPtfBenchType.INSTANCE);
								 if (resultMo != null){
									return MoLinkUtils.findTargetMo(resultMo, ATTRLinkAttrPtfBenchType.ATPTF_ID, panelContext.getMoSet());
								 }
								 return null;
		}).withNoLabel().getAction();

		JMoFrameButton viewPortfolioBtn =
				new JMoFrameButton(portfolioCharacAction, ATTRLinkAttrPtfBenchType.INSTANCE, panelContext.getSelectionHandler()) {
					@Override
					public void setEnabled(boolean enabled) {
						// The frame button's selection-driven enabling is ANDed with the action's
						// own state, so it is never enabled while the action is disabled.
						super.setEnabled(enabled && portfolioCharacAction.isEnabled());
					}
				};
		viewPortfolioBtn.setName("viewPortfolioBtn");
		// Starts disabled; selections of link rows drive it afterwards.
		viewPortfolioBtn.setEnabled(false);
		return viewPortfolioBtn;
	}

	private JMoFrameButton createConfigurationButton(){
		PortfolioConfigurationsAction portfolioConfigurationsAction = new PortfolioConfigurationsAction(panelContext.getMoAccess(), this, true);

		JMoFrameButton viewConfigBtn =
				new JMoFrameButton(portfolioConfigurationsAction, ATTRLinkAttrPtfBenchType.INSTANCE, panelContext.getSelectionHandler()) {
					@Override
					public void setEnabled(boolean enabled) {
						// Same AND rule as the characteristics button, using the configurations
						// action's enabled state.
						super.setEnabled(enabled && portfolioConfigurationsAction.isEnabled());
					}
				};
		viewConfigBtn.setName("viewConfigBtn");
		viewConfigBtn.setEnabled(false);
		return viewConfigBtn;
	}

	/**
	 * Example: a client with ID 7 owning portfolios 3 and 5 in the MO set yields ids {3, 5}. The
	 * query then loads link rows whose ATPTF_ID is in that set, with three selected fields, and
	 * they replace all link rows in the MO set. A non-client empties them instead.
	 */
	private void updateClientConfigurationInMoset(ManagedObject mo, boolean isClient) {
		if (isClient) {
			MoAccess moAccess = panelContext.getMoAccess();
			// Only portfolios already present in the MO set with CLI_T_ID equal to the client's ID
			// are found here; no query is made for portfolios.
			MoList portfoliosOwnsByClient = panelContext.getMoSet().find(PortfolioType.INSTANCE, PortfolioType.CLI_T_ID, mo.get(ThirdPartyType.ID));
			// Duplicate portfolio ids collapse in the set, so each id appears once in the IN
			// constraint.
			Set<Integer> portfolioIds = MoUtils.getUniqueValues(portfoliosOwnsByClient, PortfolioType.ID);

			MoList configMos = moAccess
					.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
							new InConstraint(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioIds, true))
					.select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
					.select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
					.select(ATTRLinkAttrPtfBenchType.SOURCE_ID)
					.execute();

			// reset replaces every ATTRLinkAttrPtfBenchType entry in the MO set with the query
			// result rather than adding to it.
			panelContext.getMoSet().reset(ATTRLinkAttrPtfBenchType.INSTANCE, configMos);
		} else {
			panelContext.getMoSet().reset(ATTRLinkAttrPtfBenchType.INSTANCE, Collections.emptyList());
		}
	}

	@Override
	public boolean isModified() {
		// The panel only views and reloads link rows, so it reports no pending edits and commits
		// nothing.
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}
}
