/*
 * Shows yield curve points for a chosen set of curves and dates as a table with one row per
 * maturity, placed under a line chart, and can add difference columns. Each reset builds a new
 * object type with one percent field per date/curve pair, plus difference fields in difference
 * mode. It then fills a private MoSet with one row per maturity from the point cache and rebuilds
 * the table. Chart lines come from selectedFields, which is rebuilt on each reset, and from
 * userSelectedCurves, which is keyed by date and curve so choices carry over. Header checkbox
 * clicks and callbacks from the shared selection handler both update these sets and redraw the
 * chart, and reset must run before any callback because the chart needs the type it creates.
 */
package com.brabetor.client.datamgt.curves.display;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.curves.YieldCurveAdministrationAction;
import com.brabetor.client.datamgt.curves.YieldCurveSimulationAction;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.precision.PrecisionAction;
import com.brabetor.client.utils.precision.PrecisionStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.chart.JMoLineChart;
import com.brabetor.gui.mo.chart.JMoLineChartBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.header.MoTableColumnCheckListener;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.functions.rate.YieldCurvePointType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class YielCurveDisplayDetailsPanel extends JPanel implements CurveAndDateSelectionHandler.Listener {

    /**
     * Holders whose contents are swapped: tablePanel on each reset, gfxPanel on each chart redraw.
     */
    private JPanel tablePanel;
    private JPanel gfxPanel;
    /**
     * Field read from each cached point to get the yield shown in cells and chart lines.
     */
    private final DoubleField yieldValueField;
    /**
     * Fixed at construction; when true, difference columns are built and plain point columns get
     * no header checkbox.
     */
    private final boolean difference;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final CurveAndDateSelectionHandlerImpl handler;
    private final CurveColorProvider colorProvider;
    private final PointCache pointCache;
    private final DecoratorMoDescriptionHandler descriptionHandler;
    private final boolean readOnly;
    private final MoSelectionHandler moSelectionHandler;
    /**
     * Value field of each displayed point column, keyed by (date, curve id); rebuilt on every
     * reset.
     */
    private final Map<KeyPair<Date, Integer>, DoubleField> fieldByPointKey = new HashMap<KeyPair<Date, Integer>, DoubleField>();
    /**
     * Per-date curve-difference field, filled only in difference mode when a curve difference is
     * asked for.
     */
    private final Map<Date, Field> diffFieldByDate = new HashMap<Date, Field>();
    /**
     * Fields drawn on the chart. It holds field objects of the current type only, so it is emptied
     * on each reset and refilled from userSelectedCurves.
     */
    private final Set<Field> selectedFields = new HashSet<Field>();
    /**
     * Selected columns by key, kept across resets: (date, curve id) for a point, (date, null) for
     * a per-date curve difference, (null, null) for the date difference.
     */
    private final Set<KeyPair<Date, Integer>> userSelectedCurves = new HashSet<KeyPair<Date, Integer>>();
    /**
     * Date-difference field; null unless difference mode with a date difference.
     */
    private DoubleField diffDateField;
    private ObjectType displayPointType;
    /**
     * Private set holding only the display rows, so the table and chart never write into the
     * shared moSet.
     */
    private final MoSet localMoSet;
    /**
     * Attaches each generated field's KeyPair to it, letting the chart map a field back to its key
     * for the colour lookup.
     */
    private final KeyInfo<KeyPair> keyInfo = TypeKeyInfoGenerator.createKey();
    /**
     * Shared by every table this panel builds; its refresh target is pointed at the new table on
     * each reset.
     */
    private final PrecisionAction precisionAction = new PrecisionAction(this);

    public YielCurveDisplayDetailsPanel(DoubleField yieldValueField, boolean difference, PointCache pointCache, CurveAndDateSelectionHandlerImpl handler, CurveColorProvider colorProvider, MoPanelContext moPanelContext) {
        this.yieldValueField = yieldValueField;
        this.difference = difference;
        this.moSet = moPanelContext.getMoSet();
        this.moAccess = moPanelContext.getMoAccess();
        this.handler = handler;
        this.colorProvider = colorProvider;
        this.localMoSet = MoSetBuilder.init(moPanelContext.getMoSet().getCurrentLocale()).getMoSet();
        this.pointCache = pointCache;
        descriptionHandler = new DecoratorMoDescriptionHandler(moPanelContext.getDescriptionHandler());
        readOnly = moPanelContext.isReadOnly();
        moSelectionHandler = new MoSelectionHandler();
        setLayout(new BorderLayout());
        // Registers for select, unselect and unselect-all callbacks from the shared handler.
        handler.addListener(this);

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        split.add(createGfxPanel(), JSplitPane.TOP);
        split.add(createTablePanel(), JSplitPane.BOTTOM);
        // The chart gets 40% of any extra height; the divider starts 300 pixels from the top and
        // can be snapped shut with the one-touch arrows.
        split.setResizeWeight(0.4);
        split.setDividerLocation(300);
        split.setOneTouchExpandable(true);
        split.setContinuousLayout(true);
        add(split, BorderLayout.CENTER);
    }

    private JPanel createGfxPanel() {
        gfxPanel = new JPanel(new BorderLayout());
        gfxPanel.setBorder(BorderFactory.createTitledBorder(""));
        return gfxPanel;
    }

    private JPanel createTablePanel() {
        tablePanel = new JPanel(new BorderLayout());
        return tablePanel;
    }

    /**
     * Rebuilds the display for new curve and date selections. In a panel built without difference
     * mode the two difference flags are not passed to the table, and createDisplayObjectType makes
     * no difference fields.
     */
    void reset(List<ManagedObject> selectedCurvesMos, List<ManagedObject> selectedDatesMos, boolean dateDifference, boolean curveDifference) {
        tablePanel.removeAll();
        // Runs before the empty check so old fields and the chart set are cleared in every case;
        // with an empty list no default is selected and the chart comes out with no lines.
        createDisplayObjectType(selectedDatesMos, selectedCurvesMos, curveDifference, dateDifference);
        if (selectedCurvesMos.isEmpty() || selectedDatesMos.isEmpty()) {
            tablePanel.add(new JPanel(), BorderLayout.CENTER);
            updateGfxPanel();
            revalidate();
            return;
        }
        JMoTable table;
        if (difference) {
            table = createTable(selectedDatesMos, selectedCurvesMos, curveDifference, dateDifference);
        } else {
            table = createTable(selectedDatesMos, selectedCurvesMos, false, false);
        }
        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        // The table is new on each reset, so the precision action is pointed at it again.
        precisionAction.setRefreshFunctor(table::refresh);
        revalidate();
    }

    /**
     * Builds a maturity column, then one header group per date with a column per curve and, for a
     * curve difference, a diff column, then one ungrouped date-difference column at the end.
     * Example: dates D1, D2 and curves A, B with a curve difference give group 0 as A, B, diff and
     * group 1 as A, B, diff.
     */
    private JMoTable createTable(List<ManagedObject> selectedDatesMos, List<ManagedObject> selectedCurvesMos, boolean curveDifference, boolean dateDifference) {
        Field maturityField = displayPointType.getIdField();
        JMoTableBuilder jMoTableBuilder = JMoTableBuilder.init(displayPointType, localMoSet, moSelectionHandler, descriptionHandler, MoStatusProvider.NULL, readOnly).disableSort().addColumn(descriptionHandler.getName(YieldCurvePointType.MATURITY), descriptionHandler.getStringifier(maturityField), maturityField);
        jMoTableBuilder.setCurrentColumnAlign(0);

        MoStringifier dateStringifier = descriptionHandler.getStringifier(CurveDateType.DATE);
        MoStringifier curveStringifier = descriptionHandler.getStringifier(CurveAssocType.INSTANCE);
        int groupId = 0;
        for (ManagedObject dateMo : selectedDatesMos) {
            Date date = dateMo.get(CurveDateType.DATE);
            // Group ids are handed out 0, 1, 2 and so on in date order, one per date.
            Integer groupKey = groupId++;
            jMoTableBuilder.addHeaderGroup(groupKey, dateStringifier.toString(dateMo, moSet));
            for (ManagedObject curveMo : selectedCurvesMos) {
                Integer curveId = curveMo.get(CurveAssocType.CURVE_ID);
                KeyPair<Date, Integer> key = new KeyPair<Date, Integer>(date, curveId);
                DoubleField field = fieldByPointKey.get(key);
                // Formats the value with the digits chosen through precisionAction, so a precision
                // change only needs a table refresh.
                PrecisionStringifier variablePrecisionStringifier = new PrecisionStringifier(field, precisionAction);
                jMoTableBuilder.addColumn(curveStringifier.toString(curveMo, moSet), variablePrecisionStringifier);
                // Plain point columns get a chart checkbox only outside difference mode; in
                // difference mode only difference columns can be charted.
                if (!difference) {
                    // Restores the check from before the rebuild before the listener is attached,
                    // so the header shows its earlier state.
                    updatePreviouslyChecked(key, field);
                    jMoTableBuilder.setCurrentColumnHeaderSelectable(new SelectedFieldsListener(field, key));
                }
                jMoTableBuilder.addCurrentColumnToGroup(groupKey);
                jMoTableBuilder.setCurrentColumnAlign(0);
                // Each curve column's header menu can open administration or simulation for that
                // curve at that date.
                jMoTableBuilder.addCurentColumnHeaderPopupMenuAction(new AdministrationAction(curveId, date));
                jMoTableBuilder.addCurentColumnHeaderPopupMenuAction(new SimulationAction(curveId, date));
                jMoTableBuilder.addCurentColumnHeaderPopupMenuAction(new UnselectAllAction());
            }
            if (difference && curveDifference) {
                Field field = diffFieldByDate.get(date);
                jMoTableBuilder.addColumn(ATRResource.getString("yieldCurve.diff"), field);
                // A null curve id in the key marks the per-date difference column.
                KeyPair<Date, Integer> key = new KeyPair<Date, Integer>(date, null);
                updatePreviouslyChecked(key, field);
                jMoTableBuilder.setCurrentColumnHeaderSelectable(new SelectedFieldsListener(field, key));
                jMoTableBuilder.addCurrentColumnToGroup(groupKey);
                jMoTableBuilder.setCurrentColumnAlign(0);
                jMoTableBuilder.addCurentColumnHeaderPopupMenuAction(new UnselectAllAction());
            }
        }

        if (difference && dateDifference) {
            jMoTableBuilder.addColumn(ATRResource.getString("yieldCurve.diff"), diffDateField);
            // Both parts null mark the single date-difference column.
            KeyPair<Date, Integer> key = new KeyPair<Date, Integer>(null, null);
            updatePreviouslyChecked(key, diffDateField);
            jMoTableBuilder.setCurrentColumnHeaderSelectable(new SelectedFieldsListener(diffDateField, key));
            jMoTableBuilder.setCurrentColumnAlign(0);
            jMoTableBuilder.addCurentColumnHeaderPopupMenuAction(new UnselectAllAction());
        }

        JMoTable table = jMoTableBuilder.getTable();
        table.setAutoResizeMode(JMoTable.AUTO_RESIZE_OFF);

        JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(table);
        ExcelSupportBuilder.addExcelSupportToJMo(table, menu, localMoSet);
        menu.addSeparator();
        menu.add(precisionAction);
        table.setPopupMenu(menu);

        // Drawn here, after every updatePreviouslyChecked call has put restored selections back
        // into selectedFields.
        updateGfxPanel();
        return table;
    }

    /**
     * Adds a freshly created field to the chart set when its key was selected before the rebuild.
     */
    private void updatePreviouslyChecked(KeyPair<Date, Integer> key, Field field) {
        boolean previouslyChecked = userSelectedCurves.contains(key);
        if (previouslyChecked) {
            selectedFields.add(field);
        }
    }

    /**
     * Builds a point type keyed by maturity, with one percent field per date/curve pair named
     * value0, value1 and so on in loop order; 2 dates by 3 curves give value0 to value5. Per-date
     * diff fields are named diff0, diff1 and onward, and the date-difference field takes the next
     * diff number. Each field gets its KeyPair attached and a display name, then rows are filled
     * and defaults applied.
     */
    private void createDisplayObjectType(List<ManagedObject> selectedDatesMos, List<ManagedObject> selectedCurvesMos, boolean curveDifference, boolean dateDifference) {
        ObjectTypeBuilder objectTypeBuilder = new ObjectTypeBuilder("DisplayCurvePoint");
        DoubleField keyField = FieldFactory.init(objectTypeBuilder, "maturity", "maturity").asDouble();
        objectTypeBuilder.addKey(keyField);
        // Old fields belong to the previous type, so the field maps and chart set are emptied;
        // userSelectedCurves is kept so its keys can be matched to the new fields.
        fieldByPointKey.clear();
        diffFieldByDate.clear();
        selectedFields.clear();
        diffDateField = null;

        MoStringifier curveStringifier = descriptionHandler.getStringifier(CurveAssocType.INSTANCE);
        MoStringifier dateStringifier = descriptionHandler.getStringifier(CurveDateType.DATE);
        for (ManagedObject dateMo : selectedDatesMos) {
            Date date = dateMo.get(CurveDateType.DATE);
            for (ManagedObject curveMo : selectedCurvesMos) {
                DoubleField valueField = FieldFactory.init(objectTypeBuilder, "value" + fieldByPointKey.size(), "value" + fieldByPointKey.size()).asDouble(DoubleFormat.PERCENT);
                KeyPair<Date, Integer> key = new KeyPair<Date, Integer>(date, curveMo.get(CurveAssocType.CURVE_ID));
                valueField.registerAdditionalData(keyInfo, key);
                fieldByPointKey.put(key, valueField);
                // Name shown for the column and chart line: the curve text, a space, then the date
                // text.
                descriptionHandler.addName(valueField, curveStringifier.toString(curveMo, moSet) + " " + dateStringifier.toString(dateMo, moSet));
            }
            if (difference && curveDifference) {
                DoubleField diffField = FieldFactory.init(objectTypeBuilder, "diff" + diffFieldByDate.size(), "diff" + diffFieldByDate.size()).asDouble(DoubleFormat.PERCENT);
                KeyPair<Date, Object> key = new KeyPair<Date, Object>(date, null);
                diffField.registerAdditionalData(keyInfo, key);
                diffFieldByDate.put(date, diffField);
                descriptionHandler.addName(diffField, dateStringifier.toString(dateMo, moSet));
            }
        }

        // Named after the first selected curve; the date difference compares that curve on the
        // first two dates.
        if (difference && dateDifference) {
            KeyPair<Date, Integer> key = new KeyPair<Date, Integer>(null, null);
            ManagedObject curveMo = selectedCurvesMos.get(0);
            diffDateField = FieldFactory.init(objectTypeBuilder, "diff" + diffFieldByDate.size(), "diff" + diffFieldByDate.size()).asDouble(DoubleFormat.PERCENT);
            diffDateField.registerAdditionalData(keyInfo, key);
            descriptionHandler.addName(diffDateField, curveStringifier.toString(curveMo, moSet));
        }

        displayPointType = objectTypeBuilder.getObjectType();
        // Rows need displayPointType, so the type is built first; defaults come last because they
        // look fields up in the refilled maps.
        createTempMos(keyField, selectedCurvesMos, selectedDatesMos);
        selectDefaultCurves(selectedCurvesMos, selectedDatesMos);
    }

    /**
     * Picks chart lines only for one curve and one date, two curves and one date, or one curve and
     * two dates; other shapes get no defaults. Outside difference mode the plain curves are
     * picked, while in difference mode only the diff column is, because selectDefaultCurve returns
     * early. Example: curves A, B on date D in difference mode select just the (D, null) diff.
     */
    private void selectDefaultCurves(List<ManagedObject> selectedCurvesMos, List<ManagedObject> selectedDatesMos) {
        if (selectedCurvesMos.size() == 1 && selectedDatesMos.size() == 1) {
            ManagedObject curveMo = selectedCurvesMos.get(0);
            ManagedObject dateMo = selectedDatesMos.get(0);
            selectDefaultCurve(dateMo, curveMo);
        }
        if (selectedCurvesMos.size() == 2 && selectedDatesMos.size() == 1) {
            ManagedObject curve1Mo = selectedCurvesMos.get(0);
            ManagedObject curve2Mo = selectedCurvesMos.get(1);
            ManagedObject dateMo = selectedDatesMos.get(0);
            selectDefaultCurve(dateMo, curve1Mo);
            selectDefaultCurve(dateMo, curve2Mo);
            selectDefaultDiffCurve(dateMo);
        }
        if (selectedCurvesMos.size() == 1 && selectedDatesMos.size() == 2) {
            ManagedObject curveMo = selectedCurvesMos.get(0);
            ManagedObject date1Mo = selectedDatesMos.get(0);
            ManagedObject date2Mo = selectedDatesMos.get(1);
            selectDefaultCurve(date1Mo, curveMo);
            selectDefaultCurve(date2Mo, curveMo);
            selectDefaultDiffCurve(null);
        }
    }

    /**
     * Skipped when no field exists for the pair; the key also goes into userSelectedCurves, so a
     * default acts like a user choice on later resets.
     */
    private void selectDefaultCurve(ManagedObject dateMo, ManagedObject curveMo) {
        if (difference) {
            return;
        }
        KeyPair<Date, Integer> key = new KeyPair<Date, Integer>(dateMo.get(CurveDateType.DATE), curveMo.get(CurveAssocType.CURVE_ID));
        Field field = fieldByPointKey.get(key);
        if (field != null) {
            selectedFields.add(field);
            userSelectedCurves.add(key);
        }
    }

    /**
     * A non-null date selects that date's curve-difference column; null selects the
     * date-difference column.
     */
    private void selectDefaultDiffCurve(ManagedObject dateMo) {
        if (!difference) {
            return;
        }
        if (dateMo != null) {
            Date date = dateMo.get(CurveDateType.DATE);
            KeyPair<Date, Integer> key = new KeyPair<Date, Integer>(date, null);
            Field field = diffFieldByDate.get(date);
            if (field != null) {
                selectedFields.add(field);
                userSelectedCurves.add(key);
            }
        } else {
            KeyPair<Date, Integer> key = new KeyPair<Date, Integer>(null, null);
            selectedFields.add(diffDateField);
            userSelectedCurves.add(key);
        }
    }

    /**
     * Makes one row per maturity object in the shared moSet, keyed by its maturity value. Each
     * point column gets the cached yield for that curve, date and maturity, and a missing point
     * leaves the cell unset. Curve differences use the first two selected curves at each date, so
     * they need at least two curves; the date difference uses the first curve on the first two
     * dates.
     */
    private void createTempMos(DoubleField keyField, List<ManagedObject> selectedCurvesMos, List<ManagedObject> selectedDatesMos) {
        List<ManagedObject> mos = new ArrayList<ManagedObject>();
        List<ManagedObject> maturityMos = moSet.getAll(CurveMaturityType.INSTANCE);
        for (ManagedObject maturityMo : maturityMos) {
            Double maturity = maturityMo.get(CurveMaturityType.MATURITY);
            ManagedObjectBuilder builder = ManagedObjectBuilder.init(displayPointType).set(keyField, maturity);
            for (Map.Entry<KeyPair<Date, Integer>, DoubleField> entry : fieldByPointKey.entrySet()) {
                KeyPair<Date, Integer> keyPair = entry.getKey();
                Date date = keyPair.getFirst();
                Integer curveId = keyPair.getSecond();
                ManagedObject pointMo = pointCache.getPoint(curveId, date, maturity);
                if (pointMo != null) {
                    builder.set(entry.getValue(), pointMo.get(yieldValueField));
                }
            }
            for (Map.Entry<Date, Field> entry : diffFieldByDate.entrySet()) {
                Date date = entry.getKey();
                ManagedObject curve1Mo = selectedCurvesMos.get(0);
                ManagedObject curve2Mo = selectedCurvesMos.get(1);
                Integer curve1Id = curve1Mo.get(CurveAssocType.CURVE_ID);
                Integer curve2Id = curve2Mo.get(CurveAssocType.CURVE_ID);
                setDiffField(builder, curve1Id, curve2Id, date, date, maturity, entry.getValue());
            }
            if (diffDateField != null) {
                ManagedObject curveMo = selectedCurvesMos.get(0);
                ManagedObject date1Mo = selectedDatesMos.get(0);
                ManagedObject date2Mo = selectedDatesMos.get(1);
                Integer curveId = curveMo.get(CurveAssocType.CURVE_ID);
                Date date1 = date1Mo.get(CurveDateType.DATE);
                Date date2 = date2Mo.get(CurveDateType.DATE);
                setDiffField(builder, curveId, curveId, date1, date2, maturity, diffDateField);
            }
            mos.add(builder.getMo());
        }
        // Replaces all rows in the private set, dropping those of the previous type.
        localMoSet.reset(new ObjectType[]{displayPointType}, mos);
    }

    // Sets the second point's value minus the first one's; left unset when either value is missing.
    private void setDiffField(ManagedObjectBuilder builder, Integer curve1Id, Integer curve2Id, Date date1, Date date2, Double maturity, Field diffField) {
        // Curve differences pass the same date twice, and the date difference passes the same
        // curve id twice, giving date2 minus date1. Example: 0.25 at date1 and 0.5 at date2 give
        // 0.25.
        ManagedObject point1Mo = pointCache.getPoint(curve1Id, date1, maturity);
        if (point1Mo == null || point1Mo.get(yieldValueField) == null) {
            return;
        }
        ManagedObject point2Mo = pointCache.getPoint(curve2Id, date2, maturity);
        if (point2Mo == null || point2Mo.get(yieldValueField) == null) {
            return;
        }
        builder.set(diffField, DoubleUtils.substract(point2Mo.get(yieldValueField), point1Mo.get(yieldValueField)));
    }

    @Override
    public void selected(Date date, Integer curveId) {
        KeyPair<Date, Integer> keyPair = new KeyPair<Date, Integer>(date, curveId);
        if (curveId == null && date == null) {
            selectedFields.add(diffDateField);
            userSelectedCurves.add(keyPair);
        } else if (curveId == null) {
            selectedFields.add(diffFieldByDate.get(date));
            userSelectedCurves.add(keyPair);
        } else {
            selectedFields.add(fieldByPointKey.get(keyPair));
            userSelectedCurves.add(keyPair);
        }
        updateGfxPanel();
    }

    @Override
    public void unselected(Date date, Integer curveId) {
        KeyPair<Date, Integer> keyPair = new KeyPair<Date, Integer>(date, curveId);
        if (curveId == null && date == null) {
            selectedFields.remove(diffDateField);
            userSelectedCurves.remove(keyPair);
        } else if (curveId == null) {
            selectedFields.remove(diffFieldByDate.get(date));
            userSelectedCurves.remove(keyPair);
        } else {
            selectedFields.remove(fieldByPointKey.get(keyPair));
            userSelectedCurves.remove(keyPair);
        }
        updateGfxPanel();
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void unselectedAll() {
        selectedFields.clear();
        userSelectedCurves.clear();
        updateGfxPanel();
    }

    /**
     * Header checkbox for one column. Its checked state is read from selectedFields instead of
     * being stored, so the header follows the set, including changes made by handler callbacks.
     */
    private class SelectedFieldsListener implements MoTableColumnCheckListener {

        private final Field field;
        private final KeyPair<Date, Integer> keyPair;

        private SelectedFieldsListener(Field field, KeyPair<Date, Integer> keyPair) {
            this.field = field;
            this.keyPair = keyPair;
        }

        @Override
        public void checkBoxClicked() {
            // A click flips the current state: a checked column is removed and the handler told to
            // unselect it, otherwise it is added and the handler told to select it, with this
            // panel passed along.
            if (isChecked()) {
                selectedFields.remove(field);
                userSelectedCurves.remove(keyPair);
                handler.unselect(keyPair.getFirst(), keyPair.getSecond(), YielCurveDisplayDetailsPanel.this);
            } else {
                selectedFields.add(field);
                userSelectedCurves.add(keyPair);
                handler.select(keyPair.getFirst(), keyPair.getSecond(), YielCurveDisplayDetailsPanel.this);
            }
            updateGfxPanel();
        }

        @Override
        public boolean isChecked() {
            return selectedFields.contains(field);
        }

        @Override
        public ImageIcon getCheckBoxIcon(boolean isChecked) {
            return null;
        }
    }

    /**
     * Redraws the whole chart from selectedFields with maturity on the x axis. In difference mode
     * the left axis is symmetric and delta area drawing is on. Needs displayPointType from an
     * earlier reset.
     */
    private void updateGfxPanel() {
        gfxPanel.removeAll();
        JMoLineChartBuilder jMoLineChartBuilder = JMoLineChartBuilder.init((DoubleField) displayPointType.getIdField(), localMoSet, descriptionHandler.getName(YieldCurvePointType.MATURITY), descriptionHandler.getName(yieldValueField), descriptionHandler);
        jMoLineChartBuilder.useSymetricLeftAxis(difference).drawDeltaArea(difference);
        // Series order follows HashSet iteration order.
        for (Field selectedField : selectedFields) {
            DoubleField doubleField = (DoubleField) selectedField;
            // Colour is looked up by the field's attached key, so the same (date, curve) key is
            // passed each time the column's field is recreated.
            KeyPair key = keyInfo.getAdditionalData(doubleField);
            Color color = colorProvider.getOrCreateNewColor(key);
            jMoLineChartBuilder.addLineSerieField(doubleField, color, true, false, MoFilter.ALL, null);
        }
        JMoLineChart chart = jMoLineChartBuilder.getChart();
        gfxPanel.add(chart, BorderLayout.CENTER);
        revalidate();
    }

    /**
     * Wraps the panel context's description handler and overrides only getName(Field), using names
     * set through addName; every other call goes to the wrapped handler.
     */
    private static class DecoratorMoDescriptionHandler implements MoDescriptionHandler {

        private final MoDescriptionHandler descriptionHandler;
        private final Map<Field, String> additionalNames = new HashMap<Field, String>();

        private DecoratorMoDescriptionHandler(MoDescriptionHandler descriptionHandler) {
            this.descriptionHandler = descriptionHandler;
        }

        private void addName(Field field, String name) {
            additionalNames.put(field, name);
        }

        @Override
        public String getName(ObjectType type) {
            return descriptionHandler.getName(type);
        }

        @Override
        public String getName(Field field) {
            // Falls back to the wrapped handler for fields without an added name, such as the
            // maturity key.
            String name = additionalNames.get(field);
            if (name == null) {
                return descriptionHandler.getName(field);
            }
            return name;
        }

        @Override
        public String getDescription(Field field) {
            return descriptionHandler.getDescription(field);
        }

        @Override
        public String getName(String key) {
            return descriptionHandler.getName(key);
        }

        @Override
        public MoStringifier getTooltipStringifier(ObjectType type) {
            return descriptionHandler.getTooltipStringifier(type);
        }

        @Override
        public MoStringifier getTooltipStringifier(Field field) {
            return descriptionHandler.getTooltipStringifier(field);
        }

        @Override
        public MoStringifier getStringifier(ObjectType type) {
            return descriptionHandler.getStringifier(type);
        }

        @Override
        public MoStringifier getStringifier(Field field) {
            return descriptionHandler.getStringifier(field);
        }

        @Override
        public MoStringifier getStringifier(LinkField[] fields, Field distantField) {
            return descriptionHandler.getStringifier(fields, distantField);
        }

        @Override
        public MoStringifier getStringifier(Field sourceKeyField, Field targetKeyField, Field distantField) {
            return descriptionHandler.getStringifier(sourceKeyField, targetKeyField, distantField);
        }

        @Override
        public MoComparableProvider getComparableProvider(Field field) {
            return descriptionHandler.getComparableProvider(field);
        }

        @Override
        public MoComparableProvider getComparableProvider(ObjectType type) {
            return descriptionHandler.getComparableProvider(type);
        }

        @Override
        public MoComparableProvider getComparableProvider(MoStringifier stringifier) {
            return descriptionHandler.getComparableProvider(stringifier);
        }
    }

    /**
     * Header menu entry that opens curve administration for one curve at one date. The curve is
     * found in moSet by its id and put in a one-item selection, and the entry is enabled from the
     * wrapped action's access check when the table is built.
     */
    private class AdministrationAction extends CustomAbstractAction {

        private final YieldCurveAdministrationAction yieldCurveAdministrationAction;

        private AdministrationAction(Integer curveId, Date date) {
            MoSelectionHandler selectionHandler = new MoSelectionHandler();
            ManagedObject curveMo = moSet.findMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, curveId));
            selectionHandler.select(curveMo);
            yieldCurveAdministrationAction = YieldCurveAdministrationAction.create(moAccess, selectionHandler);
            yieldCurveAdministrationAction.setDate(date);
            putValue(NAME, yieldCurveAdministrationAction.getValue(NAME));
            setEnabled(yieldCurveAdministrationAction.getAccess().isAllowed());
        }

        @Override
        public void actionPerformed() {
            yieldCurveAdministrationAction.actionPerformed();
        }
    }

    /**
     * Same pattern for simulation, except the curve is given to the wrapped action directly
     * instead of through a selection handler.
     */
    private class SimulationAction extends CustomAbstractAction {

        private final YieldCurveSimulationAction curveSimulationAction;

        private SimulationAction(Integer curveId, Date date) {
            ManagedObject curveMo = moSet.findMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, curveId));
            curveSimulationAction = YieldCurveSimulationAction.create(moAccess);
            curveSimulationAction.moSelected(curveMo);
            curveSimulationAction.setDate(date);
            putValue(NAME, curveSimulationAction.getValue(NAME));
            setEnabled(curveSimulationAction.getAccess().isAllowed());
        }

        @Override
        public void actionPerformed() {
            curveSimulationAction.actionPerformed();
        }
    }

    /**
     * Clears every chart selection here and asks the handler to unselect all, passing this panel;
     * a new instance goes into the header menu of each value and difference column.
     */
    private class UnselectAllAction extends CustomAbstractAction {

        private UnselectAllAction() {
            putValue(NAME, ATRResource.getString("unselectAll"));
        }

        @Override
        public void actionPerformed() {
            selectedFields.clear();
            userSelectedCurves.clear();
            handler.unselectAll(YielCurveDisplayDetailsPanel.this);
            updateGfxPanel();
        }
    }
}
