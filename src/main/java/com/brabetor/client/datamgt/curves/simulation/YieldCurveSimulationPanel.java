/*
 * Swing panel that runs a yield curve simulation for a chosen curve and date, then shows the
 * resulting points as a chart, a filterable table and a messages tab. loadData fills moSet with
 * reference data and must run before createLayout, because the combo, button, chart and table are
 * all built over moSet and gfxSecondaryMoset. Selecting a curve reloads its excluded-instrument
 * rows. The launch action commits pending exclusions, runs the operation and puts points and
 * instruments into moSet. It then splits the points into chart series, rebuilds the table with one
 * column per typology, and sets the report tab icon. The instrument map and the selection handler
 * are shared with the inner helper classes.
 */
package com.brabetor.client.datamgt.curves.simulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.index.ViewIndexCompositionAction;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.datamgt.curves.utils.YieldCurveUtils;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.chart.JMoLineChart;
import com.brabetor.gui.mo.chart.JMoLineChartBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.interfaces.datamgt.operations.curves.YieldCurveSimuOperationContext;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.functions.rate.DisplayedYieldCurvePointType;
import com.brabetor.metamodel.functions.rate.YieldCurveFilteredInstrType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.segmentation.CategoryLoader;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.ClassificationStaticDefinition;
import com.brabetor.metamodel.segmentation.definition.ExtendedInstrSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedPortfSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedShareSegmentable;
import com.brabetor.metamodel.segmentation.definition.FreeSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrFreeSharedSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrSimpleSharedSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrUdSegmentable;
import com.brabetor.metamodel.segmentation.definition.PtfSegmentable;
import com.brabetor.metamodel.segmentation.definition.Segmentable;
import com.brabetor.metamodel.segmentation.definition.ShareSegmentable;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionStringifier;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

public class YieldCurveSimulationPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final boolean rightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Main working set: reference data from loadData plus the rows each launch or curve selection
     * replaces type by type through reset, which swaps all objects of the listed types for the
     * given list.
     */
    private MoSet moSet;
    /**
     * Holds the chart points that are not key maturities; it starts empty in loadData, is filled
     * by computeGfxPoints and is drawn by the chart as its secondary set with the star marker.
     */
    private MoSet gfxSecondaryMoset;
    private final MoSelectionHandler moSelectionHandler;
    /**
     * Single functor shared by every composition action created across launches; resetResultPanel
     * updates its calculation date on each run.
     */
    private final ViewIndexCompoFunctor viewIndexCompoFunctor;
    private JTabbedPane resultTabbedPane;
    private JMoComboBox selectionComboBox;
    private GUIDateComboBox calculDateCombo;
    private YieldCurveSimulationReportPanel reportPanel;
    private JPanel tablePanel;


    private JCheckBox hideKeyMaturityChkBox;

    private JCheckBox hideExcludedChkBox;
    private JCheckBox hideUsedByInterpolationChkBox;
    private JCheckBox hideNonUsedNonExcludedChkBox;
    /**
     * Latest composition action; the selection listener registered once in createCompoAction reads
     * this field, so it must refer to the action in the current popup menu.
     */
    private ViewIndexCompositionAction currentCompoAction;
    /**
     * Instrument rows from launches, keyed by instrument ID; the same map instance is handed to
     * every ClassifiedValueMoStringifier, so those columns see the rows put here by the launch
     * action.
     */
    private final Map<Integer, ManagedObject> attrInstrMoByInstrId = new HashMap<>();

    /**
     * loadData assigns moSet and gfxSecondaryMoset, which createLayout and its helpers read, so
     * the two calls cannot be swapped.
     */
    YieldCurveSimulationPanel(MoAccess moAccess, boolean rightReadOnly) {
        this.moAccess = moAccess;
        this.rightReadOnly = rightReadOnly;
        descriptionHandler = moAccess.getDescriptionHandler();
        moSelectionHandler = new MoSelectionHandler();
        // The functor reads the point selection through the same handler that the table and popup
        // actions report to.
        viewIndexCompoFunctor = new ViewIndexCompoFunctor(moSelectionHandler);

        loadData();
        createLayout();
    }

    @Override
    protected void createLayout() {
        // Row 0 holds the criteria panel with zero vertical weight, and row 1 the result tabs with
        // weight 1, so the tabs take all extra height.
        add(createSelectionPanel(),
                new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(createResultPanel(),
                new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        initSelectionListener();
    }

    public HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName(), "simu", ScreenCodesType.DATA_YIELD_CURVE_MANAGEMENT.getCode());
    }

    /**
     * On each curve selection, queries that curve's filtered-instrument rows and resets moSet for
     * three types at once: the exclusions are replaced by the fresh rows, while displayed points
     * and key-maturity chart points from a previous run are dropped. The secondary set is reset
     * for its chart point type as well, so no result of another curve stays on screen.
     */
    private void initSelectionListener() {
        moSelectionHandler.addListener(YieldCurveType.INSTANCE, (MoSingleSelectionListener) mo -> {
            List<ManagedObject> excludedMos = moAccess.startQuery(YieldCurveFilteredInstrType.INSTANCE, //
                    Constraints.equal(YieldCurveFilteredInstrType.CURVE_ID, mo.get(YieldCurveType.ID))) //
                    .selectAll() //
                    .execute();
            moSet.reset(new ObjectType[]{YieldCurveFilteredInstrType.INSTANCE, DisplayedYieldCurvePointType.INSTANCE, GfxCurvePointType.INSTANCE}, excludedMos);
            gfxSecondaryMoset.reset(new ObjectType[]{GfxCurvePointType.INSTANCE}, excludedMos);
        });
    }


    /**
     * Select a combination YieldCurve/Date.
     * @param yieldCurveId YieldCurve identifier.
     * @param date Date to select.
     */
    void selectCurrentCurve(Integer yieldCurveId, Date date) {
        // Looks the curve up by its single-field key; an unknown ID leaves the combo unchanged,
        // while the date below is still applied.
        ManagedObject curveMo = moSet.findMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, yieldCurveId));
        if (curveMo != null) {
            selectionComboBox.setSelectedItem(curveMo);
        }

        // A null date keeps whatever the combo holds, which starts as today.
        if (date != null) {
            calculDateCombo.setDate(date);
        }
    }

    /**
     * The four filter checkboxes are created here, before any table exists, because each table
     * built later reads them in its row filter and takes them over in changeRefreshListener.
     */
    private JTabbedPane createResultPanel() {
        tablePanel = new JPanel(new BorderLayout());

        hideKeyMaturityChkBox = createCheckBox("yield.simulation.hideKeyMaturity", "hideKeyMaturityChkBox");
        hideExcludedChkBox = createCheckBox("yield.simulation.hideExcludedSecurities", "hideExcludedChkBox");
        hideUsedByInterpolationChkBox = createCheckBox("yield.simulation.hideUsed", "hideUsedByInterpolationChkBox");
        hideNonUsedNonExcludedChkBox = createCheckBox("yield.simulation.hideNonUsedNonExcluded", "hideNonUsedNonExcludedChkBox");
        // Only this box starts checked, so points that are neither key maturities, used for
        // interpolation nor excluded are hidden at first.
        hideNonUsedNonExcludedChkBox.setSelected(true);

        // Chart on top with the divider at 200 pixels, table below; tablePanel stays empty until a
        // launch returns a calculation date.
        JSplitPane splitPane = GUISplitPanelBuilder.initVertical() //
                .setTop(createChartPanel()) //
                .setBottom(tablePanel) //
                .setDividerLocation(200) //
                .getSplitPane();

        reportPanel = new YieldCurveSimulationReportPanel(moSelectionHandler, moAccess);
        // Tab 0 is the results split pane and tab 1 the messages report; resetResultPanel and the
        // launch action address them by these indices.
        resultTabbedPane = new JTabbedPane();
        resultTabbedPane.add(ATRResource.getString("yield.simulation.restitution"), splitPane);
        resultTabbedPane.add(ATRResource.getString("yield.simulation.messages"), reportPanel);
        return resultTabbedPane;
    }

    private JPanel createSelectionPanel() {
        // Editors here follow rightReadOnly, whereas the launch button's own factory passes false,
        // so the read-only flag does not apply to the button.
        JMoEditorFactory factory = new JMoEditorFactory(moSet, moSelectionHandler, descriptionHandler, rightReadOnly);

        Locale locale = moAccess.getLocale();
        calculDateCombo = new GUIDateComboBox(locale);
        calculDateCombo.setName("CalculDate");
        // Defaults to today; the launch action also falls back to the current time when the combo
        // holds no date.
        calculDateCombo.setDate(new Date());

        selectionComboBox = factory.getSelectionComboBox(YieldCurveType.NAME, MoFilter.ALL, false, new SelectionChange.Default(YieldCurveType.INSTANCE, moSelectionHandler));
        JPanel btnPanel = GUIGridPanelBuilder.initAnchorRight().add(createLaunchSimulationButton()).getPanel();

        // The curve combo spans 3 grid cells, followed by the date combo and the right-anchored
        // launch button in the same row.
        JPanel filterPanel = GUIGridPanelBuilder.init().add(descriptionHandler.getName(YieldCurveType.NAME), selectionComboBox, 3)
                .add(ATRResource.getString("yield.simulation.date"), calculDateCombo).add(btnPanel).getFilledPanel();
        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("yield.simulation.criteria")));
        return filterPanel;
    }

    /**
     * The button is bound to the YieldCurveType selection, so its action functor receives the
     * curve currently selected in the combo.
     */
    private JButton createLaunchSimulationButton() {
        JMoEditorFactory factory = new JMoEditorFactory(moSet, moSelectionHandler, descriptionHandler, false);
        return factory.getJMoButton(JMoButtonBuilder.initWithObjectType(YieldCurveType.INSTANCE) //
                .withLabel(ATRResource.getString("yield.simulation.launch")) //
                .withSelectionHandler(moSelectionHandler) //
                .withName("launch.simu") //
                .withActionFunctor(arg -> {
                    ManagedObject curveMo = arg;
                    // Pending changes are committed before the operation runs; commit saves only
                    // filtered-instrument rows, so exclusion edits reach storage first.
                    if (isModified()) {
                        commit();
                    }

                    Date date = calculDateCombo.getDate();
                    if (date == null) {
                        date = new Date();
                    }
                    // Errors raised by the operation go to a dialog parented on this panel;
                    // results are read back from the same context once runOperation returns.
                    YieldCurveSimuOperationContext context = new YieldCurveSimuOperationContext(curveMo.get(YieldCurveType.ID), date, new MoOperationErrorCallbackDialog(YieldCurveSimulationPanel.this));
                    moAccess.runOperation(context);

                    List<ManagedObject> instrumentMos = context.getInstrumentMos();

                    // Each reset replaces only its own type, so points, instrument typologies and
                    // instruments of the previous launch go away while reference data and
                    // exclusions stay.
                    moSet.reset(new ObjectType[]{DisplayedYieldCurvePointType.INSTANCE}, context.getResultMos());
                    moSet.reset(new ObjectType[]{AttrInstrumentTypogenType.INSTANCE}, context.getInstrumentTypogenMos());
                    moSet.reset(new ObjectType[]{ATTRInstrumentType.INSTANCE}, instrumentMos);
                    // Indexes instruments by ID for the typology columns; an ID already in the map
                    // is overwritten by the newer row.
                    for (ManagedObject instrMo : instrumentMos) {
                        attrInstrMoByInstrId.put(instrMo.get(ATTRInstrumentType.ID), instrMo);
                    }
                    // When the model defines an extension type for instruments, its rows for the
                    // mapped IDs are loaded so typology fields stored there can be read; with no
                    // extension type this step is skipped.
                    ObjectType extAttrInstrType = ExtendedModel.getExtendedType(ATTRInstrumentType.INSTANCE);
                    if (extAttrInstrType != null) {
                        MoList extAttrInstrMos = moAccess.startQuery(extAttrInstrType, Constraints.in(extAttrInstrType.getField(ATTRInstrumentType.ID.getName()), attrInstrMoByInstrId.keySet()))
                                .selectAll()
                                .execute();
                        moSet.reset(new ObjectType[]{extAttrInstrType}, extAttrInstrMos);
                    }

                    // Must follow the resets above, because computeGfxPoints and the typology
                    // columns read the new points and instrument rows.
                    resetResultPanel(context.getCalculDate(), date, context.getTypoDescMos());

                    // The returned status only selects the icon of tab 1; any value other than 2
                    // or 3 keeps the info icon.
                    int status = reportPanel.resetPanelContent(curveMo, context.getMessages(), context.getAllMos());
                    ImageIcon icon = YieldCurveSimulationReportPanel.INFO_ICON;
                    // 2 = warning, 3 = error
                    if (2 == status) {
                        icon = YieldCurveSimulationReportPanel.WARNING_ICON;
                    } else if (3 == status) {
                        icon = YieldCurveSimulationReportPanel.ERROR_ICON;
                    }
                    resultTabbedPane.setIconAt(1, icon);

                    // Revalidates so the freshly added table panel is laid out.
                    revalidate();
                }));
    }

    /**
     * Chart points are recomputed before the date check, so the chart follows the new points even
     * when no calculation date came back; in that case the table stays empty and the tab title and
     * colour keep their old values.
     */
    private void resetResultPanel(Date calculDate, Date userDate, List<ManagedObject> typoDescMos) {
        tablePanel.removeAll();
        computeGfxPoints();

        // Set before the null check, so composition actions see a null date after a run that
        // produced none.
        viewIndexCompoFunctor.setCalculDate(calculDate);
        if (calculDate == null) {
            return;
        }

        tablePanel.add(createTablePanel(typoDescMos, calculDate), BorderLayout.CENTER);
        String title = Message.info("msg.restitution.results").set("DATE", calculDate).format(MessageParamStringifier.NULL);
        resultTabbedPane.setTitleAt(0, title);

        Color color = Color.BLACK;
        // Tab 0 turns red when the engine used a date other than the one entered, e.g. a typed
        // date D answered with D minus one day; DateUtils.equals decides what counts as the same
        // date.
        if (!DateUtils.equals(userDate, calculDate)) {
            color = Color.RED;
        }
        resultTabbedPane.setForegroundAt(0, color);
    }

    /**
     * Converts each displayed point into a chart point carrying its ID, its maturity as a double
     * and its name, and puts its yield into exactly one series field. Precedence is key maturity,
     * then used for interpolation, then excluded, then others, e.g. a point flagged both
     * interpolation and excluded lands only in YIELD_INTERPOLATED. Key maturities also carry the
     * zero-coupon yield and go to moSet; all other points go to gfxSecondaryMoset.
     */
    private void computeGfxPoints() {
        List<ManagedObject> curvePoints = new ArrayList<>();
        List<ManagedObject> nonCurvePoints = new ArrayList<>();

        List<ManagedObject> points = moSet.getAll(DisplayedYieldCurvePointType.INSTANCE);
        for (ManagedObject pointMo : points) {
            Boolean isCurvePoint = pointMo.get(DisplayedYieldCurvePointType.IS_CURVE_POINT);
            Boolean wasUsedInterpolation = pointMo.get(DisplayedYieldCurvePointType.WAS_USED_FOR_INTERPOLATION);
            Boolean isExcluded = pointMo.get(DisplayedYieldCurvePointType.IS_EXCLUDED_POINT);
            ManagedObjectBuilder builder = ManagedObjectBuilder.init(GfxCurvePointType.INSTANCE) //
                    .set(GfxCurvePointType.ID, pointMo.get(DisplayedYieldCurvePointType.ID)) //
                    .set(GfxCurvePointType.MATURITY, DoubleUtils.getDouble((pointMo.get(DisplayedYieldCurvePointType.MATURITY)))) //
                    .set(GfxCurvePointType.NAME, pointMo.get(DisplayedYieldCurvePointType.NAME));
            // Boolean.TRUE.equals treats a null flag as false, so a point without flags falls
            // through to the others series.
            if (Boolean.TRUE.equals(isCurvePoint)) {
                builder.set(GfxCurvePointType.YIELD_KEY_MATURITY, pointMo.get(DisplayedYieldCurvePointType.YIELD));
                builder.set(GfxCurvePointType.YIELD_KEY_MATURITY_ZC, pointMo.get(DisplayedYieldCurvePointType.ZC_YIELD));
                curvePoints.add(builder.getMo());
            } else if (Boolean.TRUE.equals(wasUsedInterpolation)) {
                builder.set(GfxCurvePointType.YIELD_INTERPOLATED, pointMo.get(DisplayedYieldCurvePointType.YIELD));
                nonCurvePoints.add(builder.getMo());
            } else if (Boolean.TRUE.equals(isExcluded)) {
                builder.set(GfxCurvePointType.YIELD_EXCLUDED, pointMo.get(DisplayedYieldCurvePointType.YIELD));
                nonCurvePoints.add(builder.getMo());
            } else {
                builder.set(GfxCurvePointType.YIELD_OTHERS, pointMo.get(DisplayedYieldCurvePointType.YIELD));
                nonCurvePoints.add(builder.getMo());
            }
        }

        // Each reset replaces all chart points of its set, so points from the previous launch
        // disappear from both series groups.
        gfxSecondaryMoset.reset(new ObjectType[]{GfxCurvePointType.INSTANCE}, nonCurvePoints);
        moSet.reset(new ObjectType[]{GfxCurvePointType.INSTANCE}, curvePoints);
    }

    @Override
    protected void loadData() {
        // Typology types come from the cache; curves, typology descriptions and parameters are
        // loaded in full, composite indexes with their name only, and the four queries go through
        // a single runQueries call.
        moSet = MoSetBuilder.init(moAccess.getLocale()) //
                .addAll(moAccess.getFromCache(TTypogenTypeType.INSTANCE, TTypogenTypeLgType.INSTANCE)) //
                .addAll(moAccess.runQueries(//
                        moAccess.startQuery(YieldCurveType.INSTANCE).selectAll(), //
                        moAccess.startQuery(TypologyDescriptionType.INSTANCE).selectAll(), //
                        moAccess.startQuery(CompositeIndexType.INSTANCE).select(CompositeIndexType.INDEX_NAME),//
                        moAccess.startQuery(ATTRParamType.INSTANCE).selectAll())) //
                .getMoSet();
        gfxSecondaryMoset = MoSetBuilder.init(moAccess.getLocale()).getMoSet();
    }

    /**
     * True whenever moSet holds unsaved changes of any type, including the IS_EXCLUDED_POINT flags
     * that the exclusion column sets on displayed points.
     */
    @Override
    public boolean isModified() {
        return moSet.containsChanges();
    }

    /**
     * Only keys of YieldCurveFilteredInstrType pass the filter, so only the exclusion rows are
     * applied; changes held on displayed points are not saved by this call.
     */
    @Override
    public boolean commit() {
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, moKey -> moKey.getObjectType().equals(YieldCurveFilteredInstrType.INSTANCE));
    }


    /**
     * The polygon traces both diagonals of a 4 by 4 square centred on the origin, passing back
     * through (0,0) between strokes, which draws an X used as the marker of the secondary set.
     */
    private JPanel createChartPanel() {
        Polygon star = new Polygon();
        star.addPoint(-2, -2);
        star.addPoint(2, 2);
        star.addPoint(0, 0);
        star.addPoint(2, -2);
        star.addPoint(-2, 2);
        star.addPoint(0, 0);
        star.addPoint(-2, -2);
        // The X axis is the chart point maturity. Key-maturity and zero-coupon yields are only
        // filled on points in moSet, and interpolated, other and excluded yields only on points in
        // the secondary set. YIELD_OTHERS is the only series whose first boolean is false.
        JMoLineChart chart = //
                JMoLineChartBuilder.init(GfxCurvePointType.MATURITY, moSet, //
                                ATRResource.getString("audit.FIA.maturity"), //
                                ATRResource.getString("audit.FIA.yield"), //
                                descriptionHandler) //
                        .setSecondaryMoSet(gfxSecondaryMoset, "", star) //
                        .addLineSerieField(GfxCurvePointType.YIELD_KEY_MATURITY, Color.BLUE, true, false, MoFilter.ALL, null) //
                        .addLineSerieField(GfxCurvePointType.YIELD_KEY_MATURITY_ZC, Color.DARK_GRAY, true, false, MoFilter.ALL, null) //
                        .addLineSerieField(GfxCurvePointType.YIELD_INTERPOLATED, new Color(175, 19, 20), true, false, MoFilter.ALL, null) //
                        .addLineSerieField(GfxCurvePointType.YIELD_OTHERS, Color.BLACK, false, false, MoFilter.ALL, null) //
                        .addLineSerieField(GfxCurvePointType.YIELD_EXCLUDED, Color.RED, true, false, MoFilter.ALL, null) //
                        .useDefaultBackgroundColor().getChart();
        chart.setBorder(BorderFactory.createTitledBorder(""));
        return chart;
    }

    /**
     * A new table is built on each launch that returns a calculation date. Columns 0 and 1 are the
     * exclusion checkbox and the status icon, and sorting is requested on the maturity column that
     * follows. Colour columns share one style source, and typology columns are appended last by
     * resetMoSet.
     */
    private JPanel createTablePanel(List<ManagedObject> typoDescMos, Date calculDate) {
        YieldPointsColorParameters rendererParams = new YieldPointsColorParameters();
        NameStringifier nameStringifier = new NameStringifier();
        JMoTableBuilder jMoTableBuilder = JMoTableBuilder.init(DisplayedYieldCurvePointType.INSTANCE, moSet, moSelectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly) //
                .addContainmentColumn("", new ExcludedMoContainer(moSet, moSelectionHandler, moAccess.getUserId(), rightReadOnly)) //
                .setCurrentColumnHeaderToolTip(ATRResource.getString("yield.exclude.instrument")) //
                .setCurrentColumnToolTip((mo, set) -> ATRResource.getString("yield.exclude.instrument") + " " + nameStringifier.toString(mo, set)) //
                .addIconColumn("", new StatusPointIconConverter()) //
                .setCurrentColumnHeaderToolTip(ATRResource.getString("status")) //
                .sortOnNextColumn() //
                .addColorColumn(DisplayedYieldCurvePointType.MATURITY, rendererParams) //
                .setCurrentColumnAlign(SwingConstants.CENTER) //
                .addColorColumn(descriptionHandler.getName(DisplayedYieldCurvePointType.NAME), nameStringifier, rendererParams) //
                .addColorColumn(DisplayedYieldCurvePointType.YIELD, rendererParams).setCurrentColumnAlign(SwingConstants.CENTER) //
                .addColorColumn(DisplayedYieldCurvePointType.ZC_YIELD, rendererParams).setCurrentColumnAlign(SwingConstants.CENTER).setFilter(mo -> {
                    // Row filter re-read on each refresh, e.g. a point with curve false,
                    // interpolation true and excluded false is hidden when the
                    // used-by-interpolation box is checked and shown at the last line when it is
                    // not.
                    Boolean isCurvePoint = mo.get(DisplayedYieldCurvePointType.IS_CURVE_POINT);
                    Boolean wasUsedInterpolation = mo.get(DisplayedYieldCurvePointType.WAS_USED_FOR_INTERPOLATION);
                    Boolean isExcluded = mo.get(DisplayedYieldCurvePointType.IS_EXCLUDED_POINT);
                    if (Boolean.TRUE.equals(isCurvePoint) && hideKeyMaturityChkBox.isSelected()) {
                        return false;
                    }
                    // Requires the curve flag to be explicitly false, so a point with a null curve
                    // flag is never hidden by this box.
                    if (Boolean.FALSE.equals(isCurvePoint) && Boolean.TRUE.equals(wasUsedInterpolation) && hideUsedByInterpolationChkBox.isSelected()) {
                        return false;
                    }

                    if (Boolean.TRUE.equals(isExcluded) && hideExcludedChkBox.isSelected()) {
                        return false;
                    }
                    // Hides a point only when all three flags are explicitly false and the last
                    // box is checked; a null flag counts as not false, so such a point always
                    // passes this line.
                    return !Boolean.FALSE.equals(isCurvePoint) || !Boolean.FALSE.equals(wasUsedInterpolation) || !Boolean.FALSE.equals(isExcluded) || !hideNonUsedNonExcludedChkBox.isSelected();
                });
        // Typology columns are added after the fixed columns and before getTable, so they appear
        // at the right of the table.
        resetMoSet(typoDescMos, calculDate, jMoTableBuilder);
        JMoTable curvePointsTable = jMoTableBuilder.getTable();
        // One refresh listener per table; changeRefreshListener moves it onto each checkbox so
        // toggles refresh this table and not one built by an earlier launch.
        TableRefreshItemListener refreshListener = new TableRefreshItemListener(curvePointsTable);
        changeRefreshListener(refreshListener, hideKeyMaturityChkBox);
        changeRefreshListener(refreshListener, hideExcludedChkBox);
        changeRefreshListener(refreshListener, hideUsedByInterpolationChkBox);
        changeRefreshListener(refreshListener, hideNonUsedNonExcludedChkBox);
        // Indices 0 and 1 are the exclusion and status icon columns added first in the builder
        // chain.
        TableUtils.resizeIconColumn(curvePointsTable, 0);
        TableUtils.resizeIconColumn(curvePointsTable, 1);

        createPopupMenu(curvePointsTable);

        curvePointsTable.setName("PointTable");
        // The first refresh applies the row filter with the checkbox states at that moment.
        curvePointsTable.refresh();

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(curvePointsTable), BorderLayout.CENTER);
        panel.add(createTableFilterPanel(), BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Empties every category type first so values of earlier launches go away. Then, for each
     * typology description that has a segmentable definition, it loads that typology's category
     * values and adds a column showing it for each point's instrument. The loaded values are put
     * into moSet at the end, so the columns find them when cells are rendered.
     */
    private void resetMoSet(List<ManagedObject> typoDescMos, Date calculDate, JMoTableBuilder jMoTableBuilder) {
        moSet.reset(ClassificationStaticDefinition.getAllCategoryObjectTypes(), Collections.emptyList());

        ClassificationDefinition classificationDefinition = ClassificationDefinition.create(moSet);
        CategoryLoader categoryLoader = CategoryLoader.initialise(moSet, moAccess, true);
        for (Object typoDesc : typoDescMos) {
            ManagedObject typoDescMo = (ManagedObject) typoDesc;
            Integer typoDescId = typoDescMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);
            Segmentable segmentable = classificationDefinition.findSegmentable(typoDescId);
            if (segmentable == null) {
                // skip typology descriptions without a segmentable definition
                continue;
            }
            categoryLoader.loadValues(typoDescId);
            Integer typogenTypeId = typoDescMo.get(TypologyDescriptionType.TYPOGEN_TYPE_ID);
            // The column title comes from the typology description; the stringifier gets the
            // shared instrument map and the calculation date of this run.
            jMoTableBuilder.addColumn(TypologyDescriptionStringifier.getName(typoDescId, moSet, classificationDefinition), new ClassifiedValueMoStringifier(segmentable, typogenTypeId, attrInstrMoByInstrId, calculDate));
        }
        moSet.reset(categoryLoader.getLoadedTypes(), categoryLoader.getLoadedValuesMos());
    }

    private JPanel createTableFilterPanel() {
        // Two rows of two checkboxes: key maturity and excluded, then used by interpolation and
        // neither used nor excluded.
        return GUIGridPanelBuilder.init() //
                .add(hideKeyMaturityChkBox) //
                .add(hideExcludedChkBox) //
                .newRow() //
                .add(hideUsedByInterpolationChkBox) //
                .add(hideNonUsedNonExcludedChkBox) //
                .getFilledPanel();
    }

    /**
     * The popup gets the default table entries, Excel export over moSet, index composition, index
     * characteristics, open instrument and cash flows. The open-instrument action takes its ID
     * from the last selected point and follows the INSTRUMENT_ID field of the selection.
     */
    private void createPopupMenu(JMoTable curvePointsTable) {
        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(curvePointsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(curvePointsTable, popupMenu, moSet);

        ViewIndexCompositionAction compoAction = createCompoAction();
        popupMenu.add(compoAction);
        popupMenu.add(ViewIndexCharacteristicsAction.create(moAccess, moSet, moSelectionHandler, this));
        OpenInstrumentAction openInstrAction = new OpenInstrumentAction(moAccess, new PointInstrumentPropertiesProvider(moSelectionHandler));
        openInstrAction.setMoFieldListener(moSelectionHandler, DisplayedYieldCurvePointType.INSTRUMENT_ID);
        popupMenu.add(openInstrAction);
        popupMenu.add(ViewCashFlowAction.create(moAccess, moSelectionHandler));
        curvePointsTable.setPopupMenu(popupMenu);
    }


    /**
     * Drops all change listeners and any earlier TableRefreshItemListener from the box, then adds
     * the new one, so after several launches each box refreshes only the newest table, once. Item
     * listeners of other classes are kept.
     */
    private void changeRefreshListener(TableRefreshItemListener refreshListener, JCheckBox checkBox) {
        ChangeListener[] changeListeners = checkBox.getChangeListeners();
        for (ChangeListener changeListener : changeListeners) {
            checkBox.removeChangeListener(changeListener);
        }
        for (ItemListener itemListener : checkBox.getItemListeners()) {
            if (itemListener instanceof TableRefreshItemListener) {
                checkBox.removeItemListener(itemListener);
            }
        }
        checkBox.addItemListener(refreshListener);
    }

    /**
     * The label is read from the resource key, and the Swing component name is the given string.
     */
    private JCheckBox createCheckBox(String keyLabel, String name) {
        JCheckBox checkBox = new JCheckBox(ATRResource.getString(keyLabel));
        checkBox.setName(name);
        return checkBox;
    }

    private ViewIndexCompositionAction createCompoAction() {
        // The composition action is enabled only for a selected point that has an index and only
        // when the action is accessible. The listener, added on the first call, follows the latest
        // action.
        if (currentCompoAction == null) {
            moSelectionHandler.addListener(DisplayedYieldCurvePointType.INSTANCE, (MoSingleSelectionListener) mo -> {
                if (mo == null) {
                    currentCompoAction.setEnabled(false);
                    return;
                }
                Integer indexId = mo.get(DisplayedYieldCurvePointType.INDEX_ID);
                // Accessibility is checked on every selection, so a point with an index ID still
                // leaves the action disabled when it is not accessible.
                currentCompoAction.setEnabled((indexId != null && currentCompoAction.isAccessible()));
            });
        }
        // A new action is made for each table, all sharing one functor; the assignment comes after
        // the null check so the selection listener is registered only on the first call.
        currentCompoAction = ViewIndexCompositionAction.create(moAccess, viewIndexCompoFunctor);
        return currentCompoAction;
    }

    /**
     * Exposes the shared handler so callers can follow and drive curve and point selections.
     */
    public MoSelectionHandler getSelectionHandler() {
        return moSelectionHandler;
    }


    /**
     * Backs the exclusion checkbox column. A point counts as excluded when moSet holds a
     * filtered-instrument row for its instrument ID. Checking creates that row keyed by the
     * selected curve and the instrument, stamps the user and flags the point excluded; unchecking
     * deletes the row and clears the flag. Both do nothing when no curve is selected.
     */
    private static class ExcludedMoContainer implements MoContainer {
        private final MoSet moSet;
        private final MoSelectionHandler moSelectionHandler;
        private final Integer userId;
        private final boolean isRightReadOnly;

        private ExcludedMoContainer(MoSet moSet, MoSelectionHandler moSelectionHandler, Integer userId, boolean rightReadOnly) {
            this.moSet = moSet;
            this.moSelectionHandler = moSelectionHandler;
            this.userId = userId;
            this.isRightReadOnly = rightReadOnly;
        }

        @Override
        public boolean isDisplayed(ManagedObject mo) {
            Boolean isCurvePoint = mo.get(DisplayedYieldCurvePointType.IS_CURVE_POINT);
            // The box appears only for points whose curve flag is explicitly false, and never with
            // read-only rights; a null curve flag hides it too.
            return !isRightReadOnly && Boolean.FALSE.equals(isCurvePoint);
        }

        @Override
        public boolean contains(ManagedObject mo) {
            // Matches on the instrument ID only; after a curve selection moSet holds the rows of
            // that curve alone.
            return moSet.hasObjects(YieldCurveFilteredInstrType.INSTANCE, YieldCurveFilteredInstrType.INSTR_ID, //
                    mo.get(DisplayedYieldCurvePointType.INSTRUMENT_ID));
        }

        @Override
        public void add(ManagedObject mo) {
            ManagedObject curveMo = moSelectionHandler.getLastSelectedMo(YieldCurveType.INSTANCE);
            if (curveMo == null) {
                return;
            }
            Key key = KeyBuilder.init(YieldCurveFilteredInstrType.INSTANCE) //
                    .set(YieldCurveFilteredInstrType.CURVE_ID, curveMo.get(YieldCurveType.ID)) //
                    .set(YieldCurveFilteredInstrType.INSTR_ID, mo.get(DisplayedYieldCurvePointType.INSTRUMENT_ID)) //
                    .getKey();
            // The row must exist in moSet before its creation user can be set, hence create then
            // update.
            moSet.create(key);
            moSet.update(key, YieldCurveFilteredInstrType.CREATION_USER_ID, userId);
            // The point flag is changed as well, so colouring, the row filter and getMos reflect
            // the exclusion without a new run.
            moSet.update(mo.getKey(), DisplayedYieldCurvePointType.IS_EXCLUDED_POINT, true);
        }

        @Override
        public void remove(ManagedObject mo) {
            ManagedObject curveMo = moSelectionHandler.getLastSelectedMo(YieldCurveType.INSTANCE);
            if (curveMo == null) {
                return;
            }
            Key key = KeyBuilder.init(YieldCurveFilteredInstrType.INSTANCE) //
                    .set(YieldCurveFilteredInstrType.CURVE_ID, curveMo.get(YieldCurveType.ID)) //
                    .set(YieldCurveFilteredInstrType.INSTR_ID, mo.get(DisplayedYieldCurvePointType.INSTRUMENT_ID)) //
                    .getKey();
            moSet.delete(key);
            moSet.update(mo.getKey(), DisplayedYieldCurvePointType.IS_EXCLUDED_POINT, false);
        }

        @Override
        public List<ManagedObject> getMos() {
            // The container's content is every displayed point whose IS_EXCLUDED_POINT flag is
            // true.
            return moSet.getAll(DisplayedYieldCurvePointType.INSTANCE, new MoFieldFilter(DisplayedYieldCurvePointType.IS_EXCLUDED_POINT, true));
        }

        @Override
        public boolean isEnabled(ManagedObject mo) {
            return true;
        }
    }

    /**
     * Supplies a style per row, computed from the point flags each time a cell asks for it.
     */
    private static class YieldPointsColorParameters implements RendererParameters {
        @Override
        public Style getStyle(ManagedObject mo) {
            return new YieldPointStyle(mo);
        }

        private static class YieldPointStyle implements Style {
            private final ManagedObject mo;

            private YieldPointStyle(ManagedObject mo) {
                this.mo = mo;
            }

            @Override
            public boolean isFullyFilled() {
                return true;
            }

            @Override
            public Color getForegroundColor(boolean selected) {
                Boolean isShort = mo.get(DisplayedYieldCurvePointType.IS_SHORT_TERM);
                boolean shortTerm = Boolean.TRUE.equals(isShort);
                if (shortTerm) {
                    return Color.BLUE;
                }
                Boolean isExcluded = mo.get(DisplayedYieldCurvePointType.IS_EXCLUDED_POINT);
                Boolean isErroneous = mo.get(DisplayedYieldCurvePointType.IS_ERRONEOUS_POINT);
                boolean excluded = Boolean.TRUE.equals(isExcluded);
                boolean erroneous = Boolean.TRUE.equals(isErroneous);
                if (excluded || erroneous) {
                    return ColorUtils.lighter(Color.GRAY, 0.3);
                }
                Boolean isInterpolation = mo.get(DisplayedYieldCurvePointType.WAS_USED_FOR_INTERPOLATION);
                boolean interpolation = Boolean.TRUE.equals(isInterpolation);
                return interpolation ? new Color(175, 19, 20) : null;
            }

            @Override
            public Color getBackgroundColor() {
                return null;
            }

            @Override
            public int getFontStyle() {
                Boolean isCurve = mo.get(DisplayedYieldCurvePointType.IS_CURVE_POINT);
                boolean curve = Boolean.TRUE.equals(isCurve);
                if (curve) {
                    return Font.BOLD;
                }
                Boolean isExcluded = mo.get(DisplayedYieldCurvePointType.IS_EXCLUDED_POINT);
                boolean excluded = Boolean.TRUE.equals(isExcluded);
                if (excluded) {
                    return Font.ITALIC;
                }
                return 0;
            }

            @Override
            public Color getSelectedBackgroundColor() {
                return null;
            }

            @Override
            public Border getCellSelectionBorder() {
                return null;
            }
        }
    }

    /**
     * Refreshes its table on any item change so the row filter re-reads the checkboxes; its own
     * class lets changeRefreshListener find and remove it by type.
     */
    private static class TableRefreshItemListener implements ItemListener {

        private final JMoTable tableToRefresh;

        private TableRefreshItemListener(JMoTable tableToRefresh) {
            this.tableToRefresh = tableToRefresh;
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            tableToRefresh.refresh();
        }
    }

    /**
     * Returns the point name; when it is empty, takes the key-maturity resource text and replaces
     * its first dollar sign with the maturity code from YieldCurveUtils. Also used for the
     * exclusion column tooltip.
     */
    private static class NameStringifier implements MoStringifier {

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            String name = mo.get(DisplayedYieldCurvePointType.NAME);
            if (StringUtils.isEmptyString(name)) {
                Double maturity = mo.get(DisplayedYieldCurvePointType.MATURITY);
                name = ATRResource.getString("yield.simulation.keyMaturity").replaceFirst("\\$", "" + YieldCurveUtils.getMaturityCode(maturity));
            }
            return name;
        }
    }

    /**
     * Gives OpenInstrumentAction the instrument ID of the last selected point.
     */
    private static class PointInstrumentPropertiesProvider implements OpenInstrumentAction.InstrumentPropertiesProvider {

        private final MoSelectionHandler moSelectionHandler;

        private PointInstrumentPropertiesProvider(MoSelectionHandler moSelectionHandler) {
            this.moSelectionHandler = moSelectionHandler;
        }

        @Override
        public Integer getInstrId() {
            ManagedObject pointMo = moSelectionHandler.getLastSelectedMo(DisplayedYieldCurvePointType.INSTANCE);
            return pointMo.get(DisplayedYieldCurvePointType.INSTRUMENT_ID);
        }
    }

    /**
     * Gives the composition action a one-day range, begin and end both equal to the calculation
     * date, plus the index and instrument of the last selected point, or null when no point is
     * selected.
     */
    private static class ViewIndexCompoFunctor implements ViewIndexCompositionAction.Functor {
        private Date calculDate;
        private final MoSelectionHandler selectionHandler;

        ViewIndexCompoFunctor(MoSelectionHandler selectionHandler) {
            this.selectionHandler = selectionHandler;
        }

        @Override
        public Date getBeginDate() {
            return calculDate;
        }

        @Override
        public Date getEndDate() {
            return calculDate;
        }

        @Override
        public Integer getIndexId() {
            ManagedObject pointMo = selectionHandler.getLastSelectedMo(DisplayedYieldCurvePointType.INSTANCE);
            if (pointMo == null) {
                return null;
            }
            return pointMo.get(DisplayedYieldCurvePointType.INDEX_ID);
        }

        @Override
        public Integer getInstrId() {
            ManagedObject pointMo = selectionHandler.getLastSelectedMo(DisplayedYieldCurvePointType.INSTANCE);
            if (pointMo == null) {
                return null;
            }
            return pointMo.get(DisplayedYieldCurvePointType.INSTRUMENT_ID);
        }

        void setCalculDate(Date calculDate) {
            this.calculDate = calculDate;
        }
    }

    /**
     * Shows the error icon and its tooltip text only for points whose erroneous flag is true;
     * other points get null for both.
     */
    private static class StatusPointIconConverter implements IconConverter {

        /**
         * Icon and message are looked up once per converter instance, and one instance serves the
         * whole column.
         */
        private final ImageIcon imageIcon = IconsResource.getImageIcon("error.icon12");
        private final String message = ATRResource.getString("yield.report.point.has.errors");

        @Override
        public ImageIcon toIcon(ManagedObject mo) {
            Boolean isErroneous = mo.get(DisplayedYieldCurvePointType.IS_ERRONEOUS_POINT);
            if (Boolean.TRUE.equals(isErroneous)) {
                return imageIcon;
            }
            return null;
        }

        @Override
        public MoStringifier getStringifier() {
            return (mo, set) -> {
                Boolean isErroneous = mo.get(DisplayedYieldCurvePointType.IS_ERRONEOUS_POINT);
                if (Boolean.TRUE.equals(isErroneous)) {
                    return message;
                }
                return null;
            };
        }
    }

    /**
     * Renders one typology column. For each point it finds the instrument in the shared map, reads
     * the typology value ID for that instrument, builds the category key through the segmentable
     * and formats that category object with the stringifier of the segmentable's value type.
     */
    private static class ClassifiedValueMoStringifier implements MoStringifier {

        private final MoStringifier valueStringifier;
        private final Field attrInstrField;
        private final Date calculDate;
        private final Segmentable segmentable;
        private final Integer typogenTypeId;
        private final Map<Integer, ManagedObject> attrInstrMoByInstrId;

        ClassifiedValueMoStringifier(Segmentable segmentable, Integer typogenTypeId, Map<Integer, ManagedObject> attrInstrMoByInstrId, Date calculDate) {
            this.segmentable = segmentable;
            this.typogenTypeId = typogenTypeId;
            this.attrInstrMoByInstrId = attrInstrMoByInstrId;
            // The value stringifier and the instrument field are resolved once in the constructor,
            // not per cell.
            valueStringifier = TypeStringifiers.getStringifier(segmentable.getValueType());
            attrInstrField = retrieveAttrInstrField(segmentable);
            this.calculDate = calculDate;
        }

        @Override
        public String toString(ManagedObject pointMo, ReadOnlyMoSet moSet) {
            Integer instrId = pointMo.get(DisplayedYieldCurvePointType.INSTRUMENT_ID);
            Integer typoValueId = getFieldValue(instrId, moSet, calculDate);

            ManagedObject typoMo = moSet.findMo(segmentable.createKey(typoValueId, moSet));
            return valueStringifier.toString(typoMo, moSet);
        }

        /**
         * The source depends on attrInstrField. Null means the value is the LINK_VALUE of the
         * first typogen row matching the typogen type, calculation date, instrument and release
         * number. A field of the standard instrument type is read from the instrument row itself.
         * A field of the extension type is read from the extension row keyed by release number and
         * instrument ID. Any other owner type, an unknown instrument or a missing row yields null.
         */
        private Integer getFieldValue(Integer instrId, ReadOnlyMoSet moSet, Date calculDate) {
            ManagedObject instrMo = attrInstrMoByInstrId.get(instrId);
            if (instrMo == null) {
                return null;
            }
            Integer releaseNumber = instrMo.get(ATTRInstrumentType.RELEASE_NUMBER);
            if (attrInstrField == null) {
                // on récupère la typologie instrument
                ManagedObject instrTypoGenMo = moSet.getAll(AttrInstrumentTypogenType.INSTANCE, //
                        AttrInstrumentTypogenType.getAttrInstrumentTypogenFilter(//
                                this.typogenTypeId, calculDate, instrId, releaseNumber, -1)) //
                        .getFirstOrNull();
                if (instrTypoGenMo == null) {
                    return null;
                }
                return instrTypoGenMo.get(AttrInstrumentTypogenType.LINK_VALUE);
            }

            if (ATTRInstrumentType.INSTANCE.equals(attrInstrField.getObjectType())) {
                // le champ typologie est sur l'instrument standard, on le récupère directement
                return (Integer) instrMo.get(attrInstrField);
            }
            // recherche dans la table étendue
            ObjectType extAttrInstrType = ExtendedModel.getExtendedType(ATTRInstrumentType.INSTANCE);
            if (extAttrInstrType != null && extAttrInstrType.equals(attrInstrField.getObjectType())) {
                ManagedObject extAttrInstrMo = moSet.findMo(KeyBuilder.init(extAttrInstrType) //
                        .set(extAttrInstrType.getField(ATTRInstrumentType.RELEASE_NUMBER.getName()), releaseNumber)
                        .set(extAttrInstrType.getField(ATTRInstrumentType.ID.getName()), instrId).getKey());
                if (extAttrInstrMo == null) {
                    return null;
                }
                return (Integer) extAttrInstrMo.get(attrInstrField);
            }
            return null;
        }

        /**
         * The visitor sets the field only for instrument, user-defined instrument and extended
         * instrument segmentables; every other kind leaves it null, which getFieldValue handles
         * through the typogen lookup.
         */
        private static Field retrieveAttrInstrField(Segmentable segmentable) {
            // A one-element array because the anonymous visitor can only capture effectively final
            // locals, not assign them.
            final Field[] field = new Field[]{null};
            segmentable.visitSegmentable(new Segmentable.SegmentableVisitor() {
                @Override
                public void visitFreeTypo(FreeSegmentable freeSegmentable) {
                    // non géré par cet écran
                }

                @Override
                public void visitFreeSharedSegmentable(InstrFreeSharedSegmentable instrSharedSegmentable) {
                    // non géré par cet écran
                }

                @Override
                public void visitSimpleSharedSegmentable(InstrSimpleSharedSegmentable instrSimpleSharedSegmentable) {
                    // non géré par cet écran
                }

                @Override
                public void visitInstrument(InstrSegmentable instrSegmentable) {
                    field[0] = instrSegmentable.getAttribInstrumentField();
                }

                @Override
                public void visitInstrUserDefined(InstrUdSegmentable instrUdSegmentable) {
                    field[0] = instrUdSegmentable.getAttribInstrumentField();
                }

                @Override
                public void visitPortfolio(PtfSegmentable ptfSegmentable) {
                    // non géré par cet écran
                }

                @Override
                public void visitShare(ShareSegmentable shareSegmentable) {
                    // non géré par cet écran
                }

                @Override
                public void visitExtInstrument(ExtendedInstrSegmentable extendedInstrSegmentable) {
                    field[0] = extendedInstrSegmentable.getEntityField();
                }

                @Override
                public void visitExtPortfolio(ExtendedPortfSegmentable extendedPortfSegmentable) {
                    // non géré par cet écran
                }

                @Override
                public void visitExtShare(ExtendedShareSegmentable extendedShareSegmentable) {
                    // non géré par cet écran
                }
            });
            return field[0];
        }

    }
}
