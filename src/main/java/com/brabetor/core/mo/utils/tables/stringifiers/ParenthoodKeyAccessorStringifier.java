/*
 * Column stringifier that shows a field of a related object. At the first level, that object is
 * found directly through the row's key value. At later levels, it is the object at the accessor's
 * current level whose ancestor key equals that value. The inner MoStringifier does this lookup for
 * each row and hands the found object, possibly null, to the description handler's stringifier for
 * the displayed field.
 */
package com.brabetor.core.mo.utils.tables.stringifiers;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.mo.utils.tables.ParenthoodKeyAccessor;

class ParenthoodKeyAccessorStringifier extends AbstractTableModelStringifiers {
    ParenthoodKeyAccessorStringifier(ParenthoodKeyAccessor parenthoodKeyAccessor, MoDescriptionHandler descriptionHandler) {
        super(parenthoodKeyAccessor, new ParenthoodKeyAccessorMoStringifier(parenthoodKeyAccessor, descriptionHandler));
    }

    private static class ParenthoodKeyAccessorMoStringifier implements MoStringifier {
        private final ParenthoodKeyAccessor parenthoodKeyAccessor;
        private final MoDescriptionHandler descriptionHandler;

        ParenthoodKeyAccessorMoStringifier(ParenthoodKeyAccessor parenthoodKeyAccessor, MoDescriptionHandler descriptionHandler) {
            this.parenthoodKeyAccessor = parenthoodKeyAccessor;
            this.descriptionHandler = descriptionHandler;
        }

        @Override
        public String toString(ManagedObject sourceMo, ReadOnlyMoSet moSet) {
            // Rows whose type lacks the source key field render as empty before any lookup is
            // built.
            if (!sourceMo.getObjectType().hasField(parenthoodKeyAccessor.getSourceKeyField().getName())) {
                return "";
            }

            Field sourceKeyField = parenthoodKeyAccessor.getSourceKeyField();
            Field distantKeyField = parenthoodKeyAccessor.getDistantKeyField();
            Field distantAncestorKeyField = parenthoodKeyAccessor.getDistantAncestorKeyField();
            IntegerField distantLevelField = parenthoodKeyAccessor.getDistantLevelField();
            int currentLevel = parenthoodKeyAccessor.getCurrentLevel();
            // The displayed-field stringifier is fetched on every call and receives distantMo even
            // when the lookup found nothing.
            MoStringifier targetMoStringifier = descriptionHandler.getStringifier(parenthoodKeyAccessor.getDisplayedField());
            Object sourceKeyValue = sourceMo.get(sourceKeyField);
            ManagedObject distantMo;
            // At the first level the row's key value points straight at the related object; at
            // deeper levels it is matched against the ancestor key together with the level number.
            if (currentLevel == parenthoodKeyAccessor.getFirstLevel()) {
                distantMo = getFirstLevelDistantMo(sourceMo, moSet, sourceKeyField, distantKeyField, sourceKeyValue);

            } else {
                distantMo = getOtherLevelDistantMo(moSet, distantKeyField, distantAncestorKeyField, sourceKeyValue, distantLevelField, currentLevel);
            }
            return targetMoStringifier.toString(distantMo, moSet);
        }

        ManagedObject getFirstLevelDistantMo(ManagedObject sourceMo, ReadOnlyMoSet moSet, Field sourceKeyField, Field distantKeyField, Object sourceKeyValue) {
            ManagedObject distantMo;
            // When the source field is part of the row type's key, a key on the distant type is
            // built with only the distant key field set and looked up directly. Otherwise the set
            // is searched by field value, and the first match or null is taken.
            if (TypeStringifiers.isKeyField(sourceKeyField, sourceMo.getObjectType())) {
                Key key = KeyBuilder.init(distantKeyField.getObjectType())
                        .set(distantKeyField, sourceKeyValue)
                        .getKey();
                distantMo = moSet.findMo(key);
            } else {
                distantMo = moSet.find(distantKeyField.getObjectType(), distantKeyField, sourceKeyValue).getFirstOrNull();
            }
            return distantMo;
        }

        /**
         * Both filters must hold: the level field equals currentLevel and the ancestor key equals
         * the source value. With several matches only the first returned by getAll is used; none
         * gives null.
         */
        ManagedObject getOtherLevelDistantMo(ReadOnlyMoSet moSet, Field distantKeyField, Field distantAncestorKeyField, Object sourceKeyValue, IntegerField distantLevelField, int currentLevel) {
            return moSet.getAll(distantKeyField.getObjectType(), new AndFilter(new MoFieldFilter<>(distantLevelField, currentLevel),
                    new MoFieldFilter<>(distantAncestorKeyField, sourceKeyValue))).getFirstOrNull();
        }
    }
}
