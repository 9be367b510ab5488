/*
 * Shows a read-only grid of cross exchange rates between selected currencies on one date, filtered
 * by valuation point. The constructor loads currencies, valuation points and the parameter object
 * into a local MoSet, works out the default selected currencies and builds an empty rates area.
 * Pressing View, or closing the currency selection dialog, calls showRates. It reloads the quotes
 * for the date, rebuilds a row type with one rate column per selected currency, fills one row per
 * currency and swaps in a new table. The fields currencyMosByCurrencyRateField,
 * ratesLineObjectType and currencyIdField are replaced on each refresh and shared by the builders
 * and comparators that run after them.
 */
package com.brabetor.client.datamgt.currency.bydate;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.currency.CurrenciesPanelUtils;
import com.brabetor.client.utils.precision.PrecisionAction;
import com.brabetor.client.utils.precision.PrecisionStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.gui.table.renderers.JComponentCellRenderer;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeCurrencyUtils;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.CurrencyQuoteAuditType;
import com.brabetor.metamodel.misc.CurrencyQuoteType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Display currencies and their rates of exchange between one another for a given date
 *
 */
public class ByDatePanel extends AbstractJMoPanel
{
    // this map used to correctly sort columns names
    private final Map<DoubleField, ManagedObject> currencyMosByCurrencyRateField = new HashMap<>();

    /**
     * Feeds the valuation point combo; the chosen valuation point id is read back from it when the
     * currency dialog is filtered and by the selection functor's supplier.
     */
    private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
    /**
     * One instance is kept for the panel's lifetime and reused by every rebuilt table, so it stays
     * in the popup menu and the rate stringifiers across refreshes.
     */
    private final PrecisionAction precisionAction = new PrecisionAction(this);
    private final ReadOnlyMoSet externalMoSet;

    /**
     * Working set holding currencies, valuation points, parameters, the loaded quotes and audits,
     * and the generated rate lines; each refresh replaces only the quote, audit and rate line
     * types in it.
     */
    private MoSet moSet;
    /**
     * Id of the reference currency: its rate is taken as 1, and every other quote is read as a
     * rate against it.
     */
    private Integer paramCurrencyId;

    private JPanel ratesPanel;
    private ObjectType ratesLineObjectType;
    /**
     * Holds the currently chosen currencies; the View button and the dual table dialog both read
     * from it, and the dialog also changes it.
     */
    private CurrencySelectionFunctor selectionFunctor;
    /**
     * Key link field of the generated row type; recreated on each refresh, so it must be read only
     * after createRateLineObjectType has run.
     */
    private LinkField currencyIdField;
    private GUIDateComboBox dateComboBox;
    private JMoTable ratesTable;
    private final MoAccess moAccess;
    /**
     * Sorted ascending so that a currency's index in this list sets its column and row order in
     * compareIsoCode.
     */
    private List<Integer> defaultSelectedCurrenciesIds;

    /**
     * Order matters: loadData must fill moSet and the selection functor before createLayout builds
     * the combos and buttons that read them.
     */
    public ByDatePanel(MoAccess moAccess, ReadOnlyMoSet externalMoSet) {
        this.moAccess = moAccess;
        this.externalMoSet = externalMoSet;
        // Runs before loadData, which then reads valuation points and currencies from the cache.
        moAccess.loadCurrenciesWithValuationPoint();
        loadData();
        createLayout();
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        add(createFilterPanel(), BorderLayout.NORTH);
        add(createRatesPanel(), BorderLayout.CENTER);
    }

    @Override
    protected void loadData() {
        // Merges cached typology objects with the parameter objects supplied by the caller; the
        // quote types are added later, per date, by resetRates.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(TValuationPointType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE))
                .addAll(externalMoSet.getAll(ATTRParamType.INSTANCE))
                .getMoSet();
        // Expects moSet to already contain the ATTRParamType objects added just above.
        initDefaultSelectedCurrencies();
    }

    private void initDefaultSelectedCurrencies() {
        // Needs at least one parameter object; only the first is read, and its ATTR_VALUE is taken
        // as the reference currency id.
        ManagedObject paramMo = moSet.getAll(ATTRParamType.INSTANCE).get(0);
        paramCurrencyId = IntegerUtils.getInteger(paramMo.get(ATTRParamType.ATTR_VALUE));
        // Defaults are the preferred currencies plus the reference currency, even if the reference
        // currency is not marked preferred.
        MoList defaultSelectedCurrenciesMos = moSet.getAll(TCurrencyType.INSTANCE, new OrFilter(
                new MoFieldFilter(TCurrencyType.PREFERED_CURRENCY, true), new MoFieldFilter(TCurrencyType.ID, paramCurrencyId)));
        // getUniqueValues merges duplicates, so a reference currency that is also preferred
        // appears once.
        defaultSelectedCurrenciesIds = new ArrayList<>(defaultSelectedCurrenciesMos.getUniqueValues(TCurrencyType.ID));
        Collections.sort(defaultSelectedCurrenciesIds);
        // The supplier is evaluated lazily, so it always reads the valuation point selected at
        // call time, not the one at construction.
        selectionFunctor = new CurrencySelectionFunctor(moAccess.getDescriptionHandler(), moSet,
                () -> CurrenciesPanelUtils.getValuationPointId(selectionHandler));
        selectionFunctor.initDefault(defaultSelectedCurrenciesMos);
    }

    /**
     * Nothing here is ever edited or saved, so the panel reports no changes and commit does
     * nothing.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    private List<ManagedObject> getSelectedCurrencyMos() {
        return selectionFunctor.getSelectedCurrencyMos();
    }

    private JPanel createFilterPanel() {
        MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();

        dateComboBox = new GUIDateComboBox(moAccess.getLocale());
        dateComboBox.setName("date");

        // The label is created separately so that it can mirror the combo's visibility and both
        // hide together.
        JMoComboBox valuationPointCombo = CurrenciesPanelUtils.createValuationPointCombo(selectionHandler,
                "valuationPointCombo", descriptionHandler, moSet);
        // Size measured before the combo is placed in the grid, and restored afterwards.
        Dimension valuationPointComboSize = valuationPointCombo.getPreferredSize();
        JLabel valuationPointLabel = new JLabel(descriptionHandler.getName(TValuationPointType.INSTANCE));
        valuationPointLabel.setVisible(valuationPointCombo.isVisible());

        JPanel filterPanel = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("Date"), dateComboBox)
                .newRow()
                .add(valuationPointLabel)
                .add(valuationPointCombo)
                .newRow()
                .add(createViewButton(), 4, true)
                .insertBlank()
                .getPanel();

        // Re-applies the pre-grid preferred size to the combo.
        JComponentUtils.resizeComponent(valuationPointCombo, valuationPointComboSize);

        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("SearchCriteria")));
        Dimension fitlerDim = new Dimension(500, 170);
        filterPanel.setMinimumSize(fitlerDim);
        filterPanel.setPreferredSize(fitlerDim);
        return filterPanel;
    }

    private JPanel createViewButton() {
        JButton viewButton = new JButton(ATRResource.getString("button.View"),
                IconsResource.getImageIcon("preview.icon"));
        viewButton.setName("View");
        // Reads the date and the selection at click time, so later changes in the dialog are used.
        viewButton.addActionListener(ev -> showRates(getDate(), getSelectedCurrencyMos()));

        JPanel panel = new JPanel(new GridBagLayout());
        // Zero grid width and height with full weights let the button sit in the bottom-right
        // corner of its cell, padded by 5 pixels.
        panel.add(viewButton, new GridBagConstraints(0, 0, 0, 0, 1, 1, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 1, 1));
        return panel;
    }

    private JPanel createRatesPanel() {
        ratesPanel = new JPanel(new BorderLayout());
        ratesPanel.setName("ratesTablePanel");
        ratesPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("exchange.rates")));
        return ratesPanel;
    }

    /**
     * Discards the previous table and rebuilds everything, because the set of columns depends on
     * the selection.
     */
    private void showRates(Date date, List<ManagedObject> currencyMos) {
        // Must run first: it recreates ratesLineObjectType, currencyIdField and the field map that
        // the table builder below relies on.
        resetRates(date, currencyMos);
        // Old toolbar and table are removed before the new ones are added, so repeated refreshes
        // do not stack components.
        ratesPanel.removeAll();
        ratesPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getMessage(
                "exchange.rates.at", DateUtils.formatLocalised(date))));

        // recreate a JTable / JTable model because of dynamic column
        JMoTableBuilder tableBuilder = JMoTableBuilder.init(ratesLineObjectType, moSet,
                new MoSelectionHandler(), moAccess.getDescriptionHandler(),
                MoStatusProvider.NULL, false)
            .setScrollable(true)
            .sortOnNextColumn()
            .addColumn(currencyIdField, new CurrencyComparableProvider(currencyIdField));

        MoStringifier isoCodeStringifier = new CurrencyIsoCodeStringifier();
        // The HashMap has no stable order, so the keys are copied and sorted to give a fixed
        // column order.
        List<DoubleField> rateFields = new ArrayList<>(currencyMosByCurrencyRateField.keySet());
        rateFields.sort(new RateFieldComparator());
        for(DoubleField rateField : rateFields) {
            ManagedObject currencyMo = currencyMosByCurrencyRateField.get(rateField);
            // Header text is the currency's ISO code stringifier output; the cell is formatted
            // through the shared precision action.
            tableBuilder.addColumn(
                    isoCodeStringifier.toString(currencyMo, moSet),
                    new PrecisionStringifier(rateField, precisionAction));
        }
        ratesTable = tableBuilder.getTable();
        // Rebinds the precision refresh to the newest table; older tables are no longer reachable
        // from the action.
        precisionAction.setRefreshFunctor(() -> ratesTable.refresh());

        JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(ratesTable);
        //add ExcelSupport actions
        ExcelSupportBuilder.addExcelSupportToJMo(ratesTable, menu, moSet);
        menu.addSeparator();
        menu.add(precisionAction);
        ratesTable.setPopupMenu(menu);

        // Column 0 is the home currency column; its header shows an icon label, which needs a
        // component renderer to display.
        ratesTable.getColumnModel().getColumn(0).setHeaderRenderer(new JComponentCellRenderer());
        ratesTable.getColumnModel().getColumn(0).setHeaderValue(new JLabel(IconsResource.getImageIcon("cross")));
        ratesPanel.add(createToolbar(), BorderLayout.NORTH);
        ratesPanel.add(new JScrollPane(ratesTable), BorderLayout.CENTER);
        ratesPanel.repaint();
        ratesPanel.revalidate();
    }

    private JToolBar createToolbar() {
        JToolBar toolBar = new JToolBar();
        toolBar.add(createFilterHeaderButton());
        return toolBar;
    }

    private JButton createFilterHeaderButton() {
        JButton createFilterHeaderButton = new JButton(IconsResource.getImageIcon("filter.plus"));
        createFilterHeaderButton.setName("filter");
        // Opens a chooser over the currencies of the current valuation point and redraws the rates
        // once it is closed.
        createFilterHeaderButton.addActionListener(ev -> {
            // Filter is built from the valuation point selected when the button is pressed.
            MoFilter valuationPointFilter = ExchangeCurrencyUtils.getValuationPointFilter(CurrenciesPanelUtils.getValuationPointId(selectionHandler), moSet);
            MoSet localMoSet = MoSetBuilder.init(moAccess.getLocale())
                    .addAll(moSet.getAll(TCurrencyType.INSTANCE, valuationPointFilter))
                    .getMoSet();
            JMoDualTablePanel panel = JMoDualTablePanelBuilder.init(TCurrencyType.INSTANCE,
                    new MoSelectionHandler(), moAccess.getDescriptionHandler(), localMoSet, false)
                    .setSingleFunctor(selectionFunctor)
                    .setListLabel(ATRResource.getString("currencies.label"))
                    .get();
            // The selection is written straight into selectionFunctor by the dual table, so the
            // option pane result is not read.
            JOptionPane optionPane = new JOptionPane(panel);
            JDialog dialog = optionPane.createDialog(this, ATRResource.getString("currency.selection.panel"));
            dialog.setResizable(true);
            dialog.pack();
            // JOptionPane dialogs are modal, so this call blocks until the user closes it, and the
            // redraw below sees the final selection.
            dialog.setVisible(true);
            dialog.dispose();
            // Redraws even if the dialog was cancelled, using whatever selection the functor now
            // holds.
            showRates(getDate(), selectionFunctor.getSelectedCurrencyMos());
        });
        createFilterHeaderButton.setToolTipText(ATRResource.getString("currency.selection.panel"));
        return createFilterHeaderButton;
    }

    /**
     * Loads the quotes for the date, then rebuilds the rate line type and its rows from the given
     * currencies.
     */
    private void resetRates(Date date, List<ManagedObject> currencyMos) {
        List<Integer> currencyIds = MoUtils.getValues(currencyMos, TCurrencyType.ID);
        // Replaces all quote and audit objects in moSet with those of this date for the selected
        // ids, so quotes from an earlier date never feed the next computation.
        moSet.reset(new ObjectType[]{CurrencyQuoteType.INSTANCE, CurrencyQuoteAuditType.INSTANCE},
                moAccess.runQueries(
                        moAccess.startQuery(CurrencyQuoteType.INSTANCE, Constraints.and(
                                        Constraints.equal(CurrencyQuoteType.DATE, date),
                                        Constraints.in(CurrencyQuoteType.CURRENCY_ID, currencyIds)))
                                .select(CurrencyQuoteType.RATE),
                        moAccess.startQuery(CurrencyQuoteAuditType.INSTANCE, Constraints.and(
                                        Constraints.equal(CurrencyQuoteAuditType.DATE, date),
                                        Constraints.in(CurrencyQuoteAuditType.CURRENCY_ID, currencyIds)))
                                .selectAll()));
        // add rate of 1 for param currency
        if (currencyIds.contains(paramCurrencyId)) {
            // Key shape matches the one built in getRate, so findMo locates a loaded quote for the
            // reference currency.
            Key paramCurrencyQuoteKey = KeyBuilder.init(CurrencyQuoteType.INSTANCE)
                    .set(CurrencyQuoteType.CURRENCY_ID, paramCurrencyId)
                    .set(CurrencyQuoteType.DATE, date)
                    .getKey();
            ManagedObject paramCurrencyQuoteMo = moSet.findMo(paramCurrencyQuoteKey);
            // Only adds a rate of 1 when no stored quote exists; a stored quote for the reference
            // currency is kept unchanged.
            if (paramCurrencyQuoteMo == null) {
                moSet.create(paramCurrencyQuoteKey);
                moSet.update(paramCurrencyQuoteKey, CurrencyQuoteType.RATE, 1.0);
            }
        }

        // The row type must exist before the rows are built, since createRatesMos sets its fields.
        createRateLineObjectType(currencyMos);
        List<ManagedObject> lineRatesMos = createRatesMos(currencyMos, date);
        // Old rate lines from a previous refresh are dropped along with their type.
        moSet.reset(new ObjectType[]{ratesLineObjectType}, lineRatesMos);
    }

    /**
     * Builds one row per selected currency; the row currency is the home side and each column
     * currency is the foreign side of the rate.
     */
    private List<ManagedObject> createRatesMos(List<ManagedObject> currencyMos, Date date) {
        ArrayList<ManagedObject> ratesLineMos = new ArrayList<>();
        for (ManagedObject currencyMo : currencyMos) {
            // create mo currency -> currency and add to moset
            ManagedObjectBuilder rateLineMoBuilder = ManagedObjectBuilder.init(ratesLineObjectType);
            Integer homeCurrencyId = currencyMo.get(TCurrencyType.ID);
            rateLineMoBuilder.set(currencyIdField, homeCurrencyId);
            for (Map.Entry<DoubleField,ManagedObject> entry : currencyMosByCurrencyRateField.entrySet()) {
                DoubleField rateField = entry.getKey();
                ManagedObject foreignCurrencyMo = entry.getValue();
                // Example with three selected currencies: each row gets three cells, and the cell
                // where the row and column currency match is 1.
                rateLineMoBuilder.set(rateField, computeRate(date,
                        foreignCurrencyMo.get(TCurrencyType.ID), homeCurrencyId));
            }
            ratesLineMos.add(rateLineMoBuilder.getMo());
        }
        return ratesLineMos;
    }

    /**
     * Cross rate obtained through the reference currency: with a foreign quote of 2.0 and a home
     * quote of 4.0 the result is 2.0 / 4.0 = 0.5.
     */
    private Double computeRate(Date date, Integer foreignCurrencyId, Integer homeCurrencyId) {
        // Same currency on both sides gives 1 without looking up any quote.
        if (Utils.equals(foreignCurrencyId, homeCurrencyId)) {
            return 1d;
        }
        Double foreignRate = getRate(date, foreignCurrencyId);
        Double homeRate = getRate(date, homeCurrencyId);
        // Either operand may be null when no quote was loaded for that currency on the date;
        // DoubleUtils.divide receives it unchanged.
        return DoubleUtils.divide(foreignRate, homeRate);
    }

    /**
     * Looks up the loaded quote by currency and date; the reference currency always yields 1, even
     * without a stored quote.
     */
    private Double getRate(Date date, Integer currencyId) {
        if (Utils.equals(currencyId, paramCurrencyId)) {
            return 1d;
        }
        ManagedObject currencyQuoteMo = moSet.findMo(KeyBuilder.init(CurrencyQuoteType.INSTANCE)
                .set(CurrencyQuoteType.CURRENCY_ID, currencyId)
                .set(CurrencyQuoteType.DATE, date)
                .getKey());
        // No quote for this currency on the date, so the rate is reported as null.
        if (currencyQuoteMo == null) {
            return null;
        }
        return currencyQuoteMo.get(CurrencyQuoteType.RATE);
    }

    /**
     * Builds a fresh row type: a CURRENCY_ID key linking to TCurrencyType plus one double column
     * per selected currency.
     */
    private void createRateLineObjectType(List<ManagedObject> currencyMos) {
        // Cleared first so that fields from the previous type are not shown or sorted with the new
        // one.
        currencyMosByCurrencyRateField.clear();

        ObjectTypeBuilder ratesLineObjectTypeBuilder = new ObjectTypeBuilder("ratesLine").setTableName("RATES_LINE");
        currencyIdField = FieldFactory.init(ratesLineObjectTypeBuilder, "id", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
        FieldStringifiers.registerStringifier(currencyIdField, new MoLinkStringifier(currencyIdField, new CurrencyIsoCodeStringifier()));
        ratesLineObjectTypeBuilder.addKey(currencyIdField);

        // Columns are numbered from 1 in selection order, for example foreignCurrencyId1 to
        // foreignCurrencyId3 for three currencies; display order is set later by
        // RateFieldComparator.
        int count = 1;
        // there is one line per home currency, so currency fields are dynamically created
        for (ManagedObject currencyMo : currencyMos) {
            DoubleField currencyField = FieldFactory.init(ratesLineObjectTypeBuilder, "foreignCurrencyId" + count, "FOREIGN_CURRENCY_ID_" + count).asDouble();
            currencyMosByCurrencyRateField.put(currencyField, currencyMo);
            count++;
        }
        ratesLineObjectType = ratesLineObjectTypeBuilder.getObjectType();
    }

    /**
     * An empty date combo falls back to the current moment.
     */
    private Date getDate() {
        Date date = dateComboBox.getDate();
        if (date != null) {
            return date;
        } else {
            return new Date();
        }
    }

    /**
     * To sort currencies
     */
    private class CurrencyComparableProvider implements MoComparableProvider {
        private final LinkField currencyIdField;

        private CurrencyComparableProvider(LinkField currencyIdField) {
            this.currencyIdField = currencyIdField;
        }

        /**
         * Resolves the row's home currency through the link field and wraps it, so table sorting
         * uses compareIsoCode.
         */
        @Override
        @SuppressWarnings("rawtypes")
        public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
            ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(
                    TCurrencyType.INSTANCE, mo.get(currencyIdField)));
            return new CurrencyComparator(currencyMo);
        }

        /**
         * Compares the two wrapped currencies with the same rule that orders the columns.
         */
        private class CurrencyComparator implements Comparable<CurrencyComparator> {
            private final ManagedObject currencyMo;

            private CurrencyComparator(ManagedObject currencyMo) {
                this.currencyMo = currencyMo;
            }

            @Override
            public int compareTo(CurrencyComparator otherCurrencyComparator) {
                return compareIsoCode(currencyMo,
                        otherCurrencyComparator.currencyMo);
            }
        }
    }

    /**
     * To sort currency fields
     */
    private class RateFieldComparator implements Comparator<DoubleField> {
        /**
         * Looks up each field's currency in the current map; both fields must come from the latest
         * createRateLineObjectType call.
         */
        @Override
        public int compare(DoubleField field1, DoubleField field2) {
            ManagedObject currencyMo1 = currencyMosByCurrencyRateField.get(field1);
            ManagedObject currencyMo2 = currencyMosByCurrencyRateField.get(field2);
            return compareIsoCode(currencyMo1, currencyMo2);
        }
    }

    /**
     * First selected currencies, then sort by iso code
     */
    private int compareIsoCode(ManagedObject currencyMo1, ManagedObject currencyMo2) {
        // indexOf returns -1 for currencies outside the default list, which places them after all
        // defaults.
        int index1 = defaultSelectedCurrenciesIds.indexOf(currencyMo1.get(TCurrencyType.ID));
        int index2 = defaultSelectedCurrenciesIds.indexOf(currencyMo2.get(TCurrencyType.ID));
        // Two defaults keep the order of their ids, e.g. with defaults [3, 7] currency 3 sorts
        // before 7, and 7 sorts before any non-default.
        if (index1 != -1 && index2 != -1) {
            return Utils.compare(index1, index2);
        } else if (index1 != -1) {
            return -1;
        } else if (index2 != -1) {
            return 1;
        }
        // Non-default currencies are ordered by comparing the text from their type's registered
        // stringifier.
        MoStringifier stringifier = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE);
        return Utils.compare(stringifier.toString(currencyMo1, moSet), stringifier.toString(currencyMo2, moSet));
    }
}
