/*
 * Builds the filter row for a link field in the conditional-rule panel. visitLink creates a
 * selection combo of target objects, the source, characteristic and operand-type combos, the
 * operation combo and a multi-value editor, and wires them together through the component factory.
 * It lays them out in a panel whose optional parts depend on the panel type and adds that panel to
 * the contextual panel under the field name. Last, it adds a ConditionalRuleTypoFieldItem holding
 * the same components to the field combo. The item and the panel share these components, so the
 * item reads whatever the user sets in the panel.
 */
package com.brabetor.gui.mo.filter.filteringfieldvisitor;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.component.ExpertFilterComponentFactory;
import com.brabetor.gui.mo.filter.component.panel.ConditionPanel;
import com.brabetor.gui.mo.filter.component.panel.ThresholdPanel;
import com.brabetor.gui.mo.filter.fielditem.ConditionalRuleTypoFieldItem;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.filter.multivalue.MultiValueEditor;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

/**
 * Overrides visitLink alone; the constructor passes every argument unchanged to
 * FilteringFieldVisitor.
 */
public class ConditionalRuleFilteringFieldVisitor extends FilteringFieldVisitor {
    public ConditionalRuleFilteringFieldVisitor(JComboBox fieldCombo, JPanel contextualPanel, FieldNameProvider nameProvider, MoComparableProvider comparableProvider,
                                                boolean isBenchmarkFromPtfCharac, MoSet localMoSet, MoFilterPanel.Type type, MoFilterPanel parent, Map<Class, FilterOperation[]> operationsByFieldClass, DoubleFormat defaultDoubleFormat, ThresholdPanel thresholdPanel, Map<DoubleField, JFormattedTextField> doubleEditorByField, boolean limitDateOperators, ConditionPanel conditionPanel, JMoEditorFactory jMoEditorFactory, ExpertFilterComponentFactory expertFilterComponentFactory) {
        super(fieldCombo, contextualPanel, nameProvider, comparableProvider, isBenchmarkFromPtfCharac, localMoSet, type, parent, operationsByFieldClass, defaultDoubleFormat, thresholdPanel, doubleEditorByField, limitDateOperators, conditionPanel, jMoEditorFactory, expertFilterComponentFactory);
    }


    @Override
    public void visitLink(LinkField linkField) throws Exception {
        final ObjectType targetType = linkField.getTargetType();
        // This naming field goes to both the single selection combo and every combo the
        // multi-value supplier builds.
        final StringField targetTypeNamingField = TypeStringifiers.getNamingField(targetType);
        // The same filter limits the objects offered by the single editor and by every multi-value
        // combo.
        final MoFilter moFilter = getLinkMoFilter(linkField, targetType);
        // The third argument is false here and true in the multi-value supplier below; both calls
        // pass SelectionChange.NULL.
        final JMoComboBox editor = jMoEditorFactory.getSelectionComboBox(
                targetTypeNamingField,
                moFilter,
                false,
                SelectionChange.NULL,
                nameProvider.getStringifier(targetType, linkField),
                comparableProvider);
        // The component name joins the prefix and the field name with no separator, e.g. a field
        // named owner gives editorowner.
        editor.setName("editor"+ linkField.getName());
        // The source combo is created first because the characteristic combo is built from it. The
        // operand-type combo then receives the editor, the characteristic combo and the source
        // combo.
        final JComboBox secondSource = expertFilterComponentFactory.createSourceComboBox(linkField);
        final JComboBox characteristicEditor = expertFilterComponentFactory
                .createCharacteristicComboBox(linkField, secondSource);
        final JComboBox operandTypeCombo = expertFilterComponentFactory
                .createOperandTypeCombo(editor, characteristicEditor, secondSource, false);
        // Uses the four-argument constructor, so this manager has no second editor and
        // getSecondEditor returns null for this row.
        final EditorManager editorManager = new EditorManager(editor,operandTypeCombo,characteristicEditor,secondSource);

        // Operations configured per field class come first. Only when the map has no entry does
        // the name provider supply field-specific operations. The lookup uses the exact runtime
        // class, so a subclass of LinkField needs its own entry.
        FilterOperation[] filterOperationList = operationsByFieldClass.get(linkField.getClass());
        if (filterOperationList == null) {
            filterOperationList = nameProvider.getSpecificOperation(linkField);
        }
        JComboBox operations = expertFilterComponentFactory.createOperationCombo(linkField, filterOperationList);
        // The operation listener receives the editor and all three operand combos, which ties the
        // operation choice to them.
        expertFilterComponentFactory.addOperationListener(editor, operandTypeCombo, characteristicEditor, secondSource, operations);
        final MultiValueEditor multiValueEditor = new MultiValueEditor(linkField, currentLocale, parent);
        // Each call of the supplier builds a new selection combo with the same naming field,
        // filter, stringifier and comparable provider as the single editor.
        multiValueEditor.withEditorSupplier(() -> {
            return jMoEditorFactory.getSelectionComboBox(targetTypeNamingField,
                    moFilter,
                    true,
                    SelectionChange.NULL,
                    nameProvider.getStringifier(targetType, linkField),
                    comparableProvider);
        });
        // Links the multi-value editor to the operation combo, just as the operation listener
        // above links the operand combos.
        expertFilterComponentFactory.addMultiValueListener(multiValueEditor, operations);

        // The operand-type, characteristic and source combos appear only when the panel type
        // offers characteristic options. The multi-value label and button appear for every type
        // except STANDARD, and the condition panel only for MULTI_CRITERION_WITH_CHARAC.
        JPanel newFieldPanel =  GUIGridPanelBuilder.init()
                .add(operations)
                .addWithCondition(type.isWithCharacOption(), operandTypeCombo, null)
                .addWithCondition(type.isWithCharacOption(), characteristicEditor, null)
                .add(editor)
                .addWithCondition(type.isWithCharacOption(), secondSource, null)
                .addWithCondition(type != MoFilterPanel.Type.STANDARD, multiValueEditor.getLabel(), new Insets(2, 2, 2, 2))
                .addWithCondition(type != MoFilterPanel.Type.STANDARD, multiValueEditor.getButton(), null)
                .addWithCondition(type == MoFilterPanel.Type.MULTI_CRITERION_WITH_CHARAC, conditionPanel, null)
                .insertGlue().getFilledPanel();

        // Naming the panel after the field matches the key under which it is added to the
        // contextual panel below.
        newFieldPanel.setName(linkField.getName());


        JComboUtils.resize(operations);
        // Only the selection editor gets the fixed 150 by 20 size; JComboUtils resizes the
        // operation combo instead.
        Dimension fixedDimension = new Dimension(150, 20);
        JComponentUtils.resizeComponent(editor, fixedDimension);

        contextualPanel.add(newFieldPanel, linkField.getName());

        // Connects the field combo to this field's operation, characteristic, source and
        // operand-type combos.
        addListenerToFieldCombo(linkField, operations, characteristicEditor, secondSource, operandTypeCombo);

        // The item shares the editor manager, the operation combo, the multi-value editor and the
        // threshold and condition panels' components with the layout above. The first argument
        // repeats the characteristic-option flag used for the layout.
        fieldComboBox.addItem(new ConditionalRuleTypoFieldItem(type.isWithCharacOption(), linkField, editorManager, operations, thresholdPanel.getTextField(), nameProvider, isBenchmarkFromPtfCharac, multiValueEditor, conditionPanel.getCheckBox()));
    }
}
