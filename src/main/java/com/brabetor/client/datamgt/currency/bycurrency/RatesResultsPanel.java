/*
 * Shows the exchange-rate quotes of one currency pair as a filterable table above a switchable
 * line chart, all read from the shared MoSet given to the constructor. showResults must run first:
 * it stores the quotation mode and both currency ids, then builds the table, the filter
 * checkboxes, the chart combo and the chart. refresh and showWeekEnds only work on those built
 * components. Cells, rates and returns are picked at render time from the quotationMode field, so
 * refresh can switch between direct and undirect values without rebuilding columns.
 * Double-clicking a rate opens an edit dialog, and the MO's old rates are written back unless OK
 * is pressed.
 */
package com.brabetor.client.datamgt.currency.bycurrency;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.deprecated.table.WeekTableRenderer;
import com.brabetor.client.utils.precision.PrecisionAction;
import com.brabetor.client.utils.precision.PrecisionStringifier;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.DayStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.chart.JMoLineChartBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeRateType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.IndexQuoteType;
import com.brabetor.metamodel.misc.CurrencyQuoteAuditType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

class RatesResultsPanel extends JPanel {

	/**
	 * Id of the header group that puts the home and foreign risk-free rate columns under one
	 * shared header.
	 */
	private static final int INTEREST_RATE_HEADER_GROUP = 1;
	/**
	 * Source of the exchange rates, audits, currencies, indexes and index quotes; the edit
	 * dialog's changes and the restored old rates are written here.
	 */
	private final MoSet moSet;
	private final boolean rightReadOnly;
	/**
	 * Created once and reused: createRatesChart empties and refills this same panel, so the copy
	 * placed in the split pane by showResults keeps showing the current chart.
	 */
	private final JPanel ratesChartPanel = new JPanel(new BorderLayout());
	private JMoTable ratesTable;
	private JCheckBox hideFilledCheckBox;
	private JCheckBox hideMissingCheckBox;
	private JCheckBox hideWeCheckBox;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Read at render time by QuotationDataStringifier and by getRateField/getReturnField, so
	 * changing it and refreshing switches the table and chart between direct and undirect values.
	 */
	private QuotationMode quotationMode;
	private Integer homeCurrencyId;
	private Integer foreignCurrencyId;
	private JComboBox filterChartCombo;
	private final MoAccess moAccess;
	private CurrencyQuoteAuditActionConverter quoteAuditActionConverter;
	/**
	 * Shared by the table popup menu and every QuotationDataStringifier; its refresh functor is
	 * set in showResults once ratesTable exists.
	 */
	private final PrecisionAction precisionAction = new PrecisionAction(this);

	RatesResultsPanel(MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
		super(new BorderLayout());
		this.moAccess = moAccess;
		setName("ratesTablePanel");
		this.moSet = moSet;
		this.rightReadOnly = rightReadOnly;
		this.descriptionHandler = moAccess.getDescriptionHandler();
	}

	/**
	 * Rebuilds the whole content. Order matters: createFilterChartPanel creates filterChartCombo,
	 * createRatesTable creates ratesTable and the checkboxes, and both must exist before
	 * filterTable and any later refresh read them. The first chart is built with RATE, which
	 * matches the combo's initial selection.
	 */
	void showResults(QuotationMode quotationMode, Date fromDate, Date toDate, Integer homeCcyId, Integer foreignCcyId) {
		this.quotationMode = quotationMode;
		homeCurrencyId = homeCcyId;
		foreignCurrencyId = foreignCcyId;
		// Drops the split pane from an earlier call, so calling showResults again replaces the
		// view instead of stacking a second one.
		removeAll();
		final String title = ATRResource.getMessage("exchange.rates.from.to", DateUtils.formatLocalised(fromDate), DateUtils.formatLocalised(toDate));
		final JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(createFilterChartPanel(), BorderLayout.NORTH);
		bottomPanel.add(createRatesChart(ChartFilter.RATE), BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(title));
		final JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
				.setTop(createRatesTable(foreignCcyId, homeCcyId))
				.setBottom(bottomPanel)
				.setResizeWeight(0.5).getSplitPane();
		// The lambda reads the ratesTable field, so a precision change repaints whichever table is
		// current.
		precisionAction.setRefreshFunctor(() -> ratesTable.refresh());
		// Applies the checkbox defaults at once; with only "hide weekend" ticked, weekend dates
		// are hidden from the start.
		filterTable();
		add(splitPane, BorderLayout.CENTER);
		revalidate();
	}


	/**
	 * Stores the new mode and currency pair without rebuilding columns; the two risk-free column
	 * headers built in createRatesTable keep their old text.
	 */
	void refresh(QuotationMode quotationMode, Integer homeCurrencyId, Integer foreignCurrencyId) {
		this.quotationMode = quotationMode;
		this.homeCurrencyId = homeCurrencyId;
		this.foreignCurrencyId = foreignCurrencyId;
		refresh();
	}

	/**
	 * Does nothing until showResults has built the table. The audit keys are collected again from
	 * moSet so the audit column reflects audits added since the last build, and the chart is
	 * redrawn for the combo's current choice.
	 */
	void refresh() {
		if(ratesTable == null) {
			return;
		}
		quoteAuditActionConverter.resetQuotationAuditKeys(getQuotationAuditKeys());
		ratesTable.refresh();
		createRatesChart(getSelectedChartFilter());
		repaint();
	}

	void showWeekEnds() {
		// doClick toggles the checkbox and fires its listener, which runs filterTable, so a second
		// call hides weekends again; it needs showResults to have run first.
		hideWeCheckBox.doClick();
	}

	private ChartFilter getSelectedChartFilter() {
		return (ChartFilter) filterChartCombo.getSelectedItem();
	}

	/**
	 * Column indexes: 0 audit button, 1 day of week, 2 date, 3 rate, 4 return, 5 home and 6
	 * foreign risk-free rate. The mouse listener and resizeIconColumn depend on these positions.
	 * Note that the parameter order is foreign first, then home.
	 */
	private JComponent createRatesTable(Integer foreignCurrencyId, Integer homeCurrencyId) {
		final WeekTableRenderer rateRenderer = new WeekTableRenderer(ExchangeRateType.DATE);
		final MoSelectionHandler selectionHandler = new MoSelectionHandler();
		// The converter starts with the audit keys present now; refresh resets them through
		// resetQuotationAuditKeys.
		quoteAuditActionConverter = new CurrencyQuoteAuditActionConverter(getQuotationAuditKeys(), moSet, moAccess, this);

		ratesTable = JMoTableBuilder.init(ExchangeRateType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly)
				.addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), quoteAuditActionConverter)
				.setCurrentColumnHeaderToolTip(ATRResource.getString("btn.audit"))
				.addColorColumn(ATRResource.getString("dayOfWeek"), new DayStringifier(ExchangeRateType.DATE), rateRenderer).sortOnNextColumn()
				.addColorColumn(ATRResource.getString("Date"), ExchangeRateType.DATE, rateRenderer)
				.addColorColumn(ATRResource.getString("rate"), new QuotationDataStringifier(ExchangeRateType.DIRECT_RATE, ExchangeRateType.UNDIRECT_RATE), rateRenderer).setCurrentColumnAlign(SwingConstants.RIGHT)
				.addColorColumn(ATRResource.getString("return"), new QuotationDataStringifier(ExchangeRateType.DIRECT_RETURN, ExchangeRateType.UNDIRECT_RETURN), rateRenderer).setCurrentColumnAlign(SwingConstants.RIGHT)
				.addHeaderGroup(INTEREST_RATE_HEADER_GROUP, ATRResource.getString("riskFreeRate"))
				.addColorColumn(getColumnHeaderForIndex(homeCurrencyId), ExchangeRateType.HOME_RISK_FREE_RATE, rateRenderer).addCurrentColumnToGroup(INTEREST_RATE_HEADER_GROUP)
				.addColorColumn(getColumnHeaderForIndex(foreignCurrencyId), ExchangeRateType.FOREIGN_RISK_FREE_RATE, rateRenderer).addCurrentColumnToGroup(INTEREST_RATE_HEADER_GROUP)
				.disableSort().setSelectionMultiple(true).getTable();
		TableUtils.resizeIconColumn(ratesTable, 0);
		ratesTable.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Checks the selected column, not the clicked point, and 3 is the rate column;
				// read-only users get no dialog.
				if(e.getClickCount() == 2 && ratesTable.getSelectedColumn() == 3) {//quotation mo
					if(rightReadOnly) return;
					final Point tableLocation = ratesTable.getLocationOnScreen();
					final Point clickLocation = e.getPoint();
					// Turns the table-relative click point into screen coordinates, because the
					// dialog's setLocation expects screen positions.
					clickLocation.translate(tableLocation.x, tableLocation.y);
					showEditionDialog(selectionHandler.getLastSelectedMo(ExchangeRateType.INSTANCE), clickLocation);
				}
			}
		});
		final JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(ratesTable);
		ExcelSupportBuilder.addExcelSupportToJMo(ratesTable, menu, moSet);
		menu.addSeparator();
		menu.add(precisionAction);
		ratesTable.setPopupMenu(menu);

		JPanel ratesTablePanel = new JPanel(new BorderLayout());


		ratesTablePanel.add(new JScrollPane(ratesTable), BorderLayout.CENTER);
		ratesTablePanel.add(createFilterTablePanel(), BorderLayout.SOUTH);
		return ratesTablePanel;
	}

	/**
	 * Builds one (currency id, date) pair per CurrencyQuoteAudit MO in moSet, collected in a
	 * HashSet; with no audits the set is empty.
	 */
	private Set<KeyPair<Integer, Date>> getQuotationAuditKeys() {
		Set<KeyPair<Integer, Date>> quotationAuditKeys = new HashSet<>();
		final List<ManagedObject> auditMos = moSet.getAll(CurrencyQuoteAuditType.INSTANCE);
		for(ManagedObject auditMo : auditMos) {
			KeyPair<Integer, Date> key = new KeyPair<>(auditMo.get(CurrencyQuoteAuditType.CURRENCY_ID), auditMo.get(CurrencyQuoteAuditType.DATE));
			quotationAuditKeys.add(key);
		}
		return quotationAuditKeys;
	}

	/**
	 * Reads the old home and foreign rates before opening the dialog, because the dialog receives
	 * selectedMo and moSet and may change their values while it is open. If OK is not chosen, the
	 * old values are written back.
	 */
	private void showEditionDialog(ManagedObject selectedMo, Point point) {
		final Double oldForeignRate = selectedMo.get(ExchangeRateType.FOREIGN_RATE);
		final Double oldHomeRate = selectedMo.get(ExchangeRateType.HOME_RATE);
		final CurrencyQuoteEditionDialog panel = new CurrencyQuoteEditionDialog(
				moSet, descriptionHandler, selectedMo);
		final JOptionPane optionPane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		final JButton okButton = new JButton(ATRResource.getString("button.Ok"), IconsResource.getImageIcon("button.ok.icon"));
		// The values 0 and 2 are what the check below compares against; setting the value also
		// makes the dialog from createDialog close itself.
		okButton.addActionListener(e -> optionPane.setValue(0));
		final JButton closeButton = new JButton(ATRResource.getString("button.Cancel"), IconsResource.getImageIcon("cancelButton"));
		closeButton.addActionListener(e -> optionPane.setValue(2));
		optionPane.setOptions(new Object[] {okButton, closeButton});
		JDialog dialog = optionPane.createDialog(this, ATRResource.getString("currencies.label"));
		dialog.setLocation(point);
		// Modal, so setVisible blocks until a button is pressed or the window is closed, and only
		// then is the value checked.
		dialog.setModal(true);
		dialog.pack();
		dialog.setVisible(true);
		dialog.dispose();
		// Comparing from Integer.valueOf(0) also handles a null or uninitialized value when the
		// window is closed, and that case restores the old rates too.
		if(!Integer.valueOf(0).equals(optionPane.getValue())){
			moSet.update(selectedMo.getKey(), ExchangeRateType.HOME_RATE, oldHomeRate);
			moSet.update(selectedMo.getKey(), ExchangeRateType.FOREIGN_RATE, oldForeignRate);
		}
	}

	/**
	 * Each checkbox reruns filterTable on every click; only the weekend box starts selected.
	 */
	private JPanel createFilterTablePanel() {



		hideWeCheckBox = new JCheckBox(ATRResource.getString("InstrDataPanel.hide.weekend"));
		hideWeCheckBox.setSelected(true);
		hideWeCheckBox.setName("hideWe");
		hideWeCheckBox.addActionListener(e -> filterTable());

		hideMissingCheckBox = new JCheckBox(ATRResource.getString("QuotePanel.hide.missing"));
		hideMissingCheckBox.setName("hideMissingQuotes");
		hideMissingCheckBox.addActionListener(e -> filterTable());

		hideFilledCheckBox = new JCheckBox(ATRResource.getString("QuotePanel.hide.existing"));
		hideFilledCheckBox.setName("hideFilledQuotes");
		hideFilledCheckBox.addActionListener(e -> filterTable());

		return GUIGridPanelBuilder.init()
				.add(hideWeCheckBox)
				.add(hideMissingCheckBox)
				.add(hideFilledCheckBox).getFilledPanel();
	}

	/**
	 * Fills the one shared chart panel and returns it. RATE and RETURN plot all exchange-rate MOs,
	 * using the field that matches quotationMode. RISK_FREE_RATE plots the foreign currency's
	 * index quotes as the primary series and the home currency's as the secondary one. With no
	 * matching case, the panel is left empty.
	 */
	private JPanel createRatesChart(ChartFilter filter) {
		ratesChartPanel.removeAll();
		JMoLineChartBuilder chartBuilder = null;
		switch (filter) {
		case RATE:
			// The MoSet is built from the current list of exchange-rate MOs, so the chart shows
			// data as of this call and changes appear only after it is rebuilt by refresh or the
			// combo.
			final MoSet rateChartMoSet = MoSetBuilder.createFromList(moSet.getAll(ExchangeRateType.INSTANCE));
			chartBuilder = JMoLineChartBuilder.init(ExchangeRateType.DATE, rateChartMoSet, ATRResource.getString("Date"), "", descriptionHandler)
					.addLineSerieField(getRateField(), Color.RED, true, filter.toString(), false, MoFilter.ALL);
			break;

		case RETURN:
			final MoSet returnChartMoSet = MoSetBuilder.createFromList(moSet.getAll(ExchangeRateType.INSTANCE));
			chartBuilder = JMoLineChartBuilder.init(ExchangeRateType.DATE, returnChartMoSet, ATRResource.getString("Date"), "", descriptionHandler)
					.addLineSerieField(getReturnField(), Color.BLUE, true, filter.toString(), false, MoFilter.ALL);
			break;
		case RISK_FREE_RATE:
			final MoSet foreignIndexQuoteMoSet = MoSetBuilder.createFromList(getIndexQuoteMos(foreignCurrencyId));
			final MoSet homeIndexQuoteMoSet = MoSetBuilder.createFromList(getIndexQuoteMos(homeCurrencyId));
			chartBuilder = JMoLineChartBuilder.init(IndexQuoteType.IDXQ_DATE, foreignIndexQuoteMoSet, ATRResource.getString("Date"), "", descriptionHandler)
					.addLineSerieField(IndexQuoteType.IDXQ_RATE, Color.MAGENTA, true, ATRResource.getString("riskFreeRate"), false, MoFilter.ALL)
					.setPrimaryMoSetName(getColumnHeaderForIndex(foreignCurrencyId))
					.setSecondaryMoSet(homeIndexQuoteMoSet, getColumnHeaderForIndex(homeCurrencyId), null);
			break;

		default:
			break;
		}
		if (chartBuilder != null) {
			ratesChartPanel.add(chartBuilder.getChart(), BorderLayout.CENTER);
		}
		ratesChartPanel.revalidate();
		return ratesChartPanel;
	}

	/**
	 * Returns an empty list when the currency has no index, which gives an empty series;
	 * getIndexMo throws when the currency itself is not found.
	 */
	private List<ManagedObject> getIndexQuoteMos(Integer currencyId) {
		final ManagedObject indexMo = getIndexMo(currencyId);
		if (indexMo == null) {
			return Collections.emptyList();
		}

		final Integer indexId = indexMo.get(CompositeIndexType.ID);
		return moSet.getAll(IndexQuoteType.INSTANCE, new MoFieldFilter(IndexQuoteType.INDEX_ID, indexId));
	}

	private JPanel createFilterChartPanel() {
		return GUIGridPanelBuilder.init().add(ATRResource.getString("chart.toDisplay"), createFilterChartCombo()).getFilledPanel();
	}

	@SuppressWarnings("unchecked")
	private JComboBox createFilterChartCombo() {
		final DefaultComboBoxModel model = new DefaultComboBoxModel();
		model.addElement(ChartFilter.RATE);
		model.addElement(ChartFilter.RETURN);
		model.addElement(ChartFilter.RISK_FREE_RATE);
		filterChartCombo = new JComboBox(model);
		filterChartCombo.setName("filterChartCombo");
		filterChartCombo.addActionListener(e -> {
			final ChartFilter chartFilter = getSelectedChartFilter();
			createRatesChart(chartFilter);
		});

		model.setSelectedItem(ChartFilter.RATE);
		return filterChartCombo;
	}

	/**
	 * Labels are localized once when the enum loads. toString returns them, so the same text is
	 * shown in the combo and used as the series name.
	 */
	enum ChartFilter {
		RATE(ATRResource.getString("rate")), 
		RETURN(ATRResource.getString("return")), 
		RISK_FREE_RATE(ATRResource.getString("riskFreeRate")); 

		private final String label;
		
		private ChartFilter(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}

	}

	
	@SuppressWarnings("unchecked")
	private DoubleField getReturnField() {
		switch (quotationMode) {
		case DIRECT:
			return ExchangeRateType.DIRECT_RETURN;
		case UNDIRECT:
			return ExchangeRateType.UNDIRECT_RETURN;
		default:
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private DoubleField getRateField() {
		switch (quotationMode) {
		case DIRECT:
			return ExchangeRateType.DIRECT_RATE;
		case UNDIRECT:
			return ExchangeRateType.UNDIRECT_RATE;
		default:
			return null;
		}
	}

	/**
	 * Starts from MoFilter.ALL and ANDs on one condition per ticked box. "Hide missing" keeps rows
	 * where both rates are set, and "hide filled" keeps rows where at least one is null. With both
	 * ticked, no row can pass, so the table shows nothing.
	 */
	private void filterTable() {
		MoFilter ratesTableFilter = MoFilter.ALL;
		if (hideWeCheckBox.isSelected()) {
			ratesTableFilter = new AndFilter(ratesTableFilter, mo -> {
					final Date date = mo.get(ExchangeRateType.DATE);
					return !DateUtils.isWeekEndDay(date);
			});
		}
		if (hideMissingCheckBox.isSelected()) {
			final MoFilter nullFilter = new AndFilter(new IsNotNullFilter(ExchangeRateType.UNDIRECT_RATE), new IsNotNullFilter(ExchangeRateType.DIRECT_RATE));
			ratesTableFilter = new AndFilter(ratesTableFilter, nullFilter);
		}
		if (hideFilledCheckBox.isSelected()) {
			final MoFilter notNullFilter = new OrFilter(new IsNullFilter(ExchangeRateType.UNDIRECT_RATE), new IsNullFilter(ExchangeRateType.DIRECT_RATE));
			ratesTableFilter = new AndFilter(ratesTableFilter, notNullFilter);
		}
		
		ratesTable.setFilter(ratesTableFilter);
		ratesTable.refresh();
	}

	
	/**
	 * Builds a header as the currency's type stringifier text plus " - " plus the index name, for
	 * example "X - Y". When the currency has no index, the result ends with " - ". An unknown
	 * currency id throws InvalidCodeException.
	 */
	private String getColumnHeaderForIndex(Integer currencyId) {
		ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
		MoStringifier isoCodeStringifier = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE);
		if(currencyMo == null) {
			throw new InvalidCodeException("the currency is null [id=" + currencyId + "]!!");
		}
		final String indexHeader = isoCodeStringifier.toString(currencyMo, moSet) + " - ";
		ManagedObject indexMo = moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, currencyMo.get(TCurrencyType.INDEX_ID)));
		if (indexMo == null) {
			return indexHeader;
		}
		
		return indexHeader + indexMo.get(CompositeIndexType.INDEX_NAME);
	}

	/**
	 * Same currency lookup and exception as getColumnHeaderForIndex; returns null when the
	 * currency has no index.
	 */
	private ManagedObject getIndexMo(Integer currencyId) {
		ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
		if(currencyMo == null) {
			throw new InvalidCodeException("the currency is null [id=" + currencyId + "]!!");
		}
		return moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, currencyMo.get(TCurrencyType.INDEX_ID)));
	}

	/**
	 * Renders the direct or undirect field with the precision of the shared precisionAction, so
	 * one column serves both quotation modes.
	 */
	private class QuotationDataStringifier extends PrecisionStringifier{

		private final DoubleField directField;
		private final DoubleField undirectField;

		private QuotationDataStringifier(DoubleField directField, DoubleField undirectField) {
			super(null, precisionAction);
			this.directField = directField;
			this.undirectField = undirectField;
		}

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			// valuefield is chosen again on every call from the current quotationMode, which is
			// why the constructor passes null to super.
			valuefield = quotationMode == QuotationMode.DIRECT?directField:undirectField;
			return super.toString(mo, moSet);
		}
	}

}
