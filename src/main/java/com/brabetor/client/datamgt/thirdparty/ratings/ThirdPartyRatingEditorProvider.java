/*
 * Supplies the table cell editor for a rating row's typogen value: a filterable combo of typogen
 * values whose selected value ID becomes the cell value. A committed edit is written onto the
 * rating row and, when a matching third-party typogen record exists, onto that record too. A
 * nested stringifier turns either a rating row or a value MO into a display name. refreshComboBox
 * swaps in a new combo, and later edits use it because every accessor reads the field.
 */
package com.brabetor.client.datamgt.thirdparty.ratings;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.metamodel.thirdparty.ThirdPartyTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.awt.Component;
import java.util.Date;

import javax.swing.JComponent;

public class ThirdPartyRatingEditorProvider extends DefaultCellEditorProvider {

    /**
     * Not final because refreshComboBox replaces it; getEditor and getEditorValue always read the
     * current instance.
     */
    private JMoFilterableCombo comboBox;
    private final boolean isRightReadOnly;
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;

    ThirdPartyRatingEditorProvider(final MoSet moSet, final MoSelectionHandler selectionHandler, final MoAccess moAccess, final boolean isRightReadOnly) {
        super(TTypogenValueType.ID, new TypogenValueStringifier());
        this.isRightReadOnly = isRightReadOnly;
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.createComboBox(moSet);
        this.comboBox.setName("typogenValueComboBox"); //$NON-NLS-1$
    }

    void refreshComboBox(final MoList typogenValueMos) {
        // The combo is rebuilt over a set made only from the given list, so it offers just those
        // values.
        final MoSet moSet = MoSetBuilder.createFromList(typogenValueMos);
        this.createComboBox(moSet);
    }

    private void createComboBox(final MoSet moSet) {
        this.comboBox = JMoFilterableComboBuilder.initWith(TTypogenValueType.ID, moSet, selectionHandler, moAccess.getDescriptionHandler()) //
                .withMoComparableProvider(new TypogenValueMoComparableProvider()).getCombo();
        this.comboBox.setName("typogenValueComboBox"); //$NON-NLS-1$
    }

    @Override
    public Component getEditor(final MoSet moSet, final MoSelectionHandler isolatedSelectionHandler, final MoDescriptionHandler descriptionHandler) {
        // The focus listener is removed before being added, so repeated edits register this
        // provider only once on the same combo.
        comboBox.removeFocusListener(this);
        comboBox.addFocusListener(this);
        return comboBox;
    }

    @Override
    public MoStringifier getSpecificToolTipStringifier(final MoDescriptionHandler descriptionHandler) {
        return new TypogenValueStringifier();
    }

    @Override
    public MoStringifier getValueStringifier(final MoDescriptionHandler descriptionHandler) {
        return new TypogenValueStringifier();
    }

    @Override
    protected JComponent getCurrentEditor() {
        return comboBox;
    }

    @Override
    public Object getEditorValue() {
        final ManagedObject selectedItem = comboBox.getSelectedItem();
        // An empty selection gives a null cell value, which updateValue then writes as it is.
        if (selectedItem == null) {
            return null;
        }
        return selectedItem.get(TTypogenValueType.ID);
    }

    @Override
    public void updateValue(final MoSet moSet, final ManagedObject currentMo, final Object value) {
        // With read-only rights, edits are dropped and neither the row nor the record changes.
        if (isRightReadOnly) {
            return;
        }
        // The value comes from getEditorValue, so it is an Integer value ID or null, and the cast
        // is safe on both.
        moSet.update(currentMo.getKey(), GraphicalThirdPartyRatingType.TYPOGEN_VALUE_ID, (Integer) value);
        updateThirdPartyTypogen(moSet, currentMo, value);
    }

    private void updateThirdPartyTypogen(final MoSet moSet, final ManagedObject mo, final Object value) {
        if (mo.get(GraphicalThirdPartyRatingType.BEGIN_DATE) == null) { // no begin date, so no third party typogen key
            return;
        }
        // Key of the third-party typogen record that this row mirrors, built from the row's third
        // party, typogen type and begin date.
        final Key thirdPartyTypogenMoKey = KeyBuilder.init(ThirdPartyTypogenType.INSTANCE).set(ThirdPartyTypogenType.THIRD_PARTY_ID, mo.get(GraphicalThirdPartyRatingType.THIRD_PARTY_ID))
                .set(ThirdPartyTypogenType.TYPOGEN_TYPE_ID, mo.get(GraphicalThirdPartyRatingType.TYPOGEN_TYPE_ID))
                .set(ThirdPartyTypogenType.BEGIN_DATE, mo.get(GraphicalThirdPartyRatingType.BEGIN_DATE)).getKey();
        final ManagedObject thirdPartyTypogenMo = moSet.findMo(thirdPartyTypogenMoKey);
        // No record with that key means only the rating row takes the new value.
        if (thirdPartyTypogenMo == null) {
            return;
        }

        moSet.update(thirdPartyTypogenMoKey, ThirdPartyTypogenType.TYPOGEN_VALUE_ID, (Integer) value);

    }

    @Override
    public void editionStopped(final Component editor) {
        comboBox.setVisible(true);
    }

    private static class TypogenValueStringifier implements MoStringifier {

        /**
         * Reads the value and type IDs from a rating row or a value MO. Any other type leaves the
         * value ID null and gives an empty string.
         */
        public String toString(ManagedObject mo, final ReadOnlyMoSet moSet) {
            if (mo == null) {
                return "";
            }
            Integer typogenValueId = null;
            Integer typogenTypeId = null;
            if (mo.getObjectType() == GraphicalThirdPartyRatingType.INSTANCE) {
                typogenValueId = mo.get(GraphicalThirdPartyRatingType.TYPOGEN_VALUE_ID);
                typogenTypeId = mo.get(GraphicalThirdPartyRatingType.TYPOGEN_TYPE_ID);
            }
            if (mo.getObjectType() == TTypogenValueType.INSTANCE) {
                typogenValueId = mo.get(TTypogenValueType.ID);
                typogenTypeId = mo.get(TTypogenValueType.TYPOGEN_TYPE_ID);
            }
            if (typogenValueId == null) {
                return "";
            }
            // The localized name for the current language is tried first; for example, value 7 of
            // type 2 in English looks up the key (7, 2, "en").
            Key typogenValueKey = KeyBuilder.init(TTypogenValueLgType.INSTANCE).set(TTypogenValueLgType.TYPOGEN_VALUE_ID, typogenValueId) //
                    .set(TTypogenValueLgType.TYPOGEN_TYPE_ID, typogenTypeId) //
                    .set(TTypogenValueLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage()) //
                    .getKey();
            ManagedObject typogenValueMo = moSet.findMo(typogenValueKey);
            if (typogenValueMo != null) {
                return typogenValueMo.get(TTypogenValueLgType.NAME);
            }

            // No NLS MO.
            typogenValueKey = KeyBuilder.init(TTypogenValueType.INSTANCE).set(TTypogenValueType.ID, typogenValueId) //
                    .set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId) //
                    .getKey();

            // Falls back to the value's EXT_NAME when no localized record matches.
            typogenValueMo = moSet.findMo(typogenValueKey);
            return typogenValueMo.get(TTypogenValueType.EXT_NAME);
        }

    }
}
