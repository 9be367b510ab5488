/*
 * Records, for one release, fields together with their actual and expected values. These are
 * stored as Content entries and passed on through visitInvalidFieldValue.
 */
package com.brabetor.checks.entities.data;

import com.brabetor.core.metamodel.Field;

import java.util.ArrayList;
import java.util.List;

public class InvalidFieldValueData extends AbstractEntityInspectionData implements CharacInspectionData {
    private final Integer release;
    private final List<Content> invalidFieldValues = new ArrayList<Content>();

    public InvalidFieldValueData(Integer release) {
        this.release = release;
    }

    @Override
    public void visit(InspectionDataVisitor visitor) {
        visitor.visitInvalidFieldValue(this);
    }

    /**
     * Appends without looking for an earlier entry on the same field, so repeats are kept in
     * insertion order.
     */
    public void addField(Field field, String actualValue, String expectedValue) {
        invalidFieldValues.add(new Content(field, actualValue, expectedValue));
    }

    public Integer getRelease() {
        return release;
    }

    public List<Content> getInvalidFieldValues() {
        return invalidFieldValues;
    }

    /**
     * Equality and hash rest on the release alone, null-safe. Two objects for the same release are
     * equal whatever their entries, so a hash set keeps only the first one added.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InvalidFieldValueData that = (InvalidFieldValueData) o;

        return release != null ? release.equals(that.release) : that.release == null;
    }

    @Override
    public int hashCode() {
        return release != null ? release.hashCode() : 0;
    }

    public static class Content {
        private final Field field;
        private final String actualValue;
        private final String expectedValue;

        /**
         * Private, so entries are created only through the enclosing class's addField.
         */
        private Content(Field field, String actualValue, String expectedValue) {
            this.actualValue = actualValue;
            this.expectedValue = expectedValue;
            this.field = field;
        }

        public String getActualValue() {
            return actualValue;
        }

        public String getExpectedValue() {
            return expectedValue;
        }

        public Field getField() {
            return field;
        }
    }
}
