/*
 * Lets a user pick a yield curve and a date, loads that curve's points and the matching audit rows
 * into one shared MoSet, and shows them as a chart of yield and zero-coupon yield against maturity
 * and as an editable table. The curve combo, the date combo and the date-stepping buttons all lead
 * to display(), which offers to save pending edits and then reloads the points for the selected
 * curve and date. Toolbar buttons add or delete points in the MoSet, or save pending point edits
 * and run a server operation whose results are written back into it. Point edits reach storage
 * only through saveCurvePoints, which applies changes for point keys alone. Listeners on the MoSet
 * keep the zero-coupon button enabled only while points are loaded.
 */
package com.brabetor.client.datamgt.curves.admin;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.audit.DefaultAuditPanel;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.chart.JMoLineChart;
import com.brabetor.gui.mo.chart.JMoLineChartBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.datamgt.operations.curves.YieldCurveComputeZCOperationContext;
import com.brabetor.interfaces.datamgt.operations.curves.YieldCurveInterpolationOperationContext;
import com.brabetor.metamodel.functions.rate.AuditYieldCurvePointType;
import com.brabetor.metamodel.functions.rate.DisplayedYieldCurvePointType;
import com.brabetor.metamodel.functions.rate.YieldCurvePointType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Panel to display and edit the points of a yield curve for a chosen date.
 */
public class YieldCurveAdministrationPanel extends AbstractJMoPanel {
    /**
     * Source of the locale, the description handler, queries, aggregate lookups, server operations
     * and the applying of changes.
     */
    private final MoAccess moAccess;
    /**
     * Passed to the table and toolbar editor factories; the selection panel's factory is built
     * with false instead.
     */
    private final boolean rightReadOnly;

    private final MoDescriptionHandler descriptionHandler;

    /**
     * Holds the curve list loaded once, plus the point and audit rows for the current curve and
     * date, which each reload replaces; the table, chart, buttons and add dialog all work on this
     * one instance.
     */
    private MoSet moSet;
    /**
     * Shared selection state: the last selected curve drives reloads and the last selected point
     * feeds the toolbar buttons.
     */
    private final MoSelectionHandler moSelectionHandler;

    private JMoComboBox selectionComboBox;
    private GUIDateComboBox calculDateCombo;
    /**
     * Kept as a field so the MoSet listeners in initListeners can enable and disable it.
     */
    private JMoButton zcBtn;

    /**
     * Assigned in createSelectionPanel before the date buttons are built, because their creation
     * methods read it.
     */
    private JMoEditorFactory factory;

    /**
     * loadData must run before createLayout, since every component factory is handed moSet at
     * creation and keeps that instance.
     */
    YieldCurveAdministrationPanel(final MoAccess moAccess, final boolean rightReadOnly) {
        this.moAccess = moAccess;
        this.rightReadOnly = rightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.moSelectionHandler = new MoSelectionHandler();

        loadData();
        createLayout();
    }

    /**
     * If the id is not in the curve list, the combo keeps its current item and no explicit display
     * happens, even when a date is given. display is called here only when both a curve and a date
     * were found.
     */
    void selectCurrentCurve(final Integer yieldCurveId, final Date date) {
        final ManagedObject curveMo = this.moSet.findMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, yieldCurveId));
        if (curveMo != null) {
            this.selectionComboBox.setSelectedItem(curveMo);
        }

        if (date != null) {
            this.calculDateCombo.setDate(date);
        }

        if (curveMo != null && date != null) {
            display();
        }
    }

    /**
     * The selection row has vertical weight 0 and stays at its preferred height; the result panel
     * has weight 1 and takes the rest. initListeners runs last so the zcBtn its listeners toggle
     * already exists.
     */
    protected void createLayout() {
        add(createSelectionPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(createResultPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        initListeners();
    }

    @Override
    protected void loadData() {
        // Loads every curve with only its name and management mode: the name feeds the combo and
        // the mode feeds isComputedCurve. Point and audit rows are added later by
        // reloadCurvePoints.
        this.moSet = MoSetBuilder.init(this.moAccess.getLocale())
                .addAll(this.moAccess.runQueries(this.moAccess.startQuery(YieldCurveType.INSTANCE)
                        .select(YieldCurveType.NAME).select(YieldCurveType.MANAGEMENT_MODE)))
                .getMoSet();
    }

    @Override
    public boolean isModified() {
        // Covers pending changes of every object type in the set, while saving applies point keys
        // only.
        return this.moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // Saves without asking, then reloads so the table shows the stored values and fresh audit
        // rows. Returns true even when no curve is selected and nothing is reloaded.
        saveCurvePoints();
        final ManagedObject curveMo = this.moSelectionHandler.getLastSelectedMo(YieldCurveType.INSTANCE);
        if (curveMo != null) {
            reloadCurvePoints(curveMo.get(YieldCurveType.ID));
        }
        return true;
    }

    void dispose() {
        // Offers to save pending point edits; if the user declines, they are not written.
        checkAndCommit();
    }

    private JSplitPane createResultPanel() {
        // Chart above, table below, with the divider starting 200 pixels from the top.
        return GUISplitPanelBuilder.initVertical()
                .setTop(createGfxPanel())
                .setBottom(createTablePanel())
                .setDividerLocation(200)
                .getSplitPane();
    }

    private JPanel createTablePanel() {
        // Columns: audit button, maturity, yield, zero-coupon yield and comments. Maturity is
        // shown but not editable; it is part of the point key built in AddPointDialog.updateMoSet,
        // so a different maturity means a new point.
        final JMoTable pointTable = JMoTableBuilder.init(YieldCurvePointType.INSTANCE, this.moSet, this.moSelectionHandler,
                this.descriptionHandler, MoStatusProvider.NULL, this.rightReadOnly)
                .disableSort()
                .addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), createAuditActionConverter())
                .sortOnNextColumn()
                .addColumn(YieldCurvePointType.MATURITY).setCurrentColumnAlign(SwingConstants.CENTER)
                .addEditableColumn(YieldCurvePointType.YIELD_VALUE, new DefaultCellEditorProvider(YieldCurvePointType.YIELD_VALUE)).setCurrentColumnAlign(SwingConstants.CENTER)
                .addEditableColumn(YieldCurvePointType.ZC_YIELD_VALUE, new DefaultCellEditorProvider(YieldCurvePointType.ZC_YIELD_VALUE)).setCurrentColumnAlign(SwingConstants.CENTER)
                .addEditableColumn(YieldCurvePointType.COMMENTS, new DefaultCellEditorProvider(YieldCurvePointType.COMMENTS))
                .getTable();

        // Column 0 is the audit button column, the first one added.
        TableUtils.resizeIconColumn(pointTable, 0);

        final JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(pointTable);
        // Excel support is bound to the same moSet as the table.
        ExcelSupportBuilder.addExcelSupportToJMo(pointTable, popupMenu, this.moSet);
        pointTable.setPopupMenu(popupMenu);


        final JScrollPane jScrollPane = new JScrollPane(pointTable);

        final JToolBar toolBar = new JToolBar();
        toolBar.add(createAddPointButton());
        toolBar.add(createRemovePointButton());
        toolBar.addSeparator();
        toolBar.add(createInterpolatePointButton());
        toolBar.add(createRecomputeZCButton());

        final JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add(toolBar, BorderLayout.NORTH);
        jPanel.add(jScrollPane, BorderLayout.CENTER);
        return jPanel;
    }

    /**
     * Drives the history column: every row gets a visible, enabled action, and the icon and text
     * tell whether loaded audit rows exist for the point.
     */
    private ActionConverter createAuditActionConverter() {
        return new ActionConverter() {
            @Override
            public void process(final ManagedObject curvePointMo) {
                // A null row does nothing. The busy cursor covers building the audit panel and
                // showing the dialog; busyOff sits in finally so an exception cannot leave the
                // panel busy.
                if (curvePointMo != null) {
                    GUIUtils.busyOn(YieldCurveAdministrationPanel.this);
                    try {
                        // The audit panel is keyed on the point and narrowed by a mapping
                        // constraint derived from the same key.
                        final DefaultAuditPanel auditPanel = DefaultAuditPanel.Builder.initWithKey(moAccess,
                                moSelectionHandler, curvePointMo.getKey())
                                .setMappingConstraint(YieldCurveAuditUtils.getMappingConstraint(curvePointMo.getKey()))
                                .get();

                        new DefaultAuditDialog(curvePointMo, auditPanel, YieldCurveAdministrationPanel.this, moSet).setVisible(true);
                    } finally {
                        GUIUtils.busyOff(YieldCurveAdministrationPanel.this);
                    }
                }
            }

            @Override
            public boolean hasAction(final ManagedObject curvePointMo) {
                return true;
            }

            @Override
            public boolean isEnabled(final ManagedObject curvePointMo) {
                return true;
            }

            @Override
            public boolean isVisible(final ManagedObject curvePointMo) {
                return true;
            }

            @Override
            public String getToolTip(final ManagedObject curvePointMo) {
                return null;
            }

            @Override
            public ImageIcon toIcon(final ManagedObject curvePointMo) {
                // Rows without audit get no icon, which leaves the cell blank.
                if (hasAudit(curvePointMo)) {
                    return IconsResource.getImageIcon("audit.blue.12");
                } else {
                    return null;
                }
            }

            @Override
            public MoStringifier getStringifier() {
                // Text form of the column, using the same test as the icon.
                return (curvePointMo, moSet) -> hasAudit(curvePointMo) ? "TRUE" : "FALSE";
            }

            // Searches only audit rows already in moSet, which reloadCurvePoints loads for the
            // same curve and date. Curve id and date must match exactly; maturity matches within a
            // tolerance. Example: a point at maturity 1.0 accepts audit maturities from 0.99726 to
            // 1.00274, both ends included; 0.997 fails the first test and 1.003 fails the second.
            private boolean hasAudit(final ManagedObject curvePointMo) {
                final AndFilter filter = new AndFilter(
                        new MoFieldFilter(AuditYieldCurvePointType.CURVE_ID, curvePointMo.get(YieldCurvePointType.CURVE_ID)),
                        new MoFieldFilter(AuditYieldCurvePointType.CURVE_DATE, curvePointMo.get(YieldCurvePointType.DATE)),
                        auditPointMo -> {
                            if (auditPointMo == null) {
                                return false;
                            }

                            // maturities within about one day (in years) are considered the same point
                            final double curvePointMaturity = curvePointMo.get(YieldCurvePointType.MATURITY);
                            final double auditMaturity = auditPointMo.get(AuditYieldCurvePointType.MATURITY);
                            // Audit maturity below the lower bound: no match.
                            if (curvePointMaturity - 0.00274 > auditMaturity) {
                                return false;
                            }
                            // Otherwise a match if the audit maturity is not above the upper
                            // bound.
                            return curvePointMaturity + 0.00274 >= auditMaturity;
                        });

                // One matching audit row is enough.
                return !YieldCurveAdministrationPanel.this.moSet
                        .getAll(AuditYieldCurvePointType.INSTANCE, filter)
                        .isEmpty();
            }
        };
    }

    /**
     * The button is bound to the curve type, so its action receives the selected curve. The last
     * selected point, if any, prefills the dialog's yield, zero-coupon yield and comments, but
     * never its maturity.
     */
    private JMoButton createAddPointButton() {
        final JMoEditorFactory localFactory = new JMoEditorFactory(this.moSet, this.moSelectionHandler, this.descriptionHandler, this.rightReadOnly);
        final JMoButton btn = localFactory.getJMoButton(
                JMoButtonBuilder.initWithObjectType(YieldCurveType.INSTANCE)
                        .withSelectionHandler(this.moSelectionHandler)
                        .withActionFunctor(object -> {
                            final ManagedObject curveMo = object;
                            final ManagedObject pointMo = YieldCurveAdministrationPanel.this.moSelectionHandler.getLastSelectedMo(YieldCurvePointType.INSTANCE);

                            final AddPointDialog dialog = new AddPointDialog(curveMo, pointMo);
                            // The dialog shows itself from its constructor; its values are copied
                            // into moSet only when it was not cancelled.
                            if (!dialog.isCancelled()) {
                                dialog.updateMoSet(YieldCurveAdministrationPanel.this.moSet);
                            }
                        })
                        .withIcon(IconsResource.getImageIcon("button-new"))
                        .withName("addPoint")
                        .withTooltip(ATRResource.getString("yield.administration.newpoint.tooltip")));

        // Enabled only for curves whose management mode is the integrated-curve constant.
        btn.setUpdateFunctor(mo -> !isComputedCurve());
        return btn;
    }

    /**
     * Deletion is made in moSet only and is written on the next save; it fires the deletion
     * listener that updates zcBtn.
     */
    private JMoButton createRemovePointButton() {
        final JMoEditorFactory localFactory = new JMoEditorFactory(this.moSet, this.moSelectionHandler, this.descriptionHandler, this.rightReadOnly);
        final JMoButton btn = localFactory.getJMoButton(
                JMoButtonBuilder.initWithObjectType(YieldCurvePointType.INSTANCE)
                        .withSelectionHandler(this.moSelectionHandler)
                        .withActionFunctor(object -> YieldCurveAdministrationPanel.this.moSet.delete(object.getKey()))
                        .withIcon(IconsResource.getImageIcon("button-delete"))
                        .withName("removePoint")
                        .withTooltip(ATRResource.getString("yield.administration.deletepoint.tooltip")));

        // Same rule as the add button: only integrated-mode curves allow removing points.
        btn.setUpdateFunctor(mo -> !isComputedCurve());

        return btn;
    }

    /**
     * Runs for the selected point. Unlike add and remove, it has no update functor tied to the
     * management mode.
     */
    private JMoButton createInterpolatePointButton() {
        final JMoEditorFactory localFactory = new JMoEditorFactory(this.moSet, this.moSelectionHandler, this.descriptionHandler, this.rightReadOnly);
        final JMoButton interpolatePointButton = localFactory.getJMoButton(
                JMoButtonBuilder.initWithObjectType(YieldCurvePointType.INSTANCE)
                        .withSelectionHandler(this.moSelectionHandler)
                        .withActionFunctor(object -> {
                            final ManagedObject pointMo = object;
                            // Pending point edits are saved without asking, so the server
                            // operation works on stored data.
                            if (YieldCurveAdministrationPanel.this.moSet.containsChanges()) {
                                saveCurvePoints();
                            }

                            // Interpolates at the selected point's own maturity, for its curve and
                            // the date shown in the combo; errors go to a dialog owned by this
                            // panel.
                            final YieldCurveInterpolationOperationContext context = new YieldCurveInterpolationOperationContext(
                                    pointMo.get(YieldCurvePointType.CURVE_ID),
                                    YieldCurveAdministrationPanel.this.calculDateCombo.getDate(),
                                    pointMo.get(YieldCurvePointType.MATURITY),
                                    new MoOperationErrorCallbackDialog(this));

                            YieldCurveAdministrationPanel.this.moAccess.runOperation(context);
                            final Double interpolatedYield = context.getInterpolatedYield();
                            // The interpolated yield becomes a new unsaved change on that point,
                            // written only by a later save.
                            YieldCurveAdministrationPanel.this.moSet.update(pointMo.getKey(), YieldCurvePointType.YIELD_VALUE, interpolatedYield);
                        })
                        .withIcon(IconsResource.getImageIcon("yield.compute.interpol"))
                        .withName("interpolatePoint")
                        .withTooltip(ATRResource.getString("yield.administration.interpolate")));

        return interpolatePointButton;
    }

    /**
     * Recomputes zero-coupon yields for the whole selected curve at the combo date, after saving
     * pending point edits without asking.
     */
    private JMoButton createRecomputeZCButton() {
        final JMoEditorFactory localFactory = new JMoEditorFactory(this.moSet, this.moSelectionHandler, this.descriptionHandler, this.rightReadOnly);
        this.zcBtn = localFactory.getJMoButton(
                JMoButtonBuilder.initWithObjectType(YieldCurveType.INSTANCE)
                        .withSelectionHandler(this.moSelectionHandler)
                        .withActionFunctor(object -> {
                            final ManagedObject curveMo = object;
                            if (YieldCurveAdministrationPanel.this.moSet.containsChanges()) {
                                saveCurvePoints();
                            }

                            final YieldCurveComputeZCOperationContext context = new YieldCurveComputeZCOperationContext(
                                    curveMo.get(YieldCurveType.ID),
                                    YieldCurveAdministrationPanel.this.calculDateCombo.getDate(),
                                    new MoOperationErrorCallbackDialog(this));

                            YieldCurveAdministrationPanel.this.moAccess.runOperation(context);

                            final List<ManagedObject> resultsMo = context.getResultsMo();

                            // Only the zero-coupon field of each returned point is copied into
                            // moSet, by key, as unsaved changes.
                            for (final ManagedObject pointMo : resultsMo) {
                                YieldCurveAdministrationPanel.this.moSet.update(pointMo.getKey(), YieldCurvePointType.ZC_YIELD_VALUE, pointMo.get(YieldCurvePointType.ZC_YIELD_VALUE));
                            }
                        })
                        .withIcon(IconsResource.getImageIcon("yield.compute.zc"))
                        .withName("zcPoint")
                        .withTooltip(ATRResource.getString("yield.administration.compute.zc")));

        // Starts disabled; the creation, deletion and reset listeners turn it on once points
        // exist.
        this.zcBtn.setEnabled(false);
        return this.zcBtn;
    }


    private JPanel createGfxPanel() {

        // Plots yield and zero-coupon yield against maturity for all points in the shared moSet,
        // so it follows the same curve and date as the table.
        final JMoLineChart chart = JMoLineChartBuilder.init(YieldCurvePointType.MATURITY, this.moSet,
                        ATRResource.getString("audit.FIA.maturity"),
                        ATRResource.getString("audit.FIA.yield"),
                        this.descriptionHandler)
                .addLineSerieField(YieldCurvePointType.YIELD_VALUE, null, true, false, MoFilter.ALL, null)
                .addLineSerieField(YieldCurvePointType.ZC_YIELD_VALUE, null, true, false, MoFilter.ALL, null)
                .useDefaultBackgroundColor()
                .getChart();

        chart.setBorder(BorderFactory.createTitledBorder(""));
        return chart;
    }

    private JPanel createSelectionPanel() {
        // Built with read-only false whatever rightReadOnly is, so choosing a curve and moving
        // between dates stays possible for read-only users.
        this.factory = new JMoEditorFactory(this.moSet, this.moSelectionHandler, this.descriptionHandler, false);

        final Locale locale = this.moAccess.getLocale();

        this.calculDateCombo = new GUIDateComboBox(locale);
        this.calculDateCombo.setName("CalculDate");
        // Defaults to today, and the combo cannot be cleared, so reload queries always get a date.
        this.calculDateCombo.setDate(new Date());
        this.calculDateCombo.setNullable(false);
        // Every date change goes through display, which prompts to save and then reloads.
        this.calculDateCombo.addActionListener(e -> display());

        // Built after factory is assigned, since these methods use it.
        final JButton nextDateBtn = createNextDateButton();
        final JButton previousDateBtn = createPreviousDateButton();
        final JButton searchDateBtn = createSearchDateButton();

        // Choosing a curve selects it in the shared handler, which fires the curve listener from
        // initListeners; choosing nothing clears the curve selection.
        this.selectionComboBox = this.factory.getSelectionComboBox(YieldCurveType.NAME, MoFilter.ALL, false, mo -> {
            if (mo == null) {
                YieldCurveAdministrationPanel.this.moSelectionHandler.clearSelection(YieldCurveType.INSTANCE);
            } else {
                YieldCurveAdministrationPanel.this.moSelectionHandler.select(mo);
            }
        });

        final JPanel btnPanel = GUIGridPanelBuilder.initAnchorRight()
                .add(previousDateBtn)
                .add(searchDateBtn)
                .add(nextDateBtn)
                .getPanel();

        return GUIGridPanelBuilder.init()
                .add(this.descriptionHandler.getName(YieldCurveType.NAME), this.selectionComboBox, 3)
                .add(ATRResource.getString("Date"), this.calculDateCombo)
                .add(btnPanel)
                .getFilledPanel();
    }

    /**
     * Passes the combo date itself to displayPreviousDate, while the previous-date button passes
     * one day earlier.
     */
    private JButton createSearchDateButton() {
        final ImageIcon imageIcon = IconsResource.getImageIcon("find.icon");
        final JButton btn = this.factory.getJMoButton(JMoButtonBuilder.initWithObjectType(YieldCurveType.INSTANCE)
                .withSelectionHandler(this.moSelectionHandler)
                .withActionFunctor(object -> displayPreviousDate(object, YieldCurveAdministrationPanel.this.calculDateCombo.getDate()))
                .withIcon(imageIcon));

        // Named here because this builder chain sets no name.
        btn.setName("searchPrevious");
        return btn;
    }

    private JButton createPreviousDateButton() {
        final ImageIcon imageIcon = IconsResource.getImageIcon("step.back.icon");
        return this.factory.getJMoButton(JMoButtonBuilder.initWithObjectType(YieldCurveType.INSTANCE)
                .withSelectionHandler(this.moSelectionHandler)
                .withActionFunctor(object -> displayPreviousDate(object, DateUtils.addDays(YieldCurveAdministrationPanel.this.calculDateCombo.getDate(), -1)))
                .withIcon(imageIcon)
                .withName("previousDate"));
    }

    private JButton createNextDateButton() {
        final ImageIcon imageIcon = IconsResource.getImageIcon("step.forward.icon");
        return this.factory.getJMoButton(JMoButtonBuilder.initWithObjectType(YieldCurveType.INSTANCE)
                .withSelectionHandler(this.moSelectionHandler)
                .withActionFunctor(object -> displayNextDate(object, DateUtils.addDays(YieldCurveAdministrationPanel.this.calculDateCombo.getDate(), 1)))
                .withIcon(imageIcon)
                .withName("nextDate"));
    }

    /**
     * Asks for the latest stored point date of this curve bounded above by currentDate. The combo
     * first steps back one day as a fallback, then jumps to the found date if any. Example: combo
     * on the 10th, previous button passes the 9th; a latest stored date of the 5th leaves the
     * combo on the 5th, and no stored date leaves it on the 9th.
     */
    private void displayPreviousDate(final ManagedObject curveMo, final Date currentDate) {
        final AggregateQuery.AggregateValue<Date>[] max = this.moAccess.getMax(YieldCurvePointType.DATE, Constraints.and(
                Constraints.lesserThan(YieldCurvePointType.DATE, currentDate),
                Constraints.equal(YieldCurvePointType.CURVE_ID, curveMo.get(YieldCurveType.ID))));

        this.calculDateCombo.setDate(DateUtils.addDays(this.calculDateCombo.getDate(), -1));
        // An empty result or a null value keeps the one-day fallback.
        if (max.length > 0) {
            final Date date = max[0].getValue();
            if (date != null) {
                this.calculDateCombo.setDate(date);
            }
        }
        display();
    }

    /**
     * Mirror of displayPreviousDate, using the earliest stored date. Example: combo on the 10th,
     * the next button passes the 11th; an earliest stored date of the 14th moves the combo there,
     * and none leaves it on the 11th.
     */
    private void displayNextDate(final ManagedObject curveMo, final Date currentDate) {
        // currentDate is already the combo date plus one, so the greater-than query, which includes
        // its bound, finds the next stored day after the current date.
        final AggregateQuery.AggregateValue<Date>[] min = this.moAccess.getMin(YieldCurvePointType.DATE, Constraints.and(
                Constraints.greaterThan(YieldCurvePointType.DATE, currentDate),
                Constraints.equal(YieldCurvePointType.CURVE_ID, curveMo.get(YieldCurveType.ID))));

        this.calculDateCombo.setDate(DateUtils.addDays(this.calculDateCombo.getDate(), 1));
        if (min.length > 0) {
            final Date date = min[0].getValue();
            if (date != null) {
                this.calculDateCombo.setDate(date);
            }
        }
        display();
    }

    /**
     * Does nothing until a curve is selected. Otherwise it offers to save, then reloads whatever
     * the answer, replacing point and audit rows with the query results.
     */
    private void display() {
        final ManagedObject curveMo = this.moSelectionHandler.getLastSelectedMo(YieldCurveType.INSTANCE);
        if (curveMo == null) {
            return;
        }

        checkAndCommit();
        reloadCurvePoints(curveMo.get(YieldCurveType.ID));
    }

    private void saveCurvePoints() {
        // The key filter limits writing to point objects, so loaded curves and audit rows are
        // never written, and each save uses the default audit comment.
        this.moAccess.applyChanges(this.moSet, AuditCommentFunctor.DEFAULT, moKey -> moKey.getObjectType().equals(YieldCurvePointType.INSTANCE));
    }

    /**
     * Prompts only when moSet has changes; any answer other than Yes, including closing the
     * prompt, saves nothing.
     */
    private void checkAndCommit() {
        if (this.moSet.containsChanges()) {
            final int choice = JOptionPane.showConfirmDialog(this, ATRResource.getString("answer.message.doYouWantToSaveModif"),
                    ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (choice == JOptionPane.YES_OPTION) {
                saveCurvePoints();
            }
        }
    }

    /**
     * Both queries run in one runQueries call: every point field for this curve and the combo
     * date, and for audit rows of the same curve and date only the three fields hasAudit reads.
     */
    private void reloadCurvePoints(final Integer curveId) {
        final List<ManagedObject> mos = this.moAccess.runQueries(
                this.moAccess.startQuery(YieldCurvePointType.INSTANCE, Constraints.and(
                                Constraints.equal(YieldCurvePointType.CURVE_ID, curveId),
                                Constraints.equal(YieldCurvePointType.DATE, this.calculDateCombo.getDate())))
                        .selectAll(),

                this.moAccess.startQuery(AuditYieldCurvePointType.INSTANCE, Constraints.and(
                                Constraints.equal(AuditYieldCurvePointType.CURVE_ID, curveId),
                                Constraints.equal(AuditYieldCurvePointType.CURVE_DATE, this.calculDateCombo.getDate())))
                        .select(AuditYieldCurvePointType.CURVE_ID)
                        .select(AuditYieldCurvePointType.CURVE_DATE)
                        .select(AuditYieldCurvePointType.MATURITY)
        );

        // Points and audit rows are reset together, so the table, chart and audit icons always
        // match the same curve and date; this also fires the reset listener that sets zcBtn.
        this.moSet.reset(new ObjectType[]{YieldCurvePointType.INSTANCE, AuditYieldCurvePointType.INSTANCE}, mos);
    }

    /**
     * Returns true for any management mode other than the integrated-curve constant, a null mode
     * included. It expects a curve to be selected, since it reads the mode from it without a null
     * check.
     */
    private boolean isComputedCurve() {
        final ManagedObject yieldCurveMo = this.moSelectionHandler.getLastSelectedMo(YieldCurveType.INSTANCE);
        final Integer modeId = yieldCurveMo.get(YieldCurveType.MANAGEMENT_MODE);
        return !YieldCurveType.MANAGEMENT_INTEGRATED_CURVE.equals(modeId);

    }

    private void initListeners() {
        // Point rows are cleared before display so the table never shows the previous curve's
        // points under the new selection. The save prompt runs before they are cleared, so
        // pending point edits are offered for saving when the curve changes.
        this.moSelectionHandler.addListener(YieldCurveType.INSTANCE, (MoSingleSelectionListener) mo -> {
            checkAndCommit();
            this.moSet.reset(new ObjectType[]{YieldCurvePointType.INSTANCE}, Collections.emptyList());
            display();
        });

        // Creating a point always enables ZC recomputation. A deletion enables it only if at
        // least one point is left.
        this.moSet.addCreationChangeListener(YieldCurvePointType.INSTANCE, mo -> this.zcBtn.setEnabled(true));
        this.moSet.addDeletionChangeListener(YieldCurvePointType.INSTANCE, moKey -> {
            final List pointMos = this.moSet.getAll(YieldCurvePointType.INSTANCE);
            this.zcBtn.setEnabled(pointMos.size() > 0);
        });

        // Runs after each reload and after the empty reset in the curve listener, which disables
        // the button until points arrive.
        this.moSet.addResetChangeListener(YieldCurvePointType.INSTANCE, modifiedType ->
                this.zcBtn.setEnabled(this.moSet.hasObjects(YieldCurvePointType.INSTANCE))
        );
    }

    /**
     * Exposes the shared handler so callers can follow curve and point selection.
     */
    public MoSelectionHandler getSelectionHandler() {
        return this.moSelectionHandler;
    }


    /**
     * Edits one display-type object in its own MoSet and selection handler, so typing in the
     * dialog never touches the panel's moSet until updateMoSet copies the values over.
     */
    private class AddPointDialog extends ATRDialog {
        private final ManagedObject curveMo;
        private final MoSelectionHandler localSelectionHandler;
        private final MoSet localMoSet;
        private final Key pointKey;

        private AddPointDialog(final ManagedObject curveMo, final ManagedObject pointMo) {
            // No owner window, and the third argument is true.
            super(null, ATRResource.getString("yield.administration.newpoint"), true);
            this.curveMo = curveMo;

            this.localSelectionHandler = new MoSelectionHandler();

            // The local set must hold the new object before createLayout builds editors on that
            // set.
            final ManagedObject newPointMo = createNewPointMo(pointMo);
            this.localMoSet = MoSetBuilder.init(YieldCurveAdministrationPanel.this.moAccess.getLocale()).add(newPointMo).getMoSet();

            createLayout();

            this.btOk.setText(ATRResource.getString("button.OK"));
            this.btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));

            this.btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));

            // Kept so updateMoSet can find the edited object; selecting it points the dialog's
            // editors at it.
            this.pointKey = newPointMo.getKey();
            this.localSelectionHandler.select(this.localMoSet.getMo(this.pointKey));
            setResizable(false);
            pack();
            centerFrame();
            // Shown last, after layout, buttons, selection and sizing are ready.
            setVisible(true);
        }

        /**
         * The id is fixed at 1; the local set holds only this one object. With no selected point
         * every field but the id starts empty.
         */
        private ManagedObject createNewPointMo(final ManagedObject pointMo) {
            if (pointMo == null) {
                return ManagedObjectBuilder.init(DisplayedYieldCurvePointType.INSTANCE)
                        .set(DisplayedYieldCurvePointType.ID, 1)
                        .getMo();
            }

            return ManagedObjectBuilder.init(DisplayedYieldCurvePointType.INSTANCE)
                    .set(DisplayedYieldCurvePointType.ID, 1)
                    .set(DisplayedYieldCurvePointType.YIELD, pointMo.get(YieldCurvePointType.YIELD_VALUE))
                    .set(DisplayedYieldCurvePointType.ZC_YIELD, pointMo.get(YieldCurvePointType.ZC_YIELD_VALUE))
                    .set(DisplayedYieldCurvePointType.COMMENTS, pointMo.get(YieldCurvePointType.COMMENTS))
                    .getMo();
        }

        /**
         * Maturity, yield and zero-coupon yield use the factory's default editors; the comments
         * editor is fetched separately so it can be given a 150 by 75 size.
         */
        private void createLayout() {
            final JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(this.localMoSet, this.localSelectionHandler,
                    YieldCurveAdministrationPanel.this.moAccess.getDescriptionHandler(), false);

            final JComponent commentArea = jMoEditorFactory.getEditor(DisplayedYieldCurvePointType.COMMENTS);
            final JPanel panel = GUIGridPanelBuilder.init()
                    .add(jMoEditorFactory, DisplayedYieldCurvePointType.MATURITY).newRow()
                    .add(jMoEditorFactory, DisplayedYieldCurvePointType.YIELD).newRow()
                    .add(jMoEditorFactory, DisplayedYieldCurvePointType.ZC_YIELD).newRow()
                    .add(YieldCurveAdministrationPanel.this.descriptionHandler.getName(DisplayedYieldCurvePointType.COMMENTS),
                            commentArea).newRow().getFilledPanel();

            commentArea.setMinimumSize(new Dimension(150, 75));
            commentArea.setPreferredSize(new Dimension(150, 75));
            getMainContainer().add(panel, BorderLayout.CENTER);
        }

        /**
         * A null maturity adds nothing and gives no message. The key is built from the curve id,
         * the combo date and the maturity, and the match is exact, unlike the tolerance in
         * hasAudit. Example: curve 7 already has a point at 2.0, so entering 2.0 overwrites its
         * yield, zero-coupon yield and comments, while 2.5 creates a new point.
         */
        private void updateMoSet(final MoSet moSet) {
            final ManagedObject pointMo = this.localMoSet.getMo(this.pointKey);
            final Double maturity = pointMo.get(DisplayedYieldCurvePointType.MATURITY);
            if (maturity == null) {
                return;
            }

            final Integer curveId = this.curveMo.get(YieldCurveType.ID);
            final Date date = YieldCurveAdministrationPanel.this.calculDateCombo.getDate();
            final Key key = KeyBuilder.init(YieldCurvePointType.INSTANCE)
                    .set(YieldCurvePointType.CURVE_ID, curveId)
                    .set(YieldCurvePointType.DATE, date)
                    .set(YieldCurvePointType.MATURITY, maturity)
                    .getKey();

            if (moSet.contains(key)) {
                moSet.update(key, YieldCurvePointType.YIELD_VALUE, pointMo.get(DisplayedYieldCurvePointType.YIELD));
                moSet.update(key, YieldCurvePointType.ZC_YIELD_VALUE, pointMo.get(DisplayedYieldCurvePointType.ZC_YIELD));
                moSet.update(key, YieldCurvePointType.COMMENTS, pointMo.get(DisplayedYieldCurvePointType.COMMENTS));
            } else {
                // Creating the key fires the creation listener, which enables zcBtn; the three
                // values are then set just as in the update branch.
                moSet.create(key);
                moSet.update(key, YieldCurvePointType.YIELD_VALUE, pointMo.get(DisplayedYieldCurvePointType.YIELD));
                moSet.update(key, YieldCurvePointType.ZC_YIELD_VALUE, pointMo.get(DisplayedYieldCurvePointType.ZC_YIELD));
                moSet.update(key, YieldCurvePointType.COMMENTS, pointMo.get(DisplayedYieldCurvePointType.COMMENTS));
            }
        }
    }
}
