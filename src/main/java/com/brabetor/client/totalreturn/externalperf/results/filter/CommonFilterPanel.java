/*
 * Holds the result filters shared across entities: the standard settings filters, a period combo
 * and a pair of computed-before and computed-after date pickers. The period selection and both
 * date pickers call the shared results refresh functor when they change. accept then tests a
 * result row against every control and rejects it at the first failing check. refresh reloads the
 * period choices and standard filters, clears both dates, and disables the share-only settings
 * filters when the selected entity is a benchmark, benchmark lot, composite index or index lot.
 * The nested FilteredTotalReturnResults tells the standard filter panel which results-table
 * columns hold each setting field.
 */
package com.brabetor.client.totalreturn.externalperf.results.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.totalreturn.externalperf.filter.FilteredObjectType;
import com.brabetor.client.totalreturn.externalperf.filter.StandardFilterPanel;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.DateTimeComponent;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

class CommonFilterPanel extends MoFilterPanel {

	private final JMoComboBox periodCombo;
	private final DateTimeComponent computedAfterDateTimeCombo;
	private final DateTimeComponent computedBeforeDateTimeCombo;

	/**
	 * Not final because createLayout assigns it; accept, refresh and the other overrides depend on
	 * createLayout having run in the constructor.
	 */
	private StandardFilterPanel standardFilterPanel;

	CommonFilterPanel(final MoSet moSet, final MoAccess moAccess, final RefreshFunctor resultsRefreshFunctor) {
		super(moSet, moAccess, resultsRefreshFunctor);
		final JMoEditorFactory editorFactory = new JMoEditorFactory(this.moSet, selectionHandler, descriptionHandler,
				false);
		// The period combo and both date pickers are created before createLayout because the
		// layout places them in its grid.
		periodCombo = ResultFilterUtils.createPeriodCombo(editorFactory, resultPeriodIds, selectionHandler);

		computedAfterDateTimeCombo = new DateTimeComponent();
		computedAfterDateTimeCombo.setName("computedAfterDateTimeCombo");
		computedBeforeDateTimeCombo = new DateTimeComponent();
		computedBeforeDateTimeCombo.setName("computedBeforeDateTimeCombo");

		createLayout();



		// Register callbacks
		selectionHandler.addListener(TFrequencyType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject mo) {
				CommonFilterPanel.this.resultsRefreshFunctor.refresh();
			}
		});

		computedAfterDateTimeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				CommonFilterPanel.this.resultsRefreshFunctor.refresh();
			}
		});

		computedBeforeDateTimeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				CommonFilterPanel.this.resultsRefreshFunctor.refresh();
			}
		});

	}

	@Override
	public boolean accept(final ManagedObject resultMo) {

		// The standard settings filters are checked first; a result they reject is dropped without
		// testing period or dates.
		if (!standardFilterPanel.accept(resultMo)) {
			return false;
		}

		final ManagedObject selectedPeriodMo = selectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);

		// With no period selected there is no period restriction; otherwise the result's
		// FREQUENCY_ID must equal the selected period's ID.
		if (selectedPeriodMo != null) {
			final Integer periodId = selectedPeriodMo.get(TFrequencyType.ID);

			if (!periodId.equals(resultMo.get(TotalReturnResultsTableType.FREQUENCY_ID))) {
				return false;
			}
		}

		// Each date bound applies only when it is set, so with both pickers empty every running
		// date passes.
		final Date runningDate = resultMo.get(TotalReturnResultsTableType.PERF_RUNNING_DATE);

		final Date afterDate = computedAfterDateTimeCombo.getDate();
		final Date beforeDate = computedBeforeDateTimeCombo.getDate();

		// A result with no running date is kept only while both bounds are empty, since it cannot
		// be compared against either one.
		if (runningDate == null) {
			return afterDate == null && beforeDate == null;
		}

		// Example: with the after bound set and the before bound empty, a result whose running
		// date is after the bound passes this test and skips the next one; a result not after the
		// bound is dropped.
		if (afterDate != null && !DateUtils.isAfter(runningDate, afterDate)) {
			return false;
		}

		if (beforeDate != null && !DateUtils.isBefore(runningDate, beforeDate)) {
			return false;
		}

		return true;
	}

	@Override
	public void refresh() {

		periodCombo.refresh();
		standardFilterPanel.refresh();

		// Both dates are reset on every refresh, so date bounds do not survive a refresh.
		computedAfterDateTimeCombo.setDate(null);
		computedBeforeDateTimeCombo.setDate(null);

		// The share-only settings filters are enabled unless the selected entity is one of the
		// four benchmark or index types; they are also enabled when nothing is selected.
		standardFilterPanel.setShareFiltersEnabled(!isSelectedEntityOther());
	}


	@Override
	public void clear() {
		// Index -1 clears the period selection.
		periodCombo.setSelectedIndex(-1);
		standardFilterPanel.clearFilters();

		computedAfterDateTimeCombo.setDate(null);
		computedBeforeDateTimeCombo.setDate(null);
	}

	@Override
	protected void setPanelEnabled(final boolean enabled) {
		computedAfterDateTimeCombo.setEnabled(enabled);
		computedBeforeDateTimeCombo.setEnabled(enabled);
		periodCombo.setEnabled(enabled);
		standardFilterPanel.setEnabled(enabled);
	}

	@Override
	protected boolean isFilterEnabled() {
		// The panel counts as filtering when any single control holds a value.
		return computedAfterDateTimeCombo.getDate() != null || computedBeforeDateTimeCombo.getDate() != null
				|| periodCombo.getSelectedItem() != null || standardFilterPanel.isFilterEnabled();
	}

	/**
	 * True only for a selected entity of benchmark, benchmark lot, composite index or index lot
	 * type; false when nothing is selected.
	 */
	private boolean isSelectedEntityOther() {
		return selectedEntityMo != null && (selectedEntityMo.getObjectType().equals(BenchmarkType.INSTANCE)
				|| selectedEntityMo.getObjectType().equals(BenchmarkLotType.INSTANCE) ||
				selectedEntityMo.getObjectType().equals(CompositeIndexType.INSTANCE) || selectedEntityMo.getObjectType()
				.equals(IndexLotType.INSTANCE));
	}

	private void createLayout() {

		// Configured for SHARES with this class's results-table field mapping, and given the same
		// refresh functor as the other controls.
		standardFilterPanel = new StandardFilterPanel(descriptionHandler, resultsRefreshFunctor, moSet,
				TotalReturnSettingFrameType.TotalReturnSettings.SHARES, new FilteredTotalReturnResults(), moAccess,
				false);

		standardFilterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("settings")));

		add(standardFilterPanel, BorderLayout.CENTER);

		final JPanel periodAndDatesPanel = new JPanel();
		periodAndDatesPanel.setLayout(new GridBagLayout());

		// Row 0 holds computed-before, then the period label and combo, then stretching glue. Row
		// 1 holds computed-after and glue spanning to the right, so both date pickers share column
		// 1.
		periodAndDatesPanel.add(new JLabel(ATRResource.getString("totalReturn.results.resultsComputedBefore")),
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		periodAndDatesPanel.add(computedBeforeDateTimeCombo,
				new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(0, 5, 5, 5), 0, 0));

		periodAndDatesPanel.add(new JLabel(ATRResource.getString("Period")),
				new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(0, 20, 5, 5), 0, 0));

		periodAndDatesPanel.add(periodCombo,
				new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(5, 5, 10, 5), 0, 0));

		periodAndDatesPanel.add(Box.createGlue(),
				new GridBagConstraints(4, 0, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));

		periodAndDatesPanel.add(new JLabel(ATRResource.getString("totalReturn.results.resultsComputedAfter")),
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		periodAndDatesPanel.add(computedAfterDateTimeCombo,
				new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(0, 5, 5, 5), 0, 0));



		periodAndDatesPanel.add(Box.createGlue(),
				new GridBagConstraints(2, 1, 3, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));



		periodAndDatesPanel.setBorder(BorderFactory.createTitledBorder( ATRResource.getString("periodAndDates")));

		add(periodAndDatesPanel, BorderLayout.SOUTH);
		// Fixes the period combo at 100 by 20 pixels once it has been placed in the grid.
		JComponentUtils.resizeComponent(periodCombo, new Dimension(100, 20));
	}

	/**
	 * Maps each setting field that the standard filter panel asks for to the results-table column
	 * holding that value, for example the target currency to PERF_CURRENCY_ID and the reference
	 * entity id to REF_ID.
	 */
	static class FilteredTotalReturnResults implements FilteredObjectType {

		@Override
		public ObjectType getObjectType() {
			return TotalReturnResultsTableType.INSTANCE;
		}

		@Override
		public LinkField getEntityTypeIdField() {
			return TotalReturnResultsTableType.ENTITY_TYPE_ID;
		}

		@Override
		public LinkField getRefEntityTypeIdField() {
			return TotalReturnResultsTableType.REF_ENTITY_TYPE_ID;
		}

		@Override
		public IntegerField getRefEntityIdField() {
			return TotalReturnResultsTableType.REF_ID;
		}

		@Override
		public LinkField getTargetCurrencyIdField() {
			return TotalReturnResultsTableType.PERF_CURRENCY_ID;
		}

		@Override
		public BooleanField useBackFillField() {
			return TotalReturnResultsTableType.BACKFILL_USED;
		}

		@Override
		public BooleanField useBToAField() {
			return TotalReturnResultsTableType.B_TO_A_USED;
		}

		@Override
		public LinkField getPerfFrequencyIdField() {
			return TotalReturnResultsTableType.PERF_FREQUENCY_ID;
		}

		@Override
		public LinkField getNavPriceAssocIdField() {
			return TotalReturnResultsTableType.NAV_PRICE_ASSOC_ID;
		}

		@Override
		public LinkField geNavTypeIdField() {
			return TotalReturnResultsTableType.NAV_TYPE_ID;
		}

		@Override
		public LinkField getSourceHolgingIdField() {
			return TotalReturnResultsTableType.SOURCE_HOLDING_ID;
		}

		@Override
		public LinkField getValuationTypeIdField() {
			return TotalReturnResultsTableType.VALUATION_TYPE_ID;
		}

	}

}
