/*
 * Gives each aggregated holding row a tree key made of its group id and instrument id. Two rows
 * with the same pair get equal keys. Either id may be null; nulls compare equal to each other and
 * hash to 0.
 */
package com.brabetor.client.datamgt.portfolio.holding.classif;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.FunctionalKey;
import com.brabetor.gui.mo.jtree.FunctionalKeyBuilder;
import com.brabetor.metamodel.portfolio.AggregatedHoldingType;

class HoldingFunctionalKeyBuilder implements FunctionalKeyBuilder {

    public FunctionalKey getFunctionalKey(ManagedObject mo) {
        // A group row and an instrument row in that group differ by instrument id, for example
        // group 5 with null versus group 5 with instrument 7, so their keys differ.
        return new HoldingFunctionalKey(mo.get(AggregatedHoldingType.GROUP_ID),
                                        mo.get(AggregatedHoldingType.INSTR_ID));
    }

    private static class HoldingFunctionalKey implements FunctionalKey {

        private final Integer udGroupId;
        private final Integer instrId;

        HoldingFunctionalKey(Integer udGroupId, Integer instrId) {
            this.udGroupId = udGroupId;
            this.instrId = instrId;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass equality means only another HoldingFunctionalKey can be equal.
            if (o == null || getClass() != o.getClass()) return false;

            HoldingFunctionalKey that = (HoldingFunctionalKey) o;

            if (instrId != null ? !instrId.equals(that.instrId) : that.instrId != null) return false;
            if (udGroupId != null ? !udGroupId.equals(that.udGroupId) : that.udGroupId != null) return false;

            return true;
        }

        public int hashCode() {
            // Consistent with equals: group 5 and instrument 7 give 31*5+7 = 162, and a null field
            // contributes 0.
            int result = udGroupId != null ? udGroupId.hashCode() : 0;
            result = 31 * result + (instrId != null ? instrId.hashCode() : 0);
            return result;
        }
    }

}
