/*
 * Builds a Swing editor for one typogen characteristic cell of the last selected instrument,
 * picking the component from the column's TypogenCharacteristic: a text field, a date combo, a
 * numeric field or an MO combo. At construction it finds the matching AttrInstrumentTypogen object
 * and reads the value stored under the field for that characteristic. It then preselects that
 * value in the component. getValue reads the component back using the same characteristic. So the
 * switches in createEditor, getTypogenValue and getValue must cover the same cases with matching
 * component types, or the casts fail.
 */
package com.brabetor.client.utils.editor;

import static com.brabetor.core.mo.utils.TableModels.SOURCE_KEY;
import static com.brabetor.metamodel.instrument.AttrInstrumentTypogenType.ATINS_ID;
import static com.brabetor.metamodel.instrument.AttrInstrumentTypogenType.RELEASE_NUMBER;
import static com.brabetor.metamodel.instrument.AttrInstrumentTypogenType.SOURCE_ID;
import static com.brabetor.metamodel.instrument.AttrInstrumentTypogenType.TYPOGEN_TYPE_ID;
import static com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType.CHARACTERISTIC_TYPE;
import static com.brabetor.metamodel.typology.generic.TTypogenValueType.EXT_NAME;
import static com.brabetor.metamodel.typology.internaltypology.TYesNoType.EXT_CODE;
import static com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableType.TYPOGEN_TYPE_KEY;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.editor.MoCellEditor;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType.FieldValue;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType.TypogenCharacteristic;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TYesNoType;

import java.util.Date;

import javax.swing.JComponent;

public class AttrInstrumentTypogenTypedEditor implements MoCellEditor {

    private JComponent component;
    private final MoSet moSet;
    private final Field field;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    /**
     * Read once from the column field's additional data; it drives all three switches and, through
     * getField, decides which column of the typogen object holds the value.
     */
    private final TypogenCharacteristic typogenCharacteristic;
    /**
     * Passed only to the editor factory that builds the combos; the component returned by
     * createEditor is enabled regardless.
     */
    private final boolean rightReadOnly;

    public AttrInstrumentTypogenTypedEditor(MoSet moSet, Field field, MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        this.moSet = moSet;
        this.field = field;
        this.descriptionHandler = descriptionHandler;
        this.selectionHandler = selectionHandler;
        this.typogenCharacteristic = CHARACTERISTIC_TYPE.getAdditionalData(field);
        this.rightReadOnly = rightReadOnly;
        // Must run last, because createEditor reads moSet, selectionHandler, field and
        // typogenCharacteristic. createEditor also assigns component itself before returning it.
        this.component = createEditor();
    }

    private JComponent createEditor() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
        // Null when no instrument is selected or no typogen object matches. For the combo kinds
        // this is an MO, so setSelectedItem below matches it against the combo's MOs.
        Object typogenValue = getTypogenValue(moSet, selectionHandler);
        switch (typogenCharacteristic) {
            case MO_STRING:
                component = new GUITextField();
                ((GUITextField) component).setText((String) typogenValue);
                break;
            case MO_DATE:
                component = new GUIDateComboBox();
                ((GUIDateComboBox) component).setDate((Date) typogenValue);
                break;
            case MO_INTEGER:
                component = new GUINumericField(2);
                ((GUINumericField) component).setValue((Number) typogenValue);
                break;
            case MO_T_PERCENT:
            case MO_T_BP:
            case MO_DOUBLE:
                component = new GUINumericField();
                GUINumericField numericEditor = (GUINumericField) component;
                // Percent, basis point and plain double characteristics all share this six-decimal
                // numeric field.
                numericEditor.setDecimals(6);
                numericEditor.setValue((Number) typogenValue);
                break;
            case MO_T_COUNTRY:
            case MO_T_CURRENCY:
            case MO_T_FREQUENCY:
                component = createLinkValueCombo(typogenValue, editorFactory);
                break;
            case MO_BOOLEAN:
                component = createBooleanValueCombo(typogenValue, editorFactory);
                break;
            case MO_DEFAULT:
                component = createTypoValueCombo(typogenValue, editorFactory);
                break;
        }
        component.setEnabled(true);
        return component;
    }

    @Override
    public JComponent getEditor() {
        return component;
    }

    public JComponent getCurrentEditor() {
        return null;
    }

    /**
     * Integer and double kinds read the raw text rather than a typed value. Empty text gives null,
     * and non-empty text is parsed by IntegerUtils or DoubleUtils. Any exception from a cast or a
     * parse is caught and also reported as null. The combo kinds return the selected item as is.
     */
    public Object getValue() {
        if (component == null)
            return null;

        try {
            switch (typogenCharacteristic) {
                case MO_STRING:
                    return ((GUITextField) component).getText();
                case MO_DATE:
                    return ((GUIDateComboBox) component).getDate();
                case MO_INTEGER: {
                    String text = ((GUINumericField) component).getText();
                    return StringUtils.isEmptyString(text) ? null : IntegerUtils.getInteger(text);
                }
                case MO_T_PERCENT:
                case MO_T_BP:
                case MO_DOUBLE: {
                    String text = ((GUINumericField) component).getText();
                    return StringUtils.isEmptyString(text) ? null : DoubleUtils.getDouble(text);
                }
                case MO_T_COUNTRY:
                case MO_T_CURRENCY:
                case MO_T_FREQUENCY:
                case MO_DEFAULT:
                case MO_BOOLEAN:
                    return ((JMoComboBox) component).getSelectedItem();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public void editionStopped() {
    }

    /**
     * The source id and typogen type id come from the column field's additional data, and the
     * instrument is the last one selected. Raw values are returned for string, date, percent,
     * basis point and double kinds. Integers pass through IntegerUtils.get. Country, currency and
     * frequency ids are resolved to MOs by a single key of the value object type. Default values
     * are resolved by the composite key of value id plus typogen type id. Booleans are looked up
     * among the yes/no type's initial MOs.
     */
    private Object getTypogenValue(MoSet moSet, MoSelectionHandler selectionHandler) {

        Integer sourceId = SOURCE_KEY.getAdditionalData(field);
        Integer typogenTypeId = TYPOGEN_TYPE_KEY.getAdditionalData(field);

        ManagedObject attrInstrumentMo = selectionHandler.getLastSelectedMo(ATTRInstrumentType.INSTANCE);
        ManagedObject instrumentTypogenMo = findInstrumentTypogenMo(sourceId, typogenTypeId, attrInstrumentMo, moSet);
        if (instrumentTypogenMo == null) {
            return null;
        }
        // The FieldValue descriptor is held as additional data on the AttrInstrumentTypogen type
        // under FieldValue.ID.
        FieldValue instrTypogenfieldValue = AttrInstrumentTypogenType.INSTANCE.getAdditionalData(FieldValue.ID);
        Object value = instrumentTypogenMo.get(typogenCharacteristic.getField(instrTypogenfieldValue));
        switch (typogenCharacteristic) {
            case MO_STRING:
            case MO_DATE:
            case MO_T_PERCENT:
            case MO_T_BP:
            case MO_DOUBLE:
                return value;
            case MO_INTEGER:
                return IntegerUtils.get((Integer) value);
            case MO_T_COUNTRY:
            case MO_T_CURRENCY:
            case MO_T_FREQUENCY:
                ObjectType typogenValueObjectType = typogenCharacteristic.getValueObjectType();
                return moSet.findMo(KeyBuilder.createSingle(typogenValueObjectType, (Integer) value));
            case MO_DEFAULT:
                // TTypogenValue ids are only unique within a typogen type, so the column's typogen
                // type id completes the key. This is the same id that createTypoValueCombo filters
                // on.
                return moSet.findMo(KeyBuilder.init(TTypogenValueType.INSTANCE).set(TTypogenValueType.ID, (Integer) value).set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId).getKey());
            case MO_BOOLEAN:
                return TYesNoType.INSTANCE.getInitialMos().findMo(TYesNoType.ID, (Integer) value);
        }
        return "";
    }

    /**
     * Returns null when no instrument is selected. Otherwise it keeps typogen objects whose
     * instrument id and release number equal the selected instrument's, and whose source id and
     * typogen type id equal the column's. If several match, the last one in the resulting set is
     * used.
     */
    private ManagedObject findInstrumentTypogenMo(Integer sourceId, Integer typogenTypeId, ManagedObject attrInstrumentMo, MoSet moSet) {
        if (attrInstrumentMo == null) {
            return null;
        }
        return moSet.getAll(AttrInstrumentTypogenType.INSTANCE,
                new AndFilter(new MoFieldFilter(ATINS_ID, attrInstrumentMo.get(ATTRInstrumentType.ID)),
                        new MoFieldFilter(RELEASE_NUMBER, attrInstrumentMo.get(ATTRInstrumentType.RELEASE_NUMBER)),
                        new MoFieldFilter(SOURCE_ID, sourceId),
                        new MoFieldFilter(TYPOGEN_TYPE_ID, typogenTypeId))).getLastOrNull();
    }

    private JMoComboBox createBooleanValueCombo(Object typogenValue, JMoEditorFactory editorFactory) {
        // Lists yes/no MOs by external code. The preselected value is the yes/no MO found in
        // getTypogenValue, so it matches an entry of this combo.
        JMoComboBox comboBox = editorFactory.getSelectionComboBox(EXT_CODE, MoFilter.ALL, true, SelectionChange.NULL);
        comboBox.resize();
        comboBox.setSelectedItem(typogenValue);
        return comboBox;
    }

    private JMoComboBox createLinkValueCombo(Object typogenValue, JMoEditorFactory editorFactory) {
        // Offers every MO of the characteristic's value object type, keyed on that type's id
        // field.
        JMoComboBox typoValueCombo = editorFactory.getSelectionComboBox(typogenCharacteristic.getValueObjectType().getIdField(), MoFilter.ALL, false, SelectionChange.NULL);
        typoValueCombo.resize();
        typoValueCombo.setSelectedItem(typogenValue);
        return typoValueCombo;
    }

    /**
     * Shows values by external name. The filter keeps only TTypogenValue MOs whose typogen type id
     * equals this column's, matching the key that getTypogenValue used to find the preselected MO.
     */
    private JMoComboBox createTypoValueCombo(Object typogenValue, JMoEditorFactory editorFactory) {
        Integer typogenTypeId = TYPOGEN_TYPE_KEY.getAdditionalData(field);
        JMoComboBox typoValueCombo = editorFactory.getSelectionComboBox(EXT_NAME,
                mo -> IntegerUtils.equals(typogenTypeId, mo.get(TTypogenValueType.TYPOGEN_TYPE_ID)),
                false,
                SelectionChange.NULL);
        typoValueCombo.resize();
        typoValueCombo.setSelectedItem(typogenValue);
        return typoValueCombo;
    }
}
