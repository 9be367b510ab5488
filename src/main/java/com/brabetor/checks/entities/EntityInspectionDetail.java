/*
 * Holds every inspection finding for one entity and category as an ordered list of InspectionData.
 * Each finding is linked back to this detail when it is added. Adding is idempotent by equality:
 * addInspectionData ignores a finding equal to one already held. getOrCreateInspectionData returns
 * the held equal entry so callers can accumulate fields on it.
 */
package com.brabetor.checks.entities;

import com.brabetor.checks.entities.data.AbstractEntityInspectionData;
import com.brabetor.checks.entities.data.InspectionData;
import com.brabetor.checks.entities.data.InspectionDataVisitor;
import com.brabetor.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class EntityInspectionDetail extends AbstractEntityInspectionData {
    /**
     * Stays EMPTY until setCategory is called. AbstractInspectionImpl always sets it on creation.
     */
    private Integer categoryId = InspectionCategory.EMPTY;
    private final List<InspectionData> inspections = new ArrayList();

    public EntityInspectionDetail(final int entityTypeId, final Integer entityId) {
        super(1);
        // The entity is recorded with an anonymous subclass that carries the id and type id.
        initEntity(new AbstractEntityInspectionData(entityId, entityTypeId) {
        });
    }

    /**
     * Returns the internal list itself, so changes made by callers affect this detail.
     */
    public List<InspectionData> getInspections() {
        return inspections;
    }

    public void setCategory(final Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getCategory() {
        return categoryId;
    }

    public void addInspectionData(final InspectionData inspectionData) {
        // Uses equals through contains. An equal entry already present wins, and the new one is
        // neither linked nor stored.
        if (!inspections.contains(inspectionData)) {
            inspectionData.initEntity(this);
            inspections.add(inspectionData);
        }
    }

    public void visitInspections(final InspectionDataVisitor visitor) {
        for (final InspectionData result : inspections) {
            result.visit(visitor);
        }
    }

    /**
     * A linear scan using Utils.equals. If nothing matches, the argument itself is linked,
     * appended and returned.
     */
    public InspectionData getOrCreateInspectionData(final InspectionData inspectionData) {
        for (InspectionData data : inspections) {
            if (Utils.equals(data, inspectionData)) {
                return data;
            }
        }
        addInspectionData(inspectionData);
        return inspectionData;
    }
}
