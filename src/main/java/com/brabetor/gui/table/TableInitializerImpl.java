package com.brabetor.gui.table;

import com.brabetor.client.table.ExcelSupport;
import com.brabetor.client.table.TableInitializer;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.table.TechColumnInterface;
import com.brabetor.client.table.TechTableModelInterface;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.headers.TableModelsColumnsHelper;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.core.util.format.BasisPointFormat;
import com.brabetor.core.util.format.DecimalFormat;
import com.brabetor.core.util.format.Format;
import com.brabetor.core.util.format.NumberFormat;
import com.brabetor.core.util.format.PercentFormat;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.table.editors.PercentTableCellEditor;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.gui.table.excel.ExcelTableAdapter;
import com.brabetor.gui.table.excel.ExcelTablePolicyForTableModel;
import com.brabetor.gui.table.group.GroupTableColumn;
import com.brabetor.gui.table.group.GroupTableHeader;
import com.brabetor.gui.table.renderers.BasisPointTableCellRenderer;
import com.brabetor.gui.table.renderers.DecimalTableCellRenderer;
import com.brabetor.gui.table.renderers.PercentTableCellRenderer;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This utility class updates the column properties <b>width</b>, <b>renderer</b>, <b>editor</b>. <br>
 * It populates also a set of properties useful for exporting the table. (Fraction digits ...)
 */
public class TableInitializerImpl implements TableInitializer, TableModelListener {
    /**
     * Constructor arguments are stored as given; nothing in this class reads or applies anything
     * until initialize() is called.
     */
    private final ObjectType tableType;
    private final TableModelInstanceProvider instanceProvider;
    private final MoDescriptionHandler moDescriptionHandler;
    private final Locale locale;
    private MoSet moSet = null;
    /**
     * The initial columns arranged by their modelIds.
     */
    private final Map<Integer, TableColumn> initialColumnByModelId;
    /**
     * Export number formats keyed by the column identifiers that initialize() assigns. This map is
     * cleared and rebuilt on every initialize().
     */
    private final Map<Integer, Format> formatsByIdentifiers;
    private final JTable jTable;
    // The current model id
    private Integer modelId;
    /**
     * Both stay null unless useExcelAdapter() is called. updateExcelSupport() returns early when
     * excelSupport is null, and registerStringifier() needs the policy to be set first.
     */
    private ExcelTableAdapter excelSupport;
    private ExcelTablePolicyForTableModel policy;

    public TableInitializerImpl(ObjectType tableType, JTable jTable, TableModelInstanceProvider instanceProvider, MoDescriptionHandler moDescriptionHandler, MoSet moSet, Locale locale) {
        this.initialColumnByModelId = new HashMap<>();
        this.formatsByIdentifiers = new HashMap<>();
        this.jTable = jTable;
        this.tableType = tableType;
        this.instanceProvider = instanceProvider;
        this.moDescriptionHandler = moDescriptionHandler;
        this.locale = locale;
        this.moSet = moSet;
    }

    /**
     * Adds a "Model" submenu to the popup. The submenu's items are rebuilt each time it opens, so
     * it always lists the provider's current instances and checks the one that is active.
     */
    public void addModelItemsInPopup(final JPopupMenu popupMenu) {
        JMenu modelMenu = new JMenu(GUIResource.getGuiString("Model"));
        modelMenu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {

                // Clears the items from the previous opening; without this, each opening would add
                // another copy of every instance.
                modelMenu.removeAll();

                TableModelInstanceProvider.InstanceName[] tableModelInstances = instanceProvider.getTableModelInstances(tableType);
                if (tableModelInstances != null) {
                    for (final TableModelInstanceProvider.InstanceName tableModelInstance : tableModelInstances) {
                        final JCheckBoxMenuItem modelItem = new JCheckBoxMenuItem();
                        modelItem.setText(tableModelInstance.getName());
                        modelMenu.add(modelItem);
                        // If the model is the current's model set the menu as selected
                        if (tableModelInstance.getInstanceId().equals(modelId)) {
                            modelItem.setSelected(true);
                        }
                        // Selecting an item switches to that instance, rebuilds all columns and
                        // then fits the widths to the data. The column widths set by initialize()
                        // come from the header text only.
                        modelItem.addActionListener(e1 -> {
                            modelId = tableModelInstance.getInstanceId();
                            initialize();
                            // Resize columns with contents
                            resizeColumns();
                        });
                    }
                }
            }

            @Override
            public void menuDeselected(MenuEvent e) {
                // nothing to do
            }

            @Override
            public void menuCanceled(MenuEvent e) {
                // nothing to do
            }

        });
        popupMenu.add(modelMenu);
        modelMenu.setVisible(true);
    }

    public void useExcelAdapter(JPopupMenu popupMenu) {
        policy = new ExcelTablePolicyForTableModel(jTable);
        excelSupport = new ExcelTableAdapter(policy);
        ExcelSupportBuilder.addPopupMenuForTable(popupMenu, excelSupport);
        ExcelSupportBuilder.registerKeyboardsActions(jTable, excelSupport);
    }

    /**
     * Must be called after useExcelAdapter(), because policy is null before that.
     */
    public void registerStringifier(Class aClass, ExcelSupport.Stringifier stringifier) {
        policy.registerStringifier(aClass, stringifier);
    }


    public TechTableModelInterface getCurrentModel() {
        return instanceProvider.getTableModel(tableType, modelId);
    }


    /**
     * Rebuilds the displayed and exported column models from the current table model instance. It
     * can be run again at any time; each run replaces the previous columns, groups and export
     * formats.
     */
    public void initialize() {
        // Read the default model id if no model id specified
        if (modelId == null) {
            modelId = instanceProvider.getDefaultTableModelInstance(tableType);
        }
        // Find the table model from its model Id.
        TechTableModelInterface tableModel = instanceProvider.getTableModel(tableType, modelId);
        // Get the current column model associated with the table.
        TableColumnModel columnModel = jTable.getColumnModel();
        // Turn off the autoresize mode.
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The original columns are captured only on the first run, before any column model is
        // replaced. Later runs must keep copying editors and renderers from these originals, not
        // from columns built by an earlier run.
        if (initialColumnByModelId.isEmpty()) {
            // Build a map to associate md model_id to the corresponding initial TableColumn.
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                TableColumn initialColumn = columnModel.getColumn(i);
                initialColumnByModelId.put(initialColumn.getModelIndex(), initialColumn);
            }
            // Build a grouped table header in view of building grouped columns.
            GroupTableHeader header = new GroupTableHeader(columnModel);
            jTable.setTableHeader(header);
        }
        // Reset data to export.
        formatsByIdentifiers.clear();
        // Identifiers are numbered 0, 1, 2 in table model order and cover hidden columns too. This
        // lets the displayed model, the exported model, the group map and the format map all share
        // the same keys.
        int identifier = 0;

        MultiValuesHashMap<String, Integer> modelIdsByGroup = new MultiValuesHashMap<>();
        Map<Integer, String> groupNameByIdentifiers = new HashMap<>();

        // Build two TableColumnModel :
        // - the exported one includes all columns (even the hidden one)
        // - the displayed one includes only the visible columns.
        columnModel = new DefaultTableColumnModel();
        TableColumnModel allColumnsModel = new DefaultTableColumnModel();
        /* Assign identifiers to exportable column and register the list of exportable columns */
        List<Integer> exportedIdentifiers = new ArrayList<>();

        // Iterate columns issued from the table model to associate them with corresponding initial TableColumn
        // If some columns are hidden they are not displayed (but they are kept in the exported model !).
        Collection<TechColumnInterface> columns = tableModel.getColumns();
        for (final TechColumnInterface column : columns) {
            Field columnField = column.getColumnField();
            Integer swingModelId = TableModels.getSwingModelId(columnField);
            TableColumn initialColumn = initialColumnByModelId.get(swingModelId);
            // A column whose swing model index matched no original column is dropped from both the
            // displayed and the exported models, and it takes no identifier.
            if (initialColumn == null) {
                // This column is not associated to a initial TableColumn.
                // So we can ignore it and continue.
                continue;
            }
            // Create a new swing TableColumn from the old one.
            TableColumn newColumn = new TableColumn(swingModelId);
            // Assign an identifier  : this identifier is the current one in order to increase the population of identifiers.
            Integer id = identifier++;
            // The identifier, not the model index, is the key used for grouping and export. Two
            // columns that share a model index can therefore still be told apart.
            newColumn.setIdentifier(id);

            // Apply the similar parameters as its corresponding initial column (same editor, same renderer ...)
            applyDefaultParameters(swingModelId, newColumn);

            TableModels.Accessor accessor = column.getColumnAccessor();

            // Calculate a name form the accessor path
            String name = TableModelsColumnsHelper.getName(accessor, moDescriptionHandler, moSet);
            newColumn.setHeaderValue(name);

            // Override the calculated name from the user defined name (specified in the table model) IF necessary
            if (!StringUtils.isEmptyString(column.getUserColumnName())) {
                // A non-empty user-defined name replaces the name computed from the accessor path.
                newColumn.setHeaderValue(column.getUserColumnName());
            }
            // Get the group of the column
            String groupCode = column.getGroupCode();
            // Only visible columns get the numeric renderers and join header groups. Hidden
            // columns still receive a group name and an export format below.
            if (column.isVisible()) {
                // Apply visible format
                applyColumnVisibleFormat(newColumn, column);
                // If the group is filled add it in the modelIdsByGroup
                if (!StringUtils.isEmptyString(groupCode)) {
                    modelIdsByGroup.add(groupCode, id);
                }
                // Add the column in the displayed model
                columnModel.addColumn(newColumn);
            }
            if (!StringUtils.isEmptyString(groupCode)) {
                // If group is filled, get the group name and add it in groups list
                String groupName = tableModel.getLocalizedGroupName(groupCode, locale.getLanguage());
                groupNameByIdentifiers.put(id, groupName);
            }
            // Register the export format regardless it is visible or not.
            registerExportFormat(id, column);
            // infer the identifiers to export (all columns flagged 'exportable')
            if (column.isExport()) {
                // The same TableColumn instance goes into both models, so any change made later to
                // a visible column also shows up in the export.
                exportedIdentifiers.add(id);
            }
            // Do not forget to add all columns in the column model (even hidden)
            allColumnsModel.addColumn(newColumn);
        }
        // Assign the new column model to the table
        jTable.setColumnModel(columnModel);

        // Assign the new column model to the table header
        GroupTableHeader header = (GroupTableHeader) jTable.getTableHeader();
        // Groups from the previous run are cleared before the new ones are added.
        header.reset();
        header.setColumnModel(columnModel);

        // Apply groups on headers
        Iterator<String> iterator = modelIdsByGroup.keys();
        while (iterator.hasNext()) {
            String groupCode = iterator.next();
            List<Integer> identifiers = modelIdsByGroup.get(groupCode);
            String groupName = tableModel.getLocalizedGroupName(groupCode, locale.getLanguage());
            GroupTableColumn gColumn = new GroupTableColumn(groupName, identifiers);
            header.addGroupTableColumn(gColumn);
        }
        // Resize the table header
        applySizes(jTable);

        // The repaint happens after the header groups and widths are in place, so the table never
        // draws a half-built header.
        jTable.invalidate();
        jTable.repaint();

        updateExcelSupport(allColumnsModel, exportedIdentifiers, groupNameByIdentifiers);
        // Removing the listener first means repeated runs register this object only once, so
        // resizeColumns() does not run several times per change.
        jTable.getModel().removeTableModelListener(this);
        jTable.getModel().addTableModelListener(this);
    }

    /**
     * Widens each displayed column to fit its header and its widest rendered cell, plus a 4 pixel
     * margin. Every row is scanned, so the cost grows with the row count times the column count.
     */
    private void resizeColumns() {
        for (int col = 0; col < jTable.getColumnCount(); col++) {
            TableColumn aColumn = jTable.getColumnModel().getColumn(col);
            // The header width from computeNameWidth is at least 60, so the width != 0 test below
            // is always true.
            int width = computeNameWidth((String) aColumn.getHeaderValue(), new JTextArea());
            for (int i = 0; i < jTable.getRowCount(); i++) {
                if (jTable.getValueAt(i, col) != null) {
                    Object aValue = jTable.getValueAt(i, col);
                    TableCellRenderer renderer = jTable.getCellRenderer(i, col);
                    width = Math.max(width, (int) renderer.getTableCellRendererComponent(jTable, aValue, false, false, i, col).getPreferredSize().getWidth());
                }
            }
            if (width != 0) {
                aColumn.setPreferredWidth(width + 4);
                aColumn.setWidth(width + 4);
            }
        }
    }

    /**
     * Only float and double fields get an export format. For every other field type no entry is
     * made, and the export uses no format for that identifier.
     */
    private void registerExportFormat(final Integer identifier, final TechColumnInterface column) {
        Field columnField = column.getColumnField();
        FieldVisitor visitor = new FieldVisitor() {
            @Override
            public void visitDate(DateField field) throws Exception {
                // Only decimal values get an export format.
            }

            @Override
            public void visitBoolean(BooleanField field) throws Exception {
                // Only decimal values get an export format.
            }

            @Override
            public void visitInteger(IntegerField field) throws Exception {
                // Only decimal values get an export format.
            }

            @Override
            public void visitShort(ShortField field) throws Exception {
                // Only decimal values get an export format.
            }

            @Override
            public void visitString(StringField field) throws Exception {
                // Only decimal values get an export format.
            }

            @Override
            public void visitFloat(FloatField field) throws Exception {
                // FloatField is instance of AbstractDecimalField
                NumberFormat numberFormat = applyNumericalFormat(field, column);
                formatsByIdentifiers.put(identifier, numberFormat);
            }

            @Override
            public void visitDouble(DoubleField field) throws Exception {
                // DoubleField is instance of AbstractDecimalField
                NumberFormat numberFormat = applyNumericalFormat(field, column);
                formatsByIdentifiers.put(identifier, numberFormat);
            }

            @Override
            public void visitLink(LinkField field) throws Exception {
                // Only decimal values get an export format.
            }

            @Override
            public void visitLong(LongField field) throws Exception {
                // Only decimal values get an export format.
            }

            @Override
            public void visitLongLink(LongLinkField field) throws Exception {
                // Only decimal values get an export format.
            }
        };
        columnField.safeVisitField(visitor);
    }

    /**
     * The order of the tests matters: percent wins over basis point, which wins over integer;
     * plain decimal is the fallback.
     */
    private NumberFormat applyNumericalFormat(AbstractDecimalField field, TechColumnInterface column) {
        if (field.getDoubleDisplayFormat().isPercent()) {
            return applyPercent(column);
        } else if (field.getDoubleDisplayFormat().isBasePoint()) {
            return applyBasePoint(column);
        } else if (field.getDoubleDisplayFormat().isInteger()) {
            return applyInteger();
        } else {
            return applyDecimal(column);
        }
    }

    /**
     * The fraction digits are the export format minus 2. For example, an export format of 4 gives
     * 2 digits for percent values.
     */
    private NumberFormat applyPercent(TechColumnInterface column) {
        PercentFormat percentFormat = new PercentFormat();
        return updateFormatForExcelAdapter(percentFormat, column.getExportFormat() - 2);
    }

    /**
     * The fraction digits are the export format minus 4. For example, an export format of 6 gives
     * 2 digits for basis point values.
     */
    private NumberFormat applyBasePoint(TechColumnInterface column) {
        BasisPointFormat percentFormat = new BasisPointFormat();
        return updateFormatForExcelAdapter(percentFormat, column.getExportFormat() - 4);
    }

    /**
     * Integer display ignores the column's export format and always uses 0 fraction digits.
     */
    private NumberFormat applyInteger() {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setGroupingUsed(true);
        decimalFormat.setMaximumFractionDigits(0);
        decimalFormat.setMinimumFractionDigits(0);
        return decimalFormat;
    }

    private NumberFormat applyDecimal(TechColumnInterface column) {
        DecimalFormat decimalFormat = new DecimalFormat();
        return updateFormatForExcelAdapter(decimalFormat, column.getExportFormat());
    }

    /**
     * The minimum and maximum fraction digits are both set to the same value, so the exported
     * value has exactly that many decimals.
     */
    private NumberFormat updateFormatForExcelAdapter(NumberFormat decimalFormat, int digits) {
        decimalFormat.setGroupingUsed(true);
        decimalFormat.setMaximumFractionDigits(digits);
        decimalFormat.setMinimumFractionDigits(digits);
        return decimalFormat;
    }

    /**
     * Callers must ensure an original column exists for swingModelId. initialize() checks this
     * before calling.
     */
    private void applyDefaultParameters(Integer swingModelId, TableColumn newColumn) {
        // Get the initial TableColumn (with the modelId)
        TableColumn initialColumn = initialColumnByModelId.get(swingModelId);

        // Apply cell editor
        TableCellEditor cellEditor = initialColumn.getCellEditor();
        newColumn.setCellEditor(cellEditor);

        // Apply cell renderer
        TableCellRenderer cellRenderer = initialColumn.getCellRenderer();
        newColumn.setCellRenderer(cellRenderer);

        // Apply header renderer
        TableCellRenderer headerRenderer = initialColumn.getHeaderRenderer();
        newColumn.setHeaderRenderer(headerRenderer);

        // Apply resizable property
        newColumn.setResizable(initialColumn.getResizable());

        // Apply min/max width
        newColumn.setMinWidth(initialColumn.getMinWidth());
        newColumn.setMaxWidth(initialColumn.getMaxWidth());

        // Apply width
        newColumn.setPreferredWidth(initialColumn.getPreferredWidth());

    }

    /**
     * Resets the export policy and then registers the current formats and exportable identifiers,
     * so nothing left over from an earlier model remains.
     */
    private void updateExcelSupport(TableColumnModel exportedModel, List<Integer> exportedIdentifiers, Map<Integer, String> groupNameByIdentifiers) {
        if (excelSupport == null) {
            return;
        }
        policy.reset();
        for (Map.Entry<Integer, Format> entry : formatsByIdentifiers.entrySet()) {
            Integer id = entry.getKey();
            Format format = entry.getValue();
            policy.registerFormatForIdentifier(id, format);
        }
        policy.setExportableIdentifiers(exportedModel, exportedIdentifiers, groupNameByIdentifiers);
    }

    /**
     * Sets the header height from the header with the most lines at 20 pixels per line. A grouped
     * header gets an extra 20 pixels for the group row. Each column's preferred width comes from
     * its header text.
     */
    private void applySizes(JTable table) {
        TableColumnModel columnModel = table.getColumnModel();

        JTextArea labelForColumnResize = new JTextArea();
        if (table.getTableHeader() instanceof GroupTableHeader) {
            int nbReturn = 1;
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                TableColumn aColumn = columnModel.getColumn(i);
                // Removing the header renderer discards the one copied from the original column in
                // applyDefaultParameters.
                aColumn.setHeaderRenderer(null);

                String header = (String) aColumn.getHeaderValue();
                nbReturn = Math.max(nbReturn, countReturnLine(header));
            }
            // The large width just lets the header stretch across the table; the height is the
            // only part that matters here. For example, a two-line header gives 20*2+20 = 60
            // pixels.
            table.getTableHeader().setPreferredSize(new Dimension(10000, 20 * nbReturn + 20));
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                TableColumn aColumn = columnModel.getColumn(i);
                String header = (String) aColumn.getHeaderValue();
                int width = computeNameWidth(header, labelForColumnResize);
                aColumn.setPreferredWidth(width);
            }
        } else {
            int nbReturn = 1;
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                TableColumn aColumn = columnModel.getColumn(i);
                aColumn.setHeaderRenderer(null);

                String header = (String) aColumn.getHeaderValue();
                nbReturn = Math.max(nbReturn, countReturnLine(header));
            }
            table.getTableHeader().setPreferredSize(new Dimension(10000, 20 * nbReturn));
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                TableColumn aColumn = columnModel.getColumn(i);
                String header = (String) aColumn.getHeaderValue();
                int width = computeNameWidth(header, labelForColumnResize);
                aColumn.setPreferredWidth(width);
            }
        }
    }

    /**
     * The result is held between 60 and 150 pixels. A 50 pixel text gives 60, 100 gives 110 (10
     * pixels are added), and 200 gives 150. Widths above 140 are returned as 150, so the padded
     * result never goes past the upper limit.
     */
    private int computeNameWidth(String name, JTextArea labelForColumnResize) {
        labelForColumnResize.setText(name);
        labelForColumnResize.revalidate();
        Dimension size = labelForColumnResize.getPreferredSize();

        double width = size.getWidth();
        if (width < 60) {
            return 60;
        }
        if (width + 10 > 150) {
            return 150;
        }
        return (int) (width + 10);
    }

    /**
     * Counts lines, not newline characters: "a\nb" gives 2, an empty string gives 1 and null gives
     * 0.
     */
    private int countReturnLine(String s) {
        if (null == s) {
            return 0;
        }
        char[] array = s.toCharArray();
        int n = 1;
        for (char anArray : array) {
            if (anArray == '\n') {
                n++;
            }
        }
        return n;
    }

    private void applyColumnVisibleFormat(TableColumn swingColumn, TechColumnInterface column) {
        if (swingColumn == null || column == null) {
            return;
        }
        int fractionDigits = column.getVisibleFormat();
        applyFormat(column, fractionDigits, swingColumn);
    }

    private void applyFormat(TechColumnInterface column, int fractionDigits, TableColumn swingColumn) {
        Field columnField = column.getColumnField();
        FormatTypeVisitor visitor = new FormatTypeVisitor(fractionDigits, swingColumn);
        columnField.safeVisitField(visitor);
    }

    /**
     * Only sets the instance id; the columns change on the next call to initialize().
     */
    void selectModelInstance(Integer modelInstanceId) {
        modelId = modelInstanceId;
    }

    /**
     * Any change to the data model re-fits the column widths to the new content.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        resizeColumns();
    }

    /**
     * Gives visible float and double columns a renderer that matches their display format. Other
     * field types keep the renderer copied from their original column.
     */
    private static class FormatTypeVisitor implements FieldVisitor {
        private final int fractionDigits;
        private final TableColumn swingColumn;

        private FormatTypeVisitor(int fractionDigits, TableColumn swingColumn) {
            this.fractionDigits = fractionDigits;
            this.swingColumn = swingColumn;
        }


        @Override
        public void visitLong(LongField field) throws Exception {
            // Only decimal values get a numerical renderer.
        }

        @Override
        public void visitLongLink(LongLinkField field) throws Exception {
            // Only decimal values get a numerical renderer.
        }


        @Override
        public void visitDate(DateField field) throws Exception {
            // Only decimal values get a numerical renderer.
        }

        @Override
        public void visitBoolean(BooleanField field) throws Exception {
            // nothing to do
        }


        @Override
        public void visitInteger(IntegerField field) throws Exception {
            // Only decimal values get a numerical renderer.

        }

        @Override
        public void visitShort(ShortField field) throws Exception {
            // Not implemented
        }

        @Override
        public void visitString(StringField field) throws Exception {
            // Not implemented
        }

        @Override
        public void visitFloat(FloatField field) throws Exception {
            applyNumericalFormat(field);
        }

        @Override
        public void visitDouble(DoubleField field) throws Exception {
            applyNumericalFormat(field);
        }

        @Override
        public void visitLink(LinkField field) throws Exception {
            // nothing to do
        }

        private void applyNumericalFormat(AbstractDecimalField field) {
            if (field.getDoubleDisplayFormat().isPercent()) {
                applyPercent();
            } else if (field.getDoubleDisplayFormat().isBasePoint()) {
                applyBasePoint();
            } else if (field.getDoubleDisplayFormat().isInteger()) {
                applyInteger();
            } else {
                applyDecimal();
            }
        }

        private void applyPercent() {
            PercentTableCellRenderer renderer = new PercentTableCellRenderer();
            // The visible format minus 2 gives the percent digits. For example, a visible format
            // of 4 shows 2 digits, such as 12.34%.
            renderer.setFractionDigits(fractionDigits - 2);
            swingColumn.setCellRenderer(renderer);
            // Only percent columns get a dedicated editor; the other types keep the editor copied
            // from their original column.
            PercentTableCellEditor editor = new PercentTableCellEditor(false);
            swingColumn.setCellEditor(editor);
        }

        private void applyBasePoint() {
            BasisPointTableCellRenderer renderer = new BasisPointTableCellRenderer();
            // The visible format minus 4 gives the basis point digits.
            renderer.setFractionDigits(fractionDigits - 4);
            swingColumn.setCellRenderer(renderer);
        }

        private void applyInteger() {
            DecimalTableCellRenderer renderer = new DecimalTableCellRenderer();
            renderer.setFractionDigits(0);
            swingColumn.setCellRenderer(renderer);
        }

        private void applyDecimal() {
            DecimalTableCellRenderer renderer = new DecimalTableCellRenderer();
            renderer.setFractionDigits(fractionDigits);
            swingColumn.setCellRenderer(renderer);
        }
    }


}
