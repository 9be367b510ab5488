/*
 * Adjusts the typology characteristic fields from the superclass so they point to the reference
 * benchmark entity type. Each field gets a copy of its typology type object with ENTITY_TYPE_ID
 * set to the reference benchmark id. The field then stores that copy, its display name and a
 * KeyProvider that builds value keys under that type's id. The fields are changed in place and
 * returned.
 */
package com.brabetor.client.panels.filter;

import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.mo.filter.KeyProvider;
import com.brabetor.metamodel.functions.perf.setting.SettingGroupManager;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

public class ReferenceTypogenTypeManager extends TypogenTypeManager {

    private final ReadOnlyMoSet moSet;

    public ReferenceTypogenTypeManager(final ReadOnlyMoSet moSet, final int entityTypeId) {
        super(moSet, entityTypeId);
        this.moSet = moSet;
    }

    @Override
    public Field[] getTypogenCharac() {
        final MoStringifier moStringifier = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE);
        final Field[] fields = super.getTypogenCharac();
        // Each field must already carry a TYPOGEN_MO from the superclass, because
        // createReferenceTypogenMo reads it; the copy registered here then replaces it under the
        // same key.
        for (Field field : fields) {
            final ManagedObject typogenMo = createReferenceTypogenMo(field);
            final Integer id = typogenMo.get(TTypogenTypeType.ID);
            field.registerAdditionalData(TypogenTypeManager.TYPOGEN_MO, typogenMo);
            field.registerAdditionalData(TypogenTypeManager.TYPOGEN_NAME, moStringifier.toString(typogenMo, moSet));
            field.registerAdditionalData(KeyProvider.KEY_PROVIDER, new KeyProvider() {

                public Key getKeyFromOperand(final Integer operand) {
                    // The type id is taken per field before this provider is made. For type id 7
                    // and operand 3, the key has TYPOGEN_TYPE_ID 7 and ID 3.
                    return KeyBuilder.init(TTypogenValueType.INSTANCE)
                            .set(TTypogenValueType.TYPOGEN_TYPE_ID, id)
                            .set(TTypogenValueType.ID, operand)
                            .getKey();
                }
            });
        }
        return fields;
    }


    private ManagedObject createReferenceTypogenMo(final Field field) {
        final ManagedObject typogenMo = TypogenTypeManager.TYPOGEN_MO.getAdditionalData(field);
        // Builds from a clone of the existing object and keeps its ID, so only the entity type
        // differs from the object already on the field.
        final ManagedObjectBuilder typogenTmpTypeMoBuilder = typogenMo.cloneBuilder()
                .set(TTypogenTypeType.ID, typogenMo.get(TTypogenTypeType.ID))
                .set(TTypogenTypeType.ENTITY_TYPE_ID, SettingGroupManager.REFERENCE_BENCHMARK_TYPE_ID);

        return typogenTmpTypeMoBuilder.getMo();
    }

}
