/*
 * Edits the values of one typogen type in a Swing panel: a filtered, editable table of value rows
 * sits above a table of language rows, both bound to the same moSet and selection handler. The
 * constructor builds the layout before it registers the moSet listeners, because those listeners
 * repaint valuesTable. Add and remove toolbar and popup actions create rows straight in moSet, or
 * delete them there after a deletion check and a query for segments that use the value. When the
 * type is a min/max typology, the table gains MIN_VALUE and MAX_VALUE columns, and a new row's
 * minimum is seeded from the largest existing maximum.
 */
package com.brabetor.client.datamgt.typology.typogenvalues;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.lg.LgTableBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.operations.generic.CheckDeletionOperationContext;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.ShowMessagesDialog;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.filter.MoTableNameRowFilter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

/**
 * Edits go straight into moSet through the table editors and the actions, so the panel keeps no
 * pending state, which is why isModified reports false and commit reports success.
 */
class TypogenValueEditorPanel extends AbstractJMoPanel {

    /**
     * Id of the edited type, read once from typogenTypeMo; it restricts the table rows and is the
     * TYPOGEN_TYPE_ID of every value row this panel creates.
     */
    private final Integer typoTypeId;
    private final boolean rightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Shared by the values table, the language table and both actions; RemoveAction deletes
     * whatever this handler reports as last selected.
     */
    private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
    private final MoSet moSet;
    /**
     * Not final because createValuesTablePanel assigns it during createLayout; refreshTable and
     * the search field need it assigned first.
     */
    private JMoTable valuesTable;
    private final ManagedObject typogenTypeMo;
    private final MoAccess moAccess;
    private final MoStatusProvider statusHandler;

    /**
     * The order of calls matters: initListeners runs after createLayout so that any update,
     * creation or deletion event finds valuesTable already built.
     */
    TypogenValueEditorPanel(final ManagedObject typogenTypeMo, MoSet moSet, MoAccess moAccess, MoStatusProvider statusHandler, boolean isRightReadOnly) {
        this.typogenTypeMo = typogenTypeMo;
        this.moAccess = moAccess;
        this.statusHandler = statusHandler;
        typoTypeId = typogenTypeMo.get(TTypogenTypeType.ID);
        this.moSet = moSet;
        this.rightReadOnly = isRightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();

        loadData();
        createLayout();
        initListeners();
        setTitle();
    }

    private void setTitle() {

        String valueTitle = ATRResource.getString("typogenTypo.values");
        // Free-indicator types get a different title; every other type keeps the default title.
        if (TTypogenTypeType.isFreeIndicator(typogenTypeMo)) {
            valueTitle =  ATRResource.getString("dynamicTypo.values");
        }

        setBorder(BorderFactory.createTitledBorder(valueTitle));
    }


    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return true;
    }

    @Override
    protected void loadData() {
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        JPanel panel = GUIGridPanelBuilder.init()
                .add(createValuesTablePanel(), true)
                .newRow()
                .add(createLgValuePanel())
                .getFilledPanel();

        add(panel, BorderLayout.CENTER);
    }

    private void initListeners() {
        // Only updates to the NAME field of language rows trigger a repaint; creations and
        // post-deletions of language rows always do.
        moSet.addUpdateChangeListener(TTypogenValueLgType.INSTANCE, new RefreshTableListener(TTypogenValueLgType.NAME));
        moSet.addCreationChangeListener(TTypogenValueLgType.INSTANCE, mo -> refreshTable());
        moSet.addPostDeletionChangeListener(TTypogenValueLgType.INSTANCE, moKey -> refreshTable());
    }


    private JPanel createValuesTablePanel() {

        // One provider instance edits the EXT_NAME column and mirrors the typed text into the
        // language row for the current locale.
        final TypogenValueTypeCellEditorProvider editorProvider = new TypogenValueTypeCellEditorProvider(TTypogenValueType.EXT_NAME, moAccess, moSet);

        // The same row filter is used by the table filter and by the search field, so typing in
        // the search box narrows the rows already restricted to this type.
        final MoTableNameRowFilter rowFilter = MoTableNameRowFilter.initSimpleNameFilter(TTypogenValueType.EXT_NAME);

        if (isMinMaxFreeTypo()) {
            valuesTable = getValuesTableWithMinMax(editorProvider, rowFilter);
        } else {
            valuesTable = getValuesTables(editorProvider, rowFilter);
        }


        // Both table variants start with the ID and EXT_CODE columns, so indices 0 and 1 size
        // those two columns to 80 and 220.
        TableUtils.fixSizeColumn(valuesTable, 0, 80);
        TableUtils.fixSizeColumn(valuesTable, 1, 220);


        final AddAction addAction = new AddAction(rightReadOnly);
        final RemoveAction removeAction = new RemoveAction();

        // A single selection enables Remove only when something is selected and the panel is
        // writable; a multiple selection enables it whenever the panel is writable, though Remove
        // still acts on the last selected row only.
        selectionHandler.addListener(TTypogenValueType.INSTANCE, new MoSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                removeAction.setEnabled(mo != null && !rightReadOnly);
            }

            @Override
            public void mosSelected(ManagedObject[] mos) {
                removeAction.setEnabled(!rightReadOnly);
            }
        });


        // The popup starts from the Excel support menu of this table, and the add and remove
        // actions are appended to it.
        JMoPopupMenu menu = ExcelSupportBuilder.addExcelSupport(valuesTable, this.moSet);
        menu.add(addAction);
        menu.add(removeAction);
        valuesTable.setPopupMenu(menu);

        return getValuesMainPanel(addAction, removeAction, rowFilter);
    }

    @NotNull
    private JPanel getValuesMainPanel(AddAction addAction, RemoveAction removeAction, MoTableNameRowFilter rowFilter) {
        JPanel valuesMainPanel = new JPanel(new BorderLayout());
        JToolBar toolbar = new JToolBar();
        toolbar.add(addAction);
        toolbar.add(removeAction);

        final SearchTextField filter = new SearchTextField();
        // Each refresh pushes the current text into the contains filter first and then refreshes
        // the table, so the rows shown match the new text.
        filter.setRefreshFunctor(() -> {
            rowFilter.updateContainsFilter(filter.getText());
            valuesTable.refresh();
        });
        filter.setName("typoGenValueFilterTextField");
        filter.setHintText(ATRResource.getString("name") + "..."); //NLS16n
        toolbar.addSeparator();
        toolbar.add(filter);

        JScrollPane valuesScrollPane = new JScrollPane(valuesTable);

        valuesMainPanel.add(toolbar, BorderLayout.NORTH);
        valuesMainPanel.add(valuesScrollPane, BorderLayout.CENTER);
        valuesMainPanel.setName("typoGenValueEditor"); //NLS16n

        return valuesMainPanel;
    }

    private JMoTable getValuesTables(TypogenValueTypeCellEditorProvider editorProvider, MoTableNameRowFilter rowFilter) {

        // In this variant rows can be selected in groups and no min/max columns are added; the row
        // filter passed to setFilter is also checked for each row.
        JMoTableBuilder jMoTableBuilder = JMoTableBuilder.init(TTypogenValueType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly)
                .setSelectionMultiple(true)
                .addColumn(TTypogenValueType.ID)
                .addEditableColumn(TTypogenValueType.EXT_CODE)
                .addEditableColumn(TTypogenValueType.EXT_NAME, editorProvider)
                .setFilter(TTypogenValueTypeMo -> {
                    // A null row is rejected; otherwise a row is kept only if it belongs to
                    // typoTypeId and also passes the name search filter.
                    if (TTypogenValueTypeMo == null) {
                        return false;
                    }

                    return Utils.equals(typoTypeId, TTypogenValueTypeMo.get(TTypogenValueType.TYPOGEN_TYPE_ID)) && rowFilter.accept(TTypogenValueTypeMo);
                });

        // The editable level column is appended last, and only for third-party or instrument
        // rating types.
        if (shouldDisplayLevelColumn(typogenTypeMo)) {
            jMoTableBuilder.addEditableColumn(TTypogenValueType.TYPOGEN_LEVEL);
        }

        return jMoTableBuilder.getTable();
    }

    private JMoTable getValuesTableWithMinMax(TypogenValueTypeCellEditorProvider editorProvider, MoTableNameRowFilter rowFilter) {
        // Min/max variant: same row filter as the plain table, plus editable MIN_VALUE and
        // MAX_VALUE columns, scrolling enabled, and no level column.
        return JMoTableBuilder.init(TTypogenValueType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly)
                .addColumn(TTypogenValueType.ID)
                .addEditableColumn(TTypogenValueType.EXT_CODE)
                .addEditableColumn(TTypogenValueType.EXT_NAME, editorProvider)
                .addEditableColumn(TTypogenValueType.MIN_VALUE)
                .addEditableColumn(TTypogenValueType.MAX_VALUE)
                .setScrollable(true)
                .setFilter(TTypogenValueTypeMo -> {
                    if (TTypogenValueTypeMo == null) {
                        return false;
                    }

                    return Utils.equals(typoTypeId, TTypogenValueTypeMo.get(TTypogenValueType.TYPOGEN_TYPE_ID)) && rowFilter.accept(TTypogenValueTypeMo);
                }).getTable();
    }


    /**
     * True when the type is either a third-party rating or an instrument rating; each check
     * unboxes ENTITY_TYPE_ID, so that field must be set.
     */
    private boolean shouldDisplayLevelColumn(ManagedObject typogenTypeMo) {
        return isThirdPartyRating(typogenTypeMo)
                || isInstrumentRating(typogenTypeMo);
    }

    private boolean isThirdPartyRating(ManagedObject typogenTypeMo) {
        // Entity type THIRD_PARTY must go together with the third-party rating class. ENTITY_TYPE_ID is
        // unboxed here, so a null value throws.
        return TEntityTypeType.THIRD_PARTY == typogenTypeMo.get(TTypogenTypeType.ENTITY_TYPE_ID).intValue()
                && TTypogenClassType.MO_THIRD_PARTY_RATING.getId().equals(typogenTypeMo.get(TTypogenTypeType.TYPOGEN_CLASS_ID));
    }

    private boolean isInstrumentRating(ManagedObject typogenTypeMo) {
        // Only entity type INSTRUMENT can be an instrument rating.
        if (!IntegerUtils.equals(TEntityTypeType.INSTRUMENT, typogenTypeMo.get(TTypogenTypeType.ENTITY_TYPE_ID).intValue())) {
            return false;
        }

        Integer typogenClassId = typogenTypeMo.get(TTypogenTypeType.TYPOGEN_CLASS_ID);
        // The class is looked up by its id together with entity type INSTRUMENT. The result is dereferenced
        // without a null check, so the class must be present in moSet.
        final ManagedObject typogenClassMo = moSet.findMo(KeyBuilder.init(TTypogenClassType.INSTANCE)
                .set(TTypogenClassType.ID, typogenClassId)
                .set(TTypogenClassType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT)
                .getKey());

        // A class with a parent is judged by its parent id: a subclass whose parent is
        // MO_INSTRUMENT_RATING counts as an instrument rating, while a class with no parent is
        // compared by its own id.
        Integer parentTypogenClassId = typogenClassMo.get(TTypogenClassType.PARENT_CLASS);
        if (parentTypogenClassId != null) {
            typogenClassId = parentTypogenClassId;
        }

        return TTypogenClassType.MO_INSTRUMENT_RATING.getId().equals(typogenClassId);
    }

    private boolean isMinMaxFreeTypo() {
        // The condition needs entity type id 3 and also one of three cases: a free-indicator type,
        // the instrument duration class type or the instrument maturity class type; ENTITY_TYPE_ID
        // is unboxed, so a null value throws.
        return 3 == typogenTypeMo.get(TTypogenTypeType.ENTITY_TYPE_ID).intValue() && (TTypogenTypeType.isFreeIndicator(typogenTypeMo) 
                || TTypogenTypeType.INSTRUMENT_DURATION_CLASS_TYPE.getId().equals(typogenTypeMo.get(TTypogenTypeType.ID))
                ||  TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId().equals(typogenTypeMo.get(TTypogenTypeType.ID)));
    }

    private void refreshTable() {
        // Repaints the table through updateUI rather than re-filtering it; the moSet listeners in
        // initListeners call this.
        valuesTable.updateUI();
    }

    /**
     * Creates a LGTable for TypoGen values
     *
     * @return JPanel
     */
    private JPanel createLgValuePanel() {

        // Because it gets the same moSet, selection handler and read-only flag as the values
        // table, the language table works on the same rows and edits as the values table.
        JPanel lgTablePanel = LgTableBuilder.init(TTypogenValueType.INSTANCE, moSet, selectionHandler, descriptionHandler, rightReadOnly)
                .withStatusHandler(statusHandler)
                .getWithShowHide(this);
        lgTablePanel.setName("typoValueLgPanel"); //NLS16n
        return lgTablePanel;
    }

    /**
     * Creates a new value typo
     */
    private class AddAction extends CustomAbstractAction {

        /**
         * Enabled from the start unless the panel is read-only; the selection listener never
         * changes this action.
         */
        private AddAction(boolean rightReadOnly) {
            putValue(NAME, ATRResource.getString("button.New")); //NLS16n
            putValue(SMALL_ICON, FreeTypoUtils.Icon.NEW);
            putValue(SHORT_DESCRIPTION, ATRResource.getString("button.New")); //NLS16n
            putValue(LONG_DESCRIPTION, ATRResource.getString("button.New")); //NLS16n
            this.setEnabled(!rightReadOnly);
        }

        @Override
        public void actionPerformed() {
            // Asks moAccess for one fresh id; the key pairs it with typoTypeId, so the new row
            // passes the table filter of this panel.
            final Integer typoValueId = moAccess.getNextId(TTypogenValueType.INSTANCE, 1);
            final Key typoValueKey = KeyBuilder.init(TTypogenValueType.INSTANCE)
                    .set(TTypogenValueType.TYPOGEN_TYPE_ID, typoTypeId)
                    .set(TTypogenValueType.ID, typoValueId).getKey();
            moSet.create(typoValueKey);

            if (isMinMaxFreeTypo()) {
                // Collects the rows of this type that already have a MAX_VALUE; if none do, the
                // new row keeps no MIN_VALUE.
                List<ManagedObject> allTypoValueMos = moSet.getAll(TTypogenValueType.INSTANCE, new AndFilter(new MoFieldFilter(TTypogenValueType.TYPOGEN_TYPE_ID, typoTypeId), new IsNotNullFilter(TTypogenValueType.MAX_VALUE)));

                if (allTypoValueMos.isEmpty()) {
                    return;
                }

                final List<Double> maxValues = MoUtils.getValues(allTypoValueMos, TTypogenValueType.MAX_VALUE);
                final Double max = Collections.max(maxValues);

                // Chains ranges: with existing maxima 10.0 and 25.0, the new row gets MIN_VALUE
                // 25.0 and its maximum is left for the user to fill in.
                moSet.update(typoValueKey, TTypogenValueType.MIN_VALUE, max);
            }

        }
    }

    /**
     * Removes the selected value typo
     */
    private class RemoveAction extends CustomAbstractAction {

        private RemoveAction() {
            putValue(NAME, ATRResource.getString("button.Remove")); //NLS16n
            putValue(SMALL_ICON, FreeTypoUtils.Icon.DELETE);
            putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Remove")); //NLS16n
            putValue(LONG_DESCRIPTION, ATRResource.getString("button.Remove")); //NLS16n
            // Disabled until the selection listener sees a selection.
            setEnabled(false);
        }

        @Override
        public void actionPerformed() {
            final ManagedObject lastSelectedTypoValueMo = selectionHandler.getLastSelectedMo(TTypogenValueType.INSTANCE);
            if (lastSelectedTypoValueMo == null) {
                // nothing selected
                return;
            }

            // Runs the generic deletion check on the selected key, with errors and messages shown
            // in dialogs over this panel; the link through the language rows' TYPOGEN_TYPE_ID is
            // ignored, so existing language rows do not block deletion.
            final CheckDeletionOperationContext operationContext = CheckDeletionOperationContext.init(TTypogenValueType.INSTANCE, moAccess.getDescriptionHandler(),
                    BrabetorTypesRepository.get(),
                    new MoOperationErrorCallbackDialog(TypogenValueEditorPanel.this))
                    .addKey(lastSelectedTypoValueMo.getKey())
                    .showMessage(new ShowMessagesDialog(TypogenValueEditorPanel.this))
                    .setIgnoredLinks(Collections.singletonList(TTypogenValueLgType.TYPOGEN_TYPE_ID));
            moAccess.runOperation(operationContext);

            // Collects the distinct EXT_NAMEs of segments whose groups point at this value id,
            // either through a typology group or a typology group timeline, where the linked
            // description belongs to typoTypeId.
            final Set<String> classifNameUsingTypoValue = moAccess.startQuery(UdSegmentType.INSTANCE,
                    Constraints.and(Constraints.equal(UdGroupType.UD_SEGMENT_ID, UdSegmentType.ID),
                            Constraints.or(
                                    Constraints.and(
                                            Constraints.equal(TypologyGroupType.GROUP_ID,
                                                    UdGroupType.ID),
                                            Constraints.equal(TypologyGroupType.TYPOLOGY_ID,
                                                    lastSelectedTypoValueMo.get(TTypogenValueType.ID)),
                                            Constraints.equal(TypologyDescriptionType.TYPOGEN_TYPE_ID, typoTypeId),
                                            Constraints.equal(TypologyDescriptionType.TYPOLOGY_DESCR_ID, TypologyGroupType.TYPOLOGY_DESCR_ID)),
                                    Constraints.and(
                                            Constraints.equal(TypologyGroupTimeLineType.GROUP_ID,
                                                    UdGroupType.ID),
                                            Constraints.equal(TypologyGroupTimeLineType.TYPOLOGY_ID,
                                                    lastSelectedTypoValueMo.get(TTypogenValueType.ID)),
                                            Constraints.equal(TypologyDescriptionType.TYPOGEN_TYPE_ID, typoTypeId),
                                            Constraints.equal(TypologyDescriptionType.TYPOLOGY_DESCR_ID, TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID))
                            ))).selectAll().execute().getUniqueValues(UdSegmentType.EXT_NAME);

            // The row is deleted only when no segment uses it and the deletion check succeeded;
            // when segments use it, one message per segment name is shown instead; a failed check
            // with no users deletes nothing here.
            if (classifNameUsingTypoValue.isEmpty() && operationContext.getResultStatus()) {
                moSet.delete(lastSelectedTypoValueMo.getKey());
            } else if (!classifNameUsingTypoValue.isEmpty()) {
                final List<String> messages = new ArrayList<>();

                for (String classifName : classifNameUsingTypoValue) {
                    messages.add(ATRResource.getMessage("typogenValueUsedInClassification", classifName));
                }
                ShowMessagesDialog.showMessages(messages, TypogenValueEditorPanel.this);
            }

        }
    }

    private class RefreshTableListener implements MoUpdateListener {
        /**
         * Fields whose updates trigger a repaint; initListeners registers it with the language
         * NAME only.
         */
        private final Collection fields;

        private RefreshTableListener(Field... fields) {
            this.fields = Arrays.asList(fields);
        }

        @Override
        public void moUpdated(ManagedObject mo, Field field, Object value) {
            if (fields.contains(field)) {
                refreshTable();
            }
        }
    }
}
