/*
 * Builds the widgets of the result-detail panel: hidden or disabled combo boxes, a toolbar, and
 * read-only text fields for rule periods and result values. All widgets share the panel's MoSet,
 * description handler and local selection handler through one editor factory. The template-id and
 * category suppliers are read only when a filter runs or a value is formatted, so the same widgets
 * follow later changes of template or category. Result values are stored as strings; for the
 * static category they are turned back into display text through instrument field stringifiers or
 * through typogen lookups in the MoSet.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.client.actions.instrument.InstrumentShortcut;
import com.brabetor.client.checks.instrument.edition.InstrumentMassEditAction;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.StringToFieldValueConverterVisitor;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.stringifier.BooleanStringifier;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.JMoFieldComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckRuleResultType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.tablemodel.TableModelInstanceType;

import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

public class ResultDetailComponantFactory {

    /**
     * Read each time a filter runs; a null template hides every rule and table model.
     */
    private final Supplier<Integer> templateIdSupplier;

    /**
     * Decides both which table models are listed and whether values are formatted or shown as they
     * are.
     */
    private final Supplier<InstrumentCheckResultFrame.Category> categorySupplier;

    private final MoPanelContext moPanelContext;

    private final MoSelectionHandler localSelectionHandler;

    private final JMoEditorFactory editorFactory;

    public ResultDetailComponantFactory(Supplier<Integer> templateIdSupplier,
                                        Supplier<InstrumentCheckResultFrame.Category> categorySupplier,
                                        MoPanelContext moPanelContext,
                                        MoSelectionHandler localSelectionHandler) {
        this.templateIdSupplier = templateIdSupplier;
        this.categorySupplier = categorySupplier;
        this.moPanelContext = moPanelContext;
        this.localSelectionHandler = localSelectionHandler;
        // One editor factory is built here and used for every combo box, so all of them read the
        // same MoSet and report to the same local selection handler.
        this.editorFactory = new JMoEditorFactory(moPanelContext.getMoSet(), localSelectionHandler,
                moPanelContext.getDescriptionHandler(), false);
    }


    public JMoFieldComboBox createDateComboBox() {
        // The choices are the distinct check dates of the graphical overview objects in the MoSet
        // at call time, so dates loaded later do not appear in this box.
        Object[] dates = moPanelContext.getMoSet()
                .getAll(GraphicalResultOverviewType.INSTANCE)
                .getUniqueValues(GraphicalResultOverviewType.CHECK_DATE).toArray();
        final MoStringifier dateStrigifier = moPanelContext.getDescriptionHandler().
                getStringifier(GraphicalResultOverviewType.CHECK_DATE);

        JMoFieldComboBox dateComboBox = editorFactory.getJMoFieldComboBox(
                GraphicalResultOverviewType.CHECK_DATE,
                moPanelContext.getMoSet(),
                dates,
                dateStrigifier,
                localSelectionHandler);
        // The box starts hidden; showing it is left to the caller.
        dateComboBox.setVisible(false);
        return dateComboBox;
    }

    public JMoFilterableCombo createRulesComboBox() {
        // The filter is checked against each rule, and allowNull adds an empty entry; the box
        // starts disabled.
        JMoFilterableCombo rulesComboBox = editorFactory.getFilterableComboBox(
                JMoFilterableComboBuilder.initWith(InstrumentCheckRuleXmlType.ID)
                        .withMoFilter(createRuleMoFilter(templateIdSupplier))
                        .allowNull()
                        .withName("rulesResultDetailComboBox"));
        rulesComboBox.setEnabled(false);
        return rulesComboBox;
    }

    public JMoComboBox createTableModelComboBox() {
        // Table models are filtered by the current template and category, and a selection is
        // reported to the local selection handler as a table model instance selection.
        JMoComboBox tableModelComboBox = editorFactory.getSelectionComboBox(
                TableModelInstanceType.ID,
                createTableModelMoFilter(templateIdSupplier, categorySupplier),
                true,
                new SelectionChange.Default(TableModelInstanceType.INSTANCE, localSelectionHandler));
        tableModelComboBox.setName("tableModelComboBox");
        tableModelComboBox.setEnabled(false);
        return tableModelComboBox;
    }

    public InstrumentShortcut createInstrumentShortcut() {
        InstrumentShortcut instrumentShortcut = new InstrumentShortcut(moPanelContext.getMoAccess());
        instrumentShortcut.setEnabled(false);
        return instrumentShortcut;
    }


    public JToolBar createJMoTableToolBar(CustomAbstractAction createEditAckAction,
                                          InstrumentShortcut instrumentShortcut,
                                          InstrumentMassEditAction massEditionAction) {
        JToolBar toolBar = new JToolBar();
        // The buttons are added in this order (mass edit, acknowledge, separator, view
        // instrument), and each button gets a name.
        toolBar.add(massEditionAction).setName("massCheckRuleEditionButton");
        toolBar.add(createEditAckAction).setName("acknowledgeBtn");
        toolBar.addSeparator();
        toolBar.add(instrumentShortcut).setName("viewInstrumentBtn");
        return toolBar;
    }

    @NotNull
    public JComponent createTextFieldForRulePeriod() {
        final MoSet moSet = moPanelContext.getMoSet();
        MoStringifier periodStringifier = TypeStringifiers.getStringifier(InstrumentCheckRuleXmlType.PERIOD_ID.getTargetType());
        // The period shown belongs to the rule that was last selected in the local selection
        // handler, read once when the field is built.
        ManagedObject ruleMo = localSelectionHandler.getLastSelectedMo(InstrumentCheckRuleXmlType.INSTANCE);
        ManagedObject periodMo = MoLinkUtils.findTargetMo(ruleMo, InstrumentCheckRuleXmlType.PERIOD_ID, moSet);
        return new GUITextField(periodStringifier.toString(periodMo, moSet), false, "periodTextField");
    }


    @NotNull
    public JComponent getValueTextField(ManagedObject checkRuleResultMo, String fieldName, Integer typogenTypeId, StringField fieldValue) {
        // The value is read as a string from the given field of the rule result and only then
        // formatted for display.
        String currentValueAsString = checkRuleResultMo.get(fieldValue);

        String stringifyValue = stringifyValue(currentValueAsString, fieldName, typogenTypeId);
        return new GUITextField(stringifyValue, false, fieldValue.getName());
    }

    private MoFilter createRuleMoFilter(Supplier<Integer> templateIdSupplier) {
        return (mo) -> {
            // With no template selected, every rule is hidden, including the null entry.
            if (templateIdSupplier.get() == null) {
                return false;
            }
            final Integer ruleId = mo.get(InstrumentCheckRuleXmlType.ID);
            // A null id is the empty entry added by allowNull, and it is kept whenever a template
            // is set.
            if (ruleId == null) {
                return true;
            }
            // Any other rule is listed only if at least one rule result in the MoSet refers to its
            // id.
            return moPanelContext.getMoSet()
                    .getAll(InstrumentCheckRuleResultType.INSTANCE,
                            new MoFieldFilter(InstrumentCheckRuleResultType.RULE_ID, ruleId)).isNotEmpty();
        };
    }

    private MoFilter createTableModelMoFilter(Supplier<Integer> templateIdSupplier,
                                              Supplier<InstrumentCheckResultFrame.Category> tableModelObjectTypeSupplier) {
        return (tableModelMo) -> {
            if (templateIdSupplier.get() != null) {
                // A table model matches when its model name equals the name of the current
                // category's table-model object type.
                return tableModelObjectTypeSupplier.get()
                        .getTableModelObjectType()
                        .getName()
                        .equals(tableModelMo.get(TableModelInstanceType.MODEL_NAME));
            }
            return false;
        };
    }

    private String stringifyValue(String currentValueAsString, String fieldName, Integer typogenTypeId) {
        // The literal text "null" is shown as an empty field.
        if ("null".equals(currentValueAsString)) {
            return "";
        }
        String stringifyValue = currentValueAsString;
        // Only the static category formats the value; for any other category the stored string is
        // returned as it is.
        if (InstrumentCheckResultFrame.Category.STATIC == categorySupplier.get()) {
            if (fieldName != null) {
                ObjectType objectType = ATTRInstrumentType.INSTANCE;
                Field field = objectType.getField(fieldName);
                MoStringifier stringifier = moPanelContext.getDescriptionHandler().getStringifier(field);

                // The string is converted to the field's own value type and placed in a temporary
                // instrument object, so the field's stringifier formats it as it would a real
                // instrument value.
                StringToFieldValueConverterVisitor converterVisitor = new StringToFieldValueConverterVisitor(currentValueAsString);
                field.safeVisitField(converterVisitor);
                ManagedObject mo = ManagedObjectBuilder.init(objectType)
                        .set(field, converterVisitor.getConvertedValue())
                        .getMo();
                stringifyValue = stringifier.toString(mo, moPanelContext.getMoSet());
            } else if (!TTypogenTypeType.UNDEFINED.getId().equals(typogenTypeId)) {
                stringifyValue = stringifyTypogenValue(currentValueAsString, typogenTypeId);
            }
        }
        return stringifyValue;
    }

    private String stringifyTypogenValue(String currentValueAsString, Integer typogenTypeId) {
        MoSet moSet = moPanelContext.getMoSet();
        ManagedObject typogenTypeMo = moSet.findMo(KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, typogenTypeId));
        // The characteristic of the typogen type, looked up in the MoSet, decides how the stored
        // string is read.
        TTypogenCharacteristicType.TypogenCharacteristic typogenCharacteristic = TTypogenCharacteristicType.TypogenCharacteristic.fromId(typogenTypeMo.get(TTypogenTypeType.CHARAC_TYPE_ID));
        switch (typogenCharacteristic) {
            case MO_T_COUNTRY:
            case MO_T_CURRENCY:
            case MO_T_FREQUENCY:
                // For these characteristics the string holds the id of a target object; if it
                // gives no integer, the field stays empty.
                Integer targetId = IntegerUtils.getInteger(currentValueAsString);
                if (targetId == null) {
                    return "";
                }
                ObjectType valueObjectType = typogenCharacteristic.getValueObjectType();
                ManagedObject targetMo = moSet.findMo(KeyBuilder.createSingle(valueObjectType, targetId));
                return TypeStringifiers.getStringifier(valueObjectType).toString(targetMo, moSet);
            case MO_DEFAULT:
                Integer typoValueId = IntegerUtils.getInteger(currentValueAsString);
                if (typoValueId == null) {
                    return "";
                }
                // Typogen values are keyed by both their own id and their typogen type, so a
                // stored value 4 under type 12 is looked up with key (4, 12).
                Key typogenValueKey = KeyBuilder.init(TTypogenValueType.INSTANCE)
                        .set(TTypogenValueType.ID, typoValueId)
                        .set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId).getKey();
                ManagedObject typogenValueMo = moSet.findMo(typogenValueKey);
                return TypeStringifiers.getStringifier(TTypogenValueType.INSTANCE).toString(typogenValueMo, moSet);
            case MO_BOOLEAN:
                // The text is turned into a boolean first, so it is shown in the boolean
                // stringifier's format rather than as raw text.
                return new BooleanStringifier().toString(
                        BooleanUtils.getBooleanValue(currentValueAsString));
            case MO_DOUBLE:
            case MO_STRING:
            case MO_T_BP:
            case MO_T_PERCENT:
            case MO_DATE:
            case MO_INTEGER:
                // Numeric, text, date and rate values are shown as stored.
                return currentValueAsString;
            default:
        }
        // Reached only by a characteristic that is not listed in the switch.
        return null;
    }

}
