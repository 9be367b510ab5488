/*
 * Labels a tree node as an instrument when its instrument id is set, and as a user-defined group
 * otherwise, by delegating to the stringifier that the description handler provides for each link
 * field.
 */
package com.brabetor.client.risk.exante.restitution;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

class RiskExAnteTreeNodeStringifier implements MoStringifier {

    private final MoStringifier instrStringifier;
    private final MoStringifier groupStringifier;
    private final LinkField     instrIdField;

    public RiskExAnteTreeNodeStringifier(MoDescriptionHandler descriptionHandler, LinkField instrIdField,
            LinkField userDefinedGroupIdField) {
        this.instrIdField = instrIdField;
        // Both stringifiers are looked up once here and reused for every node.
        instrStringifier = descriptionHandler.getStringifier(instrIdField);
        groupStringifier = descriptionHandler.getStringifier(userDefinedGroupIdField);
    }

    @Override
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        // A null instrument id marks a group node.
        Integer instrId = mo.get(instrIdField);
        if (instrId != null) {
            return instrStringifier.toString(mo, moSet);
        } else {
            return groupStringifier.toString(mo, moSet);
        }
    }

}
