/*
 * Shows partial-period settings as an editable grid: one row per period from TFrequencyType that
 * the partial-period filter accepts, one boolean column per PartialPeriodSettings record, and a
 * checked cell meaning a PartialPeriodSettingDetails record with that period and setting ID
 * exists. The panel loads all three types into one MoSet and builds a runtime ObjectType for the
 * grid rows. It fills one grid object per period from the detail records. On commit, a change
 * visitor turns edited cells into creations or deletions of detail records before the changes are
 * applied. When the add or delete setting actions run, rebuild replaces the grid type and table
 * because the column set has changed, and carries unsaved cell edits over by period and column
 * name.
 */
package com.brabetor.client.datamgt.portfolio.partialperiods;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.portfolio.PartialPeriodSettingDetailsType;
import com.brabetor.metamodel.portfolio.PartialPeriodSettingsType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.CalculPeriodFilter;
import com.brabetor.metamodel.typology.utils.PeriodVisitorComparator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * The grid type, its key field and the table are replaced together on every rebuild, so code that
 * caches any of them goes stale after a setting is added or deleted.
 */
public class PartialPeriodPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    /**
     * Passed to the table builder and both setting actions, which decide what it disables.
     */
    private final boolean rightReadOnly;

    /**
     * Created once and reused by every table built, including tables built after a rebuild; it
     * reads the current grid type from the enclosing panel on each call.
     */
    private final GraphicalPartialPeriodComparableProvider graphicalPartialPeriodComparableProvider;

    /**
     * Holds the three loaded types plus the grid objects, so edits in the table and their
     * translation into detail records share one change set.
     */
    private MoSet moSet;
    private ObjectType graphicalObjectType;
    /**
     * The grid type's ID field, a link to a TFrequencyType record; reassigned whenever
     * graphicalObjectType is rebuilt.
     */
    private Field periodKeyField;
    private JMoTable partialPeriodTable;
    private JScrollPane partialPeriodTableScrollPane;
    /**
     * Kept so rebuild can detach this listener from the grid type it replaces.
     */
    private MoUpdateListener graphicalObjectTypeUpdateListener;

    private DeletePartialPeriodSettingAction deleteAction;

    /**
     * Order matters: loadData creates the MoSet and grid type that the table needs, and
     * initListeners comes after the table exists because its listener refreshes it.
     */
    public PartialPeriodPanel(MoAccess moAccess, boolean rightReadOnly) {
        this.moAccess = moAccess;
        this.rightReadOnly = rightReadOnly;
        this.graphicalPartialPeriodComparableProvider = new GraphicalPartialPeriodComparableProvider();

        loadData();
        createLayout();
        initListeners();
    }

    @Override
    protected void loadData() {
        // Loads every settings record, every detail record and every frequency, so later lookups
        // by period or setting ID need no more queries.
        final MoSetBuilder moSetBuilder = MoSetBuilder.init(this.moAccess.getLocale())
                .addAll(this.moAccess
                        .runQueries(this.moAccess.startQuery(PartialPeriodSettingsType.INSTANCE).selectAll(),
                                this.moAccess.startQuery(PartialPeriodSettingDetailsType.INSTANCE).selectAll(),
                                this.moAccess.startQuery(TFrequencyType.INSTANCE).selectAll()));
        moSetBuilder.applyDeletionsAfterCreations();
        this.moSet = moSetBuilder.getMoSet();

        // Column order comes from the settings' names, because buildGraphicalObjectType sorts this
        // list by NAME.
        this.graphicalObjectType = this.buildGraphicalObjectType(
                this.moSet.getAll(PartialPeriodSettingsType.INSTANCE));
        this.periodKeyField = this.graphicalObjectType.getIdField();

        // Grid objects are put in through reset rather than created, so the table starts out with
        // no pending changes.
        this.moSet.reset(this.graphicalObjectType, this.createGraphicalMos());
    }


    protected void createLayout() {
        final JPanel mainPanel = GUIGridPanelBuilder.init()
                .add(this.createPartialPeriodsPanel(), 3, true)
                .newRow().getPanel();

        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    public boolean isModified() {
        // True after any cell edit, even when the edit would not change any detail record.
        return this.moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // Must run first: it creates or deletes detail records in the MoSet to match each edited
        // grid row, so the applied change set holds those records.
        this.moSet.safeVisitChanges(new GraphicalToPartialPeriodSettingDetailMo(this.graphicalObjectType, this.periodKeyField,
                this.moSet));

        // Nothing is applied, and false is returned, when no grid row was edited.
        if (this.moSet.containsChanges(this.graphicalObjectType)) {
            return this.moAccess.applyChanges(this.moSet, AuditCommentFunctor.DEFAULT,
                    this.graphicalObjectType);
        }

        return false;
    }

    private void initListeners() {
        // Redraws the table after any cell update on the grid type.
        this.moSet.addUpdateChangeListener(this.graphicalObjectType, (mo, field, value) -> this.partialPeriodTable.refresh());
    }

    private JPanel createPartialPeriodsPanel() {
        this.partialPeriodTable = this.createPartialPeriodTable();
        this.partialPeriodTableScrollPane = new JScrollPane(this.partialPeriodTable);

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(this.createToolbar(), BorderLayout.NORTH);
        panel.add(this.partialPeriodTableScrollPane, BorderLayout.CENTER);

        return panel;
    }

    private Component createToolbar() {
        final JToolBar toolBar = new JToolBar();
        toolBar.add(new JLabel(ATRResource.getString("partial.period.setting")));
        toolBar.addSeparator();
        toolBar.add(this.createAddSettingButton());
        toolBar.add(this.createDeleteSettingButton());

        return toolBar;
    }

    /**
     * Passed as a callback to the add and delete setting actions; the type is rebuilt first
     * because the new table is built from it.
     */
    private void rebuild() {
        this.rebuildGraphicalObjectAndReApplyLocalChange();
        this.rebuildPartialPeriodTable();
    }

    /**
     * A new table replaces the old one, since its editable columns are fixed when it is built.
     */
    private void rebuildPartialPeriodTable() {
        this.partialPeriodTable = this.createPartialPeriodTable();
        this.partialPeriodTableScrollPane.setViewportView(this.partialPeriodTable);
        // Resets the delete action's enabled state once the table it works with has been replaced.
        this.deleteAction.resetEnabled();

        this.partialPeriodTable.revalidate();
        this.partialPeriodTable.repaint();
        this.partialPeriodTable.refresh();
    }

    /**
     * Rebuilds the grid type from the settings now in the MoSet and restores unsaved cell values.
     * For example, if period 3 had setting "A" checked and "B" is then added, the new row for
     * period 3 gets "A" copied over and "B" taken from the detail records.
     */
    private void rebuildGraphicalObjectAndReApplyLocalChange() {
        final ObjectType oldGraphicalObjectType = this.graphicalObjectType;
        // The old type's listener is removed because buildGraphicalObjectType registers a new one
        // on the new type.
        this.moSet.removeChangeListener(oldGraphicalObjectType, this.graphicalObjectTypeUpdateListener);

        MoList graphicalBeforeAddSetting = new MoList();
        // Old rows are kept only when edits are pending; otherwise the rows rebuilt from detail
        // records already match them.
        if (this.moSet.containsChanges()) {
            graphicalBeforeAddSetting = this.moSet.getAll(this.graphicalObjectType);
        }

        // Empties the old grid type in the MoSet so its objects are not left next to those of the
        // new type.
        this.moSet.reset(this.graphicalObjectType, new MoList());

        this.graphicalObjectType = this.buildGraphicalObjectType(this.moSet.getAll(PartialPeriodSettingsType.INSTANCE));
        this.periodKeyField = this.graphicalObjectType.getIdField();

        final MoList newGraphicalMos = this.createGraphicalMos();
        this.moSet.reset(this.graphicalObjectType, newGraphicalMos);

        // Matches old and new rows by period ID; a period with no new row is skipped.
        for (final ManagedObject oldGraphical : graphicalBeforeAddSetting) {
            final Object periodId = oldGraphical.getKey().getValue(oldGraphical.getObjectType().getIdField());
            final ManagedObject mo = this.moSet.find(this.graphicalObjectType, this.periodKeyField,
                    periodId).getFirstOrNull();
            if (mo != null) {
                // Columns are matched by field name, which is the setting name, so a column whose
                // setting was deleted is dropped and a new column keeps its value from the detail
                // records.
                oldGraphicalObjectType.getFields().stream()
                        .filter(oldField -> this.graphicalObjectType.hasField(oldField.getName()))
                        .forEach(oldField -> {
                            final Field newField = this.graphicalObjectType.getField(oldField.getName());
                            this.moSet.update(mo.getKey(), newField, oldGraphical.get(oldField));
                        });
            }
        }
    }

    private JButton createAddSettingButton() {
        final JButton jButton = new JButton(new AddSettingAction(this.moSet, this.moAccess, this::rebuild,
                this.rightReadOnly, this));
        jButton.setName("addPartialPeriodSetting");
        return jButton;
    }

    private JButton createDeleteSettingButton() {
        this.deleteAction = new DeletePartialPeriodSettingAction(this.moSet, this.moAccess, this::rebuild,
                this.rightReadOnly, this);
        final JButton jButton = new JButton(this.deleteAction);
        jButton.setName("deletePartialPeriodSetting");
        return jButton;
    }

    /**
     * Builds the grid type: a key field linking to a frequency, then one boolean field per
     * setting, named after the setting's NAME and with its ID as the column name. A setting with
     * ID 7 named "Monthly" becomes field "Monthly" with column "7". Sorts the given list in place
     * and registers a refresh listener on the new type.
     */
    private ObjectType buildGraphicalObjectType(final List<ManagedObject> partialPeriodSettingMos) {
        final ObjectTypeBuilder objectTypeBuilder = ObjectTypeBuilder.init("GraphicalPartialPeriod");
        final String graphicalPartialPeriodId = "periodId";

        // The only key field, so each grid row stands for exactly one period.
        FieldFactory.init(objectTypeBuilder, graphicalPartialPeriodId, "PERIOD_ID").asLink(TFrequencyType.INSTANCE);
        final Field keyField = objectTypeBuilder.getField(graphicalPartialPeriodId);
        objectTypeBuilder.addKey(keyField);

        partialPeriodSettingMos.sort(new MoFieldComparator(PartialPeriodSettingsType.NAME));
        for (final ManagedObject partialPeriodMo : partialPeriodSettingMos) {
            // The column name must stay the plain decimal ID, because the change visitor parses it
            // back with Integer.parseInt.
            FieldFactory.init(objectTypeBuilder, partialPeriodMo.get(PartialPeriodSettingsType.NAME),
                    "" + partialPeriodMo.get(PartialPeriodSettingsType.ID)).asBoolean();
        }

        // Registers a comparator for the key field that compares the frequency's stringified form.
        Comparators.registerComparator(keyField,
                new MoComparableProviderImpl(
                        new MoLinkStringifier((LinkField) keyField, TypeStringifiers.getStringifier(TFrequencyType.INSTANCE))));

        final ObjectType objectType = objectTypeBuilder.getObjectType();
        this.graphicalObjectTypeUpdateListener = (mo, field, value) -> this.partialPeriodTable.refresh();
        this.moSet.addUpdateChangeListener(objectType, this.graphicalObjectTypeUpdateListener);

        return objectType;
    }

    /**
     * Builds one unsaved grid object per accepted period. A cell is set to true when a detail
     * record with that period and setting exists; other cells stay unset, which the visitor reads
     * as unchecked.
     */
    private MoList createGraphicalMos() {
        final MoList graphicalPartialPeriodMos = new MoList();

        final MoList periodList = this.moSet.getAll(TFrequencyType.INSTANCE);
        // The filter is built from the full period list, then applied to each period's ID to pick
        // the rows.
        final CalculPeriodFilter periodFilter = CalculPeriodFilter.initialiseForPartialPeriod(periodList);
        final MoList filteredPeriodList = this.moSet.getAll(TFrequencyType.INSTANCE,
                mo -> periodFilter.isAcceptable(mo.get(TFrequencyType.ID)));

        for (final ManagedObject periodMo : filteredPeriodList) {
            final Integer periodId = periodMo.get(TFrequencyType.ID);
            final ManagedObjectBuilder moBuilder =
                    ManagedObjectBuilder.init(this.graphicalObjectType)
                            .set(this.periodKeyField, periodId);

            final List<ManagedObject> settingsForPeriod = this.moSet.find(
                    PartialPeriodSettingDetailsType.INSTANCE, PartialPeriodSettingDetailsType.PERIOD_ID, periodId);

            // Each detail record for this period checks the column whose column name equals its
            // SETTING_ID.
            for (final ManagedObject partialPeriodSettingDetailMo : settingsForPeriod) {
                moBuilder.set(
                        this.graphicalObjectType.getFieldForColumn("" +
                                partialPeriodSettingDetailMo.get(PartialPeriodSettingDetailsType.SETTING_ID)),
                        true);
            }

            graphicalPartialPeriodMos.add(moBuilder.getMo());
        }

        return graphicalPartialPeriodMos;
    }

    /**
     * Builds a table over the grid type: the period column is sorted with the custom comparable
     * provider, and every other field becomes an editable column titled by the setting name.
     */
    private JMoTable createPartialPeriodTable() {
        final JMoTableBuilder tableBuilder = JMoTableBuilder.init(this.graphicalObjectType, this.moSet,
                new MoSelectionHandler(), this.moAccess.getDescriptionHandler(), MoStatusProvider.NULL,
                this.rightReadOnly);
        tableBuilder.addColumn(this.periodKeyField, this.graphicalPartialPeriodComparableProvider);
        this.graphicalObjectType.getFields().stream()
                .filter(field -> !field.equals(this.periodKeyField))
                .forEach(field -> tableBuilder.addEditableColumn(field.getName(), field));
        tableBuilder.setScrollable(true);
        tableBuilder.setSelectionMultiple(true);

        final JMoTable table = tableBuilder.getTable();
        table.setName("partialPeriodTable");

        // Widens columns to the given size after the table is built.
        TableUtils.resizeColumns(table, 100);
        return table;
    }

    /**
     * Turns updated grid rows into detail-record changes in the same MoSet. Creations and
     * deletions are ignored, because grid rows are never created or deleted through the table,
     * only reset.
     */
    private static class GraphicalToPartialPeriodSettingDetailMo implements ChangeSetVisitor {

        private final ObjectType graphicalObjectType;
        private final Field periodKeyField;
        private final MoSet moSet;

        GraphicalToPartialPeriodSettingDetailMo(ObjectType graphicalObjectType, final Field periodKeyField,
                                                final MoSet moSet) {
            this.graphicalObjectType = graphicalObjectType;
            this.periodKeyField = periodKeyField;
            this.moSet = moSet;
        }

        @Override
        public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws java.lang.Exception {
            // Do nothing.
        }

        @Override
        public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws java.lang.Exception {
            // Detail records created by this visitor are in the same MoSet, so changes to other
            // types are skipped here.
            if (moKey.getObjectType().equals(this.graphicalObjectType)) {
                final Integer periodId = (Integer) moKey.getValue(this.periodKeyField);
                // For each edited cell, only a mismatch causes a change: checked without a record
                // creates one, unchecked with a record deletes it. Toggling a cell back to its
                // loaded value therefore leaves the detail records untouched.
                fieldValues.applyOnFields((field, value, oldValue) -> {
                    final ManagedObject partialPeriodSettingDetailMo = this.findPartialPeriodSettingDetailMo(field,
                            moKey);
                    if (this.isChecked((Boolean) value)) {
                        if (partialPeriodSettingDetailMo == null) {
                            this.moSet.create(this.getKeyFromGraphicalMo(field, periodId));
                        }
                    } else {
                        if (partialPeriodSettingDetailMo != null) {
                            this.moSet.delete(this.getKeyFromGraphicalMo(field, periodId));
                        }
                    }
                });
            }
        }

        @Override
        public void visitDelete(Key moKey) throws java.lang.Exception {
            // do nothing
        }

        /**
         * Null counts as unchecked, matching cells left unset in createGraphicalMos.
         */
        private boolean isChecked(final Boolean value) {
            return !BooleanUtils.isFalseOrNull(value);
        }

        /**
         * Detail key for period and setting; for column "7" on period 3 it is PERIOD_ID 3,
         * SETTING_ID 7.
         */
        private Key getKeyFromGraphicalMo(final Field field, final Integer periodId) {
            final Integer settingId = Integer.parseInt(field.getColumnName());

            return KeyBuilder.init(PartialPeriodSettingDetailsType.INSTANCE)
                    .set(PartialPeriodSettingDetailsType.PERIOD_ID, periodId)
                    .set(PartialPeriodSettingDetailsType.SETTING_ID, settingId)
                    .getKey();
        }

        /**
         * Looks up an existing detail record by the same key getKeyFromGraphicalMo builds,
         * returning what findMo returns when none is present.
         */
        private ManagedObject findPartialPeriodSettingDetailMo(final Field field,
                                                               final Key graphicalMoKey) {
            final Integer settingId = Integer.parseInt(field.getColumnName());
            final Integer periodId = (Integer) graphicalMoKey.getValue(this.periodKeyField);

            final Key partialPeriodDetailKey = KeyBuilder.init(PartialPeriodSettingDetailsType.INSTANCE)
                    .set(PartialPeriodSettingDetailsType.PERIOD_ID, periodId)
                    .set(PartialPeriodSettingDetailsType.SETTING_ID, settingId)
                    .getKey();

            return this.moSet.findMo(partialPeriodDetailKey);
        }

    }

    /**
     * Gives each grid row a sort value taken from its frequency's day and month counts and ID, so
     * the period column sorts by these values rather than by name.
     */
    private class GraphicalPartialPeriodComparableProvider implements MoComparableProvider {
        /**
         * One comparator instance is shared across calls; each call overwrites its day and month
         * counts before reading the value.
         */
        private final PeriodVisitorComparator periodVisitorComparator = new PeriodVisitorComparator();

        @Override
        public Comparable get(final ManagedObject graphicalPartialPeriodMo, final ReadOnlyMoSet moSet,
                              final MoDescriptionHandler handler) {
            // Uses the enclosing panel's current grid type, so this provider keeps working after a
            // rebuild.
            final ManagedObject frequencyMo = MoLinkUtils.findTargetMo(graphicalPartialPeriodMo,
                    (LinkField) graphicalObjectType.getIdField(), moSet);

            this.periodVisitorComparator.setDayCount(frequencyMo.get(TFrequencyType.DAYS_NUMBER));
            this.periodVisitorComparator.setMonthCount(frequencyMo.get(TFrequencyType.MONTHS_NUMBER));
            // Visiting by frequency ID lets the comparator compute its value from the counts set
            // just above.
            TFrequencyType.visit(frequencyMo.get(TFrequencyType.ID), this.periodVisitorComparator);

            return this.periodVisitorComparator.getValue();
        }
    }
}
