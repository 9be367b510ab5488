/*
 * Chooses among three stringifiers, each resolved once in the constructor from the description
 * handler for the instrument field, the group field and the manager's child portfolio field.
 * toString tries them in priority order and returns the first one that applies.
 */
package com.brabetor.client.eqafia.irr;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

import java.util.Set;

/**
 * Describes a result node by its instrument, by its child portfolio for the listed groups, or else by its group.
 */
public class IrrNodeStringifier implements MoStringifier {

    private final LinkField instrumentField;
    private final LinkField userDefinedGroupField;
    private final MoStringifier instrStringifier;
    private final MoStringifier groupStringifier;
    private final MoStringifier ptfStringifier;
    /**
     * Group ids whose nodes are labelled by their child portfolio instead of by the group.
     */
    private final Set<Integer> nodeToChangeWithPtf;
    private final IrrResultGUITypeManager irrResultGUITypeManager;

    public IrrNodeStringifier(MoDescriptionHandler descriptionHandler, LinkField instrumentField, LinkField userDefinedGroupField, Set<Integer> nodeToChangeWithPtf, IrrResultGUITypeManager irrResultGUITypeManager) {
        this.instrumentField = instrumentField;
        this.userDefinedGroupField = userDefinedGroupField;
        this.nodeToChangeWithPtf = nodeToChangeWithPtf;
        this.irrResultGUITypeManager = irrResultGUITypeManager;
        this.instrStringifier = descriptionHandler.getStringifier(instrumentField);
        this.groupStringifier = descriptionHandler.getStringifier(userDefinedGroupField);
        this.ptfStringifier = descriptionHandler.getStringifier(irrResultGUITypeManager.getChildPtfIdField());
    }

    @Override
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        Integer instrId = mo.get(instrumentField);
        // A set instrument id wins even for a node whose group is in nodeToChangeWithPtf.
        if (instrId != null) {
            return instrStringifier.toString(mo, moSet);
        }
        // A node whose group is in nodeToChangeWithPtf still falls back to the group label when it
        // has no child portfolio id.
        if (nodeToChangeWithPtf.contains(mo.get(userDefinedGroupField)) && mo.get(irrResultGUITypeManager.getChildPtfIdField()) != null) {
            return ptfStringifier.toString(mo, moSet);
        }
        return groupStringifier.toString(mo, moSet);
    }
}
