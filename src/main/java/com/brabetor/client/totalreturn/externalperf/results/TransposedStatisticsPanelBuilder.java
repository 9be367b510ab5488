/*
 * Builds a Swing summary panel of total-return results laid out with entities as columns: each
 * entity gets a portfolio cell and a reference cell per statistic, under nested groups for general
 * properties, performances and indicators. The constructor sorts the result objects by entity
 * name, records their total count in the shared PaginationState, and keeps only the slice for the
 * current page as EntityResult objects. getPanel then drives a SummaryRestitutionPanelBuilder
 * through matched newParent/leave groups and appends a toolbar with four paging actions. Those
 * actions take the panel's current state and pass it to PaginationState; applyState lets such a
 * state be replayed onto the builder.
 */
package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.totalreturn.externalperf.results.simulation.TotalReturnSimulationResultsModelUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoStringifierComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.gui.restitution.SummaryRestitutionPanel;
import com.brabetor.gui.restitution.SummaryRestitutionPanelBuilder;
import com.brabetor.gui.restitution.SummaryRestitutionStateProvider;
import com.brabetor.metamodel.EntityStringifierUtils;
import com.brabetor.metamodel.typology.TIndicatorCategoryType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

class TransposedStatisticsPanelBuilder {

	/**
	 * Left inset passed to nearly every header, label and value cell, so all entity columns share
	 * the same indentation.
	 */
	private static final int LEFT_INSET = 10;

	/**
	 * Receives every header, row and cell in the order the create methods call it; its
	 * newParent/leave calls must stay balanced for the group tree to close correctly.
	 */
	private final SummaryRestitutionPanelBuilder builder;
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Shared with the four page actions; it supplies the page bounds used in initResults and the
	 * page numbers shown in the toolbar.
	 */
	private final PaginationState paginationState;
	/**
	 * Holds only the entities of the current page, sorted by entity name; every row loop iterates
	 * this list, so column order is the same in every row.
	 */
	private final List<EntityResult> results;

	/**
	 * Convenience entry point that takes every row of the total-return results table type held in
	 * the MoSet as the result list.
	 */
	static TransposedStatisticsPanelBuilder init(MoSet moSet, MoDescriptionHandler descriptionHandler, PaginationState paginationState) {
		return init(moSet.getAll(TotalReturnResultsTableType.INSTANCE), moSet, descriptionHandler, paginationState);
	}

	static TransposedStatisticsPanelBuilder init(List<ManagedObject> resultMos,
												 MoSet moSet,
												 MoDescriptionHandler descriptionHandler,
												 PaginationState paginationState) {
		// Factory used instead of a public constructor; the list passed in is sorted in place by
		// initResults.
		return new TransposedStatisticsPanelBuilder(resultMos, moSet, descriptionHandler, paginationState);
	}

	private TransposedStatisticsPanelBuilder(List<ManagedObject> resultMos,
											 MoSet moSet,
											 MoDescriptionHandler descriptionHandler,
											 PaginationState paginationState) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;

		this.paginationState = paginationState;
		// The count is set before initResults runs, so the page bounds it then reads from this
		// same PaginationState are taken after the count is known.
		paginationState.setCount(resultMos.size());

		// A fresh MoSelectionHandler is created here, so selection in this panel is kept apart
		// from any other view.
		builder = SummaryRestitutionPanelBuilder.init(moSet, new MoSelectionHandler(), descriptionHandler);

		// Sorting and page slicing happen once here; later page changes go through the page
		// actions and PaginationState rather than through this builder.
		results = initResults(moSet, resultMos);
	}

	public JPanel getPanel() {
		// With no entity on the current page a blank panel is returned, without headers, rows or
		// the paging toolbar.
		if (results.isEmpty()) {
			return new JPanel();
		}

		// Sections are added top to bottom in call order: entity names, general fields,
		// performances, then indicators, separated by empty rows.
		addEntityNameHeader();

		createGeneralProperties();

		builder.emptyRow();

		createPerformancesProperties();

		builder.emptyRow();

		createStatisticsProperties();

		// complete all results after statistics construction
		for (EntityResult shareResult : results) {
			shareResult.complete();
		}

		// The panel is taken only after all rows exist; it is also handed to the page actions as
		// the provider of the current state.
		SummaryRestitutionPanel panel = builder.getPanel();

		// Each action gets the same PaginationState and panel, so their enabled flags and the
		// state they capture stay consistent with each other.
		PreviousPageAction previousPageAction = new PreviousPageAction(paginationState, panel);
		NextPageAction nextPageAction = new NextPageAction(paginationState, panel);
		LastPageAction lastPageAction = new LastPageAction(paginationState, panel);
		FirstPageAction firstPageAction = new FirstPageAction(paginationState, panel);

		JToolBar toolBar = builder.getToolBar();
		// Separates the paging controls from whatever the builder already put on its toolbar.
		toolBar.addSeparator();

		JButton firstPageBtn = toolBar.add(firstPageAction);
		// Component names are set on the buttons and toolbar so they can be looked up by name.
		firstPageBtn.setName("firstPage");

		JButton previousPageBtn = toolBar.add(previousPageAction);
		previousPageBtn.setName("previousPage");

		// Builds a caption such as " Page 2/5  (10 <results.per.page text>) " from the current
		// page number, the page count and the columns per page; it is fixed when the panel is
		// built.
		toolBar.add(new JLabel(" Page " + paginationState.getCurrentPageNumber() + '/' + paginationState.getNumberOfPage() + "  ("
				+ paginationState.getNumberOfColumnsPerPage() + " " + ATRResource.getString("results.per.page") + ") "));

		JButton nextPageBtn = toolBar.add(nextPageAction);
		nextPageBtn.setName("nextPage");

		JButton lastPageBtn = toolBar.add(lastPageAction);
		lastPageBtn.setName("lastPage");

		toolBar.setName("detailsToolbar");

		return panel;
	}

	/**
	 * One header per entity, in sorted order; the width of 2 lines each name up over the portfolio
	 * and reference cells that the entity gets in the statistic rows.
	 */
	private void addEntityNameHeader() {
		for (EntityResult result : results) {
			builder.addHeader(result.getEntityName(), 2, LEFT_INSET);
		}
		// Glue after the last header takes any spare width, so the entity columns stay packed to
		// the left.
		builder.insertRightGlue();
	}

	/**
	 * Rows of fields that describe each result rather than a statistic; each value spans both
	 * cells of its entity because these fields have no reference counterpart.
	 */
	private void createGeneralProperties() {
		builder.newParent(ATRResource.getString("general.label"), Color.BLUE);
			builder.newParent(ATRResource.getString("references.label"));
				addGeneralField(TotalReturnResultsTableType.REF_ID);
				// The risk-free rate row is opened here with only a label;
				// addRiskFreeRateInformation then fills its cells, so the two calls must stay
				// together and in this order.
				builder.newRow(ATRResource.getString("riskFreeRate"));
				addRiskFreeRateInformation();
				addGeneralField(TotalReturnResultsTableType.MAR_REFERENCE_TYPE);
				addGeneralField(TotalReturnResultsTableType.ANNUAL_MAR);
			// Closes the references group; every newParent below is closed by a matching leave,
			// and the final leave closes the general group.
			builder.leave();
			builder.newParent(ATRResource.getString("currencies.label"));
				addGeneralField(TotalReturnResultsTableType.CURRENCY_ID);
				addGeneralField(TotalReturnResultsTableType.PERF_CURRENCY_ID);
			builder.leave();
			builder.newParent(ATRResource.getString("performance.serie"));
				addGeneralField(TotalReturnResultsTableType.FREQUENCY_ID);
				addGeneralField(TotalReturnResultsTableType.NAV_TYPE_ID);
				addGeneralField(TotalReturnResultsTableType.NAV_PRICE_ASSOC_ID);
				addGeneralField(TotalReturnResultsTableType.SOURCE_HOLDING_ID);
				addGeneralField(TotalReturnResultsTableType.PERF_FREQUENCY_ID);
				addGeneralField(TotalReturnResultsTableType.VALUATION_TYPE_ID);
			builder.leave();
		builder.leave();
	}

	/**
	 * Builds the performances section: one date-range label per entity, the Entity/reference
	 * sub-header row, then one group per kind of return, valuation, high water mark and
	 * illiquid-asset figures.
	 */
	private void createPerformancesProperties() {
		builder.newParent(ATRResource.getString("performances.label"), ColorUtils.lighter(Color.RED));

		for (EntityResult result : results) {

			// label time period to display dates
			Date beginDate = result.getResultMo().get(TotalReturnResultsTableType.PERF_BEGIN_DATE);
			Date endDate = result.getResultMo().get(TotalReturnResultsTableType.PERF_END_DATE);

			// A label is added for every entity even when a date is missing, using an empty
			// string, so later entities keep their own columns; with both dates set the text reads
			// "<from> <begin> <to> <end>" using DateUtils formatting.
			builder.addResizableLabel(
					(beginDate != null && endDate != null) ?
							ATRResource.getString("Portfolio.from.date") + ' ' + DateUtils.format(beginDate) + ' '
							+ ATRResource.getString("Portfolio.to.date") + ' ' + DateUtils.format(endDate)
							: "",
					LEFT_INSET);
		}

		// Placed after the date labels and before the first statistic row, so each pair of value
		// columns below is titled Entity and reference.
		addPtfRefHeaders();

		builder.newParent(ATRResource.getString("performances.vl"));
			// Two-field overloads fill both the portfolio and the reference cell; one-field
			// overloads leave the reference cell empty.
			addStatistics(TotalReturnResultsTableType.PTF_PERF_NET, TotalReturnResultsTableType.REF_PERF_NET);
			addStatistics(TotalReturnResultsTableType.PTF_PERF_ANNUAL_NET, TotalReturnResultsTableType.REF_PERF_ANNUAL_NET);
			addStatistics(TotalReturnResultsTableType.PTF_PERF_GROSS);
			addStatistics(TotalReturnResultsTableType.PTF_PERF_ANNUAL_GROSS);
		builder.leave();
		builder.newParent(ATRResource.getString("performances.aftertax"));
			addStatistics(TotalReturnResultsTableType.PTF_AFTER_TAX_PRE_LIQUIDATION_RETURN);
			addStatistics(TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_PRE_LIQUIDATION_RETURN);
			addStatistics(TotalReturnResultsTableType.PTF_AFTER_TAX_POST_LIQUIDATION_RETURN);
			addStatistics(TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_POST_LIQUIDATION_RETURN);
		builder.leave();
		builder.newParent(ATRResource.getString("performances.loadAdjustedNetReturn"));
			addStatistics(TotalReturnResultsTableType.PTF_LOAD_ADJUSTED_NET_RETURN);
			addStatistics(TotalReturnResultsTableType.PTF_ANNUAL_LOAD_ADJUSTED_NET_RETURN);
			addStatistics(TotalReturnResultsTableType.PTF_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN);
			addStatistics(TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN);
			addStatistics(TotalReturnResultsTableType.PTF_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN);
			addStatistics(TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN);
		builder.leave();
		builder.newParent(ATRResource.getString("performances.componentReturns"));
			addStatistics(TotalReturnResultsTableType.PRICE_GROSS_RETURN);
			addStatistics(TotalReturnResultsTableType.PRICE_NET_RETURN);
			addStatistics(TotalReturnResultsTableType.TOTAL_CAPITAL_GAIN_RETURN);
			addStatistics(TotalReturnResultsTableType.INCOME_DIV_RETURN);
			addStatistics(TotalReturnResultsTableType.INCOME_MIL_RETURN);
			addStatistics(TotalReturnResultsTableType.INCOME_RETURN);
		builder.leave();
		builder.newParent(ATRResource.getString("performances.Dietz"));
			addStatistics(TotalReturnResultsTableType.PTF_PERF_NET_DIETZ);
			addStatistics(TotalReturnResultsTableType.PTF_PERF_ANNUAL_NET_DIETZ);
			addStatistics(TotalReturnResultsTableType.PTF_PERF_GROSS_DIETZ);
			addStatistics(TotalReturnResultsTableType.PTF_PERF_ANNUAL_GROSS_DIETZ);
		builder.leave();
		builder.newParent(ATRResource.getString("performances.Irr"));
			addStatistics(TotalReturnResultsTableType.PTF_PERF_NET_IRR_NOT_ANNUALISED);
			addStatistics(TotalReturnResultsTableType.PTF_PERF_NET_IRR);
			addStatistics(TotalReturnResultsTableType.PTF_PERF_GROSS_IRR_NOT_ANNUALISED);
			addStatistics(TotalReturnResultsTableType.PTF_PERF_GROSS_IRR);
		builder.leave();
		builder.newParent(ATRResource.getString("performances.Pme"));
			addStatistics(TotalReturnResultsTableType.BENCH_IRR);
			addStatistics(TotalReturnResultsTableType.BENCH_IRR_NOT_ANNUALISED);
			addStatistics(TotalReturnResultsTableType.BENCH_NAV_END);
			addStatistics(TotalReturnResultsTableType.BENCH_IRR_PLUS);
			addStatistics(TotalReturnResultsTableType.BENCH_IRR_PLUS_NOT_ANNUALISED);
			addStatistics(TotalReturnResultsTableType.SCALING_FACTOR);
		builder.leave();
		builder.newParent(ATRResource.getString("valuations.label"));
			addStatistics(TotalReturnResultsTableType.PTF_PERF_VALUE_BEGIN, TotalReturnResultsTableType.REF_PERF_VALUE_BEGIN);
			addStatistics(TotalReturnResultsTableType.PTF_PERF_VALUE_END, TotalReturnResultsTableType.REF_PERF_VALUE_END);
			addStatistics(TotalReturnResultsTableType.PTF_PERF_VALUE_AVG);
			addStatistics(TotalReturnResultsTableType.PTF_PERF_NAV_BEGIN);
			addStatistics(TotalReturnResultsTableType.PTF_PERF_NAV_END);
		builder.leave();
		builder.newParent(ATRResource.getString("tag.highWaterMark"));
			addStatistics(TotalReturnResultsTableType.CRYSTALLIZATION_FREQUENCY_ID);
			addStatistics(TotalReturnResultsTableType.CRYSTALLIZATION_VAL_DAY_ID);
			addStatistics(TotalReturnResultsTableType.HIGH_WATER_MARK);
			addStatistics(TotalReturnResultsTableType.HIGH_WATER_MARK_DATE);
		builder.leave();
		builder.newParent(ATRResource.getString("tag.illiquidAsset"));
			addStatistics(TotalReturnResultsTableType.PAID_IN_CAPITAL);
			addStatistics(TotalReturnResultsTableType.PAID_IN_CAPITAL_FEE_EXCLUDED);
			addStatistics(TotalReturnResultsTableType.DPI);
			addStatistics(TotalReturnResultsTableType.RVPI);
			addStatistics(TotalReturnResultsTableType.TVPI);
			addStatistics(TotalReturnResultsTableType.PIC_MULTIPLE);
			addStatistics(TotalReturnResultsTableType.COMMITTED_CAPITAL);
			addStatistics(TotalReturnResultsTableType.UNCALLED_COMMITMENT);
			addStatistics(TotalReturnResultsTableType.CUMULATED_DISTRIBUTIONS);
			addStatistics(TotalReturnResultsTableType.CUMULATED_RECALLABLE_ROC);
			addStatistics(TotalReturnResultsTableType.CUMULATED_NON_RECALLABLE_ROC);
		builder.leave();
		// The first leave closes the illiquid-asset group and the second closes the performances
		// group opened at the top of this method.
		builder.leave();
	}

	/** Row : title Reference Portfolio */
	private void addPtfRefHeaders() {

		// Opens a row with an empty title so the first column stays blank above the statistic
		// labels.
		builder.newRow("");

		// The iterator is used only to count entities: the same two labels are added once per
		// entity, the first at the left inset and the second with an inset of 1.
		Iterator<EntityResult> resultsIterator = results.iterator();
		while (resultsIterator.hasNext()) {
			builder.addLabel(ATRResource.getString("Entity"), LEFT_INSET);
			builder.addLabel(ATRResource.getString("reference"), 1);
			resultsIterator.next();
		}
	}

	/**
	 * Builds the indicators section in the same shape as the performances section, but with its
	 * own date fields and with group titles taken from the indicator-category stringifier instead
	 * of resource strings.
	 */
	private void createStatisticsProperties() {
		builder.newParent(ATRResource.getString("Indicators"), ColorUtils.lighter(Color.ORANGE));

		// Same missing-date rule as for performances: an empty label still takes the entity's slot
		// so columns stay aligned.
		for (EntityResult shareResult : results) {
			// label time period to display dates
			Date beginDate = shareResult.getResultMo().get(TotalReturnResultsTableType.INDIC_BEGIN_DATE);
			Date endDate = shareResult.getResultMo().get(TotalReturnResultsTableType.INDIC_END_DATE);

			builder.addResizableLabel(
					(beginDate != null && endDate != null) ?
							ATRResource.getString("Portfolio.from.date") + ' ' + DateUtils.format(beginDate) + ' '
							+ ATRResource.getString("Portfolio.to.date") + ' ' + DateUtils.format(endDate)
							: "",
					LEFT_INSET);
		}

		addPtfRefHeaders();

		// Titles come from stringifying the standard indicator category objects against the MoSet,
		// so their text follows the names stored for those categories.
		builder.newParent(descriptionHandler.getStringifier(TIndicatorCategoryType.INSTANCE).toString(
				TIndicatorCategoryType.MO_STANDARD_PERFORMANCES_CATEGORY, moSet));
		addStatistics(TotalReturnResultsTableType.PTF_PERF_FLAT, TotalReturnResultsTableType.REF_PERF_FLAT);
		addStatistics(TotalReturnResultsTableType.PTF_PERF_ANNUALISED, TotalReturnResultsTableType.REF_PERF_ANNUALISED);
		addStatistics(TotalReturnResultsTableType.PTF_AVG_RETURN, TotalReturnResultsTableType.REF_AVG_RETURN);
		addStatistics(TotalReturnResultsTableType.PTF_AVG_RETURN_ANNUALISED, TotalReturnResultsTableType.REF_AVG_RETURN_ANNUALISED);
		addStatistics(TotalReturnResultsTableType.PTF_PERF_ELEM_MIN, TotalReturnResultsTableType.REF_PERF_ELEM_MIN);
		addStatistics(TotalReturnResultsTableType.PTF_PERF_ELEM_MAX, TotalReturnResultsTableType.REF_PERF_ELEM_MAX);
		addStatistics(TotalReturnResultsTableType.PTF_FREQ_PROFIT_ABS, TotalReturnResultsTableType.REF_FREQ_PROFIT_ABS);
		addStatistics(TotalReturnResultsTableType.EXCESS_RETURN_MIN);
		addStatistics(TotalReturnResultsTableType.EXCESS_RETURN_MAX);
		addStatistics(TotalReturnResultsTableType.FREQ_POS_EXCESS_RETURN);
		addStatistics(TotalReturnResultsTableType.MAX_CONSEC_POS_EXCESS_RETURN);
		builder.leave();
		builder.newParent(descriptionHandler.getStringifier(TIndicatorCategoryType.INSTANCE).toString(
				TIndicatorCategoryType.MO_STANDARD_STATISTICS_CATEGORY, moSet));
		addStatistics(TotalReturnResultsTableType.PTF_VOLATILITY, TotalReturnResultsTableType.REF_VOLATILITY);
		addStatistics(TotalReturnResultsTableType.PTF_VOLATILITY_NOT_ANNUALISED, TotalReturnResultsTableType.REF_VOLATILITY_NOT_ANNUALISED);
		addStatistics(TotalReturnResultsTableType.TRACKING_ERROR);
		addStatistics(TotalReturnResultsTableType.TRACKING_ERROR_NOT_ANNUALISED);
		addStatistics(TotalReturnResultsTableType.COVARIANCE);
		addStatistics(TotalReturnResultsTableType.BETA);
		addStatistics(TotalReturnResultsTableType.BEAR_BETA);
		addStatistics(TotalReturnResultsTableType.BULL_BETA);
		addStatistics(TotalReturnResultsTableType.ALPHA);
		addStatistics(TotalReturnResultsTableType.ALPHA_NOT_ANNUALISED);
		addStatistics(TotalReturnResultsTableType.BEAR_ALPHA);
		addStatistics(TotalReturnResultsTableType.BEAR_ALPHA_NOT_ANNUALISED);
		addStatistics(TotalReturnResultsTableType.BULL_ALPHA);
		addStatistics(TotalReturnResultsTableType.BULL_ALPHA_NOT_ANNUALISED);
		addStatistics(TotalReturnResultsTableType.CORRELATION_COEFF);
		addStatistics(TotalReturnResultsTableType.BEAR_CORRELATION);
		addStatistics(TotalReturnResultsTableType.BULL_CORRELATION);
		addStatistics(TotalReturnResultsTableType.R2);
		addStatistics(TotalReturnResultsTableType.SYSTEMATIC_RISK);
		addStatistics(TotalReturnResultsTableType.SPECIFIC_RISK);
		builder.leave();
		builder.newParent(descriptionHandler.getStringifier(TIndicatorCategoryType.INSTANCE).toString(
				TIndicatorCategoryType.MO_STANDARD_RATIO_CATEGORY, moSet));
		addStatistics(TotalReturnResultsTableType.PTF_SHARPE_RATIO, TotalReturnResultsTableType.REF_SHARPE_RATIO);
		addStatistics(TotalReturnResultsTableType.TREYNOR_RATIO);
		addStatistics(TotalReturnResultsTableType.JENSEN_RATIO);
		addStatistics(TotalReturnResultsTableType.INFO_RATIO);
		addStatistics(TotalReturnResultsTableType.M_SQUARED);
		builder.leave();
		builder.newParent(descriptionHandler.getStringifier(TIndicatorCategoryType.INSTANCE).toString(
				TIndicatorCategoryType.MO_STANDARD_VAR_CATEGORY, moSet));

		// Called right after newParent and before any newRow, so the VaR parameter labels are
		// attached to the row opened for the VaR group title.
		addParamInformation();
		addStatistics(TotalReturnResultsTableType.PTF_VAR_PARAM, TotalReturnResultsTableType.REF_VAR_PARAM);
		addStatistics(TotalReturnResultsTableType.PTF_VAR_CORNISH_FISHER, TotalReturnResultsTableType.REF_VAR_CORNISH_FISHER);
		addStatistics(TotalReturnResultsTableType.PTF_CVAR, TotalReturnResultsTableType.REF_CVAR);
		builder.leave();
		builder.newParent(descriptionHandler.getStringifier(TIndicatorCategoryType.INSTANCE).toString(
				TIndicatorCategoryType.MO_HEDGE_FUND_STATISTICS_CATEGORY, moSet));
		addStatistics(TotalReturnResultsTableType.PTF_SEMI_VOLATILITY, TotalReturnResultsTableType.REF_SEMI_VOLATILITY);
		addStatistics(TotalReturnResultsTableType.PTF_SEMI_VOLATILITY_NOT_ANNUALISED, TotalReturnResultsTableType.REF_SEMI_VOLATILITY_NOT_ANNUALISED);
		addStatistics(TotalReturnResultsTableType.PORTF_DOWNSIDE_DEVIATION, TotalReturnResultsTableType.BENCH_DOWNSIDE_DEVIATION);
		addStatistics(TotalReturnResultsTableType.PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED, TotalReturnResultsTableType.BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED);
		addStatistics(TotalReturnResultsTableType.PORTF_UPSIDE_DEVIATION, TotalReturnResultsTableType.BENCH_UPSIDE_DEVIATION);
		addStatistics(TotalReturnResultsTableType.PTF_SKEWNESS, TotalReturnResultsTableType.REF_SKEWNESS);
		addStatistics(TotalReturnResultsTableType.PTF_KURTOSIS, TotalReturnResultsTableType.REF_KURTOSIS);
		addStatistics(TotalReturnResultsTableType.PORTF_EXCESS_KURTOSIS, TotalReturnResultsTableType.BENCH_EXCESS_KURTOSIS);
		addStatistics(TotalReturnResultsTableType.PTF_JARQUE_BERA_TEST, TotalReturnResultsTableType.REF_JARQUE_BERA_TEST);
		addStatistics(TotalReturnResultsTableType.SEMI_TRACKING_ERROR);
		addStatistics(TotalReturnResultsTableType.SEMI_TRACKING_ERROR_NOT_ANNUALISED);
		builder.leave();
		builder.newParent(descriptionHandler.getStringifier(TIndicatorCategoryType.INSTANCE).toString(
				TIndicatorCategoryType.MO_HEDGE_FUND_RATIO_CATEGORY, moSet));
		addStatistics(TotalReturnResultsTableType.PTF_CALMAR_RATIO, TotalReturnResultsTableType.REF_CALMAR_RATIO);
		addStatistics(TotalReturnResultsTableType.PTF_OMEGA_RATIO, TotalReturnResultsTableType.REF_OMEGA_RATIO);
		addStatistics(TotalReturnResultsTableType.SORTINO_RATIO);
		addStatistics(TotalReturnResultsTableType.STUTZER_RATIO);
		addStatistics(TotalReturnResultsTableType.SHARPE_OMEGA_RATIO);
		addStatistics(TotalReturnResultsTableType.UPSIDE_MARKET_CAPTURE);
		addStatistics(TotalReturnResultsTableType.DOWNSIDE_MARKET_CAPTURE);
		builder.leave();
		builder.newParent(descriptionHandler.getStringifier(TIndicatorCategoryType.INSTANCE).toString(
				TIndicatorCategoryType.MO_HEDGE_FUND_DRAWDOWN_CATEGORY, moSet));
		addStatistics(TotalReturnResultsTableType.PTF_DRAWDOWN, TotalReturnResultsTableType.REF_DRAWDOWN);
		addStatistics(TotalReturnResultsTableType.PTF_MAX_DRAWDOWN, TotalReturnResultsTableType.REF_MAX_DRAWDOWN);
		addStatistics(TotalReturnResultsTableType.PTF_MAX_LOSS, TotalReturnResultsTableType.REF_MAX_LOSS);
		addStatistics(TotalReturnResultsTableType.PTF_DRAWDOWN_DELAY, TotalReturnResultsTableType.REF_DRAWDOWN_DELAY);
		addStatistics(TotalReturnResultsTableType.PTF_RECOVERY_DELAY, TotalReturnResultsTableType.REF_RECOVERY_DELAY);
		builder.leave();
		// The KIID group is the only one here titled from a resource string instead of an
		// indicator category.
		builder.newParent(ATRResource.getString("tag.kiid"));
		addStatistics(TotalReturnResultsTableType.PORTF_KIID_SRRI, TotalReturnResultsTableType.BENCH_KIID_SRRI);
		addStatistics(TotalReturnResultsTableType.PORTF_KIID_VOLAT, TotalReturnResultsTableType.BENCH_KIID_VOLAT);
		builder.leave();
		// The first leave closes the KIID group and the second closes the indicators group.
		builder.leave();
	}

	/**
	 * Fills the risk-free rate row opened in createGeneralProperties with one label per entity;
	 * the index suffix gives each label a distinct name, such as riskFreeRateLabel0 for the first
	 * entity on the page.
	 */
	private void addRiskFreeRateInformation() {
		for (int i = 0; i < results.size(); i++) {
			builder.addLabel(results.get(i).getRiskFreeRate(), 2, LEFT_INSET, 4, "riskFreeRateLabel" + i);
		}
	}

	/**
	 * Builds one label per entity from its VaR confidence level and horizon; with a confidence
	 * level of "0.95" and a horizon of "1" the text is "[0.95 - 1 <nb.period text>]", and each
	 * label is named paramInformationLabel plus its index.
	 */
	private void addParamInformation() {
		for (int i = 0; i < results.size(); i++) {
			String label = "[" + results.get(i).getVarConfidenceLevel() + " - " + results.get(i).getVarHorizon() + ' '
					+ ATRResource.getString("nb.period") + ']';
			builder.addLabel(label, LEFT_INSET, "paramInformationLabel" + i);
		}
	}

	/**
	 * Adds one statistic row: the title is the override from FIELDS_I18N_EXCEPTIONS when present,
	 * otherwise the field's name from the description handler, and each entity then gets its
	 * portfolio value followed by its reference value.
	 */
	private void addStatistics(Field ptfField, Field refField) {

		String overridedFieldLabel = TotalReturnSimulationResultsModelUtils.FIELDS_I18N_EXCEPTIONS.get(ptfField);
		String fieldLabel = (overridedFieldLabel == null) ?
				descriptionHandler.getName(ptfField)
				: overridedFieldLabel;

		// Replaces the two-character text backslash-n with a space, so a title stored as
		// "Max\nDrawdown" shows as "Max Drawdown" on one line.
		builder.newRow(StringUtils.replace(fieldLabel, "\\n", " "));
		for (EntityResult result : results) {
			// statistic value as portfolio entity field
			builder.add(ptfField, null, result.getHandler(), 1, LEFT_INSET);

			// statistic value as reference entity field
			builder.add(refField, result.getHandler());
		}
	}

	/**
	 * Same titling rule as the two-field overload, for statistics that have no reference value.
	 */
	private void addStatistics(Field ptfField) {

		String overridedFieldLabel = TotalReturnSimulationResultsModelUtils.FIELDS_I18N_EXCEPTIONS.get(ptfField);
		String fieldLabel = (overridedFieldLabel == null) ?
				descriptionHandler.getName(ptfField)
				: overridedFieldLabel;

		builder.newRow(StringUtils.replace(fieldLabel, "\\n", " "));
		for (EntityResult result : results) {
			// statistic value as portfolio entity field
			builder.add(ptfField, null, result.getHandler(), 1, LEFT_INSET);

			// empty cell in place of the reference value
			builder.insertNewCell();
		}
	}

	/**
	 * Same titling rule as the statistic rows, but each value is given a width of 2 so it covers
	 * both cells of its entity.
	 */
	private void addGeneralField(Field field) {

		String overridedFieldLabel = TotalReturnSimulationResultsModelUtils.FIELDS_I18N_EXCEPTIONS.get(field);
		String fieldLabel = (overridedFieldLabel == null) ?
							descriptionHandler.getName(field)
							: overridedFieldLabel;

		builder.newRow(StringUtils.replace(fieldLabel, "\\n", " "));
		for (EntityResult result : results) {
			builder.add(field, null, result.getHandler(), 2, LEFT_INSET);
		}
	}

	/**
	 * Sorts all result objects by the display name of the entity they point to, then wraps only
	 * those with an index from the page minimum up to but not including the page maximum.
	 */
	private List<EntityResult> initResults(MoSet moSet, List<ManagedObject> resultMos) {

		// sort by entity stringifier names

		MoStringifierComparator stringifierComparator = new MoStringifierComparator(new EntityStringifierUtils.EntityStringifier(
				TotalReturnResultsTableType.ENTITY_TYPE_ID,
				TotalReturnResultsTableType.ENTITY_ID), moSet, true);

		// Sorting happens before slicing, so each page holds a contiguous run of the name-ordered
		// list and paging never mixes up the order.
		resultMos.sort(stringifierComparator);

		List<EntityResult> currentResults = new ArrayList<>();

		int minPageIndex = paginationState.getMinPageIndex();
		int maxPageIndex = paginationState.getMaxPageIndex();

		// The extra size check stops the loop at the list end when the page maximum exceeds the
		// number of results; for 23 results, minimum 20 and maximum 30, indices 20 to 22 are kept.
		for (int i = minPageIndex; i < maxPageIndex && i < resultMos.size(); i++) {

			ManagedObject mo = resultMos.get(i);

			currentResults.add(EntityResultFactory.getEntityResult(mo, moSet, descriptionHandler));
		}

		return currentResults;
	}

	/**
	 * Replays a captured State on the builder, such as the one the page actions read from the
	 * panel before switching page.
	 */
	void applyState(SummaryRestitutionStateProvider.State state) {
		state.apply(builder);
	}

	/**
	 * Toolbar action that moves to the first page; like the other three actions, it reads the
	 * panel's current state at click time and hands it to PaginationState.
	 */
	private static class FirstPageAction extends AbstractAction {

		private static final ImageIcon FIRST_PAGE_ICON = IconsResource.getImageIcon("rewind.icon");

		private final PaginationState paginationState;
		private final SummaryRestitutionStateProvider treeState;

		private FirstPageAction(PaginationState paginationState, SummaryRestitutionStateProvider treeState) {
			this.paginationState = paginationState;
			this.treeState = treeState;

			// The icon is what the toolbar shows; the short description supplies the tooltip text.
			putValue(NAME, "firstPPage");
			putValue(SMALL_ICON, FIRST_PAGE_ICON);
			putValue(SHORT_DESCRIPTION, GUIResource.getGuiString("action.firstPage.shortDescription"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The state is read when the button is pressed, not when the action is built, so it
			// reflects whatever the user changed on the panel in between.
			SummaryRestitutionStateProvider.State state = treeState.getCurrentState();
			paginationState.first(state);
		}

		@Override
		public boolean isEnabled() {
			return !paginationState.isFirstPage();
		}
	}

	/**
	 * Toolbar action that moves back one page; it is enabled under the same condition as the
	 * first-page action.
	 */
	private static class PreviousPageAction extends AbstractAction {

		private static final ImageIcon PREVIOUS_PAGE_ICON = IconsResource.getImageIcon("step.back.icon");

		private final PaginationState paginationState;
		private final SummaryRestitutionStateProvider treeState;

		private PreviousPageAction(PaginationState paginationState, SummaryRestitutionStateProvider treeState) {
			this.paginationState = paginationState;
			this.treeState = treeState;

			putValue(NAME, GUIResource.getGuiString("action.previousPage.name"));
			putValue(SMALL_ICON, PREVIOUS_PAGE_ICON);
			putValue(SHORT_DESCRIPTION, GUIResource.getGuiString("action.previousPage.shortDescription"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Current panel state is passed along so PaginationState receives it together with the
			// page change.
			SummaryRestitutionStateProvider.State state = treeState.getCurrentState();
			paginationState.previous(state);
		}

		@Override
		public boolean isEnabled() {
			return !paginationState.isFirstPage();
		}
	}

	/**
	 * Toolbar action that moves forward one page, disabled on the last page.
	 */
	private static class NextPageAction extends AbstractAction {

		private static final ImageIcon NEXT_PAGE_ICON = IconsResource.getImageIcon("step.forward.icon");

		private final PaginationState paginationState;
		private final SummaryRestitutionStateProvider treeState;

		private NextPageAction(PaginationState paginationState, SummaryRestitutionStateProvider treeState) {
			this.paginationState = paginationState;
			this.treeState = treeState;

			putValue(NAME, GUIResource.getGuiString("action.nextPage.name"));
			putValue(SMALL_ICON, NEXT_PAGE_ICON);
			putValue(SHORT_DESCRIPTION, GUIResource.getGuiString("action.nextPage.shortDescription"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Same pattern as the backward actions: capture the state, then let PaginationState
			// advance.
			SummaryRestitutionStateProvider.State state = treeState.getCurrentState();
			paginationState.next(state);
		}

		@Override
		public boolean isEnabled() {
			return !paginationState.isLastPage();
		}
	}

	/**
	 * Toolbar action that jumps to the last page; it is enabled under the same condition as the
	 * next-page action.
	 */
	private static class LastPageAction extends AbstractAction {

		private static final ImageIcon LAST_PAGE_ICON = IconsResource.getImageIcon("fast.forward.icon");

		private final PaginationState paginationState;
		private final SummaryRestitutionStateProvider treeState;

		private LastPageAction(PaginationState paginationState, SummaryRestitutionStateProvider treeState) {
			this.paginationState = paginationState;
			this.treeState = treeState;

			putValue(NAME, GUIResource.getGuiString("action.lastPage.name"));
			putValue(SMALL_ICON, LAST_PAGE_ICON);
			putValue(SHORT_DESCRIPTION, GUIResource.getGuiString("action.lastPage.shortDescription"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The captured state goes to PaginationState.last together with the jump to the final
			// page.
			SummaryRestitutionStateProvider.State state = treeState.getCurrentState();
			paginationState.last(state);
		}

		@Override
		public boolean isEnabled() {
			return !paginationState.isLastPage();
		}
	}
}
