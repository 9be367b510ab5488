/*
 * Creates the value selection combo for one typology category. Its items are objects of the
 * category's object type, named by that type's naming field and displayed with the category's
 * stringifier. A filter restricts generic typology values to the category's own generic type. The
 * combo gets the same name as the placeholder in TypoPanel.
 */
package com.brabetor.client.datamgt.instrument.management.exception.components;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.segmentation.CategoryDescription;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

public class TypologyValueComboBoxFactory {
    private final MoPanelContext panelContext;
    private final JMoEditorFactory editorFactory;

    /**
     * Package-private, so only classes in this package can create the factory.
     */
    TypologyValueComboBoxFactory(MoPanelContext panelContext) {
        this.panelContext = panelContext;
        this.editorFactory = new JMoEditorFactory(panelContext);
    }

    public JMoComboBox create(CategoryDescription categoryDescription) {

        MoFilter moFilter = valueMo -> {
            if (valueMo == null) {
                return false;
            }
            // A category without a generic type id accepts every non-null object.
            Integer typogenTypeId = categoryDescription.getTypogenTypeId();
            if (typogenTypeId == null) {
                return true;
            }
            // The generic type is looked up for each candidate, and its characteristic decides
            // whether values must match. Example: with type id 7, a generic value whose
            // TYPOGEN_TYPE_ID is 7 is kept and one with 9 is dropped. For a characteristic whose
            // values are of another object type, every object is kept.
            ManagedObject typoTypeMo = panelContext.getMoSet().findMo(KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, typogenTypeId));
            TTypogenCharacteristicType.TypogenCharacteristic characteristic = TTypogenCharacteristicType.TypogenCharacteristic.fromId(typoTypeMo.get(TTypogenTypeType.CHARAC_TYPE_ID));
            if (TTypogenValueType.INSTANCE.equals(characteristic.getValueObjectType())) {
                return typogenTypeId.equals(valueMo.get(TTypogenValueType.TYPOGEN_TYPE_ID));
            }
            return true;
        };

        JMoComboBox comboBox = editorFactory.getSelectionComboBox(
                TypeStringifiers.getNamingField(categoryDescription.getObjectType()),
                moFilter,
                false,
                SelectionChange.NULL,
                categoryDescription.getStringifier()
        );

        comboBox.setName("typoValueCombo");
        return comboBox;
    }
}
