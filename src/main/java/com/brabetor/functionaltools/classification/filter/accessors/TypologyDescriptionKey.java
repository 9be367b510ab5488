/*
 * A value key that pairs an optional field with an optional typogen type id, used in a hash set to
 * record which typology bindings apply. Equality compares the field by reference and the typogen
 * id by value, and two nulls match.
 */
package com.brabetor.functionaltools.classification.filter.accessors;

import com.brabetor.core.metamodel.Field;

class TypologyDescriptionKey {
    private final Field field;
    private final Integer typogenTypeId;

    TypologyDescriptionKey(Field field, Integer typogenTypeId) {
        this.field = field;
        this.typogenTypeId = typogenTypeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TypologyDescriptionKey that = (TypologyDescriptionKey) o;

        // Fields match only when they are the same object or both null. Typogen ids use equals, so
        // two distinct Integer instances of 7 match.
        return !(field != null ? field != that.field : that.field != null) && (typogenTypeId != null ? typogenTypeId.equals(that.typogenTypeId) : that.typogenTypeId == null);
    }

    @Override
    public int hashCode() {
        int result = field != null ? field.hashCode() : 0;
        // Example: a null field with typogen id 7 gives 29 * 0 + 7 = 7.
        result = 29 * result + (typogenTypeId != null ? typogenTypeId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Yields text such as TABLE.COLUMN ; 7. With no field, the text starts with the separator,
        // as in " ; 7".
        StringBuilder buffer = new StringBuilder();
        if (field != null) {
            buffer.append(field.getObjectType().getTableName()).append(".").append(field.getColumnName());
        }
        buffer.append(" ; ");
        if (typogenTypeId != null) {
            buffer.append(typogenTypeId);
        }

        return buffer.toString();
    }
}
