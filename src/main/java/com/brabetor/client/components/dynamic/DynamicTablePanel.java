/*
 * Builds an editable Swing table of all managed objects of one object type, capped at the view's
 * row limit, and sends edits back through MoAccess. The Builder collects filter fields and a View,
 * then the private constructor runs loadData to fill moSet before any component is built, because
 * the filter panel, table, lg table, toolbar and status handler all share that one moSet. The View
 * decides the read-only state, the row cap and, when it has sections, which column groups a combo
 * box switches between. commit runs the status checks first and applies changes only if they
 * report nothing.
 */
package com.brabetor.client.components.dynamic;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.dynamic.filter.ExtendedDataTableFilterPanel;
import com.brabetor.client.components.dynamic.filter.FilterMosCallback;
import com.brabetor.client.components.lg.LgTableBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.PkObjectTypeUtils;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.xml.Section;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.AddActionBuilder;
import com.brabetor.gui.mo.panel.utils.AddPanelParameters;
import com.brabetor.gui.mo.panel.utils.RemoveActionBuilder;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.tech.TechUserType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Panel is a BorderLayout: filter panel North, table with toolbar Center, optional lg table and
 * row-limit warning South.
 */
public class DynamicTablePanel extends AbstractJMoPanel {
    private final ObjectType objectType;
    private final MoAccess moAccess;
    private final View view;
    /**
     * Already combined with the view's read-only flag, so a read-only view forces every action and
     * column builder into read-only mode.
     */
    private final boolean isRightReadOnly;
    private final Component parent;
    /**
     * Filter fields passed to the builder, including those taken from the view; duplicates are
     * removed later in createFilterPanel.
     */
    private final List<Field> filterInputFields;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
    private final MoSetStatusHandler statusHandler;

    /**
     * Assigned once in loadData and shared with every sub-component; nothing here replaces it
     * afterwards.
     */
    private MoSet moSet;
    /**
     * Assigned in createTablePanel; createToolBar and the combo listener rely on it being set
     * before they run.
     */
    private JMoTable table;
    /**
     * Stays null when the view has no sections, which is why the constructor checks it.
     */
    private JComboBox<Section> viewCombo;
    /**
     * Cleared and re-evaluated whenever moSet is reset for the object type.
     */
    private final AlertLabel maxRowCountAlertLabel = new AlertLabel();

    public static class Builder {
        private final ObjectType objectType;
        private final MoAccess moAccess;
        private final List<Field> filterInputFields = new ArrayList<>();
        private boolean isRightReadOnly;
        private View view = View.NULL;

        public Builder(ObjectType objectType, MoAccess moAccess, boolean isRightReadOnly) {
            this.objectType = objectType;
            this.moAccess = moAccess;
            this.isRightReadOnly = isRightReadOnly;
        }

        public Builder withFilter(Field filterInputField) {
            this.filterInputFields.add(filterInputField);
            return this;
        }

        /**
         * The view's filter fields are appended after any added earlier, and the read-only flag
         * can only turn on here, never off.
         */
        public Builder withView(View view) {
            this.view = view;
            for (Field field : view.filterFields()) {
                this.withFilter(field);
            }
            this.isRightReadOnly = isRightReadOnly || view.isReadOnly();
            return this;
        }

        /**
         * Read-only is ORed with the view again, so it holds even if withView was never called and
         * the default View.NULL stays in place.
         */
        public DynamicTablePanel get(Component parent) {
            return new DynamicTablePanel(objectType, moAccess, filterInputFields, view, isRightReadOnly || view.isReadOnly(), parent);
        }
    }

    public static Builder init(ObjectType objectType, MoAccess moAccess, boolean isRightReadOnly) {
        return new Builder(objectType, moAccess, isRightReadOnly);
    }

    /**
     * Order matters: loadData must fill moSet before the reset listener and status handler attach
     * to it, and the status handler must exist before createLayout hands it to the table builder.
     */
    private DynamicTablePanel(ObjectType objectType, MoAccess moAccess, List<Field> filterInputFields, View view, boolean isRightReadOnly, Component parent) {
        this.objectType = objectType;
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.view = view;
        this.isRightReadOnly = isRightReadOnly;
        this.parent = parent;
        this.filterInputFields = filterInputFields;
        this.loadData();
        // A reset of moSet can change the row count, so the warning is cleared and checked again.
        this.moSet.addResetChangeListener(objectType, modifiedType -> {
            this.maxRowCountAlertLabel.clear();
            this.addMaxRowCountAlertLabel(objectType);
        });
        this.statusHandler = new MoSetStatusHandler(this.moSet, new ObjectType[] { objectType }, false, moAccess.getDescriptionHandler());
        this.createLayout();
        // Selects the first locale-sorted section, the same one createToolBar left visible.
        if (this.viewCombo != null) {
            this.viewCombo.setSelectedIndex(0);
        }

    }

    /**
     * Only the main query is capped by the row limit; the lg-type query and the linked-type
     * queries load every row.
     */
    protected void loadData() {
        List<MoQuery> queries = new ArrayList();
        queries.add(this.moAccess.startQuery(this.objectType).setMaxRowCount(this.view.getRowLimit()).selectAll());
        ObjectType lgType = TypeStringifiers.getLgType(this.objectType);
        if (lgType != null) {
            queries.add(this.moAccess.startQuery(lgType).selectAll());
        }

        MoSetBuilder moSetBuilder = MoSetBuilder.init(this.moAccess.getLocale());
        // Linked types are handled by kind: types not in the database contribute their initial
        // objects, the instrument type reuses the cached set as a delegate, typologies come from
        // the cache, and all other types are queued for a full database read.
        MoGuiUtils.retrieveLinkedObjectType(this.objectType, (targetObjectType) -> {
            if (targetObjectType.isNotInDatabase()) {
                moSetBuilder.addAll(targetObjectType.getInitialMos());
            } else if (!targetObjectType.isTypology() && !targetObjectType.isLgTypology()) {
                if (InstrumentType.INSTANCE.equals(targetObjectType)) {
                    moSetBuilder.useDelegate(InstrumentType.INSTANCE, this.moAccess.getCachedMoSet(InstrumentType.INSTANCE));
                } else {
                    queries.add(this.moAccess.startQuery(targetObjectType).selectAll());
                }
            } else {
                moSetBuilder.addAll(this.moAccess.getFromCache(targetObjectType, MoFilter.ALL));
            }

        });
        // All queued queries run in one call, and their results are added on top of whatever the
        // builder already holds.
        List<ManagedObject> mos = this.moAccess.runQueries(queries.toArray(new MoQuery[0]));
        this.moSet = moSetBuilder.addAll(mos).getMoSet();
    }

    protected void createLayout() {
        this.setLayout(new BorderLayout());
        ExtendedDataTableFilterPanel filterPanel = this.createFilterPanel();
        this.add(filterPanel, "North");
        this.add(this.createTablePanel(), "Center");
        JPanel southPanel = new JPanel(new BorderLayout());
        // The lg table is shown only when the object type has an lg type, the same test loadData
        // uses to query it.
        if (TypeStringifiers.getLgType(this.objectType) != null) {
            southPanel.add(LgTableBuilder.init(this.objectType, this.moSet, this.selectionHandler, this.descriptionHandler, this.isRightReadOnly).getTablePanel(this), "Center");
        }

        // This label sits below the lg table in a shared South panel, so both are shown.
        southPanel.add(this.maxRowCountAlertLabel, "South");
        this.add(southPanel, "South");
        // Initial check; later checks come from the reset listener.
        this.addMaxRowCountAlertLabel(this.objectType);
    }

    /**
     * The main query is capped at the row limit, so reaching it means more rows may exist. For
     * example, with a limit of 10000 and 10000 rows loaded, the warning appears; with 9999 it does
     * not.
     */
    private void addMaxRowCountAlertLabel(ObjectType objectType) {
        if (this.moSet.getAll(objectType).size() >= this.view.getRowLimit()) {
            this.maxRowCountAlertLabel.warning(ATRResource.getMessage("extended.model.limit.reached", this.view.getRowLimit()));
        }

    }

    /**
     * Returns false without saving when the status checks report any message, after showing those
     * messages in a dialog; otherwise it returns the result of applyChanges.
     */
    public boolean commit() {
        if (this.statusHandler != null) {
            this.statusHandler.refresh();
            if (this.statusHandler.hasMessages()) {
                JMoStatusTableDialog.init(this.moSet, this.statusHandler.getReportMessages(), this.moAccess.getDescriptionHandler(), this).withTitle(GUIResource.getGuiString("error")).get().showDialog();
                this.updateUI();
                return false;
            }
        }

        return this.moAccess.applyChanges(this.moSet, AuditCommentFunctor.DEFAULT, new ObjectType[0]);
    }

    public boolean isModified() {
        return this.moSet.containsChanges(new ObjectType[0]);
    }

    /**
     * Builds three filter groups in order: naming and code fields, then key fields (only when the
     * type has no unique id field), then the configured filter fields. alreadyAddedFields keeps
     * each field in the first group that claims it, so a code field that is also a key field
     * appears only among the stringified fields.
     */
    private ExtendedDataTableFilterPanel createFilterPanel() {
        Set<Field> alreadyAddedFields = new HashSet();
        List<Field> stringifiedFields = new ArrayList();
        StringField namingField = TypeStringifiers.getNamingField(this.objectType);
        if (namingField != null && !alreadyAddedFields.contains(namingField)) {
            stringifiedFields.add(namingField);
            alreadyAddedFields.add(namingField);
        }

        StringField codeField = TypeStringifiers.getCodeField(this.objectType);
        if (codeField != null && !alreadyAddedFields.contains(codeField)) {
            stringifiedFields.add(codeField);
            alreadyAddedFields.add(codeField);
        }

        List<Field> keyFields = new ArrayList();
        if (!PkObjectTypeUtils.hasUniqueIdField(this.objectType)) {
            Iterator keyFieldIterator = this.objectType.getKeyFields().iterator();

            while(keyFieldIterator.hasNext()) {
                Field f = (Field)keyFieldIterator.next();
                if (!alreadyAddedFields.contains(f)) {
                    keyFields.add(f);
                    alreadyAddedFields.add(f);
                }
            }
        }

        List<Field> otherFilterFields = new ArrayList();
        Iterator filterFieldIterator = this.filterInputFields.iterator();

        while(filterFieldIterator.hasNext()) {
            Field f = (Field)filterFieldIterator.next();
            if (!alreadyAddedFields.contains(f)) {
                otherFilterFields.add(f);
                alreadyAddedFields.add(f);
            }
        }

        // The callback gets the same row limit as loadData, so filtered reloads stay under the
        // same cap.
        return new ExtendedDataTableFilterPanel(this.descriptionHandler, this.moSet, new FilterMosCallback(this.moSet, this.moAccess, this.objectType, this.view.getRowLimit()), Arrays.asList(stringifiedFields, keyFields, otherFilterFields));
    }

    /**
     * Columns come in a fixed order: key fields, code, name, then view or type fields, then
     * technical fields. Mandatory fields are passed on so they are not added twice.
     */
    private JPanel createTablePanel() {
        JMoTableBuilder tableBuilder = JMoTableBuilder.init(this.objectType, this.moSet, this.selectionHandler, this.descriptionHandler, this.statusHandler, this.isRightReadOnly).setScrollable(true);
        Set<Field> alreadyAddedField = new HashSet();
        Set<Field> mandatoryField = this.addMandatoryColumns(tableBuilder, alreadyAddedField);
        this.addOtherColumns(tableBuilder, alreadyAddedField, mandatoryField);
        this.addTechnicalColumns(tableBuilder);
        this.table = tableBuilder.getTable();
        TableUtils.registerAutoResizeOnDoubleClick(this.table);
        this.table.resizeAllColumns();
        JPanel panel = new JPanel(new BorderLayout());
        // createToolBar reads this.table, so it must run after the table is built above.
        panel.add("North", this.createToolBar());
        panel.add("Center", new JScrollPane(this.table));
        JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(this.table);
        // The Excel support is attached to the popup menu before the menu is set on the table.
        ExcelSupportBuilder.addExcelSupportToJMo(this.table, menu, this.moSet);
        this.table.setPopupMenu(menu);
        return panel;
    }

    /**
     * Key fields are added with addColumn, while code and name use addEditableColumn. Everything
     * added here goes into both sets; the returned set is what addOtherColumns excludes.
     */
    private Set<Field> addMandatoryColumns(JMoTableBuilder tableBuilder, Set<Field> alreadyAddedField) {
        Set<Field> mandatoryField = new HashSet();
        Iterator keyFieldIterator = this.objectType.getKeyFields().iterator();

        while(keyFieldIterator.hasNext()) {
            Field f = (Field)keyFieldIterator.next();
            tableBuilder.addColumn(f);
            alreadyAddedField.add(f);
            mandatoryField.add(f);
        }

        StringField codeField = TypeStringifiers.getCodeField(this.objectType);
        if (codeField != null && !alreadyAddedField.contains(codeField)) {
            tableBuilder.addEditableColumn((Field) codeField);
            alreadyAddedField.add(codeField);
            mandatoryField.add(codeField);
        }

        StringField nameField = TypeStringifiers.getNamingField(this.objectType);
        if (nameField != null && !alreadyAddedField.contains(nameField)) {
            tableBuilder.addEditableColumn((Field) nameField);
            alreadyAddedField.add(nameField);
            mandatoryField.add(nameField);
        }

        return mandatoryField;
    }

    /**
     * With sections, each section becomes a visibility group keyed by its view id, and a field
     * listed in two sections gets one column in each group. identifier keeps counting across all
     * sections, so every section column gets a different user identifier. Without sections, every
     * non-technical field not yet shown is added once.
     */
    private void addOtherColumns(JMoTableBuilder tableBuilder, Set<Field> alreadyAddedField, Set<Field> mandatoryField) {
        if (this.view.hasSections()) {
            int identifier = 0;

            for(Iterator sectionIterator = this.view.sections().iterator(); sectionIterator.hasNext();) {
                Section section = (Section)sectionIterator.next();
                int id = this.view.getId(section);
                tableBuilder.addVisibilityGroup(id);
                Iterator fieldIterator = this.view.fields(section).iterator();

                while(fieldIterator.hasNext()) {
                    Field field = (Field)fieldIterator.next();
                    if (!mandatoryField.contains(field) && !ExtendedModel.isTechnicalField(field)) {
                        tableBuilder.addEditableColumn(field).setCurrentColumnUserIdentifier(identifier++).addCurrentColumnToGroup(id);
                    }
                }
            }
        } else {
            Iterator fieldIterator = this.objectType.getFields().iterator();

            while(fieldIterator.hasNext()) {
                Field field = (Field)fieldIterator.next();
                if (!alreadyAddedField.contains(field) && !ExtendedModel.isTechnicalField(field)) {
                    tableBuilder.addEditableColumn(field);
                }
            }
        }

    }

    /**
     * Added last and only for the fields the object type declares under these keys.
     */
    private void addTechnicalColumns(JMoTableBuilder tableBuilder) {
        this.addFieldFromAdditionalData(tableBuilder, TechUserType.CREATION_USER_FIELD_KEY);
        this.addFieldFromAdditionalData(tableBuilder, ExtendedModel.CREATION_DATE_FIELD_KEY);
        this.addFieldFromAdditionalData(tableBuilder, TechUserType.MODIF_USER_FIELD_KEY);
        this.addFieldFromAdditionalData(tableBuilder, ExtendedModel.MODIF_DATE_FIELD_KEY);
    }

    private void addFieldFromAdditionalData(JMoTableBuilder tableBuilder, KeyInfo<? extends Field> keyInfo) {
        Field field = keyInfo.getAdditionalData(this.objectType);
        if (field != null) {
            tableBuilder.addColumn(field);
        }

    }

    /**
     * The add action checks non-nullable fields before creating an object; the remove action acts
     * on the current table selection.
     */
    private JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.add(AddActionBuilder.init(this.objectType, this.moAccess, this.moSet, this.isRightReadOnly, this).withMoChecks(AddPanelParameters.FieldsChecker.NON_NULLABLE_FIELDS_CHECK).get()).setName("AddButton");
        toolBar.add(RemoveActionBuilder.init(this.objectType, this.selectionHandler, this.moSet, this.isRightReadOnly, this.parent).getRemoveAction()).setName("RemoveButton");
        if (this.view.hasSections()) {
            this.viewCombo = this.createViewCombo();
            JPanel viewComboPanel = GUIGridPanelBuilder.init().add(ATRResource.getString("view.button"), this.viewCombo).getFilledPanel();
            toolBar.add(viewComboPanel);
            boolean isVisible = true;

            // only the first section in sorted order starts visible
            for(Iterator sectionIterator = this.view.sortedSections(this.moAccess.getLocale()).iterator(); sectionIterator.hasNext(); isVisible = false) {
                Section section = (Section)sectionIterator.next();
                int id = this.view.getId(section);
                this.table.setVisible(id, isVisible);
            }
        }

        return toolBar;
    }

    /**
     * Items follow the locale-sorted section order, and the renderer shows each section's
     * localized name instead of the Section object itself.
     */
    private JComboBox<Section> createViewCombo() {
        DefaultComboBoxModel<Section> comboBoxModel = new DefaultComboBoxModel();
        Iterator sectionIterator = this.view.sortedSections(this.moAccess.getLocale()).iterator();

        while(sectionIterator.hasNext()) {
            Section section = (Section)sectionIterator.next();
            comboBoxModel.addElement(section);
        }

        JComboBox<Section> viewComboBox = new JComboBox(comboBoxModel);
        viewComboBox.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, ((Section)value).getName(DynamicTablePanel.this.moAccess.getLocale()), index, isSelected, cellHasFocus);
            }
        });
        // Swing sends a DESELECTED event for the old item and then a SELECTED event for the new
        // one; each event hides every section and shows its item, so the last event leaves only
        // the new section visible.
        viewComboBox.addItemListener((e) -> {
            Section section = (Section)e.getItem();
            if (section == null) {
                return;
            }
            Iterator otherSectionIterator = this.view.sections().iterator();

            while(otherSectionIterator.hasNext()) {
                Section otherSection = (Section)otherSectionIterator.next();
                this.table.setVisible(this.view.getId(otherSection), false);
            }

            this.table.setVisible(this.view.getId(section), true);
        });
        viewComboBox.setName("viewComboBox");
        return viewComboBox;
    }
}
