/*
 * Builds the filter editing UI for each metamodel field it visits. For each field kind it handles,
 * it creates value editors and an operation combo, plus optional operand-type, characteristic and
 * second-source combos. It lays these out in one panel, adds that panel to contextualPanel under
 * the field's name, and appends a matching FieldItem to fieldComboBox.
 * ExpertFilterComponentFactory creates most combos and wires their operation listeners, while
 * MoFilterPanel.Type decides which optional components enter each panel. The date, boolean,
 * integer, string, double and link visits also hang a listener on the shared fieldComboBox; it
 * toggles that field's second-source combo whenever the field is selected.
 */
package com.brabetor.gui.mo.filter.filteringfieldvisitor;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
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
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.date.KindOfDate;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.DoubleFormatterFactory;
import com.brabetor.gui.mo.filter.BooleanValue;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.OperandType;
import com.brabetor.gui.mo.filter.component.ExpertFilterComponentFactory;
import com.brabetor.gui.mo.filter.component.panel.ConditionPanel;
import com.brabetor.gui.mo.filter.component.panel.ThresholdPanel;
import com.brabetor.gui.mo.filter.fielditem.BooleanFieldItem;
import com.brabetor.gui.mo.filter.fielditem.DateFieldItem;
import com.brabetor.gui.mo.filter.fielditem.DoubleFieldItem;
import com.brabetor.gui.mo.filter.fielditem.FieldItem;
import com.brabetor.gui.mo.filter.fielditem.IntegerFieldItem;
import com.brabetor.gui.mo.filter.fielditem.LongFieldItem;
import com.brabetor.gui.mo.filter.fielditem.TextFieldItem;
import com.brabetor.gui.mo.filter.fielditem.TypoFieldItem;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.filter.multivalue.MultiValueEditor;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;

import org.jetbrains.annotations.NotNull;

/**
 * One instance serves one filter panel: every visit appends to the same fieldComboBox and
 * contextualPanel, so visiting the same field twice adds a second item and a second panel with the
 * same name constraint.
 */
public class FilteringFieldVisitor implements FieldVisitor {
    final JComboBox fieldComboBox;
    /**
     * Receives one panel per visited field, added with the field's name as its constraint; the
     * panel is also named after the field, so both share one key.
     */
    final JPanel contextualPanel;
    final FieldNameProvider nameProvider;
    final MoComparableProvider comparableProvider;
    /**
     * Passed unchanged to every FieldItem built here; nothing in this class reads it otherwise.
     */
    final boolean isBenchmarkFromPtfCharac;
    /**
     * When true, date fields offer only DATE_IS, IS_NULL and IS_NOT_NULL instead of the operations
     * registered for the date field class.
     */
    private final boolean limitDateOperators;
    final JMoEditorFactory jMoEditorFactory;
    final MoFilterPanel.Type type;
    final MoFilterPanel parent;
    /**
     * Looked up by the field's runtime class, so each field class needs its own entry. A missing
     * entry yields null, which is passed to the factory as is, except for link fields, which fall
     * back to the name provider.
     */
    final Map<Class, FilterOperation[]> operationsByFieldClass;
    /**
     * May be null; getConditionPanelCheckBox guards against that, and the panel itself enters a
     * layout only for MULTI_CRITERION_WITH_CHARAC.
     */
    final ConditionPanel conditionPanel;
    /**
     * Optional: when set, it supplies the formatter for the first editor of double fields;
     * otherwise the field's own format is used.
     */
    private final DoubleFormat doubleFormat;
    /**
     * Only visitLink dereferences it, so it must be non-null whenever a link field is visited.
     */
    final ThresholdPanel thresholdPanel;
    /**
     * Map owned by the caller and filled by visitDouble with each double field's first editor;
     * visiting the same field again replaces its earlier entry.
     */
    private final Map<DoubleField, JFormattedTextField> doubleEditorByField;
    /**
     * Read once at construction, so every date picker and multi-value editor built later uses this
     * same locale.
     */
    final Locale currentLocale;
    final ExpertFilterComponentFactory expertFilterComponentFactory;

    public FilteringFieldVisitor(JComboBox fieldComboBox, JPanel contextualPanel, FieldNameProvider nameProvider,
                                 MoComparableProvider comparableProvider, boolean isBenchmarkFromPtfCharac,
                                 MoSet localMoSet, MoFilterPanel.Type type, MoFilterPanel parent,
                                 Map<Class, FilterOperation[]> operationsByFieldClass, DoubleFormat doubleFormat,
                                 ThresholdPanel thresholdPanel, Map<DoubleField, JFormattedTextField> doubleEditorByField,
                                 boolean limitDateOperators, ConditionPanel conditionPanel,
                                 JMoEditorFactory jMoEditorFactory,
                                 ExpertFilterComponentFactory expertFilterComponentFactory) {
        this.fieldComboBox = fieldComboBox;
        this.contextualPanel = contextualPanel;
        this.nameProvider = nameProvider;
        this.comparableProvider = comparableProvider;
        this.isBenchmarkFromPtfCharac = isBenchmarkFromPtfCharac;
        this.limitDateOperators = limitDateOperators;
        this.type = type;
        this.parent = parent;
        this.operationsByFieldClass = operationsByFieldClass;
        this.conditionPanel = conditionPanel;
        this.jMoEditorFactory = jMoEditorFactory;
        this.doubleFormat = doubleFormat;
        this.thresholdPanel = thresholdPanel;
        this.doubleEditorByField = doubleEditorByField;
        // Only the locale is kept from localMoSet, so localMoSet must be non-null here but is not
        // referenced after construction.
        currentLocale = localMoSet.getCurrentLocale();
        this.expertFilterComponentFactory = expertFilterComponentFactory;
    }

    @Override
    public void visitDate(DateField field) throws Exception {
        // Both editors share the field's month-or-day choice, so a range is always edited with two
        // pickers of the same kind.
        DateComponent firstEditor = createDateComponent(field, "firstEditor");
        DateComponent secondEditor = createDateComponent(field, "secondEditor");
        JComboBox secondSourceComboBox = expertFilterComponentFactory.createSourceComboBox(field);
        JComboBox characteristicEditor = expertFilterComponentFactory.createCharacteristicComboBox(field, secondSourceComboBox);
        JComboBox operandTypeCombo = expertFilterComponentFactory.createOperandTypeCombo(firstEditor, characteristicEditor, secondSourceComboBox, true);
        JComboBox<KindOfDate> kindOfDateCombo = expertFilterComponentFactory.createTypeOfDateCombo();
        // Only the date path attaches a kind-of-date combo to its EditorManager, so the kind
        // travels with the editors into DateFieldItem.
        EditorManager editorManager = new EditorManager<>(firstEditor, secondEditor, operandTypeCombo, characteristicEditor, secondSourceComboBox)
                .withKindOfDateComboBox(kindOfDateCombo);
        MultiValueEditor multiValueEditor = new MultiValueEditor(field, currentLocale, parent);
        JLabel betweenAndLabel = new JLabel(GUIResource.getGuiString("filter.and"));
        JComboBox operations;
        // The limited branch passes true and a fixed three-operation array; the other branch
        // passes false and the class-mapped operations, which may be null.
        if (limitDateOperators) {
            operations = expertFilterComponentFactory.createDateOperationCombo(field, true,
                    new FilterOperation[]{FilterOperation.DATE_IS, FilterOperation.IS_NULL, FilterOperation.IS_NOT_NULL});
            expertFilterComponentFactory.addDateOperationListener(editorManager, operations, betweenAndLabel,
                    multiValueEditor.getButton(), multiValueEditor.getLabel());
        } else {
            operations = expertFilterComponentFactory.createDateOperationCombo(field, false, operationsByFieldClass.get(field.getClass()));
            expertFilterComponentFactory.addDateOperationListener(editorManager, operations, betweenAndLabel,
                    multiValueEditor.getButton(), multiValueEditor.getLabel());
        }
        // Components enter the grid in call order. The operand, characteristic and second-source
        // combos appear only when the type offers characteristics, the multi-value controls
        // whenever the type is not STANDARD, and the condition panel only for
        // MULTI_CRITERION_WITH_CHARAC.
        JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(operations)
                .addWithCondition(type.isWithCharacOption(), operandTypeCombo, null)
                .addWithCondition(type.isWithCharacOption(), characteristicEditor, null)
                .add(firstEditor)
                .add(betweenAndLabel)
                .add(secondEditor)
                .add(kindOfDateCombo)
                .addWithCondition(type.isWithCharacOption(), secondSourceComboBox, null)
                .addWithCondition(type != MoFilterPanel.Type.STANDARD, multiValueEditor.getLabel(), new Insets(2, 2, 2, 2))
                .addWithCondition(type != MoFilterPanel.Type.STANDARD, multiValueEditor.getButton(), null)
                .addWithCondition(type == MoFilterPanel.Type.MULTI_CRITERION_WITH_CHARAC, conditionPanel, null)
                .insertGlue()
                .getFilledPanel();
        JComboUtils.resize(operations);
        filledPanel.setName(field.getName());
        // The field's name is both the panel name and its constraint in contextualPanel, which
        // ties the panel to the FieldItem added below.
        contextualPanel.add(filledPanel, field.getName());
        // The listener is registered before addItem. If the combo selects its first added item,
        // the listener already sees that selection.
        addListenerToFieldCombo(field, operations, characteristicEditor, secondSourceComboBox, operandTypeCombo);
        fieldComboBox.addItem(new DateFieldItem(field, editorManager, operations, nameProvider, isBenchmarkFromPtfCharac,
                multiValueEditor, getConditionPanelCheckBox()));
        // Selecting the first operation again after everything is wired fires the combo's action
        // listeners once. This gives the date listener a chance to set the editors' initial
        // visibility.
        operations.setSelectedIndex(0);
    }

    @NotNull
    private DateComponent createDateComponent(DateField field, String firstEditorLabel) {
        DateComponent firstEditor;
        if (field.isMonthDate()) {
            firstEditor = new GUIMonthComboBox(currentLocale);
        } else {
            firstEditor = new GUIDateComboBox(currentLocale);
        }
        firstEditor.setName(firstEditorLabel + field.getName());
        return firstEditor;
    }

    /**
     * Returns null when no condition panel was given, and every FieldItem constructor then
     * receives null for the checkbox.
     */
    private JCheckBox getConditionPanelCheckBox() {
        return conditionPanel != null ? conditionPanel.getCheckBox() : null;
    }

    @Override
    public void visitBoolean(BooleanField field) throws Exception {
        // A JComboBox built from an array starts with its first entry selected, so TRUE is the
        // initial value.
        JComboBox firstEditor = new JComboBox<>(new BooleanValue[]{BooleanValue.TRUE, BooleanValue.FALSE});
        firstEditor.setName("editor" + field.getName());
        JComboBox secondSourceComboBox = expertFilterComponentFactory.createSourceComboBox(field);
        JComboBox characteristicEditor = expertFilterComponentFactory.createCharacteristicComboBox(field, secondSourceComboBox);
        JComboBox operandTypeCombo = expertFilterComponentFactory.createOperandTypeCombo(firstEditor, characteristicEditor, secondSourceComboBox, false);
        EditorManager editorManager = new EditorManager<>(firstEditor, operandTypeCombo, characteristicEditor, secondSourceComboBox);
        JComboBox operations = expertFilterComponentFactory.createOperationCombo(field, operationsByFieldClass.get(field.getClass()));
        // Connects operation changes to the value editor and the operand, characteristic and
        // second-source combos. The date path uses its own listener instead.
        expertFilterComponentFactory.addOperationListener(firstEditor, operandTypeCombo, characteristicEditor, secondSourceComboBox, operations);
        JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(operations)
                .addWithCondition(type.isWithCharacOption(), operandTypeCombo, null)
                .addWithCondition(type.isWithCharacOption(), characteristicEditor, null)
                .add(firstEditor)
                .addWithCondition(type.isWithCharacOption(), secondSourceComboBox, null)
                .addWithCondition(type == MoFilterPanel.Type.MULTI_CRITERION_WITH_CHARAC, conditionPanel, null)
                .insertGlue()
                .getFilledPanel();
        JComboUtils.resize(operations);
        filledPanel.setName(field.getName());
        contextualPanel.add(filledPanel, field.getName());
        addListenerToFieldCombo(field, operations, characteristicEditor, secondSourceComboBox, operandTypeCombo);
        fieldComboBox.addItem(new BooleanFieldItem(field, editorManager, operations, nameProvider,
                isBenchmarkFromPtfCharac, getConditionPanelCheckBox()));
    }

    @Override
    public void visitInteger(IntegerField field) throws Exception {
        GUINumericField firstEditor = new GUINumericField(2);
        GUINumericField secondEditor = new GUINumericField(2);
        firstEditor.setName("editor" + field.getName());
        secondEditor.setName("secondEditor" + field.getName());
        JComboBox secondSourceComboBox = expertFilterComponentFactory.createSourceComboBox(field);
        JComboBox characteristicEditor = expertFilterComponentFactory.createCharacteristicComboBox(field, secondSourceComboBox);
        JComboBox operandTypeCombo = expertFilterComponentFactory.createOperandTypeCombo(firstEditor, characteristicEditor, secondSourceComboBox, false);
        EditorManager editorManager = new EditorManager<>(firstEditor, secondEditor, operandTypeCombo, characteristicEditor, secondSourceComboBox);
        JLabel betweenAndLabel = new JLabel(GUIResource.getGuiString("filter.and"));
        // Starts hidden. It is handed to createNumericOperationCombo together with editorManager,
        // and nothing else in this method makes it visible.
        betweenAndLabel.setVisible(false);
        JComboBox operations = expertFilterComponentFactory
                .createNumericOperationCombo(field, editorManager, betweenAndLabel, operationsByFieldClass.get(field.getClass()));
        JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(operations)
                .addWithCondition(type.isWithCharacOption(), operandTypeCombo, null)
                .addWithCondition(type.isWithCharacOption(), characteristicEditor, null)
                .add(firstEditor)
                .add(betweenAndLabel)
                .add(secondEditor)
                .addWithCondition(type.isWithCharacOption(), secondSourceComboBox, null)
                .addWithCondition(type == MoFilterPanel.Type.MULTI_CRITERION_WITH_CHARAC, conditionPanel, null)
                .insertGlue()
                .getFilledPanel();
        JComboUtils.resize(operations);
        filledPanel.setName(field.getName());
        contextualPanel.add(filledPanel, field.getName());
        addListenerToFieldCombo(field, operations, characteristicEditor, secondSourceComboBox, operandTypeCombo);
        fieldComboBox.addItem(new IntegerFieldItem(field, editorManager, operations, nameProvider,
                isBenchmarkFromPtfCharac, getConditionPanelCheckBox()));
    }

    @Override
    public void visitShort(ShortField field) throws Exception {
    }

    @Override
    public void visitString(StringField field) throws Exception {
        JTextField editor = new JTextField();
        editor.setName("editor" + field.getName());
        JComboBox secondSourceComboBox = expertFilterComponentFactory.createSourceComboBox(field);
        JComboBox characteristicEditor = expertFilterComponentFactory.createCharacteristicComboBox(field, secondSourceComboBox);
        JComboBox operandTypeCombo = expertFilterComponentFactory.createOperandTypeCombo(editor, characteristicEditor, secondSourceComboBox, false);
        EditorManager editorManager = new EditorManager<>(editor, operandTypeCombo, characteristicEditor, secondSourceComboBox);
        JComboBox operations = expertFilterComponentFactory.createOperationCombo(field, operationsByFieldClass.get(field.getClass()));
        expertFilterComponentFactory.addOperationListener(editor, operandTypeCombo, characteristicEditor, secondSourceComboBox, operations);
        MultiValueEditor multiValueEditor = new MultiValueEditor(field, currentLocale, parent);
        expertFilterComponentFactory.addMultiValueListener(multiValueEditor, operations);
        JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(operations)
                .addWithCondition(type.isWithCharacOption(), operandTypeCombo, null)
                .addWithCondition(type.isWithCharacOption(), characteristicEditor, null)
                .add(editor)
                .addWithCondition(type.isWithCharacOption(), secondSourceComboBox, null)
                .addWithCondition(type != MoFilterPanel.Type.STANDARD, multiValueEditor.getLabel(), new Insets(2, 2, 2, 2))
                .addWithCondition(type != MoFilterPanel.Type.STANDARD, multiValueEditor.getButton(), null)
                .addWithCondition(type == MoFilterPanel.Type.MULTI_CRITERION_WITH_CHARAC, conditionPanel, null)
                .insertGlue()
                .getFilledPanel();
        JComboUtils.resize(operations);
        filledPanel.setName(field.getName());
        contextualPanel.add(filledPanel, field.getName());
        addListenerToFieldCombo(field, operations, characteristicEditor, secondSourceComboBox, operandTypeCombo);
        fieldComboBox.addItem(new TextFieldItem(field, editorManager, operations, nameProvider,
                isBenchmarkFromPtfCharac, multiValueEditor, getConditionPanelCheckBox()));
    }

    @Override
    public void visitFloat(FloatField field) throws Exception {
    }

    @Override
    public void visitDouble(DoubleField field) throws Exception {
        JFormattedTextField firstEditor = new JFormattedTextField();
        JFormattedTextField secondEditor = new JFormattedTextField();
        firstEditor.setName("editor" + field.getName());
        secondEditor.setName("secondEditor" + field.getName());
        JComboBox secondSourceComboBox = expertFilterComponentFactory.createSourceComboBox(field);
        JComboBox characteristicEditor = expertFilterComponentFactory.createCharacteristicComboBox(field, secondSourceComboBox);
        JComboBox operandTypeCombo = expertFilterComponentFactory.createOperandTypeCombo(firstEditor, characteristicEditor, secondSourceComboBox, false);
        // With doubleFormat set, the factory is built from that format with false as its flag;
        // with doubleFormat null, it is built from the field itself.
        DefaultFormatterFactory formatterFactory = this.doubleFormat != null ?
                DoubleFormatterFactory.createFormatterFactory(doubleFormat, false) :
                DoubleFormatterFactory.createFormatterFactory(field);
        firstEditor.setFormatterFactory(formatterFactory);
        // Only the first editor is recorded, so code reading the map sees the editor formatted by
        // doubleFormat whenever one was given.
        doubleEditorByField.put(field, firstEditor);
        // The second editor always takes the field's own formatter, whatever doubleFormat holds.
        secondEditor.setFormatterFactory(DoubleFormatterFactory.createFormatterFactory(field));

        EditorManager editorManager = new EditorManager<>(firstEditor, secondEditor, operandTypeCombo, characteristicEditor, secondSourceComboBox);
        JLabel betweenAndLabel = new JLabel(GUIResource.getGuiString("filter.and"));
        betweenAndLabel.setVisible(false);
        JComboBox operatorComboBox = expertFilterComponentFactory
                .createNumericOperationCombo(field, editorManager, betweenAndLabel, operationsByFieldClass.get(field.getClass()));
        // Must run after createNumericOperationCombo, because that call creates the combo being
        // stored.
        editorManager.setOperatorComboBox(operatorComboBox);

        JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(operatorComboBox)
                .addWithCondition(type.isWithCharacOption(), operandTypeCombo, null)
                .addWithCondition(type.isWithCharacOption(), characteristicEditor, null)
                .add(firstEditor)
                .add(betweenAndLabel)
                .add(secondEditor)
                .addWithCondition(type.isWithCharacOption(), secondSourceComboBox, null)
                .addWithCondition(type == MoFilterPanel.Type.MULTI_CRITERION_WITH_CHARAC, conditionPanel, null)
                .insertGlue()
                .getFilledPanel();
        filledPanel.setName(field.getName());
        JComboUtils.resize(operatorComboBox);
        contextualPanel.add(filledPanel, field.getName());
        addListenerToFieldCombo(field, operatorComboBox, characteristicEditor, secondSourceComboBox, operandTypeCombo);
        // DoubleFieldItem is built without the operation combo as an argument; the combo was set
        // on editorManager above.
        fieldComboBox.addItem(new DoubleFieldItem(field, editorManager, nameProvider, isBenchmarkFromPtfCharac, getConditionPanelCheckBox()));
    }

    @Override
    public void visitLink(LinkField field) throws Exception {
        ObjectType targetType = field.getTargetType();
        StringField namingField = TypeStringifiers.getNamingField(targetType);
        // Resolved once here, so the single editor and every editor built by the multi-value
        // supplier share the same filter.
        MoFilter moFilter = getLinkMoFilter(field, targetType);

        // This editor is built with false. The multi-value supplier below passes true, with
        // otherwise identical arguments.
        JMoComboBox editor = jMoEditorFactory.getSelectionComboBox(namingField, moFilter, false, SelectionChange.NULL,
                nameProvider.getStringifier(targetType, field), comparableProvider);
        editor.setName("editor" + field.getName());
        JComboBox secondSourceComboBox = expertFilterComponentFactory.createSourceComboBox(field);
        JComboBox characteristicEditor = expertFilterComponentFactory.createCharacteristicComboBox(field, secondSourceComboBox);
        JComboBox operandTypeCombo = expertFilterComponentFactory.createOperandTypeCombo(editor, characteristicEditor, secondSourceComboBox, false);
        EditorManager editorManager = new EditorManager<>(editor, operandTypeCombo, characteristicEditor, secondSourceComboBox);
        // The class map wins when it has an entry. Only a missing entry asks the name provider for
        // operations specific to this field.
        FilterOperation[] specificOperation = operationsByFieldClass.get(field.getClass());
        if (specificOperation == null) {
            specificOperation = nameProvider.getSpecificOperation(field);
        }
        JComboBox operations = expertFilterComponentFactory.createOperationCombo(field, specificOperation);
        expertFilterComponentFactory.addOperationListener(editor, operandTypeCombo, characteristicEditor, secondSourceComboBox, operations);
        MultiValueEditor multiValueEditor = new MultiValueEditor(field, currentLocale, parent);
        // Each supplier call builds a fresh selection combo from the values captured at visit
        // time, so later changes to the name provider's filters do not reach editors for this
        // field.
        multiValueEditor.withEditorSupplier(() -> jMoEditorFactory.getSelectionComboBox(namingField, moFilter, true,
                SelectionChange.NULL, nameProvider.getStringifier(targetType, field), comparableProvider));
        expertFilterComponentFactory.addMultiValueListener(multiValueEditor, operations);

        JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(operations)
                .addWithCondition(type.isWithCharacOption(), operandTypeCombo, null)
                .addWithCondition(type.isWithCharacOption(), characteristicEditor, null)
                .add(editor)
                .addWithCondition(type.isWithCharacOption(), secondSourceComboBox, null)
                .addWithCondition(type != MoFilterPanel.Type.STANDARD, multiValueEditor.getLabel(), new Insets(2, 2, 2, 2))
                .addWithCondition(type != MoFilterPanel.Type.STANDARD, multiValueEditor.getButton(), null)
                .addWithCondition(type == MoFilterPanel.Type.MULTI_CRITERION_WITH_CHARAC, conditionPanel, null)
                .insertGlue()
                .getFilledPanel();
        filledPanel.setName(field.getName());
        JComboUtils.resize(operations);
        // The fixed 150 by 20 size is applied to the editor after the panel is built.
        Dimension dimension = new Dimension(150, 20);
        JComponentUtils.resizeComponent(editor, dimension);
        contextualPanel.add(filledPanel, field.getName());
        addListenerToFieldCombo(field, operations, characteristicEditor, secondSourceComboBox, operandTypeCombo);
        // Besides the usual arguments, TypoFieldItem receives the threshold panel's text field,
        // which requires thresholdPanel to be non-null.
        fieldComboBox.addItem(new TypoFieldItem(field, editorManager, operations, thresholdPanel.getTextField(),
                nameProvider, isBenchmarkFromPtfCharac, multiValueEditor, getConditionPanelCheckBox()));
    }

    @Override
    public void visitLong(LongField field) throws Exception {
        GUINumericField editor = new GUINumericField(2);
        editor.setName("editor" + field.getName());
        JComboBox secondSourceComboBox = expertFilterComponentFactory.createSourceComboBox(field);
        JComboBox characteristicEditor = expertFilterComponentFactory.createCharacteristicComboBox(field, secondSourceComboBox);
        JComboBox operandTypeCombo = expertFilterComponentFactory.createOperandTypeCombo(editor, characteristicEditor, secondSourceComboBox, false);
        JComboBox operations = expertFilterComponentFactory.createOperationCombo(field, operationsByFieldClass.get(field.getClass()));
        expertFilterComponentFactory.addOperationListener(editor, operandTypeCombo, characteristicEditor, secondSourceComboBox, operations);
        EditorManager editorManager = new EditorManager<>(editor, operandTypeCombo, characteristicEditor, secondSourceComboBox);

        JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(operations)
                .add(editor)
                .insertGlue()
                .getFilledPanel();
        filledPanel.setName(field.getName());
        JComboUtils.resize(operations);
        contextualPanel.add(filledPanel, field.getName());
        fieldComboBox.addItem(new LongFieldItem(field, editorManager, operations, nameProvider,
                isBenchmarkFromPtfCharac, getConditionPanelCheckBox()));
    }

    @Override
    public void visitLongLink(LongLinkField field) throws Exception {

    }

    /**
     * Returns the shared condition panel, which may be null.
     */
    public ConditionPanel getConditionPanel() {
        return conditionPanel;
    }

    /**
     * Tries the name provider's filter for this target type and field first, then the registered
     * link-field filter, and finally MoFilter.ALL. The result is therefore never null: with
     * neither source defined, every object of the target type is selectable.
     */
    MoFilter getLinkMoFilter(LinkField field, ObjectType targetType) {
        MoFilter moFilter = nameProvider.getSpecificFilter(targetType, field);
        if (moFilter == null) {
            moFilter = LinkFieldFilters.get(field);
        }
        if (moFilter == null) {
            moFilter = MoFilter.ALL;
        }
        return moFilter;
    }

    /**
     * Each call adds its own listener to the shared fieldComboBox, so with six visited fields six
     * listeners run on every selection change. The field-equality check lets only the listener of
     * the selected field act.
     */
    void addListenerToFieldCombo(Field field, JComboBox operations, JComboBox characteristicEditor,
                                         JComboBox secondSourceComboBox, JComboBox operandTypeCombo) {
        // The second source combo is only shown for comparison operations against a typogen characteristic
        fieldComboBox.addActionListener(e -> {
            // The cast relies on every item in fieldComboBox being a FieldItem, as all items added
            // here are; when nothing is selected, the listener does nothing.
            FieldItem selectedItem = (FieldItem) fieldComboBox.getSelectedItem();
            if (selectedItem != null && Objects.equals(field, selectedItem.getField())) {
                FilterOperation selectedOperation = (FilterOperation) operations.getSelectedItem();
                // Objects.equals treats a null operation as different from all six, so no selected
                // operation still counts as allowing a second source. BETWEEN, for example, makes
                // this false, and the combo is hidden.
                boolean withSecondSource = !Objects.equals(selectedOperation, FilterOperation.LIKE)
                        && !Objects.equals(selectedOperation, FilterOperation.NOT_LIKE)
                        && !Objects.equals(selectedOperation, FilterOperation.DATE_IS)
                        && !Objects.equals(selectedOperation, FilterOperation.BETWEEN)
                        && !Objects.equals(selectedOperation, FilterOperation.IS_NULL)
                        && !Objects.equals(selectedOperation, FilterOperation.IS_NOT_NULL);
                // All three conditions must hold. For instance, an operation outside the list,
                // with the operand type on CHARACTERISTIC and a typogen characteristic, shows the
                // combo; switching the operand type away from CHARACTERISTIC hides it on the next
                // field selection.
                secondSourceComboBox.setVisible(withSecondSource
                        && operandTypeCombo.getSelectedItem() == OperandType.CHARACTERISTIC
                        && expertFilterComponentFactory.isCharacteristicFieldItemTypogen(characteristicEditor));
            }
        });
    }
}
