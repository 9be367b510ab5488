/*
 * Lists the distinct fields that are missing for one release, and passes itself to
 * visitMissingCharac.
 */
package com.brabetor.checks.entities.data;

import com.brabetor.core.metamodel.Field;

import java.util.ArrayList;
import java.util.List;

public class MissingCharacData extends AbstractEntityInspectionData implements CharacInspectionData {

    private final List<Field> missingFields = new ArrayList<Field>();
    private final Integer release;

    public MissingCharacData(Integer release) {
        this.release = release;
    }

    @Override
    public void visit(InspectionDataVisitor visitor) {
        visitor.visitMissingCharac(this);
    }

    /**
     * Returns early on a field already present, so the list holds each field once.
     */
    public void addField(Field field) {
        if (missingFields.contains(field)) {
            return;
        }

        missingFields.add(field);
    }

    public Integer getRelease() {
        return release;
    }

    public List<Field> getMissingFields() {
        return missingFields;
    }

    /**
     * Only the release, null-safe, decides equality and hash. Missing fields and entity ids play
     * no part, so two lists for the same release compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MissingCharacData that = (MissingCharacData) o;

        return release != null ? release.equals(that.release) : that.release == null;
    }

    @Override
    public int hashCode() {
        return release != null ? release.hashCode() : 0;
    }
}
