package com.brabetor.checks.entities.data;

/**
 * Finding that an instrument has no cash flows. It carries nothing besides the entity and status of
 * its detail, so all such findings are equal and a detail keeps only one of them.
 */
public class MissingCashFlowsData extends AbstractEntityInspectionData implements InspectionData {

    public MissingCashFlowsData() {
    }

    @Override
    public void visit(InspectionDataVisitor visitor) {
        visitor.visitMissingCashFlows(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return MissingCashFlowsData.class.hashCode();
    }
}
