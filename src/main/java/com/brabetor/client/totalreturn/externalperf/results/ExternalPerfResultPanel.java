/*
 * Builds a screen that shows total-return results and has nothing to save. At construction it
 * loads reference data into one in-memory MoSet. It then lays out a selection panel above a
 * results panel, and both panels are built on that set. The selection panel's callback asks the
 * results panel to refresh from the current selection. The package-level accessors at the end
 * forward pagination, tab and title queries to the results panel. Other screens can preset the
 * criteria through initialiseSelection, which delegates to the selection panel.
 */
package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.BenchmarkLotCompoType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.IndexLotCompoType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TIndicatorCategoryLgType;
import com.brabetor.metamodel.typology.TIndicatorCategoryType;
import com.brabetor.metamodel.typology.TIndicatorLgType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.metamodel.typology.TNavPriceAssocLgType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeLgType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TShareClassLgType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeLgType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationDayLgType;
import com.brabetor.metamodel.typology.TValuationDayType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.ShareConstraints;
import com.brabetor.metamodel.typology.internaltypology.TKIIDFundTypeType;
import com.brabetor.metamodel.typology.internaltypology.TMarReferenceType;
import com.brabetor.metamodel.typology.internaltypology.TPerfSettingValuationTypeType;
import com.brabetor.metamodel.typology.internaltypology.TStatisticsExcessReturnGeometricType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Date;

import javax.swing.JPanel;

/**
 * This screen provides facility for users to recalculate some total returns
 * performance and risk measures for already entered portfolios and serveral
 * benchmark configurations. One can generate results on share, benchmark or
 * composite index level. Data are displayed in arrays (datagrid, graphs) and
 * some charts and picture.
 */
public class ExternalPerfResultPanel extends AbstractJMoPanel {

	/** Database access */
	private final MoAccess moAccess;
	/** Wrapper for tech tables. */
	private final TechWrapper techWrapper;
	/** Data model of this screen. */
	private MoSet moSet;
	/** Selection panel. */
	private SelectionPanel selectionPanel;
	/** Results panel. */
	private TotalReturnResultsPanel totalReturnResultsPanel;

	/**
	 * Constructs the panel.
	 * 
	 * @param moAccess
	 *            {@link MoAccess}, access to DB.
	 */
	public ExternalPerfResultPanel(final MoAccess moAccess) {
		// Loading
		this.moAccess = moAccess;
		// Done before loadData and createLayout, which both work through the same access object.
		this.moAccess.loadCurrenciesWithValuationPoint();
		this.techWrapper = TechWrapper.getInstance();

		// Use filtering in memMoQueries
		moAccess.useFiltering(PortfolioType.INSTANCE);

		// Must come before createLayout: both child panels are constructed with moSet, which stays
		// null until loadData assigns it.
		loadData();

		createLayout();
	}

	/**
	 * Load all data from the database.
	 */
	@Override
	protected void loadData() {
		// Assembles the model from three sources under the access locale: cached typology tables
		// with their localised counterparts, the fixed initial rows of several internal
		// typologies, and one batch of queries. Portfolios and share classes are filtered by
		// PortfolioConstraints.getWithoutGipsConstraint. Share classes are also joined to their
		// portfolio and limited by ShareConstraints.getAlivePortfolioShares. Benchmarks are
		// filtered by BenchmarkConstraints.getWithoutEQABlankBenchmark. Lot composition tables
		// fetch every column; the other tables fetch only the listed ones. CALC_SETTING_ID is
		// selected for both benchmarks and composite indexes, the field the result classes read to
		// find calculation options.
		moSet = MoSetBuilder
				.init(moAccess.getLocale())
				.addAll(
						moAccess.getFromCache(TNavPriceAssocType.INSTANCE, TNavPriceAssocLgType.INSTANCE,
								TSourceHoldingType.INSTANCE, TSourceHoldingLgType.INSTANCE, TNavTypeType.INSTANCE,
								TNavTypeLgType.INSTANCE, TValuationPointType.INSTANCE, TCurrencyType.INSTANCE,
								TCurrencyLgType.INSTANCE, TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE,
								TSharesTypeType.INSTANCE, TSharesTypeLgType.INSTANCE, TShareClassType.INSTANCE,
								TShareClassLgType.INSTANCE, TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE,
								TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE, TIndicatorCategoryType.INSTANCE,
								TIndicatorCategoryLgType.INSTANCE, TIndicatorType.INSTANCE, TIndicatorLgType.INSTANCE,
								TechUserType.INSTANCE,
								TValuationDayType.INSTANCE, TValuationDayLgType.INSTANCE))
				.addAll(TKIIDFundTypeType.INSTANCE.getInitialMos())
				.addAll(TTotalReturnNetOrGrossShareValueType.INSTANCE.getInitialMos())
				.addAll(TStatisticsExcessReturnGeometricType.INSTANCE.getInitialMos())
				.addAll(TMarReferenceType.INSTANCE.getInitialMos())
				.addAll(TPerfSettingValuationTypeType.INSTANCE.getInitialMos())
				.addAll(
						moAccess.runQueries(
								moAccess
										.startQuery(SettingGroupType.INSTANCE)
										.select(SettingGroupType.ID)
										.select(SettingGroupType.NAME)
										.select(SettingGroupType.SETTING_GROUP_TYPE_ID)
										.select(SettingGroupType.DYNAMIC_FILTER_XML_SHARE)
										.select(SettingGroupType.DYNAMIC_FILTER_XML_OTHER),

								moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints
										.getWithoutGipsConstraint())
										.select(PortfolioType.ID)
										.select(PortfolioType.IS_ALIVE)
										.select(PortfolioType.PORTFOLIO_TYPE)
										.select(PortfolioType.APPROVAL_TO_DATE)
										.select(PortfolioType.NAME)
										.select(PortfolioType.CODE),

								moAccess.startQuery(
										PortfolioShareClassType.INSTANCE,
										Constraints.and(Constraints.equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID),
												ShareConstraints.getAlivePortfolioShares(),
												PortfolioConstraints.getWithoutGipsConstraint()))
										.select(PortfolioShareClassType.NAME)
										.select(PortfolioShareClassType.PSH_CODE)
										.select(PortfolioShareClassType.SHARE_CLASS_ID)
										.select(PortfolioShareClassType.SHARE_TYPE_ID)
										.select(PortfolioShareClassType.PORTF_ID)
										.select(PortfolioShareClassType.CURRENCY_ID)
										.select(PortfolioShareClassType.MAR_LEVEL)
										.select(PortfolioShareClassType.RISK_FREE_RATE_ID),

								moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME),
								moAccess.startQuery(PortfolioLotCompoType.INSTANCE).selectAll(),

								moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.getWithoutEQABlankBenchmark())
										.select(BenchmarkType.CALC_SETTING_ID).select(BenchmarkType.BENCH_NAME)
										.select(BenchmarkType.BENCH_CODE).select(BenchmarkType.CURRENCY_ID),
								moAccess.startQuery(BenchmarkLotType.INSTANCE).select(BenchmarkLotType.NAME),
								moAccess.startQuery(BenchmarkLotCompoType.INSTANCE).selectAll(),

								moAccess.startQuery(CompositeIndexType.INSTANCE)
										.select(CompositeIndexType.CALC_SETTING_ID)
										.select(CompositeIndexType.INDEX_NAME).select(CompositeIndexType.INDEX_CODE)
										.select(CompositeIndexType.CURRENCY_ID),

								moAccess.startQuery(IndexLotCompoType.INSTANCE).selectAll(),
								moAccess.startQuery(IndexLotType.INSTANCE).select(IndexLotType.NAME)

						)).getMoSet();
	}

	/**
	 * Builds the unique layout screen.
	 */
	@Override
	protected void createLayout() {
		// Criteria sit at the top and the results fill the remaining space.
		setLayout(new BorderLayout());
		// The selection panel is created first. Its refresh callback depends on the results panel
		// that the next line creates.
		add(createSelectionCriteriaPanel(), BorderLayout.NORTH);
		add(createTotalReturnResultsPanel(), BorderLayout.CENTER);
	}

	/**
	 * Creates a result panel.
	 * 
	 * @return {@link TotalReturnResultsPanel}, result panel.
	 */
	private TotalReturnResultsPanel createTotalReturnResultsPanel() {
		// Kept in a field so that the selection callback and the forwarding accessors below can
		// reach it.
		totalReturnResultsPanel = new TotalReturnResultsPanel(moSet, moAccess, techWrapper,
														null, false);

		return totalReturnResultsPanel;
	}

	/**
	 * Creates the selection panel (first criteria panel).
	 * 
	 * @return {@link JPanel}, selection criteria panel.
	 */
	private JPanel createSelectionCriteriaPanel() {
		// The lambda reads the totalReturnResultsPanel field when it fires, not when it is
		// created. It therefore reaches the panel built just after this one, provided no refresh
		// is triggered before createTotalReturnResultsPanel has run.
		selectionPanel = new SelectionPanel(moSet, moAccess, () -> totalReturnResultsPanel.refresh(selectionPanel));
		return selectionPanel;
	}

	/**
	 * The screen only displays results, so commit reports that nothing was committed.
	 */
	@Override
	public boolean commit() {
		return false;
	}

	/**
	 * Always false, so the framework never sees unsaved changes on this screen.
	 */
	@Override
	public boolean isModified() {
		return false;
	}

	/**
	 * Initialises selection from others screen.
	 * @param entityTypeId entity type id
	 * @param entityId entity id
	 * @param frequencyId can be null
	 * @param periodId can be null
	 * @param beginDate can be null
	 * @param calculDate can be null
	 */
	public void initialiseSelection(int entityTypeId, int entityId, Integer frequencyId, Integer periodId,
		Date beginDate, Date calculDate) {
		// The argument order differs from this method's own order: dates first, then frequency and
		// period, then entity type and id. selectionPanel is set during construction by
		// createLayout.
		selectionPanel.initialiseSelection(beginDate, calculDate, frequencyId, periodId,
				entityTypeId, entityId);
	}
	
   /**
    * Forwarded to the results panel, which always exists once the constructor has finished.
    */
   PaginationState getPaginationState() {
      return totalReturnResultsPanel.getPaginationState();
   }
   
   /**
    * Delegates tab selection to the results panel.
    */
   void selectFirstTab() {
      totalReturnResultsPanel.selectFirstTab();
   }
   
   /**
    * The title and its colour come from the results panel's current state.
    */
   String getTitle() {
      return totalReturnResultsPanel.getTitle();
   }
   
   Color getTitleColor() {
      return totalReturnResultsPanel.getTitleColor();
   }

}
