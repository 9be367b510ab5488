/*
 * Builds the Swing panel that edits a source format's parameters. It shows the folder name
 * (read-only), editors for the format name and stream, and a table of SourceParametersType rows
 * from which hidden rows are filtered out. Toolbar actions add parameters by picking stream
 * fields, delete them, open the external transco frame, run the format checks and preview
 * formatted data. One transcoCombo is created while getParametersPanel runs. It is shared by the
 * transco cell editor and by ChangesListener, which rebuilds the combo's model when external or
 * composite transcos change; createPanel creates the combo before it registers that listener.
 */
package com.brabetor.client.di.format.rule.transco;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.di.format.DIFormatEditionPanel;
import com.brabetor.client.di.format.DefaultValueCellEditorProvider;
import com.brabetor.client.di.format.FieldCellEditorProvider;
import com.brabetor.client.di.format.StreamTreePanel;
import com.brabetor.client.di.format.StreamsFieldType;
import com.brabetor.client.di.format.check.MandatoryFieldsCheck;
import com.brabetor.client.di.format.check.MultipleKeyFieldsCheck;
import com.brabetor.client.di.format.check.OneOfManyFieldsCheck;
import com.brabetor.client.di.format.helper.DisplayCheckResultsHelper;
import com.brabetor.client.di.format.helper.DisplayFormatedDataHelper;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.DITranscodificationFrameType;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceMappingType;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.di.sources.factories.sql.SubQueryMode;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.JAsyncButton;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.di.operations.DITestSourceOpContext;
import com.brabetor.metamodel.di.DICompositeTranscoType;
import com.brabetor.metamodel.di.DIExternalTranscoType;
import com.brabetor.metamodel.di.TOverwriteModeType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class DIFormatTranscosPanelBuilder {

    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final ManagedObject packageMo;
    private final Dictionary dictionary;
    private final MoAccess moAccess;
    private final boolean rightReadOnly;
    private final JMoEditorFactory factory;
    /**
     * Not final because createTranscoCombo assigns it while the panel is built. It stays null
     * until then, and ChangesListener and TranscoCellEditorProvider both dereference it.
     */
    private JComboBox transcoCombo;
    /**
     * Checks only SourceFormatType objects of moSet. The check button reports its results; the
     * table itself is built with MoStatusProvider.NULL.
     */
    private final MoSetStatusHandler statusProvider;

    public DIFormatTranscosPanelBuilder(ManagedObject packageMo, Dictionary dictionary, MoPanelContext panelContext) {
        this.moSet = panelContext.getMoSet();
        this.selectionHandler = panelContext.getSelectionHandler();
        this.descriptionHandler = panelContext.getDescriptionHandler();
        this.packageMo = packageMo;
        this.dictionary = dictionary;
        this.moAccess = panelContext.getMoAccess();
        this.rightReadOnly = panelContext.isReadOnly();
        this.factory = new JMoEditorFactory(panelContext);
        // The four checks registered below all run on this handler when the check button is
        // pressed; the last, TranscoParamsFieldsCheck, is built without the dictionary.
        this.statusProvider = new MoSetStatusHandler(moSet, new ObjectType[]{
                SourceFormatType.INSTANCE
        }, descriptionHandler);
        statusProvider.addCheck(new MandatoryFieldsCheck(dictionary));
        statusProvider.addCheck(new OneOfManyFieldsCheck(dictionary));
        statusProvider.addCheck(new MultipleKeyFieldsCheck(dictionary, descriptionHandler, moAccess.getLocale()));
        statusProvider.addCheck(new TranscoParamsFieldsCheck());
    }

    /**
     * Returns the outer grid, titled with the format parameters label: folder name, format name
     * and stream editor rows, then the parameters panel. It also registers the changes listener,
     * so it should be called once per builder; each call registers another listener and recreates
     * transcoCombo.
     */
    public JPanel createPanel() {
        final ChangesListener listener = new ChangesListener();
        JTextField packageText = new JTextField(packageMo.get(FolderType.NAME));
        // The folder name is shown for context only; it comes from packageMo and is never written
        // back.
        packageText.setEnabled(false);
        packageText.setName(MoGuiUtils.getFieldFullName(FolderType.NAME));
        JComponent formatNameText = factory.getEditor(SourceFormatType.FORMAT_NAME, false, true);
        JComponent streamTypeTxt = factory.getEditor(SourceFormatType.STREAM, false, true);
        JPanel transcoPanel = GUIGridPanelBuilder.init()
                .add(factory.getLabel(SourceFormatType.FORMAT_NAME)).add(formatNameText).newRow()
                .add(ATRResource.getString("diformat.folder.field.name"), packageText).newRow()
                .add(factory.getLabel(SourceFormatType.STREAM)).add(streamTypeTxt).newRow()
                .add(getParametersPanel(), 3, true)
                .newRow()
                .getPanel();
        // The three text components are pinned to 350 by 20 pixels so the grid rows line up.
        JComponentUtils.resizeComponent(packageText, new Dimension(350, 20));
        JComponentUtils.resizeComponent(formatNameText, new Dimension(350, 20));
        JComponentUtils.resizeComponent(streamTypeTxt, new Dimension(350, 20));
        transcoPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("format.parameters.panel")));
        // Registration comes after getParametersPanel has assigned transcoCombo. changesOccured
        // calls setModel on it, so a change arriving earlier would hit a null field.
        moAccess.registerChangesListener(listener);
        return transcoPanel;
    }

    /**
     * Builds the parameters table inside a BorderLayout panel with a toolbar to the north. jPanel
     * is created before the table so the check-formula action, the dialogs and the preview can use
     * it as their parent component.
     */
    private JPanel getParametersPanel() {
        // Called first so the shared combo exists before the table and its transco cell editor are
        // configured.
        createTranscoCombo();

        final JPanel jPanel = new JPanel(new BorderLayout());

        // Columns by index: 0 mapping position or header name, 1 field, 2 variable, 3 default
        // value, 4 formula, 5 check-formula button, 6 transco, 7 transco-parameters button, 8
        // overwrite mode. The resize calls below rely on this order.
        final JMoTable table = JMoTableBuilder.init(SourceParametersType.INSTANCE,
                moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly)
                .addColumn("", new RowStringifier(selectionHandler))
                .setCurrentColumnComparableProvider(new RowComparableProvider())
                .addColumn(SourceParametersType.FIELD)
                .addColumn(ATRResource.getString("field.variable"), new MoFieldStringifier(SourceParametersType.FIELD))
                .addEditableColumn(SourceParametersType.DEFAULT_VALUE, new DefaultValueCellEditorProvider(moAccess,
                        selectionHandler, dictionary, mo -> {
                    // Default value candidates: TDataProviderType objects must pass the
                    // primary-source filter, and objects of any other type are all accepted.
                    if (Objects.equals(mo.getObjectType(), TDataProviderType.INSTANCE)) {
                        return TDataProviderType.getPrimarySourceMoFilter().accept(mo);
                    } else {
                        return MoFilter.ALL.accept(mo);
                    }
                }))
                .addEditableColumn(SourceParametersType.FORMULA, new FieldCellEditorProvider(SourceParametersType.FORMULA))
                .addButtonColumn("", ATRResource.getString("testFormula.checks"),
                        new CheckFormulaAction(jPanel, dictionary, moSet, selectionHandler, descriptionHandler,
                                rightReadOnly))
                .addEditableColumn(SourceParametersType.TRANSCO, new TranscoCellEditorProvider())
                .addButtonColumn("", ATRResource.getString("di.format.transcoParam"),
                        new TranscoParamActionConverter(moSet, descriptionHandler, rightReadOnly))
                .addEditableColumn(SourceParametersType.OVER_WRITE, new ModeCellEditorProvider(moSet.getCurrentLocale(), rightReadOnly), RendererParameters.NULL)
                .setCurrentColumnAlign(JLabel.LEFT)
                .setFilter(new MoFieldExcludedFilter(SourceParametersType.IS_HIDDEN, true))
                .getTable();
        // Columns 5 and 7 are the two button columns. Column 0 is narrowed to 30 pixels and the
        // overwrite column 8 is widened to 250.
        TableUtils.resizeIconColumn(table, 5);
        TableUtils.resizeIconColumn(table, 7);
        TableUtils.resizeColumn(table, 0, 30);
        TableUtils.resizeColumn(table, 8, 250);

        // This second factory is built from the table's moSet, selection handler and read-only
        // flag instead of the panel context. Both toolbar edit buttons come from it.
        final JMoEditorFactory localMoEditorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
        JButton addFieldButton = localMoEditorFactory.getJButton(JButtonBuilder.init()
                .withLabel("")
                .withIcon(IconsResource.getImageIcon("add")));
        addFieldButton.setName("addField");
        // Opens the modal stream-field picker; new parameter rows are created only after the
        // dialog closes with OK.
        addFieldButton.addActionListener(e -> selectField(jPanel));
        addFieldButton.setToolTipText(ATRResource.getString("mapping.add.constant"));
        // The add button is enabled explicitly after the factory has built it.
        addFieldButton.setEnabled(true);

        JMoButton removeFieldButton = localMoEditorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(SourceParametersType.INSTANCE)
                .withSelectionHandler(selectionHandler)
                .withActionFunctor(mo -> moSet.delete(mo.getKey()))
                .withIcon(IconsResource.getImageIcon("button-delete"))
                .withName("removeField")
                .withTooltip(ATRResource.getString("mapping.remove.constant")));
        // Deletion is allowed only while no SourceMappingType row uses the parameter's field. For
        // example, if a mapping exists for field CODE, the CODE parameter cannot be removed.
        removeFieldButton.setUpdateFunctor(mo -> (!moSet.hasObjects(SourceMappingType.INSTANCE, SourceMappingType.FIELD, mo.get(SourceParametersType.FIELD))));

        JButton checkBtn = localMoEditorFactory.getJButton(JButtonBuilder.init()
                .withLabel("")
                .withIcon(IconsResource.getImageIcon("check")));
        checkBtn.setName("check");
        // Runs every check registered in the constructor against moSet and displays the results
        // relative to this panel.
        checkBtn.addActionListener(e -> DisplayCheckResultsHelper.displayCheckResults(statusProvider, moSet,
                descriptionHandler, jPanel));
        checkBtn.setToolTipText(ATRResource.getString("mapping.check"));

        // Preview: serialises the selected format and moSet to XML and runs a
        // DITestSourceOpContext in PREVIEW_QUERY mode. It then shows the returned objects in a
        // table typed by the format's stream. A format must be selected, since formatMo is
        // dereferenced without a null check.
        JAsyncButton previewBtn = new JAsyncButton(() -> {
            ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            DITestSourceOpContext context = DITestSourceOpContext.init(
                    new MoOperationErrorCallbackDialog(jPanel),
                    DIFormatEditionPanel.createXml(moSet, formatMo, null),
                    true,
                    dictionary,
                    SubQueryMode.PREVIEW_QUERY);

            // The context's objects and fields are read below, so this operation has to finish
            // first.
            moAccess.runOperation(context);

            String streamName = formatMo.get(SourceFormatType.STREAM);
            // The stream name picks both the object type and the dictionary stream definition used
            // to lay out the result table.
            ObjectType objectType = dictionary.getObjectType(streamName);
            JMoTable tablePanel = DisplayFormatedDataHelper.createTablePanel(
                    context.getMos(),
                    context.getFields(),
                    dictionary.getStream(streamName),
                    objectType,
                    descriptionHandler,
                    moSet.getCurrentLocale());
            DisplayFormatedDataHelper.displayCheckResults(jPanel, context, tablePanel);
        });
        previewBtn.setIcon(IconsResource.getImageIcon("preview.icon"));
        previewBtn.setToolTipText(ATRResource.getString("mapping.preview"));

        JToolBar toolbar = new JToolBar();
        toolbar.add(addFieldButton);
        toolbar.add(removeFieldButton);
        toolbar.add(createViewTranscoButton());
        toolbar.add(checkBtn);
        toolbar.add(previewBtn);

        jPanel.add(toolbar, BorderLayout.NORTH);
        jPanel.add(new JScrollPane(table));
        return jPanel;
    }

    /**
     * Opens the external transco frame for the transco named on the last selected parameter row;
     * getTranscoId resolves the name to an ID.
     */
    private JButton createViewTranscoButton() {
        JButton viewTranscoButton = factory.getJButton(JButtonBuilder.init()
                .withLabel("")
                .withIcon(IconsResource.getImageIcon("transco")));
        viewTranscoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ManagedObject paramMo = selectionHandler.getLastSelectedMo(SourceParametersType.INSTANCE);
                ManagedObject frameMo = DITranscodificationFrameType.frameMo(getTranscoId(paramMo), DIExternalTranscoType.INSTANCE);
                FrameManager.open(frameMo);
            }

            // Returns null when no parameter is selected or no DIExternalTranscoType has that
            // name; the frame is then opened with a null ID. If several transcos share the name,
            // the first one found is used.
            private Integer getTranscoId(ManagedObject paramMo) {
                if (paramMo == null) {
                    return null;
                }
                String transcoName = paramMo.get(SourceParametersType.TRANSCO);
                MoList transcoMos = moSet.find(DIExternalTranscoType.INSTANCE, DIExternalTranscoType.NAME, transcoName);
                if (transcoMos.isEmpty()) {
                    return null;
                }
                ManagedObject transcoMo = transcoMos.getFirstOrNull();
                return transcoMo.get(DIExternalTranscoType.ID);
            }
        });
        viewTranscoButton.setToolTipText(ATRResource.getString("view.external.Transco"));
        viewTranscoButton.setName("viewTranscoButton");
        return viewTranscoButton;
    }

    /**
     * Decides whether the transco column can be edited for a row. It is true when the stream field
     * already has a transcoded field; otherwise the field's main operation must target an
     * IntegerField or LinkField. A null row or a null target gives false. It reads the last
     * selected format without a null check.
     */
    private boolean isTranscodifiableField(ManagedObject paramMo) {
        if (paramMo == null) {
            return false;
        }
        ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
        Dictionary.Stream stream = dictionary.getStream(formatMo.get(SourceFormatType.STREAM));
        Dictionary.StreamField field = stream.getField(paramMo.get(SourceParametersType.FIELD));
        if (field.getTranscodedField() != null) {
            return true;
        }
        Field targetedField = field.getMainOperation().getTargetedField();
        if (targetedField == null) {
            return false;
        }
        return (targetedField instanceof IntegerField || targetedField instanceof LinkField);
    }

    /**
     * Rows whose field targets a key field of the stream's main type cannot get an overwrite mode.
     * Only the first targeted field is compared, by name, against each key field. For example, if
     * that target is ID and ID is a key field, the result is false. A null row gives false.
     */
    private boolean isOverWritableField(ManagedObject paramMo) {
        if (paramMo == null) {
            return false;
        }
        ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
        Dictionary.Stream stream = dictionary.getStream(formatMo.get(SourceFormatType.STREAM));
        Dictionary.StreamField field = stream.getField(paramMo.get(SourceParametersType.FIELD));
        List<Field> keyFields = stream.getMainDrimType().getKeyFields();
        for (Field keyField : keyFields) {
            if (keyField.getName().equals(field.getTargetedDrimFields()[0].getName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The combo's action listener writes the chosen name straight into TRANSCO of the last
     * selected parameter row, and does nothing when no row is selected. Choosing the blank entry
     * stores an empty string.
     */
    private void createTranscoCombo() {
        transcoCombo = factory.getJComboBox(new DefaultComboBoxModel<>(getTranscoNames()));
        // Starts with no selection. DefaultComboBoxModel would otherwise preselect its first
        // element, the blank entry.
        transcoCombo.setSelectedIndex(-1);
        transcoCombo.addActionListener(e -> {
            ManagedObject currentParamMo = selectionHandler.getLastSelectedMo(SourceParametersType.INSTANCE);
            if (currentParamMo == null) {
                return;
            }
            String transcoName = (String) transcoCombo.getSelectedItem();
            moSet.update(currentParamMo.getKey(), SourceParametersType.TRANSCO, transcoName);
        });
        transcoCombo.setName("transcoCombo");
        // Preferred, minimum and maximum sizes are all set to 250 by 20 pixels so the combo keeps
        // one size wherever it is placed.
        transcoCombo.setPreferredSize(new Dimension(250, 20));
        transcoCombo.setMinimumSize(new Dimension(250, 20));
        transcoCombo.setMaximumSize(new Dimension(250, 20));
    }

    /**
     * Collects the names of all external transcos, adds a blank entry and sorts them. The blank
     * sorts first and lets the user clear the transco. For example, names B and A give "", A, B.
     * Duplicate names are kept.
     */
    private Object[] getTranscoNames() {
        List<String> transcoNames = MoUtils.getValues(moSet.getAll(DIExternalTranscoType.INSTANCE), DIExternalTranscoType.NAME);
        transcoNames.add("");
        transcoNames.sort(String::compareTo);
        return transcoNames.toArray(new String[0]);
    }

    private void selectField(final Component parentComponent) {
        // A private selection handler keeps clicks in the picker tree from changing the panel's
        // selection. It is seeded with the current format so the tree can show that format's
        // stream.
        final MoSelectionHandler selectionHandler = new MoSelectionHandler();
        final StreamTreePanel streamTreePanel = new StreamTreePanel(moSet, selectionHandler, descriptionHandler,
                rightReadOnly, dictionary);
        ManagedObject lastSelectedMo = this.selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
        selectionHandler.select(lastSelectedMo);
        // Loads the tree with the stream of the format currently selected on the panel; with no
        // format selected this line throws.
        streamTreePanel.refreshTree(lastSelectedMo.get(SourceFormatType.STREAM));
        JOptionPane opt = new JOptionPane(streamTreePanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = opt.createDialog(parentComponent, ATRResource.getString("format.parameters.select.field"));
        dialog.setSize(new Dimension(500, 500));
        dialog.setResizable(true);
        dialog.repaint();
        dialog.pack();
        // The dialog from JOptionPane.createDialog is modal, so this call blocks until it is
        // closed and the code below then reads the choice.
        dialog.setVisible(true);
        ManagedObject formatMo = this.selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
        // A value of 0 is JOptionPane.OK_OPTION. Cancel or closing the window leaves the
        // parameters unchanged.
        if (Integer.valueOf(0).equals(opt.getValue()) && selectionHandler.getLastSelectedMos(StreamsFieldType.INSTANCE) != null) {
            for (ManagedObject selectedStreamFieldMo : selectionHandler.getLastSelectedMos(StreamsFieldType.INSTANCE)) {
                // A parameter's key is the format name plus the stream field name. Picking a field
                // that already has a parameter is therefore a duplicate and is skipped.
                Key paramKey = KeyBuilder.init(SourceParametersType.INSTANCE)
                        .set(SourceParametersType.FORMAT_NAME, formatMo.get(SourceFormatType.FORMAT_NAME))
                        .set(SourceParametersType.FIELD, selectedStreamFieldMo.get(StreamsFieldType.NAME))
                        .getKey();
                if (moSet.findMo(paramKey) == null) {
                    // only add if the field is not already used
                    moSet.create(paramKey);
                }
            }
        }
    }

    /**
     * Text of column 0. It shows "-" when the field has no mapping or its first mapping is a
     * transposition. Otherwise it shows the mapping's header-based name when the format's
     * IS_HEADER_BASED is true, or its position in every other case, null included.
     */
    private static class RowStringifier implements MoStringifier {

        private final MoSelectionHandler selectionHandler;

        public RowStringifier(MoSelectionHandler selectionHandler) {
            this.selectionHandler = selectionHandler;
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            String field = mo.get(SourceParametersType.FIELD);
            MoList mappingMos = moSet.find(SourceMappingType.INSTANCE, SourceMappingType.FIELD, field);
            if (mappingMos.isEmpty()) {
                return "-";
            }
            ManagedObject mappingMo = mappingMos.getFirstOrNull();
            if (SourceMappingType.isTranspositionMapping(mappingMo)) {
                return "-";
            }
            ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            if (!BooleanUtils.isFalseOrNull(formatMo.get(SourceFormatType.IS_HEADER_BASED))) {
                return mappingMo.get(SourceMappingType.HEADER_BASED_NAME);
            }
            return FieldStringifiers.getStringifier(SourceMappingType.POSITION).toString(mappingMo, moSet);
        }
    }

    /**
     * Lets column 0 sort by mapping position rather than by its displayed text.
     */
    private class RowComparableProvider implements MoComparableProvider {
        @Override
        public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler) {
            return new RowComparable(mo);
        }
    }

    /**
     * Sort key for column 0: rows with a position come first in ascending order, and rows without
     * one follow, ordered by field name. For example, positions 3, null (field A) and 1 sort as 1,
     * 3, A. The position is read once, at construction, from the builder's moSet.
     */
    private class RowComparable implements Comparable {

        private final String field;
        private final Integer position;

        private RowComparable(ManagedObject mo) {
            this.field = mo.get(SourceParametersType.FIELD);
            this.position = getPosition(field);
        }

        @Override
        public int compareTo(Object o) {
            RowComparable other = (RowComparable) o;
            // Both positioned: the numeric order decides, so 2 sorts before 10 even though "10" is
            // less than "2" as text.
            if (position != null && other.position != null) {
                return position.compareTo(other.position);
            } else if (position == null && other.position == null) {
                return field.compareTo(other.field);
            } else if (position == null) {
                // This row has no position but the other has, so this row goes after it.
                return 1;
            }
            return -1;
        }

        /**
         * Returns the POSITION of the first mapping for the field, or null when the field is
         * unmapped; the mapping may also hold a null position.
         */
        private Integer getPosition(String field) {
            MoList mappingMos = moSet.find(SourceMappingType.INSTANCE, SourceMappingType.FIELD, field);
            if (mappingMos.isEmpty()) {
                return null;
            }
            ManagedObject mappingMo = mappingMos.getFirstOrNull();
            return mappingMo.get(SourceMappingType.POSITION);
        }
    }

    /**
     * Cell editor for the overwrite column. It edits a combo of overwrite modes held in a private
     * moSet, and stores the chosen mode's ID in OVER_WRITE.
     */
    private class ModeCellEditorProvider extends AbstractCellEditorProvider {

        private JComboBox jComboBox;
        /**
         * Set by the combo's selection callback and read by getEditorValue; it is not reset
         * between edits.
         */
        private ManagedObject selectedMo;
        /**
         * Built from TOverwriteModeType's initial objects and the current locale; mode IDs stored
         * on parameter rows are looked up here.
         */
        private final MoSet tmpMoSet;

        private final boolean rightReadOnly;

        private ModeCellEditorProvider(Locale currentLocale, boolean rightReadOnly) {
            this.rightReadOnly = rightReadOnly;
            this.tmpMoSet = MoSetBuilder.init(currentLocale).addAll(TOverwriteModeType.INSTANCE.getInitialMos()).getMoSet();
        }

        @Override
        protected JComponent getCurrentEditor() {
            return jComboBox;
        }

        @Override
        public MoStringifier getValueStringifier(MoDescriptionHandler descriptionHandler) {
            // A null OVER_WRITE is displayed as the MO_OVERWRITE mode. Any other value is looked
            // up by ID in tmpMoSet and shown by its NAME.
            return (paramMo, moSet) -> {
                Integer entityId = paramMo.get(SourceParametersType.OVER_WRITE);
                ManagedObject o;
                if (entityId == null) {
                    o = TOverwriteModeType.MO_OVERWRITE;
                } else {
                    o = tmpMoSet.getMo(KeyBuilder.createSingle(TOverwriteModeType.INSTANCE, entityId));
                }
                return FieldStringifiers.getStringifier(TOverwriteModeType.NAME).toString(o, tmpMoSet);
            };
        }

        @Override
        public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler descriptionHandler) {
            return null;
        }

        /**
         * Returns null, so the cell is not editable, for key-targeting fields. Otherwise it builds
         * a fresh combo on tmpMoSet and preselects the row's current mode, MO_OVERWRITE when null.
         * It registers this provider for focus events.
         */
        @Override
        public Component getEditor(MoSet moSet, MoSelectionHandler editionSelectionHandler, MoDescriptionHandler descriptionHandler) {
            JMoEditorFactory localMoEditorFactory = new JMoEditorFactory(tmpMoSet, editionSelectionHandler, descriptionHandler, rightReadOnly);
            ManagedObject paramMo = editionSelectionHandler.getLastSelectedMo(SourceParametersType.INSTANCE);
            if (isOverWritableField(paramMo)) {
                jComboBox = localMoEditorFactory.getSelectionComboBox(TOverwriteModeType.NAME, MoFilter.ALL, false, mo -> selectedMo = mo, FieldStringifiers.getStringifier(TOverwriteModeType.NAME));
                jComboBox.addFocusListener(this);

                Integer overwrite = paramMo.get(SourceParametersType.OVER_WRITE);
                ManagedObject o;
                if (overwrite == null) {
                    o = TOverwriteModeType.MO_OVERWRITE;
                } else {
                    o = tmpMoSet.getMo(KeyBuilder.createSingle(TOverwriteModeType.INSTANCE, overwrite));
                }
                jComboBox.setSelectedItem(o);

                return jComboBox;
            } else {
                jComboBox = null;
                return null;
            }
        }

        @Override
        public Object getEditorValue() {
            if (selectedMo == null) {
                // When no mode was picked through the combo, 0 is returned as the ID.
                return 0;
            }
            return selectedMo.get(TOverwriteModeType.ID);
        }

        @Override
        public void updateValue(MoSet moSet, ManagedObject currentMo, Object object) {
            // The editor value is cast to Integer, which matches the ID returned by
            // getEditorValue.
            moSet.update(currentMo.getKey(), SourceParametersType.OVER_WRITE, (Integer) object);
        }

        @Override
        public void editionStopped(Component editionComponent) {
            jComboBox.hidePopup();
        }
    }

    /**
     * Keeps the transco combo in step with the data. Only changes whose key belongs to
     * DIExternalTranscoType or DICompositeTranscoType pass the filter.
     */
    private class ChangesListener implements MoChangesListener, MoChangesListener.ChangesFilter {

        private final Set<ObjectType> requestedObjectTypes = new HashSet<>();

        private ChangesListener() {
            requestedObjectTypes.add(DIExternalTranscoType.INSTANCE);
            requestedObjectTypes.add(DICompositeTranscoType.INSTANCE);
        }

        @Override
        public void changesOccured(Changes changes) {
            // The changes are rebased into moSet before the model is rebuilt, because
            // getTranscoNames reads the names from moSet.
            moSet.rebase(changes);
            // A fresh DefaultComboBoxModel built from an array preselects its first element, which
            // is the blank entry after sorting.
            transcoCombo.setModel(new DefaultComboBoxModel<>(getTranscoNames()));
        }

        @Override
        public ChangesFilter getFilter() {
            return this;
        }

        @Override
        public boolean shouldPropagate(Key key, ManagedObject initialMo) {
            return requestedObjectTypes.contains(key.getObjectType());
        }
    }

    /**
     * Cell editor for the transco column that hands out the shared transcoCombo instead of
     * creating a combo per edit. Writes made from the combo's own action listener and from
     * updateValue both go to TRANSCO.
     */
    private class TranscoCellEditorProvider extends AbstractCellEditorProvider {

        /**
         * Null when no edit is in progress or when the row's field cannot be transcoded;
         * getEditorValue checks it.
         */
        JComponent currentEditor = null;

        @Override
        protected JComponent getCurrentEditor() {
            return currentEditor;
        }

        @Override
        public MoStringifier getValueStringifier(MoDescriptionHandler descriptionHandler) {
            return descriptionHandler.getStringifier(SourceParametersType.TRANSCO);
        }

        @Override
        public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler descriptionHandler) {
            return null;
        }

        @Override
        public Component getEditor(MoSet moSet, MoSelectionHandler editionSelectionHandler, MoDescriptionHandler descriptionHandler) {
            ManagedObject paramMo = editionSelectionHandler.getLastSelectedMo(SourceParametersType.INSTANCE);
            boolean isTranscodedField = isTranscodifiableField(paramMo);
            if (!isTranscodedField) {
                currentEditor = null;
                return null;
            }
            // Syncs the shared combo with the row being edited: an empty or null name clears the
            // selection, and any other name is selected.
            String transcoName = paramMo.get(SourceParametersType.TRANSCO);
            if (StringUtils.isEmptyString(transcoName)) {
                transcoCombo.setSelectedIndex(-1);
            } else {
                transcoCombo.setSelectedItem(transcoName);
            }

            currentEditor = transcoCombo;
            // Every focus listener is stripped before this provider is added. Because the same
            // combo is reused, repeated edits would otherwise stack up registrations of this
            // provider.
            FocusListener[] focusListeners = currentEditor.getFocusListeners();
            for (FocusListener focusListener : focusListeners) {
                currentEditor.removeFocusListener(focusListener);
            }
            currentEditor.addFocusListener(this);
            return currentEditor;
        }

        @Override
        public Object getEditorValue() {
            // Returns null when no edit is active, for example after editionStopped or for a field
            // that cannot be transcoded.
            if (currentEditor == null) {
                return null;
            }
            return transcoCombo.getSelectedItem();
        }

        @Override
        public void updateValue(MoSet moSet, ManagedObject currentMo, Object object) {
            // The cast holds because the combo model only contains String names.
            moSet.update(currentMo.getKey(), SourceParametersType.TRANSCO, (String) object);
        }

        @Override
        public void editionStopped(Component editionComponent) {
            // Hides the popup and clears currentEditor only if an edit was active, so a stopped
            // edit no longer reports the combo's value.
            if (currentEditor != null) {
                transcoCombo.hidePopup();
                currentEditor = null;
            }
        }
    }
}
