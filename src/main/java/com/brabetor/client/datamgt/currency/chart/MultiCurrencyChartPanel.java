/*
 * A read-only Swing panel that charts exchange rates for up to two currency pairs over a chosen
 * date range. The user picks a home currency, a foreign currency and a valuation point for each
 * pair, then presses View. For each valid pair, that handler queries quote rows for both
 * currencies, builds one exchange-rate object per distinct date and series, and refreshes a
 * direct-rate chart and an undirect-rate chart shown in tabs. The combos, chart series and legend
 * lambdas all read the shared moSet, which starts as reference data and is reset on each View.
 * CurrencyPair.check sets the valid flag that later rate building and legends depend on.
 */
package com.brabetor.client.datamgt.currency.chart;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.currency.CurrenciesPanelUtils;
import com.brabetor.client.datamgt.currency.bycurrency.QuotationMode;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.utils.dates.FromToDateUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.chart.JMoLineChart;
import com.brabetor.gui.mo.chart.JMoLineChartBuilder;
import com.brabetor.gui.mo.chart.LegendProvider;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeCurrencyUtils;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeRateCalculator;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeRateType;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.CurrencyQuoteType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * Nothing here is editable, so isModified and commit both return false and the panel only displays
 * computed data.
 */
public class MultiCurrencyChartPanel extends AbstractJMoPanel
{
	private final MoAccess moAccess;
	private final ReadOnlyMoSet externalMoSet;
	private final MoDescriptionHandler moDescriptionHandler;
	/**
	 * Shared by the currency combos, both charts and the legend providers; built by loadData and
	 * reset with quote rows and then exchange-rate rows on every View.
	 */
	private MoSet moSet;
	private GUIDateComboBox fromDateCombo;
	private GUIDateComboBox toDateCombo;
	private JMoLineChart directChartGfx;
	private JMoLineChart undirectChartGfx;
	/**
	 * Retitled after each View with the period actually queried.
	 */
	private JTabbedPane gfxTabbedPane;

	/**
	 * Index 0 and 1 are the series indexes: combos built for row i feed pair i, and each chart
	 * draws pair i from rows whose SERIE_INDEX is i.
	 */
	private final CurrencyPair[] currencyPairs = { new CurrencyPair(), new CurrencyPair() };

	/**
	 * Order matters: loadData must run before createLayout, because createLayout hands moSet to
	 * the combos and charts; reversed, they would receive null.
	 */
	public MultiCurrencyChartPanel(MoAccess moAccess, ReadOnlyMoSet externalMoSet)
	{
		this.moAccess = moAccess;
		this.externalMoSet = externalMoSet;

		// Preloading TValuationPoint
		moAccess.loadCurrenciesWithValuationPoint();

		this.moDescriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moAccess.getLocale());

		loadData();
		createLayout();
	}

	protected void createLayout()
	{
		// CurrencyChartPanel
		setLayout(new BorderLayout());
		// Filters
		add(createFilterPanel(), BorderLayout.NORTH);
		// Quotation Panels
		add(createGfxPanel(), BorderLayout.CENTER);
	}

	/**
	 * Builds one chart per rate field, each in its own tab, so the same computed objects are
	 * plotted once as direct and once as undirect rates.
	 */
	private JTabbedPane createGfxPanel()
	{
		JPanel directChartPanel = new JPanel(new BorderLayout());
		directChartGfx = createRatePanel(ExchangeRateType.DIRECT_RATE);
		directChartPanel.add(directChartGfx, BorderLayout.CENTER);

		JPanel undirectChartPanel = new JPanel(new BorderLayout());
		undirectChartGfx = createRatePanel(ExchangeRateType.UNDIRECT_RATE);
		undirectChartPanel.add(undirectChartGfx, BorderLayout.CENTER);

		gfxTabbedPane = GuiTabbedPanelBuilder.initHorizontal()
				.add(QuotationMode.DIRECT.getGraphTitle(), QuotationMode.DIRECT.getIcon(), directChartPanel)
				.add(QuotationMode.UNDIRECT.getGraphTitle(), QuotationMode.UNDIRECT.getIcon(), undirectChartPanel).getPanel();
		gfxTabbedPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("exchange.rates")));
		gfxTabbedPane.setName("gfxTabbedPane");

		return gfxTabbedPane;
	}

	/**
	 * Both series plot the same field and are told apart only by the SERIE_INDEX filter (0 or 1),
	 * each with the legend of the matching currency pair.
	 */
	private JMoLineChart createRatePanel(DoubleField field)
	{
		LegendProvider leftLegendProvider = getLegendProvider(field, 0);
		LegendProvider rightLegendProvider = getLegendProvider(field, 1);
		return JMoLineChartBuilder.init(ExchangeRateType.DATE, moSet,
				moDescriptionHandler.getName(ExchangeRateType.DATE),
				moDescriptionHandler.getName(field), moDescriptionHandler)
				.addLineSerieField(field, null, true, false, new MoFieldFilter(ExchangeRateType.SERIE_INDEX, 0), leftLegendProvider)
				.addLineSerieField(field, null, true, true, new MoFieldFilter(ExchangeRateType.SERIE_INDEX, 1), rightLegendProvider)
				.setAxisLegendProvider(true, rightLegendProvider)
				.setAxisLegendProvider(false, leftLegendProvider)
				.getChart();
	}


	/**
	 * The lambda captures the index and reads currencyPairs when the chart asks, so legends follow
	 * the latest check result and combo selection rather than the values at build time.
	 */
	private LegendProvider getLegendProvider(DoubleField field, int serieIndex)
	{
		return () -> currencyPairs[serieIndex].getLegend(field, moSet);
	}

	/**
	 * Lays out the date range, one parity row per pair (indexes 0 and 1) and the View button
	 * spanning two columns, at a fixed 500x170 size.
	 */
	private JPanel createFilterPanel()
	{
		Locale locale = moAccess.getLocale();
		fromDateCombo = new GUIDateComboBox(locale);
		fromDateCombo.setName("fromDate");

		Locale locale1 = moAccess.getLocale();
		toDateCombo = new GUIDateComboBox(locale1);
		toDateCombo.setName("toDate");

		JPanel datesPanel = GUIGridPanelBuilder.init()
				.add(fromDateCombo)
				.add(ATRResource.getString("To"), toDateCombo)
				.getFilledPanel();

		JPanel filterPanel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("From"), datesPanel)
				.newRow()
				.add(ATRResource.getString("parity"), createCurrenciesComboPanelWithButtonInTitle(0))
				.newRow()
				.add(ATRResource.getString("parity"), createCurrenciesComboPanelWithButtonInTitle(1))
				.newRow()
				.add(createViewButton(), 2, true)
				.getPanel();

		filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("SearchCriteria")));
		Dimension fitlerDim = new Dimension(500, 170);
		filterPanel.setMinimumSize(fitlerDim);
		filterPanel.setPreferredSize(fitlerDim);

		return filterPanel;
	}

	/**
	 * All loading and computation happens in this button's listener; before the first click, the
	 * charts show only what the reference-data moSet gives them.
	 */
	private JPanel createViewButton()
	{
		JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
		viewButton.setName("View");
		viewButton.addActionListener(e ->
		{
			// The period comes from FromToDateUtils, and its from/to dates both bound the queries
			// and form the tab title.
			FromToDateUtils.FromToDateHandler fromToDateHdler = FromToDateUtils.getPeriod(fromDateCombo.getDate(),
					toDateCombo.getDate());

			List<MoQuery> queries = new ArrayList<>();
			// check may show a warning and sets the pair's valid flag; a pair with nothing
			// selected is skipped silently, and if neither pair passes, no query runs and rateMos
			// stays empty.
			if (currencyPairs[0].check(moSet, this, moAccess.getDescriptionHandler()))
			{
				getQuery(queries, currencyPairs[0], fromToDateHdler);
			}
			if (currencyPairs[1].check(moSet, this, moAccess.getDescriptionHandler()))
			{
				getQuery(queries, currencyPairs[1], fromToDateHdler);
			}

			// Running process...
			List<ManagedObject> rateMos = Collections.emptyList();
			if (!queries.isEmpty())
			{
				// Queries for both pairs run in one call and come back as a single list of quote
				// rows.
				rateMos = moAccess.runQueries(queries.toArray(new MoQuery[queries.size()]));
			}
			// The quote rows are put into moSet before the loop, because ExchangeRateCalculator is
			// given moSet rather than the fetched list.
			moSet.reset(new ObjectType[] { CurrencyQuoteType.INSTANCE }, rateMos);
			// A date appears once per quote row, so the dates are made distinct before the loop
			// below builds one exchange-rate object per date and series.
			List<Date> dates = new ArrayList<>(new LinkedHashSet<>(MoUtils.getValues(rateMos, CurrencyQuoteType.DATE)));

			// Now computing the exchange rates...
			List<ManagedObject> exchangeRateMos = new ArrayList<>();
			// Both series are attempted for every date, but createExchangeRateMo adds nothing for
			// an invalid pair; for example, three distinct dates with only pair 0 valid yield
			// three objects.
			for (Date date : dates)
			{
				createExchangeRateMo(date, 0, exchangeRateMos);
				createExchangeRateMo(date, 1, exchangeRateMos);
			}
			// The charts were built on ExchangeRateType.DATE, so they plot these new objects once
			// refreshed.
			moSet.reset(new ObjectType[] { ExchangeRateType.INSTANCE }, exchangeRateMos);

			// Finally, refreshing graphs
			directChartGfx.refresh();
			undirectChartGfx.refresh();
			gfxTabbedPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getMessage("exchange.rates.from.to",
					new Object[] { DateUtils.formatLocalised(fromToDateHdler.getFromDate()),
							DateUtils.formatLocalised(fromToDateHdler.getToDate()) })));
		});

		JPanel panel = new JPanel(new GridBagLayout());
		// gridwidth and gridheight 0 mean REMAINDER, and weights of 1 with SOUTHEAST anchor and no
		// fill push the button to the bottom-right corner of its cell.
		panel.add(viewButton,
				new GridBagConstraints(0, 0, 0, 0, 1, 1, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		return panel;
	}

	/**
	 * Adds at most one exchange-rate object for the given date and series index, and nothing when
	 * the pair failed its last check or either currency id cannot be resolved.
	 */
	private void createExchangeRateMo(Date date, int serieIndex, List<ManagedObject> exchangeRateMos)
	{
		ExchangeCurrencyUtils.CurrencyParameters currencies = currencyPairs[serieIndex].getCurrencies(moSet);
		Integer homeCcyId = currencies.getDomesticCurrencyId();
		Integer foreignCcyId = currencies.getForeignCurrencyId();
		// Worked out before the validity test; it is null when no currency parameter row exists in
		// moSet.
		ExchangeRateCalculator.ComputeConfiguration computeConfiguration = currencyPairs[serieIndex].getCurrencyParamEquality(moSet);

		if (!currencyPairs[serieIndex].valid || homeCcyId == null || foreignCcyId == null)
		{
			return;
		}

		ManagedObject exchangeRateMo = ExchangeRateCalculator.computeExchangeRate(serieIndex, date, homeCcyId, foreignCcyId, computeConfiguration,
				moSet);
		exchangeRateMos.add(exchangeRateMo);
	}

	/**
	 * Adds two quote queries, one for each currency of the pair, both limited to the same period
	 * and selecting only the rate. The strict greaterThan and lesserThan bounds leave out rows
	 * dated exactly on the from or to date.
	 */
	private void getQuery(List<MoQuery> queries, CurrencyPair currencyPair, FromToDateUtils.FromToDateHandler fromToDateHdler)
	{
		ExchangeCurrencyUtils.CurrencyParameters currencies = currencyPair.getCurrencies(moSet);
		Integer homeCcyId = currencies.getDomesticCurrencyId();
		Integer foreignCcyId = currencies.getForeignCurrencyId();

		// A pair can pass check yet have no resolvable id for the chosen valuation point; it then
		// adds no queries.
		if (homeCcyId == null || foreignCcyId == null)
		{
			return;
		}

		queries.add(moAccess.startQuery(CurrencyQuoteType.INSTANCE,
				Constraints.and(Constraints.equal(CurrencyQuoteType.CURRENCY_ID, homeCcyId),
						Constraints.greaterThan(CurrencyQuoteType.DATE, fromToDateHdler.getFromDate()),
						Constraints.lesserThan(CurrencyQuoteType.DATE, fromToDateHdler.getToDate())))
				.select(CurrencyQuoteType.RATE));
		queries.add(moAccess.startQuery(CurrencyQuoteType.INSTANCE,
				Constraints.and(Constraints.equal(CurrencyQuoteType.CURRENCY_ID, foreignCcyId),
						Constraints.greaterThan(CurrencyQuoteType.DATE, fromToDateHdler.getFromDate()),
						Constraints.lesserThan(CurrencyQuoteType.DATE, fromToDateHdler.getToDate())))
				.select(CurrencyQuoteType.RATE));
	}

	/**
	 * Builds one parity row from three combos bound to pair index's selection handlers; the index
	 * suffix keeps component names unique across the two rows.
	 */
	private JComponent createCurrenciesComboPanelWithButtonInTitle(int index)
	{
		JMoFilterableCombo homeCurrencyCombo = CurrenciesPanelUtils.createCurrencyCombo(currencyPairs[index].homeSelectionHandler,
				"homeCurrency_" + index, moDescriptionHandler, moSet);
		JMoFilterableCombo foreignCurrencyCombo = CurrenciesPanelUtils.createCurrencyCombo(
				currencyPairs[index].foreignSelectionHandler, "foreignCurrency_" + index, moDescriptionHandler, moSet);
		JMoComboBox valuationPointCombo = CurrenciesPanelUtils.createValuationPointCombo(currencyPairs[index].vPointSelectionHandler,
				"valuationPointCombo_" + index, moDescriptionHandler, moSet);
		// The valuation-point combo's preferred size is captured before layout and reapplied once
		// the panel is built, so the filled grid does not change that combo's size.
		Dimension valuationPointComboSize = valuationPointCombo.getPreferredSize();

		// Space is added only around the currency combos; the " / " separator sits flush between
		// them.
		final Insets insets_5 = new Insets(0, 5, 0, 5);
		final Insets insets_0 = new Insets(0, 0, 0, 0);

		JPanel panel = GUIGridPanelBuilder.init(0)
				.add(homeCurrencyCombo, insets_5)
				.add(new JLabel(" / ", SwingConstants.CENTER), insets_0)
				.add(foreignCurrencyCombo, insets_5)
				.add(valuationPointCombo)
				.getFilledPanel();
		JComponentUtils.resizeComponent(valuationPointCombo, valuationPointComboSize);
		return panel;
	}

	// OVERRIDDEN METHODS
	@Override
	protected void loadData()
	{
		this.moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TValuationPointType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE))
				.addAll(externalMoSet.getAll(ATTRParamType.INSTANCE))
				.getMoSet();
	}

	@Override
	public boolean isModified()
	{
		return false;
	}

	@Override
	public boolean commit()
	{
		return false;
	}

	/**
	 * Holds the three selection handlers for one parity row plus the result of its last check.
	 */
	private static class CurrencyPair
	{
		private final MoSelectionHandler foreignSelectionHandler = new MoSelectionHandler();
		private final MoSelectionHandler homeSelectionHandler = new MoSelectionHandler();
		private final MoSelectionHandler vPointSelectionHandler = new MoSelectionHandler();
		/**
		 * Stays false until the first successful check, so both legends are empty strings before
		 * any View.
		 */
		private boolean valid = false;

		/**
		 * Resolves the selected ISO codes and valuation point into domestic and foreign currency
		 * ids through ExchangeCurrencyUtils.
		 */
		private ExchangeCurrencyUtils.CurrencyParameters getCurrencies(MoSet moSet)
		{
			return ExchangeCurrencyUtils.getCurrencies(this.getHomeCurrencyIsoCode(), this.getForeignCurrencyIsoCode(),
					this.getValuationPointId(), moSet);
		}

		private Integer getValuationPointId()
		{
			return CurrenciesPanelUtils.getValuationPointId(vPointSelectionHandler);
		}

		private String getHomeCurrencyIsoCode()
		{
			// Returns null when nothing is selected in the home combo; check relies on this to
			// tell empty rows from incomplete ones.
			ManagedObject homeCurrencyMo = homeSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
			if (homeCurrencyMo == null)
			{
				return null;
			}
			return homeCurrencyMo.get(TCurrencyType.CURRENCY_ISO_CODE);
		}

		private String getForeignCurrencyIsoCode()
		{
			ManagedObject foreignCurrencyMo = foreignSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
			if (foreignCurrencyMo == null)
			{
				return null;
			}
			return foreignCurrencyMo.get(TCurrencyType.CURRENCY_ISO_CODE);
		}

		/**
		 * Validation runs in a fixed order: both empty returns false silently, one missing warns
		 * "select.currency", identical codes warn "select.different.currencies", then each
		 * currency goes through checkCurrency, where a true result means failure. Example: home
		 * selected and foreign empty gives the first warning and false.
		 */
		private boolean check(MoSet moSet, Container parent, MoDescriptionHandler descriptionHandler)
		{
			ExchangeCurrencyUtils.CurrencyParameters currencies = getCurrencies(moSet);
			// Cleared first, so a pair that passed on an earlier View but fails now is no longer
			// charted or labelled.
			valid = false;

			// No currency chosen: this pair is silently ignored
			if (getHomeCurrencyIsoCode() == null && getForeignCurrencyIsoCode() == null)
			{
				return false;
			}

			if (getHomeCurrencyIsoCode() == null || getForeignCurrencyIsoCode() == null)
			{
				MessageDialog.showMessageWarningDialog(parent,
						ATRResource.getString("MessageDialog.Message.CritereIncompleted"),
						ATRResource.getString("select.currency"));
				return false;
			}


			if (Utils.equals(getHomeCurrencyIsoCode(), getForeignCurrencyIsoCode()))
			{
				MessageDialog.showMessageWarningDialog(parent,
						ATRResource.getString("MessageDialog.Message.CritereIncompleted"),
						ATRResource.getString("select.different.currencies"));
				return false;
			}

			if (CurrenciesPanelUtils.checkCurrency(getHomeCurrencyIsoCode(), currencies.getDomesticCurrencyId(),
					getValuationPointId(),
					moSet, descriptionHandler, parent))
			{
				return false;
			}
			if (CurrenciesPanelUtils.checkCurrency(getForeignCurrencyIsoCode(), currencies.getForeignCurrencyId(),
					this.getValuationPointId(), moSet,
					descriptionHandler, parent))
			{
				return false;
			}

			valid = true;
			return true;
		}

		/**
		 * The label order depends on the field: for the undirect rate it reads home / foreign, and
		 * otherwise foreign / home. For example, home H and foreign F give "H / F" on the undirect
		 * tab and "F / H" on the direct tab.
		 */
		public String getLegend(DoubleField field, MoSet moSet)
		{
			if (!valid)
			{
				return "";
			}

			ManagedObject homeCcyMo = homeSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
			ManagedObject foreignCcyMo = foreignSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
			if (homeCcyMo == null || foreignCcyMo == null)
			{
				// Covers a selection that was cleared after a successful check, since valid is
				// only recomputed on View.
				return ""; // If not computed, then it does not matter
			}
			MoStringifier isoCodeStringifier = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE);

			if (ExchangeRateType.UNDIRECT_RATE.equals(field))
			{
				return isoCodeStringifier.toString(homeCcyMo, moSet) + " / " + isoCodeStringifier.toString(foreignCcyMo, moSet);
			}
			else
			{
				return isoCodeStringifier.toString(foreignCcyMo, moSet) + " / " + isoCodeStringifier.toString(homeCcyMo, moSet);
			}
		}

		/**
		 * Reads the parameter row keyed by the MO currency parameter name and compares its integer
		 * value with the pair's resolved ids. A match with the domestic id returns
		 * HOME_CURRENCY_IS_REFERENCE_CURRENCY, a match with the foreign id returns
		 * FOREIGN_CURRENCY_IS_REFERENCE_CURRENCY, and anything else returns OTHER. It returns null
		 * when the parameter row is missing.
		 */
		public ExchangeRateCalculator.ComputeConfiguration getCurrencyParamEquality(MoSet moSet)
		{
			ManagedObject paramMo = moSet.findMo(KeyBuilder.createSingle(ATTRParamType.INSTANCE, ATTRParamType.MO_CURRENCY_ID.getParamName()));
			if (paramMo == null)
			{
				return null;
			}
			Integer paramCurrencyId = IntegerUtils.getInteger(paramMo.get(ATTRParamType.ATTR_VALUE));
			ExchangeCurrencyUtils.CurrencyParameters currencies = getCurrencies(moSet);

			if (Utils.equals(paramCurrencyId, currencies.getDomesticCurrencyId()))
			{
				return ExchangeRateCalculator.ComputeConfiguration.HOME_CURRENCY_IS_REFERENCE_CURRENCY;
			}
			else if (Utils.equals(paramCurrencyId, currencies.getForeignCurrencyId()))
			{
				return ExchangeRateCalculator.ComputeConfiguration.FOREIGN_CURRENCY_IS_REFERENCE_CURRENCY;
			}

			return ExchangeRateCalculator.ComputeConfiguration.OTHER;
		}
	}


}
