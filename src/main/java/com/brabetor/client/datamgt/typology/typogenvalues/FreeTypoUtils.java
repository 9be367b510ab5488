/*
 * Static predicates that tell entity types, typogen classes and typogen types apart. They also
 * test class and characteristic properties such as parentage, entity type, membership in the
 * initial MOs and attachment to a typology description. A nested class holds the editor icons.
 */
package com.brabetor.client.datamgt.typology.typogenvalues;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.ImageIcon;

public class FreeTypoUtils {

    static boolean isMainCharac(ManagedObject mo) {
        // Only a typogen class whose ID is exactly -5 matches; the type check short-circuits
        // first, so other MO types never read that field.
        return mo.getObjectType().equals(TTypogenClassType.INSTANCE) && mo.get(TTypogenClassType.ID).equals(-5);
    }

    static boolean isSubClass(ManagedObject mo) {
        return mo.getObjectType().equals(TTypogenClassType.INSTANCE) && mo.get(TTypogenClassType.PARENT_CLASS) != null;
    }

    static boolean isTypogenClassAndNotInstrumentEntity(ManagedObject mo) {
        // Null-safe, since isTypogenClassMo returns false for null before any field is read.
        return isTypogenClassMo(mo) && !isInstrumentTypoClass(mo);
    }

    static boolean isTypogenSubClassAndInstrumentEntity(ManagedObject mo) {
        return isTypogenClassMo(mo) && mo.get(TTypogenClassType.PARENT_CLASS) != null && isInstrumentTypoClass(mo);
    }

    static boolean isDefaultTypogenCharac(ManagedObject mo) {

        // The characteristic is looked up from the type's characteristic id. It counts as default
        // only when it has a value object type that is not an external one, so a characteristic
        // with no value type gives false.
        TTypogenCharacteristicType.TypogenCharacteristic typogenCharacteristic = TTypogenCharacteristicType.TypogenCharacteristic.fromId(mo.get(TTypogenTypeType.CHARAC_TYPE_ID));
        ObjectType valueObjectType = typogenCharacteristic.getValueObjectType();
        return valueObjectType != null && !TTypogenCharacteristicType.TypogenCharacteristic.isExternalTypogenValueObjectType(valueObjectType);
    }

    static boolean isInstrumentTypoClass(ManagedObject mo) {
        // Compares the class's entity type id with the literal 3; the Integer is unboxed, so the
        // id must be set.
        return 3 == (mo.get(TTypogenClassType.ENTITY_TYPE_ID));
    }

    static boolean isTypeInitialMo(ManagedObject typogenTypeMo) {
        return TTypogenTypeType.INSTANCE.getInitialMos().contains(typogenTypeMo);
    }

    static boolean isClassTypeInitialMo(ManagedObject TTypogenClassTypeMo) {
        return TTypogenClassType.INSTANCE.getInitialMos().contains(TTypogenClassTypeMo);
    }

    static boolean isAggregatedPtfClass(ManagedObject typogenClassMo) {
        if (typogenClassMo == null) {
            return false;
        }
        Integer entityTypeId = typogenClassMo.get(TTypogenClassType.ENTITY_TYPE_ID);
        Integer typogenClassId = typogenClassMo.get(TTypogenClassType.ID);
        return isMoAggregatedPtf(entityTypeId, typogenClassId);
    }

    private static boolean isMoAggregatedPtf(Integer entityTypeId, Integer typogenClassId) {
        // A class matches only when both its id and its entity type id equal those of
        // MO_AGGREGATED_PTF.
        return TTypogenClassType.MO_AGGREGATED_PTF.getId().equals(typogenClassId)
                && TTypogenClassType.MO_AGGREGATED_PTF.get(TTypogenClassType.ENTITY_TYPE_ID).equals(entityTypeId);

    }

    static boolean isClassifiable(ManagedObject typogenTypeMo) {
        // Unlike isDefaultTypogenCharac, any characteristic with a value object type counts here,
        // external ones included.
        return TTypogenCharacteristicType.TypogenCharacteristic.fromId(typogenTypeMo.get(TTypogenTypeType.CHARAC_TYPE_ID)).getValueObjectType() != null;
    }

    public static class Icon {
        /**
         * Icons are loaded once, when this nested class is first used.
         */
        public static final ImageIcon DELETE = IconsResource.getImageIcon("button-delete");
        public static final ImageIcon NEW = IconsResource.getImageIcon("button-new");
        static final ImageIcon NEW_GROUP = IconsResource.getImageIcon("folder_new");
        static final ImageIcon NEW_DYNAMIC_TYPE = IconsResource.getImageIcon("newDynamicTypo");
    }

    static boolean isFreeTypo(ManagedObject typogenTypeMo, MoSet moSet) {
        // Scans every typology description and keeps those whose typogen type id equals this
        // type's id, skipping descriptions with no id. A single matching description is enough to
        // return true.
        List<ManagedObject> typoDescrMos = moSet.getAll(
                TypologyDescriptionType.INSTANCE,
                typoDescrMo -> {
                    Integer typogenTypeId = typoDescrMo.get(TypologyDescriptionType.TYPOGEN_TYPE_ID);
                    return typogenTypeId != null && typogenTypeId.equals(typogenTypeMo.get(TTypogenTypeType.ID));
                }
        );
        return !typoDescrMos.isEmpty();
    }

    static boolean isTypogenMo(ManagedObject mo) {
        // mo must not be null here, unlike in isTypogenClassMo.
        return mo.getObjectType().equals(TTypogenTypeType.INSTANCE);
    }

    static boolean isTypogenClassMo(ManagedObject mo) {
        if (mo == null) {
            return false;
        }
        return mo.getObjectType().equals(TTypogenClassType.INSTANCE);
    }

    static boolean isEntityTypeMo(ManagedObject mo) {
        return mo.getObjectType().equals(TEntityTypeType.INSTANCE);
    }
}
