/*
 * Builds the key that identifies an equity result row, reading the user-defined group, instrument,
 * head stock and, when the result type has one, child portfolio ids from the managed object
 * through the AttrResult field mapping. The nested key is an immutable value of these four
 * nullable ids. Rows with the same four ids give keys that are equal and have equal hash codes.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.classifpanels;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.FunctionalKey;
import com.brabetor.gui.mo.jtree.FunctionalKeyBuilder;
import com.brabetor.metamodel.results.AttrResult;

class EquityResultFunctionalKeyBuilder implements FunctionalKeyBuilder {

    /**
     * Field mapping of the result type, fixed at construction and used to locate each id in the
     * managed object.
     */
    private final AttrResult attrResult;

    /**
     * @param attrResult result type manipulated
     */
    EquityResultFunctionalKeyBuilder(AttrResult attrResult) {
        this.attrResult = attrResult;
    }

    @Override
    public FunctionalKey getFunctionalKey(ManagedObject mo) {
        Integer groupId = mo.get(attrResult.getUserDefinedGroupField());
        Integer instrId = mo.get(attrResult.getInstrumentField());
        Integer headStockId = mo.get(attrResult.getHeadStockIdField());
        // Some result types have no child portfolio field, so the field is checked before reading,
        // and the key then holds null for it.
        Integer childPortfId = attrResult.getChildPortfolioField() == null ? null : (Integer) mo.get(attrResult.getChildPortfolioField());
        return new EquityResultFunctionalKey(groupId, instrId, headStockId, childPortfId);
    }

    private static class EquityResultFunctionalKey implements FunctionalKey {
        private final Integer groupId;
        private final Integer instrId;
        private final Integer headStockId;
        private final Integer childPortfId;

        private EquityResultFunctionalKey(Integer groupId, Integer instrId, Integer headStockId, Integer childPortfId) {
            this.groupId = groupId;
            this.instrId = instrId;
            this.headStockId = headStockId;
            this.childPortfId = childPortfId;
        }

        @Override
        public boolean equals(Object o) {
            // Only instances of this exact class can match, because classes are compared with
            // getClass rather than instanceof.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EquityResultFunctionalKey that = (EquityResultFunctionalKey) o;

            // Each id is compared null-safely: two nulls match, while null against a value does
            // not.
            if (childPortfId != null ? !childPortfId.equals(that.childPortfId) : that.childPortfId != null)
                return false;
            if (groupId != null ? !groupId.equals(that.groupId) : that.groupId != null) return false;
            if (headStockId != null ? !headStockId.equals(that.headStockId) : that.headStockId != null) return false;
            return instrId != null ? instrId.equals(that.instrId) : that.instrId == null;
        }

        @Override
        public int hashCode() {
            // Combines the same four ids that equals uses, base 31, with null counting as 0. For
            // example, ids 1, 2, null, null give 33, then 1023, then 31713.
            int result = groupId != null ? groupId.hashCode() : 0;
            result = 31 * result + (instrId != null ? instrId.hashCode() : 0);
            result = 31 * result + (headStockId != null ? headStockId.hashCode() : 0);
            result = 31 * result + (childPortfId != null ? childPortfId.hashCode() : 0);
            return result;
        }
    }
}
