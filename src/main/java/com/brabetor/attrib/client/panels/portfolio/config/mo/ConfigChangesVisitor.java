/*
 * Change-set visitor that records the portfolio id of each created, updated or deleted
 * portfolio-configuration link. Keys of any other object type are ignored, and repeated changes to
 * one portfolio collapse into a single id because the ids are kept in a set.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo;

import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;

import java.util.HashSet;
import java.util.Set;

class ConfigChangesVisitor implements ChangeSetVisitor {

    private final Set<Integer> modifiedPtfIds = new HashSet<Integer>();

    /**
     * Returns the live set, not a copy, so whoever holds it sees later visits and clears.
     */
    public Set<Integer> getModifiedPtfIds() {
        return modifiedPtfIds;
    }

    @Override
    public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
        addModifiedPtfId(moKey);
    }

    @Override
    public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
        addModifiedPtfId(moKey);
    }

    @Override
    public void visitDelete(Key moKey) throws Exception {
        addModifiedPtfId(moKey);
    }

    private void addModifiedPtfId(Key moKey) {
        if (!((Object) ATTRLinkAttrPtfBenchType.INSTANCE).equals(moKey.getObjectType())) {
            return;
        }

        modifiedPtfIds.add(moKey.getValue(ATTRLinkAttrPtfBenchType.ATPTF_ID));
    }
}
