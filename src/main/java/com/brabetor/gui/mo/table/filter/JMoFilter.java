/*
 * Builds one row of a table filter: a combo to choose a column and, beside it, that column's
 * comparator and parameter editor. For each column it creates a throwaway object type with an
 * integer id key and two parameter fields whose types mirror the column's values, plus a
 * FilterFactory. Choosing a column swaps that column's filter panel in, and getFilter builds the
 * MoFilter from the chosen factory. TableValueAccessorImpl reads each row's value through the same
 * accessor cases createTmpField uses, so the compared value and the parameter field share a type.
 * The Operand is only stored and returned here.
 */
package com.brabetor.gui.mo.table.filter;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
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
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.filter.operations.TableValueAccessor;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

public class JMoFilter  {

    public static final String GREATER_STRING = "\u2265";

    public static final String STRICTLY_GREATER_STRING = ">";

    public static final String EQUALS_STRING = "=";

    public static final String NOT_EQUALS_STRING = "\u2260";

    public static final String LESSER_STRING = "\u2264";

    public static final String STRICTLY_LESSER_STRING = "<";

    private final List<Column> columns;

    private final MoDescriptionHandler descriptionHandler;

    /**
     * How this row combines with other rows; this class only stores and returns it.
     */
    private Operand operand;

    private final TableModels.FieldStringifierProvider stringifierProvider;

    /**
     * One-based row number, used in component names and passed to each filter panel.
     */
    private final int index;

    private JComboBox columnCombo;

    /**
     * One factory per column, in column order, so the combo index lines up with the columns list.
     */
    private final List<FilterEditorFactory.FilterFactory> comparatorFactories = new ArrayList<>();

    private final JPanel filterPanel = new JPanel(new BorderLayout());

    /**
     * Set by the column combo's listener; the constructor's setSelectedIndex(0) fills it, so
     * getFilter works right after construction.
     */
    private FilterEditorFactory.FilterFactory selectedFilterFactory;

    public JMoFilter(List<Column> columns, MoDescriptionHandler descriptionHandler, Operand operand, int index, TableModels.FieldStringifierProvider stringifierProvider) {
        this.columns = columns;
        this.descriptionHandler = descriptionHandler;
        this.operand = operand;
        this.stringifierProvider = stringifierProvider;
        // Example: index 0 becomes 1, giving component names column1 and comparator1.
        this.index = index + 1;

        // init must run before the combo is created, because the combo's model is built from
        // comparatorFactories.
        init();

        createColumnTypeCombo();

        // Fires the listener even though index 0 is already selected, so the first column's filter
        // panel gets built; an empty columns list makes this throw IllegalArgumentException.
        columnCombo.setSelectedIndex(0);
    }

    public void process(GUIGridPanelBuilder guiGridPanelBuilder) {
        // Adds the column combo, then its filter panel, to the caller's grid.
        guiGridPanelBuilder.add(columnCombo).add(filterPanel, 2);
    }
    
    public MoFilter getFilter() {
        // Builds a new filter from the current parameter values on each call.
        return selectedFilterFactory.getMoFilter();
    }

    public Operand getOperand() {
        return operand;
    }

    public void setOperand(Operand operand) {
        this.operand = operand;
    }

    public enum Operand {
        OR,
        AND,
        NONE
    }

    private void init() {
        // Each column gets its own ObjectTypeBuilder, so the parameter fields of different columns
        // live in separate types.
        for (Column column : columns) {
            ObjectTypeBuilder objectTypeBuilder = new ObjectTypeBuilder("");
            Field field = (Field) FieldFactory.init(objectTypeBuilder, "id", "ID").asInteger();
            // The key is required because FilterFactory looks up the id field and sets it to 1.
            objectTypeBuilder.addKey(field);
            // Two parameter fields, suffixed 1 and 2, are both passed on to whichever comparator
            // is chosen.
            Field firstField = createTmpField(objectTypeBuilder, column, 1);
            Field secondField = createTmpField(objectTypeBuilder, column, 2);

            FilterEditorFactory.FilterFactory factory = FilterEditorFactory.create(firstField, secondField, column, new TableValueAccessorImpl(column, stringifierProvider), descriptionHandler);

            comparatorFactories.add(factory);
        }

    }

    /**
     * Creates a temporary parameter field matching the type of the values shown in the column.
     */
    private Field createTmpField(final ObjectTypeBuilder objectTypeBuilder, final Column column, final int index) {

        // Type choice, in order: the column's own field if it has one, else a string field when
        // there is no accessor either, else a field picked by accessor kind. Example: an integer
        // column field named qty with index 1 yields an integer field qty1.
        final Field columnField = column.getField();
        final TableModels.Accessor accessor = column.getAccessor();
        if (columnField == null) {

            if (accessor == null) {
                // No field and no accessor means values come from getDisplayedValue, so a string
                // parameter named field1 or field2 is used.
                return (Field) FieldFactory.init(objectTypeBuilder, "field" + index, "FIELD_" + index).asString();
            }
            
            // A one-element array lets the anonymous visitor hand back its result; it stays null
            // if no accept method runs.
            final Field[] tmpField = {null};

            accessor.safeVisit(new TableModels.AccessorVisitor() {

                @Override
                public void acceptSimple(SimpleAccessor simpleAccessor) {
                    DuplicateFieldVisitor duplicateFieldVisitor = new DuplicateFieldVisitor(objectTypeBuilder, index);

                    // Copies the type of the field at the far end of the path, since getValue
                    // reads that field's raw value for this accessor.
                    simpleAccessor.getDistantField().safeVisitField(duplicateFieldVisitor);
                    tmpField[0] = duplicateFieldVisitor.duplicatedField;

                }

                @Override
                public void acceptSimpleLinkWithDefaultStringifier(SimpleLinkDefaultNameAccessor simpleAccessor) {
                    DuplicateFieldVisitor duplicateFieldVisitor = new DuplicateFieldVisitor(objectTypeBuilder, index);

                    simpleAccessor.getDistantField().safeVisitField(duplicateFieldVisitor);
                    tmpField[0] = duplicateFieldVisitor.duplicatedField;
                }

                @Override
                public void acceptSimpleLink(SimpleLinkAccessor simpleLinkAccessor) {
                    DuplicateFieldVisitor duplicateFieldVisitor = new DuplicateFieldVisitor(objectTypeBuilder, index);

                    // Uses the displayed field's type; a displayed link field becomes a string
                    // parameter through visitLink.
                    simpleLinkAccessor.getDisplayedField().safeVisitField(duplicateFieldVisitor);
                    tmpField[0] = duplicateFieldVisitor.duplicatedField;
                }

                @Override
                public void acceptJoinedSimpleKey(JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
                    DuplicateFieldVisitor duplicateFieldVisitor = new DuplicateFieldVisitor(objectTypeBuilder, index);

                    joinedSimpleKeyAccessor.getDisplayedField().safeVisitField(duplicateFieldVisitor);
                    tmpField[0] = duplicateFieldVisitor.duplicatedField;
                }

                @Override
                public void acceptJoinedMultipleKey(JoinedMultipleKeyAccessor multipleKeyAccessor) {
                    DuplicateFieldVisitor duplicateFieldVisitor = new DuplicateFieldVisitor(objectTypeBuilder, index);

                    multipleKeyAccessor.getDisplayedField().safeVisitField(duplicateFieldVisitor);
                    tmpField[0] = duplicateFieldVisitor.duplicatedField;
                }

                @Override
                public void acceptOperator(OperatorAccessor operatorAccessor) {
                    // Operator columns always get a double parameter with the model field's
                    // display format; the cast throws ClassCastException unless the model field is
                    // a DoubleField.
                    DoubleField modelField = (DoubleField) operatorAccessor.getModelField();
                    tmpField[0] = (Field) FieldFactory.init(objectTypeBuilder, "field" + index, "FIELD_" + index).asDouble(modelField.getDoubleDisplayFormat());
                }

                @Override
                public void acceptProviderBasedAccessor(ProviderBasedAccessor providerBasedAccessor) {
                    
                    // Same test as TableValueAccessorImpl: with a real operation the row values
                    // are evaluated numbers, so a double field is made; with Ops.NULL they are
                    // displayed text, so a string field is made.
                    Operation operation = stringifierProvider.getOperation(providerBasedAccessor.getModelField());
                    if (!Ops.NULL.equals(operation)) {
                        DoubleField modelField = (DoubleField) providerBasedAccessor.getModelField();
                        tmpField[0] = (Field) FieldFactory.init(objectTypeBuilder, "field" + index, "FIELD_" + index).asDouble(modelField.getDoubleDisplayFormat());
                        
                    } else {
                        tmpField[0] = (Field) FieldFactory.init(objectTypeBuilder, "field" + index, "FIELD_" + index).asString();
                    }    
                     

                }

                @Override
                public void acceptDynamic(DynamicAccessor dynamicAccessor) {
                    DuplicateFieldVisitor duplicateFieldVisitor = new DuplicateFieldVisitor(objectTypeBuilder, index);
                    // Dynamic columns take the type of their model field.
                    dynamicAccessor.getModelField().safeVisitField(duplicateFieldVisitor);
                    tmpField[0] = duplicateFieldVisitor.duplicatedField;
                }
            });

            return tmpField[0];
        } else {
            // A column bound directly to a field gets a parameter of the matching kind; see
            // DuplicateFieldVisitor for how each kind maps.
            DuplicateFieldVisitor duplicateFieldVisitor = new DuplicateFieldVisitor(objectTypeBuilder, index);

            columnField.safeVisitField(duplicateFieldVisitor);

            return duplicateFieldVisitor.duplicatedField;

        }
    }
    

    private JComboBox createColumnTypeCombo() {
        // Each item is a FilterFactory and is shown through its toString, the group and column
        // label.
        columnCombo = new JComboBox(new DefaultComboBoxModel(comparatorFactories.toArray()));
        columnCombo.setRenderer(new ComboBoxWithTooltipRenderer()); 
        // On each column choice, the previous panel is removed and a freshly built one, with a new
        // comparator combo, takes its place.
        columnCombo.addActionListener(e -> {
            selectedFilterFactory = ((FilterEditorFactory.FilterFactory) columnCombo.getSelectedItem());
            filterPanel.removeAll();
            filterPanel.add(selectedFilterFactory.getFilterPanel(index), BorderLayout.CENTER);
            filterPanel.revalidate();


            if (selectedFilterFactory != null) {
                // The tooltip carries the full label, so text cut off by the combo's width can
                // still be read.
                columnCombo.setToolTipText(selectedFilterFactory.toString());
            }
        });
        columnCombo.setName("column" + index);
        return columnCombo;
    }

    /**
     * Renderer that also sets the popup list's tooltip to the highlighted item's text.
     */
    public static class ComboBoxWithTooltipRenderer extends DefaultListCellRenderer {
        
        public Component getListCellRendererComponent(JList list, Object value,  int index, boolean isSelected, boolean cellHasFocus) {
            Component renderer = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (isSelected) {
                // Index -1 is used when the combo paints its own selected value outside the popup,
                // so only real list rows update the tooltip.
                if (-1 < index) {
                    list.setToolTipText(value + "");
                }
            }
            return renderer;  
        }
    }
    
    /**
     * Reads the value a row holds for one column in the form the matching parameter field expects:
     * raw field values, displayed text for links, or computed values for joined, operator,
     * provider-based and dynamic accessors.
     */
    private static class TableValueAccessorImpl implements TableValueAccessor {

        private final Column column;

        private final TableModels.FieldStringifierProvider stringifierProvider;

        private TableValueAccessorImpl(final Column column, final TableModels.FieldStringifierProvider stringifierProvider) {
            this.column = column;
            this.stringifierProvider = stringifierProvider;
        }


        public Object getValue(final ManagedObject moInTable) {
            
            
            final Field columnField = column.getField();
            final TableModels.Accessor accessor = column.getAccessor();
            // These branches mirror createTmpField's; changing one side without the other makes
            // the compared value and the parameter type differ.
            if (columnField == null) {
                
                if (accessor == null) {
                    // Neither field nor accessor: the displayed text is returned, matching the
                    // string parameter.
                    return column.getDisplayedValue(moInTable);
                }
                
                final Object[] value = {null};

                accessor.safeVisit(new TableModels.AccessorVisitor() {

                    @Override
                    public void acceptSimple(SimpleAccessor simpleAccessor) {
                        Field field = simpleAccessor.getDistantField();
                        // Raw value of the distant field, read directly from the table object.
                        value[0] = moInTable.get(field);

                    }

                    @Override
                    public void acceptSimpleLinkWithDefaultStringifier(SimpleLinkDefaultNameAccessor simpleAccessor) {
                        value[0] = column.getDisplayedValue(moInTable);
                    }

                    @Override
                    public void acceptSimpleLink(SimpleLinkAccessor simpleLinkAccessor) {
                        value[0] = column.getDisplayedValue(moInTable);
                    }

                    @Override
                    public void acceptJoinedSimpleKey(JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
                        // Joined and computed accessors resolve their value against the column's
                        // MoSet.
                        value[0] = joinedSimpleKeyAccessor.getValueOf(moInTable, column.getMoSet());
                    }

                    @Override
                    public void acceptJoinedMultipleKey(JoinedMultipleKeyAccessor multipleKeyAccessor) {
                        value[0] = multipleKeyAccessor.getValueOf(moInTable, column.getMoSet());
                    }

                    @Override
                    public void acceptOperator(OperatorAccessor operatorAccessor) {
                        value[0] = operatorAccessor.getOperation().eval(moInTable, column.getMoSet());
                    }

                    @Override
                    public void acceptProviderBasedAccessor(ProviderBasedAccessor providerBasedAccessor) {
                        
                        Operation operation = stringifierProvider.getOperation(providerBasedAccessor.getModelField());
                        // With an operation the evaluated value is returned, otherwise the
                        // displayed text, as createTmpField expects.
                        if (!Ops.NULL.equals(operation)) {
                            value[0] =  operation.eval(moInTable, column.getMoSet());
                        } else {
                            value[0] = column.getDisplayedValue(moInTable);
                        }                        
                    }
                    
                    @Override
                    public void acceptDynamic(DynamicAccessor dynamicAccessor) {
                      value[0] = dynamicAccessor.getValue(moInTable, column.getMoSet());
                    }
                });

                return value[0];
            } else {
                // Link fields are compared by their displayed text, matching the string parameter
                // visitLink creates; any other field gives its raw value.
                if (column.getField() instanceof LinkField) {
                    return column.getDisplayedValue(moInTable);
                } else {
                    return moInTable.get(column.getField());
                }
            }

        }
    }

    /**
     * Creates, on the given builder, a field of the visited field's kind, renamed with the index
     * suffix. A float becomes a double, a link becomes a string and a long link becomes a long,
     * while a short is rejected with InvalidCodeException.
     */
    private static class DuplicateFieldVisitor implements FieldVisitor {

        /**
         * Result of the last visit; it stays null until a visit method assigns it.
         */
        Field duplicatedField;
        
        private final ObjectTypeBuilder objectTypeBuilder;

        private final int index;

        private DuplicateFieldVisitor(final ObjectTypeBuilder objectTypeBuilder, final int index) {
            this.objectTypeBuilder = objectTypeBuilder;
            this.index = index;
        }

        @Override
        public void visitDate(DateField field) throws Exception {
            duplicatedField = (Field) FieldFactory.init(objectTypeBuilder, getFieldName(field), getColumnName(field)).asDate();
        }

        @Override
        public void visitBoolean(BooleanField field) throws Exception {
            duplicatedField = (Field) FieldFactory.init(objectTypeBuilder, getFieldName(field), getColumnName(field)).asBoolean();
        }

        @Override
        public void visitInteger(IntegerField field) throws Exception {
            duplicatedField = (Field) FieldFactory.init(objectTypeBuilder, getFieldName(field), getColumnName(field)).asInteger();
        }

        @Override
        public void visitShort(ShortField field) throws Exception {
            // Short fields have no parameter mapping, so building the filter for such a column
            // fails here.
            throw new InvalidCodeException("Unsupported short field: " + MoGuiUtils.getFieldFullName(field));
        }

        @Override
        public void visitString(StringField field) throws Exception {
            duplicatedField = (Field) FieldFactory.init(objectTypeBuilder, getFieldName(field), getColumnName(field)).asString();
        }

        @Override
        public void visitFloat(FloatField field) throws Exception {
            duplicatedField = (Field) FieldFactory.init(objectTypeBuilder, getFieldName(field), getColumnName(field)).asDouble(field.getDoubleDisplayFormat());
        }

        @Override
        public void visitDouble(DoubleField field) throws Exception {
            duplicatedField = (Field) FieldFactory.init(objectTypeBuilder, getFieldName(field), getColumnName(field)).asDouble(field.getDoubleDisplayFormat());
        }

        @Override
        public void visitLink(LinkField field) throws Exception {
            duplicatedField = (Field) FieldFactory.init(objectTypeBuilder, getFieldName(field), getColumnName(field)).asString();
        }

        @Override
        public void visitLong(LongField field) throws Exception {
            duplicatedField = (Field) FieldFactory.init(objectTypeBuilder, getFieldName(field), getColumnName(field)).asLong();
        }

        @Override
        public void visitLongLink(LongLinkField field) throws Exception {
            duplicatedField = (Field) FieldFactory.init(objectTypeBuilder, getFieldName(field), getColumnName(field)).asLong();
        }
        
        private String getColumnName(final Field field) {
            // Example: column name AMOUNT with index 2 gives AMOUNT_2.
            return field.getColumnName() + "_" + index;
        }

        private String getFieldName(final Field field) {
            // Example: field name amount with index 1 gives amount1, so the two parameter fields
            // of a column differ only by this suffix.
            return field.getName() + index;
        }

    }

}
