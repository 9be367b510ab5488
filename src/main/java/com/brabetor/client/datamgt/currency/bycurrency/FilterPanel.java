/*
 * Builds the search form for exchange-rate lookups: a home/foreign currency pair, a valuation
 * point, a from/to date range and a quotation mode, all handed to a ShowResultFunctor callback.
 * Three MoSelectionHandler fields hold the current picks, which the combos write into and the
 * getters read back as ISO codes or an id. The View button and selectCurrency both call
 * showResults, while the mode button flips quotationMode and calls switchQuotationMode. The
 * constructor runs createLayout, so the date combos exist before any getter or selectCurrency can
 * touch them.
 */
package com.brabetor.client.datamgt.currency.bycurrency;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.currency.CurrenciesPanelUtils;
import com.brabetor.client.utils.dates.FromToDateUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.ComponentTitledBorder;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeCurrencyUtils;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeRateCalculator;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

class FilterPanel extends JPanel {

    private final MoSet moSet;
    private final MoAccess moAccess;
    private final ShowResultFunctor showResultFunctor;
    /**
     * Holds the valuation point selection; its value is read only through
     * CurrenciesPanelUtils.getValuationPointId.
     */
    private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
    private final MoSelectionHandler foreignCurrencySelectionHandler = new MoSelectionHandler();
    private final MoSelectionHandler homeCurrencySelectionHandler = new MoSelectionHandler();

    /**
     * Resolved once at construction and used by selectCurrency as the fallback when a currency has
     * no linked valuation point; it may itself be null.
     */
    private final ManagedObject defaultValuationPointMo;

    /**
     * Both date combos are assigned in createLayout and stay null until then.
     */
    private GUIDateComboBox fromDateCombo;
    private GUIDateComboBox toDateCombo;

    /**
     * Starts as DIRECT and is changed only by the mode button; every callback receives it, and the
     * titled border shows its title.
     */
    private QuotationMode quotationMode = QuotationMode.DIRECT;

    FilterPanel(MoSet moSet, MoAccess moAccess, ShowResultFunctor showResultFunctor) {
        super(new BorderLayout());
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.showResultFunctor = showResultFunctor;
        this.defaultValuationPointMo = CurrenciesPanelUtils.getDefaultValuationPointMo(moSet);
        // Must come after the field assignments, because createLayout reads moAccess and moSet.
        createLayout();
    }

    /**
     * Preselects a currency from outside: it becomes the home currency, its linked valuation point
     * (or the default) is selected, the dates are set, and results are shown at once. A null
     * currency leaves the form untouched. The dates are passed to showResults as given, not
     * through FromToDateUtils.getPeriod as the View button does.
     */
    void selectCurrency(ManagedObject currencyMo, Date fromDate, Date toDate) {
        if (currencyMo != null) {
            homeCurrencySelectionHandler.select(currencyMo);
            ManagedObject valuationPointMo = MoLinkUtils
                    .findTargetMo(currencyMo, TCurrencyType.VALUATION_POINT_ID, moSet);
            if (valuationPointMo == null) {
                valuationPointMo = defaultValuationPointMo;
            }
            // If neither a linked nor a default valuation point exists, the previous valuation
            // point selection stays in place.
            if (valuationPointMo != null) {
                selectionHandler.select(valuationPointMo);
            }
            fromDateCombo.setDate(fromDate);
            toDateCombo.setDate(toDate);
            //We show the results immediately in this case
            showResultFunctor.showResults(quotationMode,
                    getHomeCurrencyIsoCode(),
                    getForeignCurrencyIsoCode(),
                    getValuationPointId(),
                    fromDate,
                    toDate);

        }
    }

    /**
     * Returns null when no foreign currency has been picked; otherwise returns the
     * CURRENCY_ISO_CODE field, cast to String.
     */
    String getForeignCurrencyIsoCode() {
        ManagedObject currencyMo = this.foreignCurrencySelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
        if (currencyMo == null) return null;
        return (String) currencyMo.get((Field) TCurrencyType.CURRENCY_ISO_CODE);
    }

    String getHomeCurrencyIsoCode() {
        ManagedObject currencyMo = this.homeCurrencySelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
        if (currencyMo == null) return null;
        return (String) currencyMo.get((Field) TCurrencyType.CURRENCY_ISO_CODE);
    }

    Integer getValuationPointId() {
        return CurrenciesPanelUtils.getValuationPointId(selectionHandler);
    }

    /**
     * Each date getter recomputes the period from both combos, so the from date can depend on the
     * to date as FromToDateUtils.getPeriod decides.
     */
    Date getFromDate() {
        return FromToDateUtils.getPeriod(fromDateCombo.getDate(), toDateCombo.getDate()).getFromDate();
    }

    Date getToDate() {
        return FromToDateUtils.getPeriod(fromDateCombo.getDate(), toDateCombo.getDate()).getToDate();
    }

    /**
     * Derives the compute configuration from the current home currency, foreign currency and
     * valuation point; any of these may be null when nothing is selected.
     */
    ExchangeRateCalculator.ComputeConfiguration getCurrencyParamEquality() {
        ExchangeCurrencyUtils.CurrencyParamEquality currencyParamEquality = ExchangeCurrencyUtils
                .getCurrencyParamEquality(getHomeCurrencyIsoCode(), getForeignCurrencyIsoCode(), getValuationPointId(), moSet);
        return currencyParamEquality.getConfiguration();
    }

    QuotationMode getQuotationMode() {
        return quotationMode;
    }

    /**
     * Lays out three rows: the currency pair with its mode border, the From/To dates, and the View
     * button spanning two columns.
     */
    private void createLayout() {
        Locale locale = moAccess.getLocale();
        fromDateCombo = new GUIDateComboBox(locale);
        fromDateCombo.setName("fromDate");
        toDateCombo = new GUIDateComboBox(locale);
        toDateCombo.setName("toDate");
        JPanel datesPanel = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("From"), fromDateCombo)
                .add(ATRResource.getString("To"), toDateCombo).getFilledPanel();
        JPanel filterPanel = GUIGridPanelBuilder.init()
                .add(createCurrenciesComboPanelWithButtonInTitle())
                .newRow()
                .add(datesPanel)
                .newRow()
                .add(createViewPanelButton(), 2, true)
                .getPanel();
        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("SearchCriteria")));
        add(filterPanel, BorderLayout.CENTER);
        // The same 500x170 size is used as both minimum and preferred.
        Dimension fitlerDim = new Dimension(500, 170);
        setMinimumSize(fitlerDim);
        setPreferredSize(fitlerDim);
    }

    /**
     * Builds one row: label, home combo, "/", foreign combo, valuation point combo and help
     * button. It is framed by a titled border that embeds the quotation mode button, and the
     * foreign combo is preset to the parameter currency.
     */
    private JComponent createCurrenciesComboPanelWithButtonInTitle() {
        JMoFilterableCombo homeCurrencyCombo = CurrenciesPanelUtils.createCurrencyCombo(
                homeCurrencySelectionHandler, "homeCurrency", moAccess.getDescriptionHandler(), moSet);
        JMoFilterableCombo foreignCurrencyCombo = CurrenciesPanelUtils.createCurrencyCombo(
                foreignCurrencySelectionHandler, "foreignCurrency", moAccess.getDescriptionHandler(), moSet);
        JMoComboBox valuationPointCombo = CurrenciesPanelUtils.createValuationPointCombo(
                selectionHandler, "valuationPointCombo", moAccess.getDescriptionHandler(), moSet);
        // The valuation point combo's preferred size is captured before the grid builder lays it
        // out and reapplied at 169, so the combo keeps its own size.
        Dimension valuationPointComboSize = valuationPointCombo.getPreferredSize();
        int topAndBottomInset = 10;
        Insets insets_5 = new Insets(topAndBottomInset, 5, topAndBottomInset, 5);
        // The slash label gets no horizontal inset, so it sits tight between the two currency
        // combos.
        Insets insets_0 = new Insets(topAndBottomInset, 0, topAndBottomInset, 0);

        JPanel panel = GUIGridPanelBuilder.init(0)
                .add(new JLabel(ATRResource.getString("parity")), insets_5)
                .add(homeCurrencyCombo, insets_5)
                .add(new JLabel("/", JLabel.CENTER), insets_0)
                .add(foreignCurrencyCombo, insets_5)
                .add(valuationPointCombo, insets_5)
                .add(createShowCurrenciesListButton(), insets_5)
                .getFilledPanel();
        JComponentUtils.resizeComponent(valuationPointCombo, valuationPointComboSize);
        TitledBorder titleBorder = BorderFactory
                .createTitledBorder("        " + quotationMode.getTitle());
        titleBorder.setBorder(BorderFactory.createEtchedBorder());
        JButton quotationModeButton = createQuotationModeButton(titleBorder);
        ComponentTitledBorder componentTitledBorder = new ComponentTitledBorder(quotationModeButton, panel, titleBorder);
        quotationModeButton.setToolTipText(ATRResource.getString("quotation.mode.tooltip"));
        panel.setBorder(componentTitledBorder);
        panel.setName("quotationModePanel");
        // The parameter currency id from ExchangeCurrencyUtils is looked up in moSet and becomes
        // the default foreign currency.
        ManagedObject paramCurrencyMo = moSet.findMo(KeyBuilder
                .createSingle(TCurrencyType.INSTANCE, ExchangeCurrencyUtils.getParamCurrencyId(moSet)));
        foreignCurrencyCombo.setSelectedItem(paramCurrencyMo);
        return panel;
    }

    private JButton createQuotationModeButton(TitledBorder titleBorder) {
        JButton quotationModeButton = new JButton(quotationMode.getIcon());
        quotationModeButton.setToolTipText(ATRResource.getString("quotation.mode.tooltip"));
        quotationModeButton.setMargin(new Insets(0, 0, 0, 0));
        quotationModeButton.addActionListener(e -> {
            // With only two constants, each click alternates DIRECT and UNDIRECT.
            switch (quotationMode) {
                case DIRECT:
                    quotationMode = QuotationMode.UNDIRECT;
                    break;
                case UNDIRECT:
                    quotationMode = QuotationMode.DIRECT;
                    break;
            }
            titleBorder.setTitle("        " + quotationMode.getTitle());
            quotationModeButton.setIcon(quotationMode.getIcon());
            // The title and icon have already changed at this point. If either currency id cannot
            // be resolved, the handler returns without notifying the callback, so the new mode
            // only reaches it at the next showResults.
            ExchangeCurrencyUtils.CurrencyParameters currencies = ExchangeCurrencyUtils
                    .getCurrencies(getHomeCurrencyIsoCode(), getForeignCurrencyIsoCode(), getValuationPointId(), moSet);
            Integer homeCurrencyId = currencies.getDomesticCurrencyId();
            Integer foreignCurrencyId = currencies.getForeignCurrencyId();
            if (homeCurrencyId == null || foreignCurrencyId == null) return;
            showResultFunctor.switchQuotationMode(quotationMode, homeCurrencyId, foreignCurrencyId);
        });
        return quotationModeButton;
    }

    /**
     * The small help button opens a non-modal dialog listing currencies for the currently resolved
     * domestic/foreign ids, placed at the button's screen position.
     */
    private JButton createShowCurrenciesListButton() {
        JButton helpButton = new JButton(IconsResource.getImageIcon("help.icon"));
        Dimension dimension = new Dimension(20, 20);
        helpButton.setName("showCurrenciesButton");
        helpButton.setSize(dimension);
        JComponentUtils.resizeComponent(helpButton, dimension);
        helpButton.setMargin(new Insets(0, 0, 0, 0));
        helpButton.addActionListener(e -> {
            ExchangeCurrencyUtils.CurrencyParameters currencies = ExchangeCurrencyUtils
                    .getCurrencies(getHomeCurrencyIsoCode(), getForeignCurrencyIsoCode(), getValuationPointId(), moSet);
            CurrenciesPanelDialog panel = new CurrenciesPanelDialog(moSet, currencies.getDomesticCurrencyId(), currencies.getForeignCurrencyId());
            JOptionPane optionPane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE);
            JDialog dialog = optionPane.createDialog(this, ATRResource.getString("currencies.label"));
            // Non-modal, so the search form stays usable; DISPOSE_ON_CLOSE frees each dialog,
            // since a new one is created on every click.
            dialog.setModal(false);
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            // getLocationOnScreen needs the button to be showing, which holds here because the
            // call only runs from its own click.
            Point locationOnScreen = helpButton.getLocationOnScreen();
            dialog.setLocation(locationOnScreen);
            dialog.setResizable(true);
            dialog.pack();
            dialog.setVisible(true);
        });
        return helpButton;
    }

    private JPanel createViewPanelButton() {
        JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
        viewButton.addActionListener(e -> {
            // Unlike selectCurrency, the View button normalises the dates through
            // FromToDateUtils.getPeriod before passing them on.
            FromToDateUtils.FromToDateHandler fromToDateHdler = FromToDateUtils.getPeriod(fromDateCombo.getDate(), toDateCombo.getDate());
            showResultFunctor.showResults(quotationMode,
                    getHomeCurrencyIsoCode(),
                    getForeignCurrencyIsoCode(),
                    getValuationPointId(),
                    fromToDateHdler.getFromDate(),
                    fromToDateHdler.getToDate());
        });
        JPanel panel = new JPanel(new GridBagLayout());
        // A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER. Weights of 1.0 with
        // SOUTHEAST anchoring and fill NONE push the button, at its natural size, into the
        // bottom-right corner of the cell.
        panel.add(viewButton, new GridBagConstraints(
                0,
                0,
                0,
                0,
                1.0,
                1.0,
                GridBagConstraints.SOUTHEAST,
                GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5),
                1,
                1));
        return panel;
    }

    /**
     * The owning view implements this to display rates; FilterPanel only collects the inputs.
     */
    interface ShowResultFunctor {

        /**
         * The ISO codes and the valuation point id may be null when nothing is selected in the
         * matching combo.
         */
        void showResults(QuotationMode mode, String domesticCurrencyIsoCode, String foreignCurrencyIso, Integer valuationPointId, Date fromDate, Date toDate);

        /**
         * Within this panel it is called only with non-null currency ids.
         */
        void switchQuotationMode(QuotationMode mode, Integer homeCurrencyId, Integer foreignCurrencyId);
    }
}
