/*
 * Chooses the label for a holding tree node: the instrument name if present, otherwise the group
 * name, otherwise an empty string. The nodeMos argument is not used.
 */
package com.brabetor.client.datamgt.portfolio.holding.classif;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.portfolio.AggregatedHoldingType;

class NodeStringifier implements MoStringifier {

    public String toString(ManagedObject mo, ReadOnlyMoSet nodeMos) {
        if (mo == null) {
            return "";
        }
        String instrName = mo.get(AggregatedHoldingType.INSTR_NAME);
        // An instrument name that StringUtils treats as empty falls through to the group name.
        if (!StringUtils.isEmptyString(instrName)) {
            return instrName;
        } else {
            String groupName = mo.get(AggregatedHoldingType.GROUP_NAME);
            // A missing group name yields "" so the result is never null.
            if (groupName == null) {
                return "";
            } else {
                return groupName;
            }
        }
    }

}
