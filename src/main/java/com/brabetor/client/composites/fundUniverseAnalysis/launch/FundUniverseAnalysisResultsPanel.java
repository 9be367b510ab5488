/*
 * Builds the fund universe analysis results view from a set of analysis results. It gathers the
 * results and their segment, group and hierarchy objects, adds cached typology objects, and adds
 * queried portfolio, share class, benchmark and composite index descriptions. That combined set is
 * handed to the result panels. When the weighting method id matches WEIGHTING_BY_PERIOD_METHOD, a
 * standard panel and a by-period panel sit in two tabs, and switching tabs copies the viewing
 * state of the panel left behind into the panel now shown; otherwise only the standard panel is
 * shown.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.fua.FUAResultsType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FundUniverseAnalysisResultsPanel extends JPanel {
	/**
	 * Tab positions of the two result panels; the change listener relies on the standard panel
	 * being added first and the by-period panel second.
	 */
	private static final int STANDARD_RESUTS_PANEL_INDEX_ID = 0;
	private static final int BYPERIOD_RESUTS_PANEL_INDEX_ID = 1;
	/**
	 * Weighting method id for which the by-period tab is added; any other id shows the standard
	 * panel alone.
	 */
	private static final int WEIGHTING_BY_PERIOD_METHOD = 3;

	private final boolean isOutsourced;
	private final int weightingMethodId;
	private final MoAccess moAccess;
	/**
	 * Not final because loadData replaces it with a set built from the constructor argument; the
	 * MoSet passed to the constructor is not kept itself.
	 */
	private MoSet moSet;

	public FundUniverseAnalysisResultsPanel(MoSet moSet, boolean isOutsourced, int weightingMethodId, MoAccess moAccess) {

		super(new BorderLayout());

		this.isOutsourced = isOutsourced;
		this.weightingMethodId = weightingMethodId;
		this.moAccess = moAccess;

		// Data must be loaded before the layout, because both result panels are built in
		// createLayout from this.moSet.
		this.loadData(moSet);
		this.createLayout();
	}

	private void loadData(MoSet externalMoset) {
		// Entity ids of all results, used as share class ids in the portfolio and share class
		// queries below, so only share classes and portfolios that appear in the results are
		// fetched.
		final Set<Integer> shareIds = externalMoset.getAll(FUAResultsType.INSTANCE).getUniqueValues(FUAResultsType.ENTITY_ID);

		// The combined set uses the locale of moAccess. Results and segment, group and hierarchy
		// objects come from the argument, typologies and their Lg types come from the cache, and
		// the rest comes from one runQueries call over four queries.
		this.moSet = MoSetBuilder.init(this.moAccess.getLocale()) //
				.addAll(externalMoset.getAll(FUAResultsType.INSTANCE)) //
				.addAll(externalMoset.getAll(UdSegmentType.INSTANCE)) //
				.addAll(externalMoset.getAll(UdGroupType.INSTANCE)) //
				.addAll(externalMoset.getAll(UdHierarchyType.INSTANCE)) //
				.addAll( //
						this.moAccess.getFromCache(new ObjectType[] { TSourceHoldingType.INSTANCE, TSourceHoldingLgType.INSTANCE, TCurrencyType.INSTANCE,
								TCurrencyLgType.INSTANCE, TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE, TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE,
								TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE })) //
				.addAll(this.moAccess.runQueries( //
						new MoQuery[] { //
						this.moAccess //
								.startQuery( //
										PortfolioType.INSTANCE, //
										Constraints.and(Constraints.equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID), //
												Constraints.in(PortfolioShareClassType.PORTF_SHARE_ID, shareIds))) //
								.select(PortfolioType.CODE) //
								.select(PortfolioType.NAME), //
						this.moAccess //
								.startQuery( //
										PortfolioShareClassType.INSTANCE, Constraints.in(PortfolioShareClassType.PORTF_SHARE_ID, shareIds)) //
								.select(PortfolioShareClassType.PORTF_ID) //
								.select(PortfolioShareClassType.PSH_CODE) //
								.select(PortfolioShareClassType.NAME), //
						moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.get())//
								.select(BenchmarkType.BENCH_NAME)//
								.select(BenchmarkType.BENCH_CODE),//
						moAccess.startQuery(CompositeIndexType.INSTANCE) //
								.select(CompositeIndexType.INDEX_NAME) //
								.select(CompositeIndexType.INDEX_CODE) //
				})).getMoSet();
	}

	private void createLayout() {
		// Built in both branches; in the tabbed layout it becomes tab 0.
		StandardResultsPanel standardResultsPanel = new StandardResultsPanel(this.moSet, this.isOutsourced, this.moAccess, TechWrapper.getInstance());
		if (IntegerUtils.equals(WEIGHTING_BY_PERIOD_METHOD, this.weightingMethodId)) {

			ByPeriodResultsPanel byPeriodResultsPanel = new ByPeriodResultsPanel(this.moSet, this.isOutsourced, this.moAccess, TechWrapper.getInstance());
			final JTabbedPane mainTab = new JTabbedPane();
			mainTab.setName("mainTab");
			mainTab.add(ATRResource.getString("fua.results.tab.results"), standardResultsPanel);
			mainTab.add(ATRResource.getString("fua.results.tab.period"), byPeriodResultsPanel);
			// On each tab change the listener works out the panel left and the panel shown from
			// the new selected index; for example, selecting index 1 gives old 0 and new 1.
			mainTab.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					int oldIndexId = STANDARD_RESUTS_PANEL_INDEX_ID;
					int newIndexId = BYPERIOD_RESUTS_PANEL_INDEX_ID;

					if (IntegerUtils.equals(mainTab.getSelectedIndex(), STANDARD_RESUTS_PANEL_INDEX_ID)) {
						oldIndexId = BYPERIOD_RESUTS_PANEL_INDEX_ID;
						newIndexId = STANDARD_RESUTS_PANEL_INDEX_ID;
					}

					if (IntegerUtils.equals(mainTab.getSelectedIndex(), BYPERIOD_RESUTS_PANEL_INDEX_ID)) {
						oldIndexId = STANDARD_RESUTS_PANEL_INDEX_ID;
						newIndexId = BYPERIOD_RESUTS_PANEL_INDEX_ID;
					}

					final FUAResultsPanel oldPanel = (FUAResultsPanel) mainTab.getComponentAt(oldIndexId);
					final FUAResultsPanel newPanel = (FUAResultsPanel) mainTab.getComponentAt(newIndexId);

					// The copy is deferred to a later event dispatch cycle, after the tab switch
					// has been handled. setModelId runs before setTreeState and setSelectedEntity,
					// so on the standard panel the tree is rebuilt before the copied state and
					// selection are applied to it.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							newPanel.setPrecision(oldPanel.getPrecision());
							newPanel.setSelectedPeriodMo(oldPanel.getSelectedPeriodMo());
							newPanel.setSelectedCurrencyMo(oldPanel.getSelectedCurrencyMo());
							newPanel.setModelId(oldPanel.getModelId());
							newPanel.setTreeState(oldPanel.getTreeState());
							newPanel.setSelectedEntity(oldPanel.getSelectedEntity());
						}
					});
				}

			});

			this.add(mainTab, BorderLayout.CENTER);
		} else {
			this.add(standardResultsPanel, BorderLayout.CENTER);
		}

	}

	/**
	 * Returns the combined set built in loadData, not the one passed to the constructor.
	 */
	protected MoSet getMoSet() {
		return this.moSet;
	}

}
