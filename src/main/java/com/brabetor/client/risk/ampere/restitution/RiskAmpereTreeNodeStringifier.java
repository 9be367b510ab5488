package com.brabetor.client.risk.ampere.restitution;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

/**
 * Use the instrument or the group name according to the risk ampere result
 */
class RiskAmpereTreeNodeStringifier implements MoStringifier {

    private final MoStringifier instrStringifier;
    private final MoStringifier groupStringifier;
    private final LinkField instrIdField;

    public RiskAmpereTreeNodeStringifier(final MoDescriptionHandler descriptionHandler, final LinkField instrIdField, final LinkField userDefinedGroupIdField) {
        this.instrIdField = instrIdField;

        instrStringifier = descriptionHandler.getStringifier(instrIdField);
        groupStringifier = descriptionHandler.getStringifier(userDefinedGroupIdField);
    }

    /**
     * Chooses the stringifier per row; both were resolved once in the constructor.
     */
    @Override
    public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
        // results with an instrument id are described by the instrument,
        // the others by the user defined group
        final Integer instrId = mo.get(instrIdField);
        // A null instrument id means the row is a group result, so the group description is used.
        if (instrId != null)
            return instrStringifier.toString(mo, moSet);
        return groupStringifier.toString(mo, moSet);
    }

}
