/*
 * Static helpers that read an entity id and a date from managed objects for the entity key
 * builders. Dates come from the object when its type has the field, and otherwise from the
 * formatted value provider. When a previous version is given, the min and max helpers compare the
 * two versions' dates.
 */
package com.brabetor.di.rules.check;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;

import java.util.Date;

public class EntityKeyBuilderUtils {
    /**
     * A field that is not a LinkField is cast to IntegerField, so any other field type throws
     * ClassCastException.
     */
    public static Integer getEntityId(ManagedObject mo, Field entityField) {
        if (entityField instanceof LinkField) {
            return mo.get((LinkField) entityField);
        }
        return mo.get((IntegerField) entityField);
    }

    /**
     * Example: a new date of 10 March and a previous date of 2 March give 2 March; with no
     * previous object, the result is 10 March.
     */
    public static Date getMinDate(DateField dateField, ManagedObject newMo, ManagedObject previousMo, FormatedDataValueProvider valueProvider) {
        if (previousMo == null) {
            return getDate(newMo, valueProvider, dateField);
        }
        return DateUtils.minDate(getDate(newMo, valueProvider, dateField), getDate(previousMo, valueProvider, dateField));
    }

    /**
     * Same as getMinDate but keeps the later date.
     */
    public static Date getMaxDate(DateField dateField, ManagedObject newMo, ManagedObject previousMo, FormatedDataValueProvider valueProvider) {
        if (previousMo == null) {
            return getDate(newMo, valueProvider, dateField);
        }
        return DateUtils.maxDate(getDate(newMo, valueProvider, dateField), getDate(previousMo, valueProvider, dateField));
    }

    /**
     * The check is by field name on the object's type. When that type has no such field, the value
     * comes from the provider and is cast to Date.
     */
    public static Date getDate(ManagedObject mo, FormatedDataValueProvider valueProvider, DateField dateField) {
        if (mo.getObjectType().hasField(dateField.getName())) {
            return mo.get(dateField);
        }
        return (Date) valueProvider.getValue(dateField);
    }
}
