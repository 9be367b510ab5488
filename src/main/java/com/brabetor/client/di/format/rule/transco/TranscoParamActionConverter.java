/*
 * Drives an action cell on source parameter rows that name a transco, opening a modal dialog to
 * edit the transco param mos of that row's field. process copies the relevant mos from parentMoSet
 * into a private moSet, builds the input-field choices, then adds or deletes param mos until their
 * count matches the transco's input count. It then lays out a transco list, a param table filtered
 * by the transco selected in that list, and a code formula editor. Creations, updates and
 * deletions of transco param mos in the copy are pushed back to parentMoSet by listeners, so
 * loadData must run before every method that reads moSet.
 */
package com.brabetor.client.di.format.rule.transco;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.di.format.StreamsFieldType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.di.metamodel.format.SourceTranscoParamType;
import com.brabetor.di.metamodel.format.SourceTranspositionValueType;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoList;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.column.JMoTableEditableColumnBuilder;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.metamodel.di.DICompositeTranscoType;
import com.brabetor.metamodel.di.DIExternalTranscoType;
import com.brabetor.metamodel.di.TExternalTranscoTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/** Converter used to build an action cell column to
 * manage the transco param mo creation, deletion and edition. 
 */
class TranscoParamActionConverter implements ActionConverter {

    /** The handler of mo selection */
    private MoSelectionHandler selectionHandler;
    /**
     * Source of the private copy and target of the forwarded transco param changes; the code
     * formula editor and the transposition field lookup also work on it directly.
     */
    private final MoSet parentMoSet;
    private final MoDescriptionHandler descriptionHandler;

    /** The main container of this window */
    private JPanel container;
    /** The new window */
    private JDialog dialog;

    /** The map between the order and the name to display
     * for each transco param mo */
    private final Map<Integer, String> inputNameByParamOrder = new HashMap<>();

    /** The map between the display string and the field name for the input field
     * of the transco param mo */
    private final TreeMap<String, String> displayToFieldName = new TreeMap<>(String::compareToIgnoreCase);
    /** a flag indicating whether or not the right of the current user on
     * the transco param mo is 'read only' */
    private final boolean rightReadOnly;
    /**
     * Rebuilt by loadData on each process call with a non-null mo, and null until the first such
     * call.
     */
    private MoSet moSet;

    /**
     * Only stores its arguments; nothing is built until process is called.
     */
    TranscoParamActionConverter(final MoSet moSet, final MoDescriptionHandler descriptionHandler,
            final boolean rightReadOnly) {
        this.rightReadOnly = rightReadOnly;
        this.parentMoSet = moSet;
        this.descriptionHandler = descriptionHandler;
    }

    /**
     * Init displayed value for the input field editor.
     */
    private void initDisplayValues() {
        // The converter is reused for every row, so entries left from a previously edited row must
        // be dropped first.
        displayToFieldName.clear();
        // First fill with all defined parameter fields
        List<ManagedObject> paramMos = moSet.getAll(SourceParametersType.INSTANCE);
        // Because put replaces the value, when two parameter fields give display strings equal
        // ignoring case, the later one in field order keeps the entry.
        paramMos.sort(new MoFieldComparator(SourceParametersType.FIELD));
        final MoStringifier fieldStringifier = FieldStringifiers.getStringifier(SourceParametersType.FIELD);
        for (final ManagedObject paramMo: paramMos) {
        	final String displayString = fieldStringifier.toString(paramMo, moSet);
            displayToFieldName.put(displayString, paramMo.get(SourceParametersType.FIELD));
        }
        // Second fill with all available transposition fields
        final MoStringifier transpoStringifier = FieldStringifiers.getStringifier(SourceTranspositionValueType.FIELD);
        // The lookup receives the field names already collected in the first pass together with
        // the parent set.
        for (final ManagedObject transpoValueMo: TranscoParamsFieldsCheck.getAllAvailableTranspoFields(
                displayToFieldName.values(), parentMoSet)) {
        	final String displayString = transpoStringifier.toString(transpoValueMo, moSet);
        	// Parameter fields take precedence: a transposition display string already present,
        	// compared case-insensitively, is not overwritten.
        	if (!displayToFieldName.containsKey(displayString)) {
        		displayToFieldName.put(displayString, transpoValueMo.get(SourceTranspositionValueType.FIELD));
        	}
        }
    }


    private void createDialog() {
        // The dialog uses the shared hidden owner frame and is modal.
        dialog = new JDialog((JFrame) null, ATRResource.getString("di.format.transcoParam"));
        // Being modal, setVisible in process blocks until the OK button disposes the dialog.
        dialog.setModal(true);
        dialog.getContentPane().add(container);
        dialog.setResizable(false);
        // Packing first gives the dialog its final size, so centering places it correctly.
        dialog.pack();
        GUIUtils.centerWindow(dialog);
    }

    /** Display the window for transco param mo edition. 
     * @param sourceParamMo the front mo bound to this cell
     * of the table */
    public void process(final ManagedObject sourceParamMo) {
        // A fresh handler per call keeps the listeners registered by an earlier dialog's list and
        // table out of the new one; it is replaced even when the mo is null.
        selectionHandler = new MoSelectionHandler();
        if (sourceParamMo == null) {
            return;
        }
        // Order matters: the two following steps read moSet, which only exists once loadData has
        // built it.
        loadData(sourceParamMo);
        initDisplayValues();
        completeWithTranscoParamMos(sourceParamMo);
        // Selected before the layout is built because TranscoListFilter reads the last selected
        // source parameter mo and rejects every transco when none is selected.
        selectionHandler.select(sourceParamMo);
        container = createLayout();

        // Selected again once the list and table have been created with the same handler.
        selectionHandler.forceSelect(sourceParamMo);
        createDialog();

        dialog.setVisible(true);
    }

    /**
     * Aligns the param mos of the row's field with the transco's input count, then rebuilds the
     * row labels. With 3 inputs and 1 existing param, orders 1 and 2 are created; with 2 inputs
     * and 4 existing params, all four are deleted and orders 0 and 1 are created. If no transco
     * has the name, nothing changes and no labels are built.
     */
    private void completeWithTranscoParamMos(final ManagedObject paramMo) {
        inputNameByParamOrder.clear();
        final String transcoName = paramMo.get(SourceParametersType.TRANSCO);
        final MoList transcoMos = moSet.getAll(DIExternalTranscoType.INSTANCE,
                new MoFieldFilter(DIExternalTranscoType.NAME, transcoName));
        if (transcoMos.isEmpty()) {
            return;
        }
        final String fieldName = paramMo.get(SourceParametersType.FIELD);
        final MoList transcoParamMos =
                moSet.find(SourceTranscoParamType.INSTANCE, SourceTranscoParamType.TARGET_FIELD, fieldName);
        final ManagedObject transcoMo = transcoMos.getFirstOrNull();
        final Integer inputCount = transcoMo.get(DIExternalTranscoType.INPUT_COUNT);

        // Excess params are not trimmed one by one: all are deleted and the whole range is
        // recreated from order 0.
        if (inputCount < transcoParamMos.size()) {
            deleteAll(transcoParamMos);
            createNeededTranscoParam(inputCount, fieldName, paramMo.get(SourceParametersType.FORMAT_NAME), 0);
        } else if (inputCount > transcoParamMos.size()) {
            createNeededTranscoParam(inputCount, fieldName, paramMo.get(SourceParametersType.FORMAT_NAME),
                    transcoParamMos.size());
        }
        final Integer typeId = transcoMo.get(DIExternalTranscoType.TYPE);
        // Static, dynamic and unknown transcos number their inputs from order 0; only a composite
        // splits the orders between its children.
        TExternalTranscoTypeType.visit(new TExternalTranscoTypeType.TypeVisitor() {

            @Override
            public void visitStaticTransco() {
                createNames(inputCount, 0);
            }

            @Override
            public void visitDynamicTransco() {
                createNames(inputCount, 0);
            }

            @Override
            public void visitCompositeTransco() {
                // loadData copied only the composite links of this transco, so this yields exactly
                // its children's links.
                final List<ManagedObject> compositeMos = moSet.getAll(DICompositeTranscoType.INSTANCE);
                compositeMos.sort(new MoFieldComparator(DICompositeTranscoType.ORDER));

                // Orders are global to the composite. With children holding 2 and 3 inputs, the
                // first gets orders 0 and 1 and the second orders 2, 3 and 4, while each child's
                // labels restart at 1.
                int offset = 0;
                for (final ManagedObject compositeMo: compositeMos) {
                    final ManagedObject childTranscoMo =
                            MoLinkUtils.findTargetMo(compositeMo, DICompositeTranscoType.CHILD_TRANSCO_ID, moSet);
                    final Integer inputCount = childTranscoMo.get(DIExternalTranscoType.INPUT_COUNT);
                    createNames(inputCount, offset);
                    offset += inputCount;
                }
            }

            @Override
            public void visitUnknownTransco() {
                createNames(inputCount, 0);
            }
        }, typeId);
    }

    /** @param inputCount the number of names to create
     * @param offset the order to use as base for the first name */
    private void createNames(final Integer inputCount, final int offset) {
        for (int i = 0; i < inputCount; i++) {
            // The key is the global order and the label's number is 1-based within the current
            // child, since it uses i rather than i plus offset.
            inputNameByParamOrder.put(i + offset, ATRResource.getString("transco.externalCode") + " " + (i + 1));
        }
    }

    /**
     * Deleting from moSet is enough: the deletion listener set in loadData removes the same keys
     * from parentMoSet.
     */
    private void deleteAll(final List<ManagedObject> transcoParamMos) {
        for (final ManagedObject transcoParamMo: transcoParamMos) {
            moSet.delete(transcoParamMo.getKey());
        }
    }

    /**
     * Creates one param per order from startIndex up to inputCount minus one; with startIndex at
     * or above inputCount nothing is created.
     */
    private void createNeededTranscoParam(final Integer inputCount, final String fieldName, final String formatName,
            final int startIndex) {
        for (int i = startIndex; i < inputCount; i++) {
            // The key is made of format name, order and target field, so each order of a field
            // gets its own mo.
            final Key moKey = KeyBuilder.init(SourceTranscoParamType.INSTANCE)
                    .set(SourceTranscoParamType.FORMAT_NAME, formatName).set(SourceTranscoParamType.ORDER, i)
                    .set(SourceTranscoParamType.TARGET_FIELD, fieldName).getKey();
            // The mo must exist before the update. Both calls reach parentMoSet through the
            // creation and update listeners.
            moSet.create(moKey);
            // A new param starts with its own target field as its input field.
            moSet.update(moKey, SourceTranscoParamType.INPUT_FIELD, fieldName);
        }
    }

    /**
     * Builds the private set, in the parent's locale, from the source param, its transco and, for
     * a composite, the composite links and their child transcos, plus the params targeting the
     * same field, all streams fields and all source parameters.
     */
    private void loadData(final ManagedObject sourceParamMo) {
        final MoSetBuilder moSetBuilder = MoSetBuilder.init(parentMoSet.getCurrentLocale());
        moSetBuilder.add(sourceParamMo);
        final String transcoName = sourceParamMo.get(SourceParametersType.TRANSCO);
        final List transcos = parentMoSet.getAll(DIExternalTranscoType.INSTANCE,
                new MoFieldFilter(DIExternalTranscoType.NAME, transcoName));
        // Expects at least one transco with the row's name; get(0) throws on an empty list.
        final ManagedObject parentMo = (ManagedObject) transcos.get(0);
        moSetBuilder.add(parentMo);
        if (TExternalTranscoTypeType.COMPOSITE_TRANSCO_TYPE_ID.equals(parentMo.get(DIExternalTranscoType.TYPE))) {
            final MoList compositeMos = parentMoSet.find(DICompositeTranscoType.INSTANCE,
                    DICompositeTranscoType.COMPOSITE_TRANSCO_ID, parentMo.get(DIExternalTranscoType.ID));
            moSetBuilder.addAll(compositeMos);
            for (final ManagedObject compositeMo: compositeMos) {
                final List<ManagedObject> childMos = parentMoSet.find(DIExternalTranscoType.INSTANCE,
                        DIExternalTranscoType.ID, compositeMo.get(DICompositeTranscoType.CHILD_TRANSCO_ID));
                moSetBuilder.addAll(childMos);
            }
        }
        final String field = sourceParamMo.get(SourceParametersType.FIELD);
        final MoFieldFilter moFieldFilter = new MoFieldFilter(SourceTranscoParamType.TARGET_FIELD, field);
        moSetBuilder.addAll(parentMoSet.getAll(SourceTranscoParamType.INSTANCE, moFieldFilter));
        moSetBuilder.addAll(parentMoSet.getAll(StreamsFieldType.INSTANCE));
        moSetBuilder.addAll(parentMoSet.getAll(SourceParametersType.INSTANCE));
        moSet = moSetBuilder.getMoSet();
        // Only transco param mos are mirrored to the parent; changes to other types in the copy
        // stay local.
        moSet.addUpdateChangeListener(SourceTranscoParamType.INSTANCE,
            (mo, field1, value) -> parentMoSet.update(mo.getKey(), field1, value));
        moSet.addCreationChangeListener(SourceTranscoParamType.INSTANCE, (mo) -> parentMoSet.create(mo.getKey()));
        moSet.addDeletionChangeListener(SourceTranscoParamType.INSTANCE, parentMoSet::delete);
    }

    private JPanel createLayout() {
        final JButton okBtn =
                new JButton(ATRResource.getString("button.OK"), IconsResource.getImageIcon("button.ok.icon"));
        // OK only closes the dialog; there is no commit step because edits have already reached
        // parentMoSet through the listeners.
        okBtn.addActionListener(e -> dialog.dispose());

        final JSplitPane jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        jSplitPane.add(createTranscoList());
        jSplitPane.add(createParamTable());
        jSplitPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("di.format.transco")));
        // The formula editor is built on parentMoSet rather than the copy, so its edits go
        // straight to the parent.
        final JMoEditorFactory factory = new JMoEditorFactory(parentMoSet, selectionHandler, descriptionHandler, rightReadOnly);

        final JComponent editorWithLabel= factory.getEditor(SourceParametersType.CODE_FORMULA);
        
        final JPanel panel = GUIGridPanelBuilder.init().
                add(jSplitPane, 2).newRow().
                add(new JLabel(descriptionHandler.getName(SourceParametersType.CODE_FORMULA))).add(editorWithLabel, true).newRow().
                add(GUIGridPanelBuilder.initAnchorRight().add(okBtn).getPanel(), 2).
                getPanel();
        // The formula editor gets a fixed 250 by 100 size, used as both minimum and preferred
        // size.
        final Dimension preferredSize = new Dimension(250, 100);
		editorWithLabel.setMinimumSize(preferredSize);
        editorWithLabel.setPreferredSize(preferredSize);
        return panel;
    }

    /** Create the adequat editor for al transso param mo which reference the user selection
     * ({@link #selectionHandler}).
     * @return the transco param mo table editoe
     */
    private JComponent createParamTable() {
        // Input field cells are edited through a combo box and shown by mapping the stored field
        // name back to its display string, which is null when the name is not in the map.
        final JMoTableEditableColumnBuilder tableEditableColumnBuilder =
                new JMoTableEditableColumnBuilder(SourceTranscoParamType.INPUT_FIELD, moSet, descriptionHandler).//
                setCellEditorProvider(new TranscoInputEditorProvider()).//
                setStringifier((mo, moSet) -> getDisplayStringOfField(mo.get(SourceTranscoParamType.INPUT_FIELD)));

        final JMoTable table = JMoTableBuilder
                .init(SourceTranscoParamType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL,
                        rightReadOnly).//
                addColumn(descriptionHandler.getName(SourceTranscoParamType.ORDER), (MoStringifier) (mo, moSet) -> {
                    final Object name = inputNameByParamOrder.get(mo.get(SourceTranscoParamType.ORDER));
                    return StringUtils.toString(name);
                }).addEditableColumn(tableEditableColumnBuilder).//
                setFilter((transcoParamMo) -> {//
                    final ManagedObject transcoMo = selectionHandler.getLastSelectedMo(DIExternalTranscoType.INSTANCE);
                    if (transcoMo == null) {
                        return false;
                    }
                    final List<ManagedObject> childMos = moSet.getAll(DICompositeTranscoType.INSTANCE);
                    if (childMos.isEmpty()) {
                        // No composite mos for no composite transco
                        return true;
                    }
                    // A new filter is built for each row tested, so the child list is sorted and
                    // resolved again every time.
                    final MoFilter orderFilter = new CompositeParamFilter(childMos, transcoMo);
                    return orderFilter.accept(transcoParamMo);
                }).
                disableSort().
                getTable();

        // Choosing another transco in the list re-runs the table filter; a null selection leaves
        // the table as it is.
        selectionHandler.addListener(DIExternalTranscoType.INSTANCE, (MoSingleSelectionListener) mo -> {
            if (mo != null) {
                table.refresh();
            }
        });

        final JScrollPane scpTable = new JScrollPane(table);
        return scpTable;
    }

    /**
     * Creates a jlist containing only transco type.
     */
    private JComponent createTranscoList() {
        // Lists the transcos held in moSet: the named transco, plus its children when it is a
        // composite, with the composite itself hidden by the filter.
        final JMoList transcoList = JMoList.init(DIExternalTranscoType.INSTANCE, moSet, descriptionHandler, selectionHandler).
            withFilter(new TranscoListFilter()).
            withComparableProvider(new TranscoChildComparableProvider()).
            get();
        // Selecting the first entry gives the table's filter a transco at once, so rows show
        // without a click.
        transcoList.selectFirstItem();
        transcoList.setSize(200, 400);
        return new JScrollPane(transcoList);
    }

    /**
     * All three checks share hasTransco, so the action appears, is visible and is enabled only for
     * rows whose transco name is not empty.
     */
    @Override
    public boolean hasAction(ManagedObject mo) {
        return hasTransco(mo);
    }

    @Override
    public boolean isEnabled(ManagedObject mo) {
        return hasTransco(mo);
    }

    @Override
    public boolean isVisible(ManagedObject mo) {
        return hasTransco(mo);
    }

    private boolean hasTransco(final ManagedObject mo) {
        final String transcoName = mo.get(SourceParametersType.TRANSCO);
        return !StringUtils.isEmptyString(transcoName);
    }

    @Override
    public String getToolTip(final ManagedObject mo) {
        return ATRResource.getString("di.format.transcoParam");
    }

    @Override
    public ImageIcon toIcon(ManagedObject mo) {
        if (hasTransco(mo)) {
            return IconsResource.getImageIcon("tree");
        }
        return null;
    }

    @Override
    public MoStringifier getStringifier() {
        return null;
    }

    /** An editor provider for the cell editor of the input field. The editor is a combobox. */
    private class TranscoInputEditorProvider extends AbstractCellEditorProvider {

        /**
         * Replaced on every getEditor call and still null before the first one, hence the null
         * check in editionStopped.
         */
        private JComboBox<String> inputFieldsCombo;

        @Override
        protected JComponent getCurrentEditor() {
            return inputFieldsCombo;
        }

        @Override
        public MoStringifier getValueStringifier(final MoDescriptionHandler handler) {
            return handler.getStringifier(SourceTranscoParamType.INPUT_FIELD);
        }

        @Override
        public MoStringifier getSpecificToolTipStringifier(final MoDescriptionHandler handler) {
            return null;
        }

        /**
         * Items follow the map's case-insensitive key order. The current mo is read from the
         * isolated handler, so a transco param must be selected there; a stored field with no
         * display string leaves the combo's default choice.
         */
        @Override
        public Component getEditor(final MoSet moSet, final MoSelectionHandler isolatedSelectionHandler,
                final MoDescriptionHandler handler) {
            inputFieldsCombo = new JComboBox<>();
            for (final String paramMo: displayToFieldName.keySet()) {
                inputFieldsCombo.addItem(paramMo);
            }
            final ManagedObject currentMo =
                    isolatedSelectionHandler.getLastSelectedMo(SourceTranscoParamType.INSTANCE);
            final String field = currentMo.get(SourceTranscoParamType.INPUT_FIELD);
            if (field != null) {
                inputFieldsCombo.setSelectedItem(getDisplayStringOfField(field));
            }
            inputFieldsCombo.addFocusListener(this);
            return inputFieldsCombo;
        }

        @Override
        public Object getEditorValue() {
            // Converts the chosen display string back to the field name that is stored in the mo.
            final String selectedItem = (String) inputFieldsCombo.getSelectedItem();
            return displayToFieldName.get(selectedItem);
        }

        @Override
        public void updateValue(final MoSet moSet, final ManagedObject currentMo, final Object value) {
            moSet.update(currentMo.getKey(), SourceTranscoParamType.INPUT_FIELD, (String) value);
        }

        @Override
        public void editionStopped(final Component editor) {
            if (inputFieldsCombo!=null){
                inputFieldsCombo.hidePopup();
            }
        }
    }

    /** @param field the field name
     * @return the display string associated to this field */
    private String getDisplayStringOfField(String field) {
        // Reverse lookup by a linear scan: returns the first key in case-insensitive order whose
        // field name equals the given one, or null when none does, including for a null field.
        String selectedDisplay = null;
        for (final Map.Entry<String, String> paramMo: displayToFieldName.entrySet()) {
            if (paramMo.getValue().equals(field)) {
                selectedDisplay = paramMo.getKey();
                break;
            }
        }
        return selectedDisplay;
    }

    /** Filter to remove the composite parent transco from the list. */
    private class TranscoListFilter implements MoFilter {


        /**
         * Accepts no transco while no source parameter is selected. For a composite only its
         * children pass; for any other type everything passes, which in the copy is the single
         * named transco.
         */
        @Override
        public boolean accept(ManagedObject transcoMo) {
            final ManagedObject sourceParamMo =
                    selectionHandler.getLastSelectedMo(SourceParametersType.INSTANCE);
            if (sourceParamMo == null){
                return false;
            }
            final String transcoName = sourceParamMo.get(SourceParametersType.TRANSCO);
            final List transcos = moSet.getAll(DIExternalTranscoType.INSTANCE,
                    new MoFieldFilter(DIExternalTranscoType.NAME, transcoName));
            final ManagedObject parentMo = (ManagedObject) transcos.get(0);
            if (TExternalTranscoTypeType.COMPOSITE_TRANSCO_TYPE_ID.equals(parentMo.get(DIExternalTranscoType.TYPE))) {
                // only the child transcos of the composite are listed
                return !parentMo.equals(transcoMo);
            }
            return true;
        }

    }

    /**
     * Accepts a param only when its global order lies inside the range of the selected child. With
     * children A of 2 inputs and B of 3 inputs, selecting B gives counter 2 and accepts orders 2
     * to 4.
     */
    private class CompositeParamFilter implements MoFilter {

        private final List<ManagedObject> transcoChildMos = new ArrayList<>();
        private final ManagedObject childTranscoMo;

        private CompositeParamFilter(final List<ManagedObject> compositeMos, final ManagedObject childTranscoMo) {
            this.childTranscoMo = childTranscoMo;
            // Sorts the caller's list in place, so children are summed in composite order,
            // matching the offsets used when the labels were built.
            compositeMos.sort(new MoFieldComparator(DICompositeTranscoType.ORDER));
            for (final ManagedObject compoMo: compositeMos) {
                final ManagedObject externalTranscoMo =
                        MoLinkUtils.findTargetMo(compoMo, DICompositeTranscoType.CHILD_TRANSCO_ID, moSet);
                transcoChildMos.add(externalTranscoMo);
            }
        }

        @Override
        public boolean accept(ManagedObject transcoParamMo) {
            final Integer inputCount = childTranscoMo.get(DIExternalTranscoType.INPUT_COUNT);
            final int order = transcoParamMo.get(SourceTranscoParamType.ORDER);
            // The order of the target transco in the child composite. This order is global to the composite
            int counter = 0;
            for (final ManagedObject transcoMo: transcoChildMos) {
                final Integer transcoInputCount = transcoMo.get(DIExternalTranscoType.INPUT_COUNT);
                if (transcoMo.equals(childTranscoMo)) {
                    // The break comes before the addition, so only the input counts of the
                    // children placed before the selected one are summed.
                    break;
                }
                counter += transcoInputCount;
            }
            return (order >= counter) && (order < counter + inputCount);
        }
    }

    /**
     * Sorts a child transco by its position in the composite and any other transco by its own id.
     * A child whose link has order 1 therefore sorts as 1, whatever its id.
     */
    private static class TranscoChildComparableProvider implements MoComparableProvider {

        @Override
        public Comparable get(ManagedObject transcoMo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
            final Integer transcoId = transcoMo.get(DIExternalTranscoType.ID);
            final MoList transcoChilds = moSet.find(DICompositeTranscoType.INSTANCE, //
                    DICompositeTranscoType.CHILD_TRANSCO_ID, transcoId);
            if (transcoChilds.isEmpty()) {
                // This transco is not child of any
                return transcoId;
            }
            // When several links point at the same transco, the first one found supplies the
            // order.
            return transcoChilds.getFirstOrNull().get(DICompositeTranscoType.ORDER);
        }
    }

}
