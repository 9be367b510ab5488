/*
 * Builds a Swing filter editor for one integer, double or long field and reports each change to a
 * FilterMosCallback as a Constraint on that field. The operand editors are bound to a private
 * one-row MoSet. Its synthetic FILTER type, built through CriteriaFieldCreatorVisitor, holds
 * VALUE, BETWEEN_INF and BETWEEN_SUP fields of the same numeric kind as the filtered field. On
 * each key release, the editor text is parsed through NumberStringifier, written into that row and
 * sent as a constraint from createContraint, and the row is selected. Changing the filter-type
 * combo rereads the selected row, resends the constraint and switches the visible operand card.
 * clear nulls the row and returns the combo to ALL.
 */
package com.brabetor.client.components.dynamic.filter.components;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.dynamic.filter.FilterMosCallback;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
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
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * T is the numeric type of the filtered field. The constructor is private and only the three get
 * factories call it, so the field handed to the visitor is always an integer, double or long
 * field.
 */
public class NumberComponent<T extends Number> extends JPanel implements FilterComponent {

    /**
     * Name of the synthetic object type that backs the editors; the next three constants name its
     * operand fields.
     */
    private static final String FILTER = "FILTER";
    private static final String VALUE = "VALUE";
    private static final String BETWEEN_INF = "BETWEEN_INF";
    private static final String BETWEEN_SUP = "BETWEEN_SUP";

    private final JPanel panel;
    private final Field<T> numberField;
    private final FieldComparatorManager<T> fieldComparatorManager;
    private final MoSelectionHandler selectionHandler;
    /**
     * Holds the single FILTER row keyed by ID 1. Every key handler and clear work on its first
     * row, so it must never be emptied.
     */
    private final MoSet localMoSet;
    /**
     * Starts as ALL, the first constant and so the combo's initial item. Only the combo listener
     * changes it, and createContraint reads it.
     */
    private FilterType currentFilterType = FilterType.ALL;
    private final JComboBox filterTypeCombo;

    public static NumberComponent<Integer> get(IntegerField numberField, MoDescriptionHandler descriptionHandler, Locale locale, FilterMosCallback listener) {
        return new NumberComponent<>(numberField, descriptionHandler, locale, listener);
    }

    public static NumberComponent<Double> get(DoubleField numberField, MoDescriptionHandler descriptionHandler, Locale locale, FilterMosCallback listener) {
        return new NumberComponent<>(numberField, descriptionHandler, locale, listener);
    }

    public static NumberComponent<Long> get(LongField numberField, MoDescriptionHandler descriptionHandler, Locale locale, FilterMosCallback listener) {
        return new NumberComponent<>(numberField, descriptionHandler, locale, listener);
    }

    private NumberComponent(Field<T> numberField, MoDescriptionHandler descriptionHandler, Locale locale, FilterMosCallback callback) {
        this.numberField = numberField;
        // Must be built first: createLocalMoSet and createOperandPanel both read the object type
        // and the fields it creates.
        fieldComparatorManager = new FieldComparatorManager<>(numberField);
        // Must exist before createOperandPanel, whose editor factory binds the editors to this
        // set.
        localMoSet = createLocalMoSet(locale);
        selectionHandler = new MoSelectionHandler();

        CardPanel operandPanel = createOperandPanel(descriptionHandler, callback);

        filterTypeCombo = new JComboBox<>(FilterType.values());
        filterTypeCombo.setName("filterTypeCombo");

        panel = FlowPanelBuilder.init()
                .add(filterTypeCombo)
                .add(operandPanel)
                .getPanel();

        panel.setName(MoGuiUtils.getFieldFullName(this.numberField));

        JComboUtils.resize(filterTypeCombo);
        filterTypeCombo.addItemListener(e -> {
            currentFilterType = (FilterType) filterTypeCombo.getSelectedItem();

            // Reuses the operands last typed into the row when the row has been selected. The key
            // handlers are the only code here that select it.
            ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(fieldComparatorManager.objectType);
            if (lastSelectedMo != null) {
                callback.addNewConstraint(numberField, createContraint(lastSelectedMo.get(fieldComparatorManager.valueField),
                        lastSelectedMo.get(fieldComparatorManager.betweenInfField), lastSelectedMo.get(fieldComparatorManager.betweenSupField)));
            } else {
                // With null operands, every type that needs a value yields NULL_CONSTRAINT. ALL,
                // IS_NULL and IS_NOT_NULL still give their usual constraint.
                callback.addNewConstraint(numberField, createContraint(null, null, null));
            }
            // Card names are OperandType names, the same ones registered in createOperandPanel.
            // For example, BETWEEN shows the card with two editors and IS_NULL shows the empty
            // card.
            operandPanel.show(currentFilterType.operandType.toString());

        });

        JComboUtils.resize(filterTypeCombo);

        setLayout(new BorderLayout());
        add(panel);
    }

    /**
     * Maps the current filter type and its operands to a constraint on the filtered field. A
     * missing operand turns the filter into NULL_CONSTRAINT instead of a comparison with null.
     */
    private Constraint createContraint(Object equalValue, Object valueInf, Object valueSup) {
        switch (currentFilterType) {
            case ALL:
                return Constraint.NULL_CONSTRAINT;
            case EQUALS:
                if (equalValue == null) {
                    return Constraint.NULL_CONSTRAINT;
                }
                return Constraints.equal(numberField, equalValue);
            case NOT_EQUALS:
                if (equalValue == null) {
                    return Constraint.NULL_CONSTRAINT;
                }
                // Rows whose field is null also pass. For example, NOT_EQUALS 5 keeps the nulls as
                // well as every value other than 5.
                return Constraints.or(Constraints.isNull(numberField), Constraints.notEqual(new ValueOperand(equalValue, numberField)));
            case IS_NULL:
                return Constraints.isNull(numberField);
            case IS_NOT_NULL:
                return Constraints.isNotNull(numberField);
            // GREATER and LESSER are the inclusive forms shown as >= and <=, while the _STRICT
            // cases are shown as > and <.
            case GREATER:
                if (equalValue == null) {
                    return Constraint.NULL_CONSTRAINT;
                }
                return Constraints.greaterThan(new ValueOperand(equalValue, numberField));
            case GREATER_STRICT:
                if (equalValue == null) {
                    return Constraint.NULL_CONSTRAINT;
                }
                return Constraints.strictlyGreaterThan(new ValueOperand(equalValue, numberField));
            case LESSER:
                if (equalValue == null) {
                    return Constraint.NULL_CONSTRAINT;
                }
                return Constraints.lesserThan(new ValueOperand(equalValue, numberField));
            case LESSER_STRICT:
                if (equalValue == null) {
                    return Constraint.NULL_CONSTRAINT;
                }
                return Constraints.strictlyLesserThan(new ValueOperand(equalValue, numberField));
            // With both bounds set, the range is inclusive on each end. With only one bound set,
            // the constraint is an equality on that bound OR a strict comparison with it. With no
            // bound set, it restricts nothing.
            case BETWEEN:
                if (valueInf == null && valueSup == null) {
                    return Constraint.NULL_CONSTRAINT;
                }
                // For example, only an upper bound of 10 gives field = 10 OR field < 10, which is
                // field <= 10. Only a lower bound of 3 gives field >= 3 the same way.
                if (valueInf == null) {
                    return Constraints.or(Constraints.equal(numberField, valueSup), Constraints.strictlyLesserThan(new ValueOperand(valueSup, numberField)));
                }
                if (valueSup == null) {
                    return Constraints.or(Constraints.equal(numberField, valueInf), Constraints.strictlyGreaterThan(new ValueOperand(valueInf, numberField)));
                }
                // For example, bounds 2 and 10 keep every value from 2 through 10, both ends
                // included.
                return Constraints.and(Constraints.greaterThan(new ValueOperand(valueInf, numberField)),
                        Constraints.lesserThan(new ValueOperand(valueSup, numberField)));

        }
        // Every current FilterType returns inside the switch. This return satisfies the compiler
        // and covers any constant that has no case.
        return Constraint.NULL_CONSTRAINT;
    }

    /**
     * Builds a card panel with one card per OperandType: an empty panel, one value editor, or
     * lower and upper editors separated by a label. The combo listener switches between the cards
     * by name.
     */
    private CardPanel createOperandPanel(MoDescriptionHandler descriptionHandler, FilterMosCallback listener) {

        // The editors read and write localMoSet and report through selectionHandler, so typed
        // values land in the FILTER row.
        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, false);

        CardPanel operandPanel = new CardPanel();

        operandPanel.add(new JPanel(), OperandType.NO_OPERAND.toString());

        // The cast expects the factory to return a text field for the numeric VALUE field. Each
        // editor sends a new constraint on every key release, so the filter updates as the user
        // types.
        JTextField valueEditor = (JTextField) editorFactory.getEditor(fieldComparatorManager.valueField);
        valueEditor.setEnabled(true);
        valueEditor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                createConstraintForValue(valueEditor, listener, fieldComparatorManager.valueField);
            }
        });

        JTextField valueInfEditor = (JTextField) editorFactory.getEditor(fieldComparatorManager.betweenInfField);
        valueInfEditor.setEnabled(true);
        valueInfEditor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                createConstraintForValueInf(valueInfEditor, listener, fieldComparatorManager.betweenInfField);
            }
        });

        JTextField valueSupEditor = (JTextField) editorFactory.getEditor(fieldComparatorManager.betweenSupField);
        valueSupEditor.setEnabled(true);
        valueSupEditor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                createConstraintForValueSup(valueSupEditor, listener, fieldComparatorManager.betweenSupField);
            }
        });

        operandPanel.add(FlowPanelBuilder.init()
                .add(valueEditor)
                .getPanel(), OperandType.ONE_OPERAND.toString());

        operandPanel.add(FlowPanelBuilder.init()
                .add(valueInfEditor)
                .add(new JLabel(ATRResource.getString("And")))
                .add(valueSupEditor)
                .getPanel(), OperandType.TWO_OPERAND.toString());

        // Matches the initial ALL filter, which takes no operand.
        operandPanel.show(OperandType.NO_OPERAND.toString());

        return operandPanel;
    }

    /**
     * Parses the single-value editor and stores the value in the row so a later combo change can
     * reuse it. It then selects the row and sends the one-operand constraint.
     */
    private void createConstraintForValue(JTextField editor, FilterMosCallback listener, Field valueField) {
        Object output = getValue(editor, valueField);
        // getFirst relies on the one row created in createLocalMoSet.
        ManagedObject first = localMoSet.getAll(fieldComparatorManager.objectType).getFirst();
        localMoSet.update(first.getKey(), valueField, output);
        // Selecting the row is what lets the combo listener find these operands after the filter
        // type changes.
        selectionHandler.select(first);
        listener.addNewConstraint(numberField, createContraint(output, null, null));
    }

    /**
     * Combines the new lower bound with the upper bound already stored in the row. For example, an
     * upper bound of 10 typed earlier plus a lower bound of 2 typed now gives the range 2 to 10.
     * The parsed value also fills the single-value slot, which BETWEEN ignores.
     */
    private void createConstraintForValueInf(JTextField editor, FilterMosCallback listener, Field valueField) {
        Object output = getValue(editor, valueField);
        ManagedObject first = localMoSet.getAll(fieldComparatorManager.objectType).getFirst();
        localMoSet.update(first.getKey(), valueField, output);
        selectionHandler.select(first);
        listener.addNewConstraint(numberField, createContraint(output, output, first.get(fieldComparatorManager.betweenSupField)));
    }

    /**
     * Mirrors createConstraintForValueInf: the new upper bound is paired with the lower bound
     * already stored in the row.
     */
    private void createConstraintForValueSup(JTextField editor, FilterMosCallback listener, Field valueField) {
        Object output = getValue(editor, valueField);
        ManagedObject first = localMoSet.getAll(fieldComparatorManager.objectType).getFirst();
        localMoSet.update(first.getKey(), valueField, output);
        selectionHandler.select(first);
        listener.addNewConstraint(numberField, createContraint(output, first.get(fieldComparatorManager.betweenInfField), output));
    }

    private Object getValue(JTextField textField, Field valueField) {
        return NumberStringifier.stringToValue(textField, valueField);
    }

    /**
     * Creates the one row, keyed by ID 1, that backs all the editors. Its operand fields start
     * unset, so the first constraints see null operands.
     */
    private MoSet createLocalMoSet(Locale locale) {
        ManagedObject filterMo = ManagedObjectBuilder.init(fieldComparatorManager.objectType)
                .set(fieldComparatorManager.idField, 1)
                .getMo();
        return MoSetBuilder.init(locale).add(filterMo).getMoSet();
    }

    /**
     * Each constant, through its toString, names one card of the operand panel.
     */
    enum OperandType {
        NO_OPERAND, ONE_OPERAND, TWO_OPERAND
    }

    /**
     * The combo displays each constant through toString, which returns the name passed here.
     * operandType decides which operand card is shown.
     */
    enum FilterType {
        ALL("", OperandType.NO_OPERAND),
        EQUALS("=", OperandType.ONE_OPERAND),
        NOT_EQUALS("<>", OperandType.ONE_OPERAND),
        GREATER(">=", OperandType.ONE_OPERAND),
        GREATER_STRICT(">", OperandType.ONE_OPERAND),
        LESSER("<=", OperandType.ONE_OPERAND),
        LESSER_STRICT("<", OperandType.ONE_OPERAND),
        /**
         * These three labels come from the resource bundle, while the others are fixed symbols.
         */
        BETWEEN(ATRResource.getString("Between"), OperandType.TWO_OPERAND),
        IS_NULL(ATRResource.getString("data.extract.filter.is.null"), OperandType.NO_OPERAND),
        IS_NOT_NULL(ATRResource.getString("data.extract.filter.is.not.null"), OperandType.NO_OPERAND),;


        private final String name;
        private final OperandType operandType;

        FilterType(String name, OperandType operandType) {
            this.name = name;
            this.operandType = operandType;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Nulls every non-key field of the row, then selects ALL. If the selection changes, the combo
     * listener sends the ALL constraint (NULL_CONSTRAINT) and shows the empty card. If ALL is
     * already selected, no item event fires and nothing is sent from here.
     */
    public void clear() {
        Key key = localMoSet.getAll(fieldComparatorManager.objectType).getFirstOrNull().getKey();
        for (Field field : fieldComparatorManager.objectType.getFieldsWithoutKeyFields()) {
            localMoSet.update(key, field, null);
        }
        filterTypeCombo.setSelectedItem(FilterType.ALL);
    }

    /**
     * Returns the inner panel, not this component itself.
     */
    public JPanel getComponent() {
        return panel;
    }

    /**
     * Builds the FILTER object type for the given field and wraps the comparator that matches it.
     * Each comparison returns false when the tested value (the first argument) is null and
     * otherwise delegates. For example, between(null, 1, 5) is false.
     */
    private static class FieldComparatorManager<T> implements ValueComparator<T> {
        private final IntegerField idField;
        private final ObjectType objectType;
        private final Field valueField;
        private final Field betweenInfField;
        private final Field betweenSupField;
        private final ValueComparator<T> valueComparator;

        private FieldComparatorManager(Field<T> field) {
            // ID is the key field. The visitor then adds the three operand fields, typed like the
            // filtered field.
            ObjectTypeBuilder builder = ObjectTypeBuilder.init(FILTER);
            objectType = builder.getObjectType();
            idField = FieldFactory.init(builder, "ID", "ID").asInteger();
            builder.addKey(idField);
            NumberComponent.CriteriaFieldCreatorVisitor visitor = new NumberComponent.CriteriaFieldCreatorVisitor(builder);
            // Throws InvalidCodeException for any kind of field other than integer, double or
            // long.
            field.safeVisitField(visitor);
            valueField = visitor.valueField;
            betweenInfField = visitor.betweenInfField;
            betweenSupField = visitor.betweenSupField;
            valueComparator = visitor.valueComparator;
        }

        @Override
        public boolean equals(T value1, T value2) {
            if (value1 == null) {
                return false;
            }
            return valueComparator.equals(value1, value2);
        }

        @Override
        public boolean greaterStrict(T value1, T value2) {
            if (value1 == null) {
                return false;
            }
            return valueComparator.greaterStrict(value1, value2);
        }

        @Override
        public boolean lesserStrict(T value1, T value2) {
            if (value1 == null) {
                return false;
            }
            return valueComparator.lesserStrict(value1, value2);
        }

        @Override
        public boolean between(T value, T valueInf, T valueSup) {
            if (value == null) {
                return false;
            }
            return valueComparator.between(value, valueInf, valueSup);
        }
    }

    /**
     * Comparison rules for the numeric kinds this filter supports.
     */
    interface ValueComparator<T> {
        boolean equals(T value1, T value2);

        boolean greaterStrict(T value1, T value2);
        boolean lesserStrict(T value1, T value2);
        /**
         * Inclusive on both ends. For example, value 5 with bounds 5 and 9 passes through equals
         * on the lower side and lesserStrict on the upper side.
         */
        default boolean between(T value, T valueInf, T valueSup) {
            return (equals(value, valueInf) || greaterStrict(value, valueInf)) && (equals(value, valueSup) || lesserStrict(value, valueSup));
        }

        ValueComparator<Integer> INTEGER = new ValueComparator<Integer>() {
            @Override
            public boolean equals(Integer value1, Integer value2) {
                return IntegerUtils.equals(value1, value2);
            }

            @Override
            public boolean greaterStrict(Integer value1, Integer value2) {
                return IntegerUtils.compare(value1, value2) > 0;
            }

            @Override
            public boolean lesserStrict(Integer value1, Integer value2) {
                return IntegerUtils.compare(value1, value2) < 0;
            }
        };


        ValueComparator<Long> LONG = new ValueComparator<Long>() {
            @Override
            public boolean equals(Long value1, Long value2) {
                // Two nulls count as equal, and a single null is unequal to any number.
                if (value1 == null && value2 == null) {
                    return true;
                }
                if (value1 == null || value2 == null) {
                    return false;
                } else { return value1.longValue() == value2.longValue(); }
            }

            @Override
            public boolean greaterStrict(Long value1, Long value2) {
                return compare(value1, value2) > 0;
            }

            @Override
            public boolean lesserStrict(Long value1, Long value2) {
                return compare(value1, value2) < 0;
            }

            // Null sorts below every number. So compare(null, 3) is -1, and lesserStrict(null, 3)
            // is true.
            private int compare(Long value1, Long value2) {
                if (value1 == null && value2 == null) {
                    return 0;
                }
                if (value1 == null) {
                    return -1;
                }
                if (value2 == null) {
                    return 1;
                }
                return value1.compareTo(value2);
            }
        };

        ValueComparator<Double> DOUBLE = new ValueComparator<Double>() {
            @Override
            public boolean equals(Double value1, Double value2) {
                return DoubleUtils.equals(value1, value2);
            }

            @Override
            public boolean greaterStrict(Double value1, Double value2) {
                return DoubleUtils.isGreaterThan(value1, value2);
            }

            @Override
            public boolean lesserStrict(Double value1, Double value2) {
                return DoubleUtils.isLesserThan(value1, value2);
            }
        };
    }


    /**
     * Adds VALUE, BETWEEN_INF and BETWEEN_SUP fields of the visited field's kind to the builder
     * and records them with the matching comparator. Only integer, double and long fields are
     * supported.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static class CriteriaFieldCreatorVisitor implements FieldVisitor {
        private final ObjectTypeBuilder builder;
        private Field valueField;
        private Field betweenInfField;
        private Field betweenSupField;
        private ValueComparator valueComparator;

        private CriteriaFieldCreatorVisitor(ObjectTypeBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void visitInteger(IntegerField field) {
            valueField = FieldFactory.init(builder, VALUE, VALUE).asInteger();
            betweenInfField = FieldFactory.init(builder, BETWEEN_INF, BETWEEN_INF).asInteger();
            betweenSupField = FieldFactory.init(builder, BETWEEN_SUP, BETWEEN_SUP).asInteger();
            valueComparator = ValueComparator.INTEGER;
        }

        @Override
        public void visitDouble(DoubleField field) {
            // Copies the source field's display format, so NumberStringifier reads the editor
            // input with the same base-point or percent scaling.
            valueField = FieldFactory.init(builder, VALUE, VALUE).asDouble(field.getDoubleDisplayFormat());
            betweenInfField = FieldFactory.init(builder, BETWEEN_INF, BETWEEN_INF).asDouble(field.getDoubleDisplayFormat());
            betweenSupField = FieldFactory.init(builder, BETWEEN_SUP, BETWEEN_SUP).asDouble(field.getDoubleDisplayFormat());
            valueComparator = ValueComparator.DOUBLE;
        }

        @Override
        public void visitShort(ShortField field) {
            visitDefault();
        }

        @Override
        public void visitLong(LongField field) {
            valueField = FieldFactory.init(builder, VALUE, VALUE).asLong();
            betweenInfField = FieldFactory.init(builder, BETWEEN_INF, BETWEEN_INF).asLong();
            betweenSupField = FieldFactory.init(builder, BETWEEN_SUP, BETWEEN_SUP).asLong();
            valueComparator = ValueComparator.LONG;
        }

        @Override
        public void visitDate(DateField field) {
            visitDefault();
        }

        @Override
        public void visitBoolean(BooleanField field) {
            visitDefault();
        }

        @Override
        public void visitString(StringField field) {
            visitDefault();
        }

        @Override
        public void visitFloat(FloatField field) {
            visitDefault();
        }

        @Override
        public void visitLink(LinkField field) {
            visitDefault();
        }

        @Override
        public void visitLongLink(LongLinkField field) {
            visitDefault();
        }

        // Reached for every unsupported kind of field. It throws at once, before the operand
        // fields are left null.
        private void visitDefault() {
            throw new InvalidCodeException("Should not be there");
        }
    }
}
