/*
 * Builds a Swing panel that shows one table tab per risk series, with one row per instrument and
 * one column per date, plus a toolbar button that exports every tab to Excel. The constructor
 * first calls loadData to fill mainMoSet with the portfolio, the instrument-limit parameter and
 * the effect types. It then calls createLayout, which makes the tab builder and the export action
 * and then runs buildSeriePanels. That method gets the series matrices from a visitor over the
 * effect type, orders them and turns each one into a generated object type, a MoSet and a table.
 * Each table registers an Excel adapter in a shared list, and the export action reads that list
 * only when it runs.
 */
package com.brabetor.client.risk.ampere.restitution.viewSeries;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelAdapterContainer;
import com.brabetor.gui.table.excel.ExcelAdaptersProvider;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.gui.table.excel.ExcelTableAdapter;
import com.brabetor.gui.table.exports.ExcelExportAction;
import com.brabetor.interfaces.risk.operations.riskampere.riskampere.RiskAmpereViewSeriesOperationContext;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.riskampere.TRiskAmpereEffectLgType;
import com.brabetor.metamodel.results.riskampere.TRiskAmpereEffectType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class ViewSeriesPanel extends AbstractJMoPanel {
    
    /**
     * Passed as the export format to every date column, next to the on-screen percent format.
     */
    private static final DoubleFormat.SimpleDoubleFormat EXPORT_FORMAT = new DoubleFormat.SimpleDoubleFormat(12);

    /**
     * Supplies the effect type id, the instrument ids, the date sets, the mode flags and the
     * portfolio id.
     */
    private final RiskAmpereViewSeriesOperationContext context;

    /**
     * Set by loadData and read later by the instrument-limit lookup, the file name and the effect
     * type name, so it must be loaded before createLayout runs.
     */
    private MoSet mainMoSet;

    private final MoAccess moAccess;
    /**
     * Used as the owner of the confirm dialog.
     */
    private final Component parent;

    /**
     * A single selection handler shared by every series table.
     */
    private final MoSelectionHandler selectionHandler;

    private final MoDescriptionHandler descriptionHandler;

    /**
     * Holds one container per series tab, added in createPopupMenu, and is handed by reference to
     * the export provider.
     */
    private final List<ExcelAdapterContainer> excelAdapterContainers = new ArrayList<>();

    /**
     * Created in createLayout before buildSeriePanels, which adds tabs to it.
     */
    private GuiTabbedPanelBuilder tabbedPanelBuilder;

    /**
     * Starts true and becomes false only when the user answers No to the instrument-count dialog;
     * callers can read it after construction to decide whether to show the panel.
     */
    private boolean isPanelDisplayed = true;

    /**
     * @param context the operation context
     * @param moAccess an mo access to get the object runtime config
     * @param parent the container of this panel must be used to open new windows.
     */
    public ViewSeriesPanel(RiskAmpereViewSeriesOperationContext context, MoAccess moAccess, Component parent) {
        this.moAccess = moAccess;
        this.parent = parent;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.context = context;

        this.selectionHandler = new MoSelectionHandler();

        // The fields above must be set first, and loadData must run before createLayout because
        // layout building reads mainMoSet.
        loadData();
        createLayout();

        setName("ViewSeriesPanel");
    }

    public boolean isPanelDisplayed() {
        return isPanelDisplayed;
    }

    /**
     * Builds one tab per series, sorted by serie type position and then by name; with no effect
     * type id it adds no tabs.
     */
    private void buildSeriePanels() {

        Integer effectTypeId = context.getEffectTypeId();
        if (effectTypeId == null) {
            return;
        }

        // This is null when no parameter object was loaded, and then no limit is applied.
        Integer maxInstrCount = getRiskAmpereViewSeriesMaxInstrCount();
        int instrCount = context.getInstrIds().size();
        if(maxInstrCount != null && instrCount > maxInstrCount) {
            int option = JOptionPane.showConfirmDialog(this.parent, Message.warning("msg.risk.ampere.viewSeries.max.instrCount.confirm").set("MAX_INSTR_COUNT", maxInstrCount).set("INSTR_COUNT", instrCount).toString(), ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // A value of 1 is JOptionPane.NO_OPTION; closing the dialog returns CLOSED_OPTION
            // (-1), which takes the else branch and builds the tabs anyway.
            if (option == 1){
                this.isPanelDisplayed = false;
                return;
            } else {
                this.isPanelDisplayed = true;
            }
        }

        SeriesRiskAmpereEffectTypeVisitor effectTypeVisitor = new SeriesRiskAmpereEffectTypeVisitor(context);
        // The visitor is dispatched on the effect type id and fills the series and serie type maps
        // read below.
        TRiskAmpereEffectType.visit(effectTypeId, effectTypeVisitor);

        Map<String, double[][]> seriesByName = effectTypeVisitor.getSeriesByName();
        Set<String> seriesNames = seriesByName.keySet();

        Map<String, SerieType> serieTypeByName = effectTypeVisitor.getSerieTypeByName();
        List<String> sortedSeriesNames = sortSerieNames(serieTypeByName, seriesNames);

        for (String name : sortedSeriesNames) {
            double[][] series = seriesByName.get(name);
            addSeries(name, series);
        }

    }

    /**
     * Takes the first loaded parameter object for the view-series instrument limit and converts
     * its value to an Integer.
     */
    private Integer getRiskAmpereViewSeriesMaxInstrCount() {

        MoList paramMos = mainMoSet.getAll(ATTRParamType.INSTANCE);
        ManagedObject paramMo = paramMos.getFirstOrNull();
        if (paramMo == null) {
            return null;
        }
        return IntegerUtils.getInteger(paramMo.get(ATTRParamType.ATTR_VALUE));

    }

    /**
     * Turns one series matrix into table rows, where series[j][k] is instrument j (in context
     * order) at date k (after dropping the first date). For example, 3 instruments and dates d0,
     * d1, d2 give columns d1 and d2, so the matrix needs at least 3 rows of 2 values.
     */
    private void addSeries(String name, double[][] series) {

        // The type and table name come from the series name with spaces removed, e.g. "Total
        // Effect" becomes "TotalEffect_Type".
        ObjectTypeBuilder objectTypeBuilder = new ObjectTypeBuilder(name.replace(" ", "") + "_Type").setTableName(name.replace(" ", "") + "_Type");

        // matrix declaration
        IntegerField keyField = FieldFactory.init(objectTypeBuilder, "id", "ID").asInteger();
        objectTypeBuilder.addKey(keyField);

        LinkField INSTR_ID = FieldFactory.init(objectTypeBuilder, "instrId", "INSTR_ID").asLink(InstrumentType.INSTANCE);

        ArrayList<DoubleField> valueFields = new ArrayList<>();
        // At least one date is needed here, because index 0 of the copied list is removed.
        Set<Date> dateSet = getDates();

        // dates
        ArrayList<Date> dates = new ArrayList<>(dateSet);
        // Which date is first depends on the iteration order of the set returned by getDates.
        dates.remove(0);// skip the first date

        // instrs
        List<Integer> instrIds = context.getInstrIds();
        // field declarations
        for (Date date : dates) {
            // Each column's name and label are the formatted date, which is the key used to look
            // the field up again below.
            valueFields.add(FieldFactory.init(objectTypeBuilder, DateUtils.format(date), DateUtils.format(date)).asDouble(DoubleFormat.PERCENT, EXPORT_FORMAT));
        }

        // i is the generated row key, starting at 1; j is the matrix row for the current
        // instrument.
        int i = 1, j = 0;
        List<ManagedObject> resultMos = new ArrayList<>();
        for (Integer instrId : instrIds) {
            Key key = KeyBuilder.createSingle(objectTypeBuilder.getObjectType(), i++);

            ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(objectTypeBuilder.getObjectType(), key);

            moBuilder.set(INSTR_ID, instrId);

            int k = 0;
            for (Date date : dates) {

                double value = series[j][k];

                // Looks the field up by the same formatted date string it was declared with.
                DoubleField field = (DoubleField) objectTypeBuilder.getObjectType().getField(DateUtils.format(date));
                moBuilder.set(field, value);

                k++;
            }

            resultMos.add(moBuilder.getMo());
            j++;
        }
        // create the tables
        createTablePanel(name, objectTypeBuilder, INSTR_ID, valueFields, resultMos);

    }

    /**
     * Puts the rows and the instruments they reference into a MoSet owned by this tab, then builds
     * the table, its popup menu and the tab.
     */
    private void createTablePanel(String name, ObjectTypeBuilder objectTypeBuilder, LinkField INSTR_ID, ArrayList<DoubleField> valueFields, List<ManagedObject> resultMos) {

        MoSet localMoSet = MoSetBuilder.init(this.moAccess.getLocale()).getMoSet();

        // Only instruments that appear in the rows are queried, and only their NAME is selected.
        Set<Integer> instrumentIds = MoUtils.getDistinctValues(resultMos, INSTR_ID);

        localMoSet.reset(new ObjectType[]{objectTypeBuilder.getObjectType()}, resultMos);
        // Loading the instruments into the same MoSet lets the INSTR_ID link column show
        // instrument names.
        localMoSet.reset(InstrumentType.INSTANCE, this.moAccess.startQuery(InstrumentType.INSTANCE, Constraints.in(InstrumentType.ID, instrumentIds)).select(InstrumentType.NAME).execute());

        JMoTableBuilder tableBuilder = JMoTableBuilder.init(objectTypeBuilder.getObjectType(), localMoSet, this.selectionHandler, this.descriptionHandler, MoStatusProvider.NULL, false);

        // The instrument link is the first column, titled with the instrument type's display name.
        tableBuilder.addColumn(descriptionHandler.getName(InstrumentType.INSTANCE), INSTR_ID);

        for (DoubleField valueField : valueFields) {
            tableBuilder.addColumn(valueField);
        }

        tableBuilder.setScrollable(true);

        JMoTable table = tableBuilder.getTable();
        TableUtils.resizeColumns(table, 30);
        // Every column is set to 30 and then column 0, the instrument column, is widened to 200.
        TableUtils.resizeColumn(table, 0, 200);

        createPopupMenu(table, name, localMoSet);

        JPanel seriesPanel = new JPanel(new BorderLayout());
        seriesPanel.setName(name);
        seriesPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        // The series name is used both as the tab title and as the panel's component name.
        this.tabbedPanelBuilder.add(name, seriesPanel);

    }

    private void createPopupMenu(JMoTable table, String name, MoSet localMoSet) {

        final JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(table);
        ExcelTableAdapter excelAdapter = ExcelSupportBuilder.addExcelSupportToJMo(table, popupMenu, localMoSet);
        // The adapter is stored under the tab name together with the table's column count for the
        // export.
        excelAdapterContainers.add(new ExcelAdapterContainer(name, excelAdapter, table.getColumnCount()));

        table.setPopupMenu(popupMenu);

    }

    @Override
    protected void loadData() {

        this.mainMoSet = MoSetBuilder.init(this.moAccess.getLocale())//
                .addAll(this.moAccess.runQueries(new MoQuery[]{//
                        this.moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, context.getPortfolioId())).select(PortfolioType.NAME)}))//
                .addAll(this.moAccess.runQueries(new MoQuery[]{//
                        this.moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_RISK_AMPERE_VIEW_SERIES_MAX_INSTR_COUNT.getParamName())).selectAll()}))//
                .addAll(TRiskAmpereEffectType.INSTANCE.getInitialMos())//
                .addAll(TRiskAmpereEffectLgType.INSTANCE.getInitialMos())//
                .getMoSet();

    }

    /**
     * The export action is made before any tab exists; it still covers every tab because the
     * provider returns the live list.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());

        this.tabbedPanelBuilder = GuiTabbedPanelBuilder.initHorizontal();
        JToolBar toolBar = new JToolBar();

        // getFileName is evaluated here, once, while the action is created.
        JButton exportBtn = toolBar.add(createExportAction());
        exportBtn.setName("export");
        exportBtn.setToolTipText(ATRResource.getString("Export"));

        buildSeriePanels();

        add(toolBar, BorderLayout.NORTH);
        add(this.tabbedPanelBuilder.getPanel(), BorderLayout.CENTER);
    }

    /**
     * Builds the export name as mode-measure-effect-portfolio, e.g. ex-ante volatility with effect
     * "Allocation Effect" gives "exAnte-volatility-AllocationEffect-" followed by the portfolio
     * name; several true mode flags are joined with no separator, and none gives a leading "-".
     */
    private String getFileName() {

        // Relies on loadData having queried this portfolio id with its NAME.
        String portfName = mainMoSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, context.getPortfolioId())).get(PortfolioType.NAME);

        StringBuilder stringBuffer = new StringBuilder();
        if (this.context.isExAnte()) {
            stringBuffer.append("exAnte");
        }

        if (this.context.isExPost()) {
            stringBuffer.append("exPost");
        }

        if (this.context.isReconciliation()) {
            stringBuffer.append("reconciliation");
        }

        stringBuffer.append("-");

        if (this.context.isTrackingError()) {
            stringBuffer.append("trackingError");
        } else {
            stringBuffer.append("volatility");
        }

        stringBuffer.append("-");
        stringBuffer.append(getEffectTypeName());

        stringBuffer.append("-");
        stringBuffer.append(portfName);

        return stringBuffer.toString();

    }

    private AbstractAction createExportAction() {

        return ExcelExportAction.initForDirectory(this, getFileName(), new ExcelAdaptersProvider() {
            // Returns the field itself, so tabs added after this action was created are still
            // exported.
            public List<ExcelAdapterContainer> getExcelAdapterContainers() {
                return excelAdapterContainers;
            }
        });

    }

    private String getEffectTypeName() {

        // The effect type object comes from the initial objects added in loadData.
        ManagedObject effectMo = mainMoSet.findMo(KeyBuilder.createSingle(TRiskAmpereEffectType.INSTANCE, context.getEffectTypeId()));

        return TypeStringifiers //
                .getStringifier(TRiskAmpereEffectType.INSTANCE) //
                .toString(effectMo, mainMoSet) //
                .replace(" ", "");
    }

    /**
     * Orders names by their serie type position and breaks ties with a string comparison of the
     * names; e.g. positions 2 "B" and 1 "Z" give "Z" then "B". Every name needs an entry in
     * serieTypeByName with a position.
     */
    private List<String> sortSerieNames(final Map<String, SerieType> serieTypeByName, Set<String> seriesNames) {

        List<String> sortedSeriesNames = new ArrayList<>(seriesNames);
        Collections.sort(sortedSeriesNames, new Comparator<String>() {
            @Override
            public int compare(String serieName1, String serieName2) {
                SerieType serieType1 = serieTypeByName.get(serieName1);
                SerieType serieType2 = serieTypeByName.get(serieName2);

                int positionCompare = serieType1.getPosition().compareTo(serieType2.getPosition());
                if (positionCompare == 0) {
                    return StringUtils.compare(serieName1, serieName2);
                } else {
                    return positionCompare;
                }
            }

        });

        return sortedSeriesNames;

    }

    /**
     * Ex-ante is checked first; reconciliation uses the ex-post dates, and no mode flag gives an
     * empty set.
     */
    private Set<Date> getDates() {

        if (context.isExAnte()) {
            return context.getExAnteDates();
        } else if (context.isExPost()) {
            return context.getExPostDates();
        } else if (context.isReconciliation()) {
            return context.getExPostDates();
        } else {
            return Collections.emptySet();
        }

    }

    /**
     * Always false: the panel only displays series and has nothing to save.
     */
    public boolean isModified() {
        return false;
    }

    /**
     * Always false, since there is nothing to commit.
     */
    public boolean commit() {
        return false;
    }

}
