/*
 * Shows, read-only, the external indicator values stored per instrument for one indicator type,
 * data provider and date, optionally limited to the instruments a portfolio holds on that date.
 * The constructor loads the typologies into a shared MoSet and builds a selection area whose
 * combos feed a MoSelectionHandler. The View button is enabled only once an indicator type, a
 * provider and a date are chosen. Pressing View queries the stored values in a date window derived
 * from the indicator type's lag, turns them into rows through a
 * GraphicalExternalIndicatorTypeHandler and rebuilds the table with one column per indicator
 * field. Rows whose date differs from the chosen date are coloured, and two check boxes filter
 * rows by whether any value is filled.
 */
package com.brabetor.client.datamgt.instrument.instrData.external;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.typologies.OpenTypologyActionBuilder;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldsComparatorBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.DayStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.instrument.AuditInstrDataType;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeLgType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * Define a GUI Component that permit to display external dates for a dateFilter and other selection field.
 * The component doesn't allow to editor values
 */
public class ExternalIndicatorsByDatePanel extends AbstractJMoPanel {

    /**
     * Used both for the startup typology queries and for the queries run on each View.
     */
    private final MoAccess moAccess;
    private MoSet moSet; // the current set of indicator values
    /**
     * Shared by the combo boxes, the table and the typology button; the enable rule and view read
     * the last selected indicator type, data provider and portfolio from it.
     */
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;

    private JMoComboBox dataProviderPtfCombo;
    private GUIDateComboBox dateFilter;
    private JMoFilterableCombo ptfCombo;
    private JButton viewBtn;
    /**
     * Stays null until the first View; each View replaces it, and the table columns and the check
     * box filters read their fields from the current instance.
     */
    private GraphicalExternalIndicatorTypeHandler externalIndicatorTypeHandler;
    /**
     * Both check boxes are recreated with every table, so their state is lost on each View.
     */
    private JCheckBox hideMissingCheckBox;
    private JCheckBox hideFilledCheckBox;
    /**
     * Created once in createLayout; its content is emptied and replaced by a new table panel on
     * each View.
     */
    private JPanel indicatorsTablePanel;
    private JMoComboBox indicatorTypeCombo;

    public ExternalIndicatorsByDatePanel(final MoAccess moAccess) {

        // loadData must run before createLayout, because the selection combos and their editor
        // factory are built on the moSet it fills.
        this.moAccess = moAccess;
        selectionHandler = new MoSelectionHandler();
        descriptionHandler = moAccess.getDescriptionHandler();
        loadData();
        createLayout();
    }

    protected void createLayout() {

        setLayout(new BorderLayout());
        add(createSelectionPanel(), BorderLayout.NORTH);

        indicatorsTablePanel = new JPanel(new BorderLayout());
        indicatorsTablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("indicator.userDefined")));
        add(indicatorsTablePanel, BorderLayout.CENTER);
    }

    @Override
    protected void loadData() {
        // Indicator types exclude the default type and any type with a source set; portfolios only
        // bring code and name, which the combo needs; instruments are resolved through the cached
        // instrument set used as a delegate.
        moSet = MoSetBuilder.init(moAccess.getLocale())//
                .addAll(moAccess.getFromCache(TDataProviderType.INSTANCE))//
                .useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE))//
                .addAll(moAccess.runQueries(moAccess.startQuery(TIndicatorTypeType.INSTANCE, Constraints.and(//
                                Constraints.notEqual(TIndicatorTypeType.ID, TIndicatorTypeType.DEFAULT_TYPE_ID), //
                                Constraints.isNull(TIndicatorTypeType.SOURCE))).selectAll(), //
                        moAccess.startQuery(TIndicatorTypeLgType.INSTANCE).selectAll(), //
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribStandardConstraint())//
                                .select(PortfolioType.CODE) //
                                .select(PortfolioType.NAME)))//
                .getMoSet();
    }

    @Override
    public boolean isModified() {
        // The panel never edits values, so it never reports a change and commit has nothing to
        // save.
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    private JPanel createFilterPanel(JMoTable indicatorsTable) {

        hideMissingCheckBox = new JCheckBox(ATRResource.getString("IndicatorPanel.hide.missing"));
        hideMissingCheckBox.setName("hideMissingIndicators");
        // Each box rebuilds the whole filter from the state of both boxes, so the order in which
        // they are ticked does not matter.
        hideMissingCheckBox.addActionListener(e -> filterTable(indicatorsTable));
        hideFilledCheckBox = new JCheckBox(ATRResource.getString("IndicatorPanel.hide.existing"));
        hideFilledCheckBox.setName("hideFilledIndicators");
        hideFilledCheckBox.addActionListener(e -> filterTable(indicatorsTable));
        return GUIGridPanelBuilder.init()//
                .add(hideMissingCheckBox)//
                .add(hideFilledCheckBox)//
                .getFilledPanel();
    }

    private void filterTable(final JMoTable indicatorsTable) {

        // Starts from the filter that lets every row through and narrows it with an AND for each
        // ticked box.
        MoFilter tableFilter = MoFilter.ALL;

        if (hideMissingCheckBox.isSelected()) {
            List<IsNotNullFilter> areNotNullFilters = new ArrayList<>();
            // display the rows in which there is something (one filled field minimum)
            for (DoubleField indicatorField : externalIndicatorTypeHandler.getIndicatorFields()) {
                areNotNullFilters.add(new IsNotNullFilter(indicatorField));
            }

            // An OR of not-null tests keeps a row when at least one indicator field holds a value;
            // a row with values in two of three fields stays, a row with none is hidden.
            tableFilter = new AndFilter(tableFilter, new OrFilter(areNotNullFilters.toArray(new IsNotNullFilter[areNotNullFilters.size()])));
        }

        if (hideFilledCheckBox.isSelected()) {
            // display the rows in which there is nothing (all fields empty)
            List<IsNullFilter> areNullFilters = new ArrayList<>();
            for (DoubleField indicatorField : externalIndicatorTypeHandler.getIndicatorFields()) {
                areNullFilters.add(new IsNullFilter(indicatorField));
            }
            // An AND of null tests keeps a row only when every indicator field is empty; with both
            // boxes ticked a row would need a value and no value at once, so no row passes.
            tableFilter = new AndFilter(tableFilter, new AndFilter(areNullFilters.toArray(new IsNullFilter[areNullFilters.size()])));
        }

        // The new filter is shown only after the refresh that follows.
        indicatorsTable.setFilter(tableFilter);
        indicatorsTable.refresh();

    }

    private JPanel createIndicatorsTablePanel() {

        // Must run after view, which sets the handler and puts the row objects into moSet.
        final DateField dateField = externalIndicatorTypeHandler.getDateField();
        // One renderer parameter instance serves every column, so the lag colour marks the whole
        // row, not a single cell.
        final LagRendererParameters rendererParameters = new LagRendererParameters(dateField, dateFilter);
        final LinkField instrumentField = externalIndicatorTypeHandler.getInstrumentField();

        // Columns come in this order: day of week, date (sorted by default), instrument, then one
        // per indicator field of the handler.
        JMoTableBuilder tableBuilder = JMoTableBuilder//
                .init(externalIndicatorTypeHandler.getObjectType(), moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)//
                .addColorColumn(ATRResource.getString("dayOfWeek"), new DayStringifier(dateField), rendererParameters)//
                .sortOnNextColumn()// The next column is sorted by default
                .addColorColumn(dateField.getName(), dateField, rendererParameters)//
                .addColorColumn(instrumentField.getName(), instrumentField, rendererParameters);

        List<DoubleField> indicatorFields = externalIndicatorTypeHandler.getIndicatorFields();
        // Used by getHeaderColumn to turn each indicator field into a readable column title.
        MoStringifier indicatorTypeStringifier = TypeStringifiers.getStringifier(TIndicatorTypeType.INSTANCE);

        for (DoubleField indicatorField : indicatorFields) {
            tableBuilder.addColorColumn(getHeaderColumn(indicatorField, indicatorTypeStringifier), indicatorField, rendererParameters);
        }
        tableBuilder.setScrollable(true);
        final JMoTable indicatorsTable = tableBuilder.getTable();
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setName("indicatorsTablePanel");
        tablePanel.add(new JScrollPane(indicatorsTable), BorderLayout.CENTER);
        tablePanel.add(createFilterPanel(indicatorsTable), BorderLayout.SOUTH);

        JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(indicatorsTable);
        // Excel export works on the same moSet that backs the table.
        ExcelSupportBuilder.addExcelSupportToJMo(indicatorsTable, menu, moSet);

        TableUtils.resizeColumn(indicatorsTable, 2, 300);
        return tablePanel;
    }

    /**
     *
     * Define a customized color (if there is a lag on the date).
     */
    private static class LagRendererParameters implements RendererParameters {

        /**
         * Foreground for unselected rows whose date differs from the date filter.
         */
        private static final Color BLUE_COLOR = new Color(56, 150, 255);

        private final DateField dateField;
        private final GUIDateComboBox dateFilter;

        private LagRendererParameters(DateField dateField, GUIDateComboBox dateFilter) {
            this.dateField = dateField;
            this.dateFilter = dateFilter;
        }

        /**
         * Reads the filter's date at render time, not at View time; after the user changes the
         * date without pressing View, the colouring follows the new date while the rows stay those
         * of the old one. With the filter on the 10th, a row dated the 7th counts as lagging and
         * turns blue.
         */
        private boolean hasLag(ManagedObject mo) {

            Date searchDate = dateFilter.getDate();
            Date currentDate = mo.get(dateField);

            return !DateUtils.equals(searchDate, currentDate);
        }

        @Override
        public Style getStyle(final ManagedObject mo) {

            return new Style() {

                @Override
                public Color getForegroundColor(boolean isCellSelected) {

                    if (hasLag(mo)) {
                        if (isCellSelected) {
                            // Yellow color if selected
                            return Color.YELLOW;
                        } else {
                            return BLUE_COLOR;
                        }
                    }
                    // Rows without lag get no foreground colour of this style's own.
                    return null;
                }

                @Override
                public Color getBackgroundColor() {
                    return null;
                }

                @Override
                public int getFontStyle() {
                    return Font.PLAIN;
                }

                @Override
                public Color getSelectedBackgroundColor() {
                    return null;
                }

                @Override
                public Border getCellSelectionBorder() {
                    return null;
                }

                @Override
                public boolean isFullyFilled() {
                    return false;
                }
            };
        }
    }

    private String getHeaderColumn(DoubleField indicatorField, MoStringifier indicatorTypeStringifier) {

        // The indicator field's name is read as the id of its indicator type, and that id keys the
        // lookup in moSet.
        Integer indicatorTypeId = IntegerUtils.getInteger(indicatorField.getName());

        ManagedObject indicatorTypeMo = moSet.findMo(KeyBuilder.createSingle(TIndicatorTypeType.INSTANCE, indicatorTypeId));

        // Happens when the id is not among the types loaded by loadData, for example the default
        // type or a type with a source, which that query excludes.
        if (indicatorTypeMo == null) {
            return "ERROR !";
        }

        String indicatorName = indicatorTypeStringifier.toString(indicatorTypeMo, moSet);
        // Falls back from the stringified name to the external code, then to the bracketed id:
        // type 42 with neither yields "[42]".
        if (StringUtils.isEmptyString(indicatorName)) {
            indicatorName = indicatorTypeMo.get(TIndicatorTypeType.EXT_CODE);
        }

        if (StringUtils.isEmptyString(indicatorName)) {
            return "[" + indicatorTypeId + "]";
        }
        return indicatorName;
    }

    private boolean viewButtonMustBeEnabled() {
        final ManagedObject indicatorTypeMo = selectionHandler.getLastSelectedMo(TIndicatorTypeType.INSTANCE);
        final ManagedObject providerMo = selectionHandler.getLastSelectedMo(TDataProviderType.INSTANCE);
        // The portfolio is optional and takes no part; view relies on this rule to read the
        // provider and indicator type without null checks.
        return providerMo != null && indicatorTypeMo != null && dateFilter.getDate() != null;
    }

    private JPanel createSelectionPanel() {

        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        // The view button must exist before the date listener and the button panel below reference
        // it.
        createViewButton();

        // create the origin parameters
        Locale locale = moSet.getCurrentLocale();
        dateFilter = new GUIDateComboBox(locale);
        dateFilter.setName("dateFilter");
        // Every date change re-evaluates the enable rule.
        dateFilter.addActionListener(e -> viewBtn.setEnabled(viewButtonMustBeEnabled()));

        MoSingleSelectionListener viewButtonListener = (selectedMo) -> {
            viewBtn.setEnabled(viewButtonMustBeEnabled());
        };
        // One listener serves both types; portfolio selection has none because it does not affect
        // enabling.
        selectionHandler.addListener(TIndicatorTypeType.INSTANCE, viewButtonListener);
        selectionHandler.addListener(TDataProviderType.INSTANCE, viewButtonListener);

        // create the origin combo
        ptfCombo = PortfolioComboBoxBuilder.init(editorFactory).get();

        // Offers only providers passing TDataProviderType's not-source-setting filter; selecting
        // one records it in selectionHandler, which fires the listener above.
        dataProviderPtfCombo = editorFactory.getSelectionComboBox(TDataProviderType.EXT_NAME//
                , TDataProviderType.getNotSourceSettingMoFilter()//
                , false//
                , new SelectionChange.Default(TDataProviderType.INSTANCE, selectionHandler));

        indicatorTypeCombo = editorFactory.getSelectionComboBox(TIndicatorTypeType.EXT_NAME//
                , MoFilter.ALL//
                , false//
                , new SelectionChange.Default(TIndicatorTypeType.INSTANCE, selectionHandler));

        // ----------------- Create layout
        final JPanel buttonPanel = GUIGridPanelBuilder.init()//
                .add(createClearButton())//
                .add(viewBtn)//
                .getFilledPanel();

        final JButton viewTypoBtn = createViewTypoButton();

        final JPanel panel = GUIGridPanelBuilder.init()//
                .add(ATRResource.getString("Date"), dateFilter)//
                .add(descriptionHandler.getName(TIndicatorTypeType.INSTANCE), indicatorTypeCombo).add(viewTypoBtn).insertGlue()//
                .newRow()//
                .add(descriptionHandler.getName(TDataProviderType.INSTANCE), dataProviderPtfCombo) //
                .newRow()//
                .add(descriptionHandler.getName(PortfolioType.INSTANCE), ptfCombo)//
                .resizeAllComboBox()//
                .getFilledPanel();

        // Runs after resizeAllComboBox, so this width cap is the last size set on the portfolio
        // combo.
        resizePtfCombo();

        JPanel selectionPanel = new JPanel(new GridBagLayout());
        // The criteria grid takes all spare width at the top left; the buttons sit one row below
        // and one column to the right, pinned north-east.
        selectionPanel.add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        selectionPanel.add(buttonPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        JComponentUtils.resizeComponent(viewTypoBtn, new Dimension(20, 20));

        return selectionPanel;
    }

    private void resizePtfCombo() {
        Dimension dimension = ptfCombo.adjustSize();
        // Caps the width at 300 and keeps the height: a natural width of 450 becomes 300, while
        // 200 stays 200.
        int width = Math.min(dimension.width, 300);
        Dimension dimension1 = new Dimension(width, dimension.height);
        ptfCombo.setPreferredSize(dimension1);
    }

    private JButton createViewTypoButton() {
        // Opens the typology of the selected indicator type, matched by its ID on both sides.
        final JMoFrameButton viewTypoBtn = OpenTypologyActionBuilder.init()//
                .sourceField(TIndicatorTypeType.ID)//
                .targetedField(TIndicatorTypeType.ID)//
                .getButton(moSet, moAccess, selectionHandler);
        viewTypoBtn.setName("viewTypoBtn");
        return viewTypoBtn;
    }

    private JButton createClearButton() {
        final JButton clearBtn = new JButton(ATRResource.getString("Clear"), IconsResource.getImageIcon("clear.icon"));
        clearBtn.setName("cleardateFilter");
        clearBtn.setEnabled(true);
        clearBtn.addActionListener(e -> clearSelectionFromCriteria());
        return clearBtn;
    }

    private void clearSelectionFromCriteria() {
        // Resets every criterion; the table already shown stays until the next View.
        dateFilter.setDate(null);
        dataProviderPtfCombo.setSelectedItem(null);
        indicatorTypeCombo.setSelectedItem(null);
        ptfCombo.setSelectedItem(null);
        ptfCombo.setEnabled(true);
        updateUI();
    }

    private void createViewButton() {
        // Starts disabled because no criteria are chosen when the panel is built.
        viewBtn = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
        viewBtn.setName("viewdateFilter");
        viewBtn.setEnabled(false);
        viewBtn.addActionListener(e -> {
            // The order is needed: the old table is removed, view reloads moSet and the handler,
            // and only then can the new table be built from them; revalidate lays out the replaced
            // content.
            indicatorsTablePanel.removeAll();
            view(dateFilter.getDate());
            indicatorsTablePanel.add(createIndicatorsTablePanel(), BorderLayout.CENTER);
            indicatorsTablePanel.revalidate();

        });
    }

    private void view(final Date toDate) {

        // With no portfolio selected portfId stays null, and getPortfolioConstraint then adds no
        // holdings join.
        final ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        Integer portfId = null;
        if (portfMo != null) {
            portfId = portfMo.get(PortfolioType.ID);
        }
        // No null check here; the enable rule ensures both selections exist when View is pressed.
        final Integer dataProviderId = selectionHandler.getLastSelectedMo(TDataProviderType.INSTANCE).get(TDataProviderType.ID);
        final Integer indicatorTypeId = selectionHandler.getLastSelectedMo(TIndicatorTypeType.INSTANCE).get(TIndicatorTypeType.ID);

        // Replaces the indicator and audit objects of those two types left by a previous View with
        // the newly loaded ones.
        moSet.reset(new ObjectType[] {InstrFreeIndicatorsType.INSTANCE, AuditInstrDataType.INSTANCE},
                loadFreeIndicatorMos(toDate, indicatorTypeId, portfId, dataProviderId));

        List<ManagedObject> indicatorMos = moSet.getAll(InstrFreeIndicatorsType.INSTANCE);
        MoFieldFilter filter = new MoFieldFilter(TIndicatorTypeType.ID, indicatorTypeId);
        // The filter restricts the handler to the selected indicator type.
        externalIndicatorTypeHandler = GraphicalExternalIndicatorTypeHandler.init(descriptionHandler, moSet, filter);

        // Converts the loaded indicator values into row objects of the handler's object type for
        // the chosen provider; the second reset installs them as the rows the table displays.
        List<ManagedObject> graphicalIndicatorMos = externalIndicatorTypeHandler.createGraphicalIndicatorsMosFromDate(indicatorMos, dataProviderId);
        moSet.reset(new ObjectType[] {externalIndicatorTypeHandler.getObjectType()}, graphicalIndicatorMos);
    }

    private List<ManagedObject> loadFreeIndicatorMos(Date toDate, Integer indicatorTypeId, Integer portfId, Integer dataProviderId) {

        final ManagedObject indicatorTypeMo = moSet.findMo(KeyBuilder.createSingle(TIndicatorTypeType.INSTANCE, indicatorTypeId));
        // The lag selects the date window in getDateConstraints, and a null lag also triggers the
        // keep-one-per-instrument step below.
        final Integer lag = indicatorTypeMo.get(TIndicatorTypeType.LAG);

        List<ManagedObject> mos = moAccess.runQueries(moAccess.startQuery(InstrFreeIndicatorsType.INSTANCE, Constraints.and(//
                                Constraints.equal(InstrFreeIndicatorsType.INDICATOR_TYPE_ID, indicatorTypeId),//
                                getPortfolioConstraint(portfId, toDate), //
                                getDataProviderConstraint(dataProviderId), //
                                getDateConstraints(toDate, indicatorTypeId))//
                ).selectAll());

        // When there is no lag we must filter the most recent indicator value for each instrument (before toDate)
        if (lag == null && !mos.isEmpty()) {
            // Sorting groups rows by instrument; the loop keeps a row each time the instrument id
            // changes, so one row per instrument survives, the one the comparator orders first by
            // begin date. Rows (7, 3rd), (7, 5th), (9, 2nd) keep two rows: the first for 7 and the
            // one for 9.
            mos.sort(MoFieldsComparatorBuilder.init().compareFields(false, InstrFreeIndicatorsType.INSTR_ID, InstrFreeIndicatorsType.BEGIN_DATE).get());

            Integer previousInstrId = null;
            List<ManagedObject> filteredMos = new ArrayList<>();
            for (ManagedObject mo : mos) {
                Integer instrId = mo.get(InstrFreeIndicatorsType.INSTR_ID);
                if (!Utils.equals(previousInstrId, instrId)) {
                    previousInstrId = instrId;
                    filteredMos.add(mo);
                }
            }
            mos = filteredMos;
        }
        return mos;
    }

    private Constraint getDataProviderConstraint(Integer dataProviderId) {
        if (dataProviderId == null) {
            // Without an id, NULL_CONSTRAINT takes the place of the provider equality.
            return Constraint.NULL_CONSTRAINT;
        }
        return Constraints.equal(InstrFreeIndicatorsType.DATA_PROVIDER_ID, dataProviderId);
    }

    private Constraint getPortfolioConstraint(Integer portfId, Date toDate) {

        if (portfId == null) {
            return Constraint.NULL_CONSTRAINT;
        }
        // Joins each indicator's instrument to the holdings, keeping only instruments the
        // portfolio holds on toDate.
        return Constraints.and(Constraints.equal(InstrFreeIndicatorsType.INSTR_ID, ATTRHoldingType.INSTR_ID), //
                Constraints.equal(ATTRHoldingType.PORTFOLIO_ID, portfId),//
                Constraints.equal(ATTRHoldingType.DATE, toDate));
    }

    private Constraint getDateConstraints(Date toDate, Integer indicatorTypeId) {
        // Looks the lag up the same way loadFreeIndicatorMos does, from the types in moSet.
        final ManagedObject indicatorTypeMo = moSet.findMo(KeyBuilder.createSingle(TIndicatorTypeType.INSTANCE, indicatorTypeId));
        final Integer lag = indicatorTypeMo.get(TIndicatorTypeType.LAG);

        // A null lag takes begin dates before toDate, and the caller then keeps one per
        // instrument; lag 0 takes exactly toDate; lag 3 with toDate on the 10th takes begin dates
        // greater than the 7th and lesser than the 10th.
        if (lag == null) {
            return Constraints.lesserThan(InstrFreeIndicatorsType.BEGIN_DATE, toDate);
        } else if (lag == 0) {
            return Constraints.equal(InstrFreeIndicatorsType.BEGIN_DATE, toDate);
        } else {
            return Constraints.and(Constraints.greaterThan(InstrFreeIndicatorsType.BEGIN_DATE, DateUtils.removeDaysFromDate(toDate, lag)), //
                    Constraints.lesserThan(InstrFreeIndicatorsType.BEGIN_DATE, toDate));
        }
    }

}
