/*
 * ChangeSetVisitor that feeds the keys of deleted objects of one given type into a deletion check
 * and skips creates and updates. The check context is built with a fixed list of link fields
 * passed to setIgnoredLinks. The visitor must first walk the change set, then runChecks runs the
 * operation through moAccess. Only after that do hasErrors and getMessages report its outcome.
 */
package com.brabetor.client.classification.mo;

import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.operations.generic.CheckDeletionOperationContext;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.UdGroupCurrencyType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.flat.SUdGroupType;
import com.brabetor.metamodel.segmentation.flat.SUdSegmentLgType;
import com.brabetor.metamodel.segmentation.flat.SUdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

class DeleteGroupAndClassifMosChangeSetVisitor implements ChangeSetVisitor
{
    private final MoAccess moAccess;
    private final ObjectType objectType;
    private final CheckDeletionOperationContext operationContext;
    /**
     * False until runChecks has run.
     */
    private boolean hasErrors;
    /**
     * Null until runChecks has run.
     */
    private List<String> messages;

    DeleteGroupAndClassifMosChangeSetVisitor(MoAccess moAccess, JPanel parent, ObjectType objectType)
    {
        this.moAccess = moAccess;
        this.objectType = objectType;
        this.operationContext = CheckDeletionOperationContext.init(objectType,
                                                                   moAccess.getDescriptionHandler(),
                                                                   BrabetorTypesRepository.get(),
                                                                   new MoOperationErrorCallbackDialog(parent))
                                                             .setIgnoredLinks(getIgnoredLinks());
	}

    /**
     * Creations and updates need no deletion check, so both are deliberately empty.
     */
    public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) { }

    public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) { }

    public void visitDelete(Key moKey)
    {
        // Deletions of any other object type are left out of the check.
        if(!objectType.equals(moKey.getObjectType())) {
            return;
	    }

        operationContext.addKey(moKey);
	}

    public void runChecks()
    {
        this.moAccess.runOperation(operationContext);
        // A false result status from the operation means the deletion check found errors.
        this.hasErrors = !operationContext.getResultStatus();
        this.messages = operationContext.getMessages();
	}

    public boolean hasErrors()
    {
        return this.hasErrors;
	}

    public List<String> getMessages()
    {
        return this.messages;
	}

    /**
     * Builds a new list of 18 link fields from segment, flat segment, typology, hierarchy, group,
     * flat group, audit and group currency types for the check context.
     */
    private List<LinkField> getIgnoredLinks()
    {
        List<LinkField> ignoredLinks = new ArrayList<>();
        ignoredLinks.add(UdSegmentType.CASH_GROUP_ID);
        ignoredLinks.add(UdSegmentType.UNASSIGNED_GROUP_ID);
        ignoredLinks.add(UdSegmentType.AGGREGATED_GROUP_ID);
        ignoredLinks.add(SUdSegmentLgType.USER_DEFINED_GROUP_ID);
        ignoredLinks.add(SUdSegmentType.USER_DEFINED_GROUP_ID);
        ignoredLinks.add(SUdSegmentLgType.UD_SEGMENT_ID);
        ignoredLinks.add(SUdSegmentType.UD_SEGMENT_ID);
        ignoredLinks.add(TypologyGroupType.GROUP_ID);
        ignoredLinks.add(TypologyGroupTimeLineType.GROUP_ID);
        ignoredLinks.add(UdHierarchyType.GROUP_ID);
        ignoredLinks.add(UdHierarchyType.ANCESTOR_ID);
        ignoredLinks.add(UdGroupType.UD_SEGMENT_ID);
        ignoredLinks.add(UdGroupLgType.UD_GROUP_ID);
        ignoredLinks.add(SUdGroupType.ROOT_UD_GROUP_ID);
        ignoredLinks.add(SUdGroupType.LEVEL_UD_GROUP_ID);
        ignoredLinks.add(ClassifAuditType.UD_GROUP_ID);
        ignoredLinks.add(ClassifAuditType.UD_SEGMENT_ID);
        ignoredLinks.add(UdGroupCurrencyType.UD_GROUP_ID);
        return ignoredLinks;
	}
}
