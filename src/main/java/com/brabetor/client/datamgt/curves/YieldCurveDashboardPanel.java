/*
 * Builds a Swing dashboard that lists yield curves, filters them and runs actions on the selected
 * curve. The constructor loads one MoSet of typology and curve rows, then builds the filter panel,
 * the table and a column of action buttons over it. Last, it registers a listener that rebases
 * that set when yield-curve objects change elsewhere. The table, currency combo and frame buttons
 * share one MoSelectionHandler, so the selected row decides which curve each action uses. Filter
 * widgets call refreshTable to rerun the table's filter lambda, activity toggles stay pending in
 * the set until commit, and dispose unregisters the listener.
 */
package com.brabetor.client.datamgt.curves;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.AuditTablePanel;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.audit.DefaultAuditPanel;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.DesactiveJMoButton;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.DeletedTableStyle;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.functions.rate.YieldCurveKPType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TYieldCurveTypeLgType;
import com.brabetor.metamodel.typology.TYieldCurveTypeType;
import com.brabetor.metamodel.typology.internaltypology.TYieldCurveSourceTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class YieldCurveDashboardPanel extends AbstractJMoPanel {

    /**
     * Used for loading, aggregate and audit queries, rights checks and applying changes; the
     * change listener is also registered with it.
     */
    private final MoAccess moAccess;

    /**
     * Shared selection state: the table writes the selected curve into it, and the frame buttons,
     * the currency combo and the simulation date lookup read from it.
     */
    private final MoSelectionHandler selectionHandler;

    /**
     * Passed to each JMoEditorFactory built in this panel.
     */
    private final boolean rightReadOnly;

    /**
     * Working set for the whole panel. loadData assigns it in the constructor before createLayout
     * hands it to the table, factories and audit converter. Later it holds pending IS_ALIVE
     * toggles, rebased external changes and audit rows.
     */
    private MoSet moSet;

    private final MoDescriptionHandler descriptionHandler;

    private JMoTable yieldCurveTable;

    private JTextField nameField;

    private JCheckBox activeCurves;

    private JMoEditorFactory editorFactory;

    private JMoComboBox currencyCombo;

    private JCheckBox govFilterBox;

    private JCheckBox swapFilterBox;

    private JCheckBox spreadFilterBox;

    private JCheckBox realFilterBox;

    /**
     * Kept so dispose can unregister the same instance the constructor registered.
     */
    private final ChangesListener listener;

    /**
     * Order matters: loadData must fill moSet before createLayout, because the editor factory, the
     * table and the filter labels read it. The listener is registered only after the set exists,
     * since changesOccured rebases moSet.
     */
    YieldCurveDashboardPanel(MoAccess moAccess, boolean rightReadOnly) {
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        this.rightReadOnly = rightReadOnly;
        loadData();
        createLayout();
        listener = new ChangesListener();
        moAccess.registerChangesListener(listener);
    }

    protected void createLayout() {
        // Shared factory for the create and deactivate buttons; it must exist before
        // createButtonsPanel runs.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);
        // The filter panel is built first because createYieldCurveTable hooks nameField, and its
        // filter lambda reads the checkboxes and the currency combo created there. Reversing these
        // calls would leave those fields null. The panel spans both grid columns across the top
        // and grows only horizontally.
        add(createFilterPanel(), new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // The table sits in row 1, column 0 and takes all spare width and height; the buttons
        // beside it in column 1 stretch only vertically.
        add(createYieldCurveTable(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(createButtonsPanel(), new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    @Override
    protected void loadData() {
        // Merges cached typology rows (currencies, curve types, their language rows, users) with a
        // query that loads only the listed yield-curve columns, plus the initial source-type rows.
        // No other curve field is present in this set.
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.getFromCache(TCurrencyType.INSTANCE,
                TCurrencyLgType.INSTANCE, TYieldCurveTypeType.INSTANCE, TYieldCurveTypeLgType.INSTANCE, TechUserType.INSTANCE)).addAll(
                moAccess.runQueries(
                        moAccess.startQuery(YieldCurveType.INSTANCE).select(YieldCurveType.ID).select(YieldCurveType.NAME).select(
                                YieldCurveType.IS_ALIVE).select(YieldCurveType.CURVE_TYPE_ID).select(YieldCurveType.CURRENCY_ID).select(
                                YieldCurveType.MANAGEMENT_MODE).select(YieldCurveType.COMPUTE_ZERO_COUPON).select(
                                YieldCurveType.INDEX_ID))).addAll(TYieldCurveSourceTypeType.INSTANCE.getInitialMos()).getMoSet();
    }

    @Override
    public boolean isModified() {
        // True while the set holds uncommitted edits, such as IS_ALIVE toggles from the deactivate
        // button.
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // Writes pending changes with the default audit comment and returns what applyChanges
        // reports.
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
    }

    void dispose() {
        // Must be called when the panel is discarded; otherwise the access object keeps calling
        // changesOccured on this panel.
        moAccess.unregisterChangesListener(listener);
    }

    private JComponent createYieldCurveTable() {
        RendererParameters rendererParams = createRenderer();
        // Columns in order: management-mode icon, audit history button, then name, curve type and
        // currency colored by createRenderer. sortOnNextColumn is called right before the name
        // column is added.
        yieldCurveTable = JMoTableBuilder.init(YieldCurveType.INSTANCE, moSet, selectionHandler, descriptionHandler,
                MoStatusProvider.NULL, false).addIconColumn("", new ManageModeCurveIconConverter()).setCurrentColumnHeaderToolTip(
                descriptionHandler.getName(YieldCurveType.MANAGEMENT_MODE)).addButtonColumn(
                ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), createAuditActionConverter()).sortOnNextColumn().addColorColumn(
                YieldCurveType.NAME, rendererParams).addColorColumn(YieldCurveType.CURVE_TYPE_ID, rendererParams).addColorColumn(
                YieldCurveType.CURRENCY_ID, rendererParams).getTable();
        JScrollPane scrolPane = new JScrollPane(yieldCurveTable);
        // Indices 0 and 1 are the icon column and the audit button column added first above.
        TableUtils.resizeIconColumn(yieldCurveTable, 0);
        TableUtils.resizeIconColumn(yieldCurveTable, 1);
        // nameField already exists here because createFilterPanel ran earlier in createLayout.
        registerTableFilterField(nameField);
        scrolPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("yieldCurve.available")));
        // A curve is shown only if it passes the name substring, activity and currency tests and
        // then the check for its curve type. Example: a swap curve with SWAP unchecked returns
        // false at the swap test, even when its name and currency match. A curve type outside the
        // four known ids is not hidden by the type checkboxes.
        yieldCurveTable.setFilter(yieldCurveMo -> {
            if (acceptMo(yieldCurveMo, YieldCurveType.NAME, nameField) && acceptMo(yieldCurveMo, YieldCurveType.IS_ALIVE,
                    activeCurves) && acceptCurrencyMo(yieldCurveMo, YieldCurveType.CURRENCY_ID)) {
                int curveTypeId = yieldCurveMo.get(YieldCurveType.CURVE_TYPE_ID);
                if (TYieldCurveTypeType.GOV_CURVE_TYPE_ID == curveTypeId && !govFilterBox.isSelected())
                    return false;
                if (TYieldCurveTypeType.SWAP_CURVE_TYPE_ID == curveTypeId && !swapFilterBox.isSelected())
                    return false;
                if (TYieldCurveTypeType.SPREAD_CURVE_TYPE_ID == curveTypeId && !spreadFilterBox.isSelected())
                    return false;
                if (TYieldCurveTypeType.REAL_CURVE_TYPE_ID == curveTypeId && !realFilterBox.isSelected())
                    return false;
                return true;
            }
            return false;
        });
        yieldCurveTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a double-click with a selected row acts; single clicks just change the
                // selection.
                if (e.getClickCount() == 2 && yieldCurveTable.getSelectedRow() > -1) {
                    // Wrapped in DashboardFunctor so the panel shows busy state and any exception
                    // is shown in ExceptionDialog.
                    new DashboardFunctor() {

                        @Override
                        void processForGui(ManagedObject mo) {
                            // Opens the characteristics frame only when the user has the
                            // yield-curve right; otherwise the double-click does nothing.
                            if (moAccess.isAccessible(TechUnitRightType.YIELD_CURVE))
                                YieldCurveCharacteristicsAction.showYieldCurveIFrame(mo);
                        }
                    }.accept((ManagedObject) yieldCurveTable.getModel().getValueAt(yieldCurveTable.getSelectedRow(), 0));
                }
            }
        });
        return scrolPane;
    }

    private ActionConverter createAuditActionConverter() {
        // Gets this panel as the dialog parent and the shared moSet, into which audit rows are
        // loaded on each click.
        return new AuditCurveActionConverter(this, moSet, moAccess);
    }

    private RendererParameters createRenderer() {
        // Any curve whose IS_ALIVE is not exactly TRUE, null included, is drawn with the deleted
        // style.
        return mo -> {
            if (!Boolean.TRUE.equals(mo.get(YieldCurveType.IS_ALIVE)))
                return DeletedTableStyle.STYLE;
            return Style.NULL;
        };
    }

    private JPanel createFilterPanel() {
        nameField = new JTextField();
        nameField.setName("NameFilter");
        // The names set here identify each checkbox component. The labels of the four type boxes
        // come from the curve-type stringifier applied to the type rows in moSet.
        activeCurves = createFilteringCheckBox("ACTIVE", ATRResource.getString("activeCurves"));
        MoStringifier stringifier = descriptionHandler.getStringifier(TYieldCurveTypeType.INSTANCE);
        govFilterBox = createFilteringCheckBox("GOVT", stringifier.toString(
                TYieldCurveTypeType.MO_GOV_CURVE_TYPE, moSet));
        swapFilterBox = createFilteringCheckBox("SWAP", stringifier.toString(
                TYieldCurveTypeType.MO_SWAP_CURVE_TYPE, moSet));
        spreadFilterBox = createFilteringCheckBox("SPREAD", stringifier.toString(
                TYieldCurveTypeType.MO_SPREAD_CURVE_TYPE, moSet));
        realFilterBox = createFilteringCheckBox("REAL", stringifier.toString(
                TYieldCurveTypeType.MO_REAL_CURVE_TYPE, moSet));
        // Grid of four rows: name with GOVT, currency with SWAP, two blanks with SPREAD, then the
        // active box spanning two cells with REAL.
        JPanel filterPanel = GUIGridPanelBuilder.init().add(
                moAccess.getDescriptionHandler().getName(YieldCurveType.NAME), nameField).add(govFilterBox).newRow().add(
                moAccess.getDescriptionHandler().getName(YieldCurveType.CURRENCY_ID),
                createCurrencyCombo()).add(swapFilterBox).newRow().insertBlank().insertBlank().add(spreadFilterBox).newRow().add(
                activeCurves, 2).add(realFilterBox).getFilledPanel();
        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
        // Only the width is forced to 200; the height keeps the field's own preferred value.
        nameField.setPreferredSize(new Dimension(200, nameField.getPreferredSize().height));
        return filterPanel;
    }

    private JComponent createCurrencyCombo() {
        // A separate factory from editorFactory, built from the same set, selection handler and
        // rights flag.
        JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
        // Null is allowed so the user can clear the currency; acceptCurrencyMo then accepts every
        // curve.
        currencyCombo = CurrencyComboBuilder.init(factory).withIsoCodeOnlyStringifier().withNullAllowed().withSelectionChange(
                selectionHandler).getSelectionComboBox();
        // Each currency change reruns the table filter.
        currencyCombo.addActionListener(e -> {
            refreshTable();
        });
        return currencyCombo;
    }

    private JCheckBox createFilteringCheckBox(String checkBoxName, String label) {
        JCheckBox checkBox = new JCheckBox();
        // All boxes start selected, so at first every curve type is shown but only alive curves
        // pass the active filter.
        checkBox.setSelected(true);
        checkBox.setText(label);
        checkBox.setPreferredSize(new Dimension(200, checkBox.getPreferredSize().height));
        // Any toggle reruns the table filter lambda.
        checkBox.addActionListener(e -> {
            refreshTable();
        });
        checkBox.setName(checkBoxName);
        return checkBox;
    }

    private void registerTableFilterField(JTextField textField) {
        textField.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            // Refreshes on key release, because by then the typed character is already in the
            // field text that the filter reads.
            @Override
            public void keyReleased(KeyEvent e) {
                refreshTable();
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }
        });
    }

    /**
     * A checked box requires the field to be TRUE, and null counts as false. An unchecked box
     * turns the test off rather than asking for false, so alive and inactive curves both show.
     */
    private static boolean acceptMo(ManagedObject mo, BooleanField field, JCheckBox checkBox) {
        boolean expectedBoolean = checkBox.getModel().isSelected();
        if (expectedBoolean) {
            Boolean value = mo.get(field);
            return value != null && value;
        }
        return true;
    }

    private boolean acceptCurrencyMo(ManagedObject mo, Field field) {
        // The selected item is cast to ManagedObject. With no selection every curve passes;
        // otherwise the curve's currency id must equal the selected currency's ID, compared with
        // Utils.equals.
        ManagedObject currencyMo = (ManagedObject) currencyCombo.getSelectedItem();
        return currencyMo == null || Utils.equals(mo.get(field), currencyMo.get(TCurrencyType.ID));
    }

    /**
     * Case-insensitive substring match; empty text accepts every curve. Example: text "eur"
     * matches the name "EUR SWAP" because both sides are upper-cased. A curve with an empty name
     * is rejected once any text is typed.
     */
    private static boolean acceptMo(ManagedObject mo, StringField field, JTextField textField) {
        String expectedText = textField.getText();
        if (StringUtils.isEmptyString(expectedText))
            return true;
        String value = mo.get(field);
        return !StringUtils.isEmptyString(value) && value.toUpperCase().contains(expectedText.toUpperCase());
    }

    private void refreshTable() {
        // Reapplies the filter set in createYieldCurveTable; every filter widget calls it.
        yieldCurveTable.refresh();
    }

    private JPanel createButtonsPanel() {
        // Actions are stacked one per row in this order: characteristics, simulation, view,
        // generate, administration, create, deactivate.
        JPanel buttonPanel = GUIGridPanelBuilder.init().add(createCharacteristicsButton()).newRow().add(
                createSimulationCurveButton()).newRow().add(createViewCurveButton()).newRow().add(
                createGenerateCurveButton()).newRow().add(createAdminCurveButton()).newRow().add(
                createCreateCurveButton()).newRow().add(createDeasactivateYieldCurveButton()).getFilledPanel();
        buttonPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("dashboard.Actions")));
        return buttonPanel;
    }

    private JMoFrameButton createCharacteristicsButton() {
        // Acts on the curve held in the selection handler for YieldCurveType.
        JMoFrameButton characButton = new JMoFrameButton(YieldCurveCharacteristicsAction.edit(moAccess), YieldCurveType.INSTANCE,
                selectionHandler);
        characButton.setIcon(IconsResource.getImageIcon("courbe"));
        characButton.setHorizontalAlignment(SwingConstants.LEFT);
        return characButton;
    }

    private JMoFrameButton createViewCurveButton() {
        YieldCurveViewAction yieldCurveViewAction = YieldCurveViewAction.create(moAccess, selectionHandler);
        JMoFrameButton viewButton = new JMoFrameButton(yieldCurveViewAction, YieldCurveType.INSTANCE, selectionHandler);
        viewButton.setHorizontalAlignment(SwingConstants.LEFT);
        return viewButton;
    }

    private JMoFrameButton createGenerateCurveButton() {
        YieldCurveGenerateAction action = YieldCurveGenerateAction.create(moAccess, selectionHandler);
        JMoFrameButton generateCurveButton = new JMoFrameButton(action, YieldCurveType.INSTANCE, selectionHandler);
        // Enabled only for curves that CalculableCurveButtonFunctor accepts.
        generateCurveButton.setUpdateFunctor(new CalculableCurveButtonFunctor());
        generateCurveButton.setHorizontalAlignment(SwingConstants.LEFT);
        return generateCurveButton;
    }

    private JMoFrameButton createSimulationCurveButton() {
        YieldCurveSimulationAction action = YieldCurveSimulationAction.create(moAccess);
        // Supplies the action's previous date: the latest IDXW_DATE among the index weightings of
        // the selected curve's index. Returns null when nothing is selected, the curve has no
        // index, or the first aggregate entry is null.
        action.setPreviousFunctor(() -> {
            ManagedObject curveMo = selectionHandler.getLastSelectedMo(YieldCurveType.INSTANCE);
            if (curveMo == null)
                return null;
            Integer indexId = curveMo.get(YieldCurveType.INDEX_ID);
            if (indexId == null)
                return null;
            AggregateQuery.AggregateValue<Date>[] maxDate = moAccess.getMax(IndexWeightingsType.IDXW_DATE, Constraints.equal(
                    IndexWeightingsType.INDEX_ID, indexId));
            AggregateQuery.AggregateValue<Date> aggregateValue = maxDate[0];
            if (aggregateValue != null)
                return aggregateValue.getValue();
            return null;
        });
        JMoFrameButton simulationCurveButton = new JMoFrameButton(action, YieldCurveType.INSTANCE, selectionHandler);
        // Same enablement rule as the generate button.
        simulationCurveButton.setUpdateFunctor(new CalculableCurveButtonFunctor());
        return simulationCurveButton;
    }

    private JMoFrameButton createAdminCurveButton() {
        YieldCurveAdministrationAction action = YieldCurveAdministrationAction.create(moAccess, selectionHandler);
        JMoFrameButton adminButton = new JMoFrameButton(action, YieldCurveType.INSTANCE, selectionHandler);
        adminButton.setHorizontalAlignment(SwingConstants.LEFT);
        return adminButton;
    }

    private JButton createCreateCurveButton() {
        // Not bound to the selection: the create action is built from moAccess alone.
        JButton createCurveButton = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(
                YieldCurveCharacteristicsAction.create(moAccess)));
        createCurveButton.setIcon(IconsResource.getImageIcon("button-new"));
        createCurveButton.setHorizontalAlignment(SwingConstants.LEFT);
        return createCurveButton;
    }

    private DesactiveJMoButton createDeasactivateYieldCurveButton() {
        // The callback receives the curve to toggle; a null argument is ignored.
        DesactiveJMoButton desactivateButton = editorFactory.getDesactiveJMoButton(moSet, YieldCurveType.IS_ALIVE,
                selectionHandler, desactiveType -> {
                    if (desactiveType == null)
                        return;
                    activateYieldCurve(desactiveType);
                }, false);
        desactivateButton.setHorizontalAlignment(SwingConstants.LEFT);
        return desactivateButton;
    }

    /**
     * Flips IS_ALIVE in moSet as a pending change, so true becomes FALSE and false becomes TRUE.
     * The change reaches storage only through commit.
     */
    private void activateYieldCurve(ManagedObject yieldCurveMo) {
        Integer yieldCurveId = yieldCurveMo.get(YieldCurveType.ID);
        Key yieldCurveKey = KeyBuilder.createSingle(YieldCurveType.INSTANCE, yieldCurveId);
        boolean isAlive = yieldCurveMo.get(YieldCurveType.IS_ALIVE);
        if (isAlive) {
            moSet.update(yieldCurveKey, YieldCurveType.IS_ALIVE, Boolean.FALSE);
        } else {
            moSet.update(yieldCurveKey, YieldCurveType.IS_ALIVE, Boolean.TRUE);
        }
        // Reselects the updated row from moSet so selection-bound buttons see the new state, then
        // repaints so the deleted style follows.
        selectionHandler.forceSelect(moSet.getMo(yieldCurveKey));
        repaint();
    }

    /**
     * Forwards external changes into moSet. shouldPropagate limits them to keys of YieldCurveType,
     * so typology and audit changes are not passed on.
     */
    private class ChangesListener implements MoChangesListener, MoChangesListener.ChangesFilter {

        private final Set<ObjectType> requestedObjectTypes = new HashSet<>();

        private ChangesListener() {
            requestedObjectTypes.add(YieldCurveType.INSTANCE);
        }

        public void changesOccured(Changes changes) {
            // Rebasing merges the external changes into the set that also holds this panel's
            // pending edits.
            moSet.rebase(changes);
        }

        public ChangesFilter getFilter() {
            return this;
        }

        public boolean shouldPropagate(Key key, ManagedObject initialMo) {
            // Only the key's object type is checked; initialMo is not used.
            return requestedObjectTypes.contains(key.getObjectType());
        }
    }

    /**
     * Template for GUI actions on one curve. accept marks the panel busy and runs processForGui;
     * busy state is cleared on both the normal and the failing path, and an exception is shown in
     * a dialog.
     */
    abstract class DashboardFunctor implements MoFunctor {

        abstract void processForGui(ManagedObject mo);

        @Override
        public final void accept(ManagedObject mo) {
            try {
                GUIUtils.busyOn(YieldCurveDashboardPanel.this);
                processForGui(mo);
                GUIUtils.busyOff(YieldCurveDashboardPanel.this);
            } catch (Exception ex) {
                GUIUtils.busyOff(YieldCurveDashboardPanel.this);
                ExceptionDialog.showException(ex);
            }
        }
    }

    /**
     * Decides whether the generate and simulation buttons are enabled for the selected curve.
     */
    private static class CalculableCurveButtonFunctor implements JMoButton.Functor {

        @Override
        public boolean shouldEnabled(ManagedObject curveMo) {
            // A curve whose activity is not TRUE, null included, is never calculable.
            if (!Boolean.TRUE.equals(curveMo.get(YieldCurveType.IS_ALIVE)))
                return false;
            // && binds tighter than ||, so this reads: calculated mode, or integrated mode with
            // COMPUTE_ZERO_COUPON TRUE. Example: an integrated curve with the flag false or null
            // is disabled.
            return YieldCurveType.MANAGEMENT_CALCULATED_CURVE.equals(curveMo.get(YieldCurveType.MANAGEMENT_MODE)) ||
                    YieldCurveType.MANAGEMENT_INTEGRATED_CURVE.equals(curveMo.get(YieldCurveType.MANAGEMENT_MODE)) && Boolean.TRUE.equals(
                            curveMo.get(YieldCurveType.COMPUTE_ZERO_COUPON));
        }
    }

    /**
     * Maps a curve's management mode to the icon and text of the first table column.
     */
    static class ManageModeCurveIconConverter implements IconConverter {

        static final ImageIcon ICON_LOADED = IconsResource.getImageIcon("yielc.i_curve");

        static final ImageIcon ICON_CALCULATED = IconsResource.getImageIcon("yielc.c_curve");

        static final ImageIcon ICON_BOTH = IconsResource.getImageIcon("yielc.ic_curve");

        @Override
        public ImageIcon toIcon(ManagedObject curveMo) {
            // Calculated mode comes first. Any other mode shows the combined icon when
            // COMPUTE_ZERO_COUPON is TRUE, else the loaded icon. Example: integrated mode with the
            // flag TRUE gives ICON_BOTH, while a null mode with a null flag gives ICON_LOADED.
            Integer manageMode = curveMo.get(YieldCurveType.MANAGEMENT_MODE);
            if (YieldCurveType.MANAGEMENT_CALCULATED_CURVE.equals(manageMode)) {
                return ICON_CALCULATED;
            }
            if (Boolean.TRUE.equals(curveMo.get(YieldCurveType.COMPUTE_ZERO_COUPON))) {
                return ICON_BOTH;
            }
            return ICON_LOADED;
        }

        @Override
        public MoStringifier getStringifier() {
            // Follows toIcon case for case, so the text matches the icon shown.
            return (curveMo, moSet) -> {
                Integer manageMode = curveMo.get(YieldCurveType.MANAGEMENT_MODE);
                if (YieldCurveType.MANAGEMENT_CALCULATED_CURVE.equals(manageMode)) {
                    return ATRResource.getString("calculated.label");
                }
                if (Boolean.TRUE.equals(curveMo.get(YieldCurveType.COMPUTE_ZERO_COUPON))) {
                    return ATRResource.getString("yieldCurve.loadedAndZC");
                }
                return ATRResource.getString("loaded.label");
            };
        }
    }

    /**
     * Handles the audit button column: each click loads the curve's audit history into the shared
     * set and opens a dialog with two tabs.
     */
    private static class AuditCurveActionConverter implements ActionConverter {

        private static final ImageIcon AUDIT_ICON = IconsResource.getImageIcon("audit.blue.12");

        private final Component parentPanel;

        private final MoSet moSet;

        private final MoAccess moAccess;

        AuditCurveActionConverter(Component parent, MoSet moSet, MoAccess moAccess) {
            this.parentPanel = parent;
            this.moSet = moSet;
            this.moAccess = moAccess;
        }

        /**
         * Gathers audit rows for the curve itself, plus linked audit rows whose parent is this
         * curve and whose entity type is a key point. It then replaces all audit and linked-audit
         * rows in moSet with that list, so a previously viewed curve's history is dropped.
         */
        private void loadAudits(ManagedObject yieldCurveMo) {
            Integer yieldCurveId = yieldCurveMo.get(YieldCurveType.ID);
            List<ManagedObject> auditMos = moAccess.startQuery(AuditType.INSTANCE, createAuditConstraint(yieldCurveId)).selectAll().execute();
            auditMos.addAll(moAccess.startQuery(
                    AuditLinkedType.INSTANCE,
                    Constraints.and(Constraints.equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID, TEntityTypeType.YIELD_CURVE),
                            Constraints.equal(AuditLinkedType.PARENT_ID, yieldCurveId),
                            Constraints.equal(AuditLinkedType.ENTITY_TYPE_ID, TEntityTypeType.YIELD_CURVE_KEY_POINT))).selectAll().execute());
            moSet.reset(new ObjectType[]{AuditType.INSTANCE, AuditLinkedType.INSTANCE}, auditMos);
            //audit comment
            if (moAccess.isWithAuditComment()) {
                // Runs only when the access reports audit comments are on, and resets both comment
                // types in moSet to the query results.
                List<ManagedObject> auditCommentMos = moAccess.runQueries(getAuditCommentQueries(yieldCurveId));
                moSet.reset(new ObjectType[]{AuditCommentType.INSTANCE, AuditCommentAssocType.INSTANCE},
                        auditCommentMos);
            }
        }

        private Constraint createAuditConstraint(Integer yieldCurveId) {
            return Constraints.and(Constraints.equal(AuditType.ENTITY_TYPE_ID, TEntityTypeType.YIELD_CURVE), Constraints.equal(AuditType.ENTITY_ID,
                    yieldCurveId));
        }

        private MoQuery[] getAuditCommentQueries(Integer yieldCurveId) {
            // Restricts to key-point audit rows of this curve; both queries below reuse this
            // constraint.
            Constraint constraint = Constraints.and(
                    Constraints.equal(AuditLinkedType.PARENT_ID, yieldCurveId),
                    Constraints.equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID, TEntityTypeType.YIELD_CURVE),
                    Constraints.equal(AuditLinkedType.ENTITY_TYPE_ID, TEntityTypeType.YIELD_CURVE_KEY_POINT));
            AuditInfo auditInfoKP = AuditUtils.getAuditInfo(YieldCurveKPType.INSTANCE);
            // Association rows for the key-point audit id and audit type taken from the audit info
            // of YieldCurveKPType.
            MoQuery auditCommentAssocMoQueryKP = moAccess.startQuery(AuditCommentAssocType.INSTANCE,
                    Constraints.and(
                            constraint,
                            Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfoKP.getAuditId()),
                            Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfoKP.getAuditTypeId()))
            ).selectAll();
            // Comment rows joined to associations through COMMENT_ID, under the same key-point
            // filters.
            MoQuery auditCommentMoQuery = moAccess.startQuery(AuditCommentType.INSTANCE,
                    Constraints.and(
                            constraint,
                            Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                            Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfoKP.getAuditId()),
                            Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfoKP.getAuditTypeId()))
            ).selectAll();
            return new MoQuery[]{auditCommentAssocMoQueryKP, auditCommentMoQuery};
        }

        @Override
        public void process(ManagedObject yieldCurveMo) {
            // A null curve does nothing.
            if (yieldCurveMo != null) {
                GUIUtils.busyOn(parentPanel);
                try {
                    GuiTabbedPanelBuilder builder = GuiTabbedPanelBuilder.initHorizontal();
                    // Audits are loaded into moSet before the panels are built, since the
                    // key-point tab reads from that set.
                    loadAudits(yieldCurveMo);
                    // The curve tab is built from the curve's key with its own selection handler.
                    DefaultAuditPanel panel = DefaultAuditPanel.Builder.initWithKey(moAccess, new MoSelectionHandler(),
                            yieldCurveMo.getKey()).get();
                    builder.add(moAccess.getDescriptionHandler().getName(YieldCurveType.INSTANCE),
                            IconsResource.getImageIcon("audit.blue.16"), panel);
                    builder.add(moAccess.getDescriptionHandler().getName(YieldCurveKPType.INSTANCE),
                            IconsResource.getImageIcon("audit.blue.16"),
                            AuditTablePanel.initWithEntityStringifier(moAccess, moSet,
                                    480, (mo, moSet) -> {
                                        // Each key-point row is labeled with this curve's name; a
                                        // null row gets an empty string.
                                        if (mo == null)
                                            return "";
                                        return yieldCurveMo.get(YieldCurveType.NAME);
                                    }).complete());
                    JPanel auditPanel = new JPanel(new BorderLayout());
                    auditPanel.add(builder.getPanel(), BorderLayout.CENTER);
                    // The dialog receives the key, the tabbed panel, the parent and the shared
                    // set. Busy state is cleared in finally even if loading or building fails.
                    new DefaultAuditDialog(yieldCurveMo.getKey(), auditPanel, parentPanel, moSet).setVisible(true);
                } finally {
                    GUIUtils.busyOff(parentPanel);
                }
            }
        }

        @Override
        public boolean hasAction(ManagedObject mo) {
            // The audit action is offered, enabled and visible on every row, with no tooltip.
            return true;
        }

        @Override
        public boolean isEnabled(ManagedObject mo) {
            return true;
        }

        @Override
        public boolean isVisible(ManagedObject mo) {
            return true;
        }

        @Override
        public String getToolTip(ManagedObject mo) {
            return null;
        }

        @Override
        public ImageIcon toIcon(ManagedObject mo) {
            // Every row gets the same audit icon.
            return AUDIT_ICON;
        }

        @Override
        public MoStringifier getStringifier() {
            // Constant text for every row, whatever the curve.
            return (mo, s) -> "TRUE";
        }
    }
}
