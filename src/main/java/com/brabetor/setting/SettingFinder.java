/*
 * Lookup contract for setting objects by field value. The defaults derive the object type from the
 * field and pick a single result, and EMPTY answers every query with an empty list.
 */
package com.brabetor.setting;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.SortingType;

public interface SettingFinder {

    default MoList find(Field field, Object value) {
        return find(field.getObjectType(), field, value);
    }

    default ManagedObject findFirst(Field field, Object value) {
        return findFirst(field.getObjectType(), field, value);
    }

    MoList find(ObjectType settingType, Field field, Object value);

    MoList getAll(ObjectType settingType);

    default ManagedObject findFirst(ObjectType settingType, Field field, Object value) {
        // Sorts matches by the id field in descending order and takes the first, so the highest id
        // wins; returns null when nothing matches. The id field comes from the field's object
        // type, not from settingType.
        return find(settingType, field, value).sort(MoSorter.initWithField(field.getObjectType().getIdField()).withSortingType(SortingType.DESCENDING)).getFirstOrNull();
    }


    SettingFinder EMPTY = new SettingFinder() {

        @Override
        public MoList find(ObjectType settingType, Field field, Object value) {
            return MoList.empty();
        }

        @Override
        public MoList getAll(ObjectType settingType) {
            return MoList.empty();
        }
    };

}
