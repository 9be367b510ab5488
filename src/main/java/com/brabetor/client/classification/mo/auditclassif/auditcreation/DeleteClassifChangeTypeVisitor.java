/*
 * Writes audit entries for a deleted classification object, with one visit overload per change
 * kind. It holds no field values, so it calls only the AuditClassifUtils routines that work from
 * the key, the factory, the read-only object set and the group map. Group deletion is tagged
 * MO_GROUP_DELETION, and hierarchy and typology changes are recorded on the OLD_VALUE side. The
 * timeline and sector-currency kinds use their deletion routines. The two language kinds and the
 * segment kind produce no audit entry at all.
 */
package com.brabetor.client.classification.mo.auditclassif.auditcreation;

import com.brabetor.client.classification.mo.auditclassif.changestype.ClassifChangeTypeVisitor;
import com.brabetor.client.classification.mo.auditclassif.changestype.GroupClassifChangeType;
import com.brabetor.client.classification.mo.auditclassif.changestype.GroupLgClassifChangeType;
import com.brabetor.client.classification.mo.auditclassif.changestype.HierarchyClassifChangeType;
import com.brabetor.client.classification.mo.auditclassif.changestype.TimeLineClassifChangeType;
import com.brabetor.client.classification.mo.auditclassif.changestype.TypologyGroupClassifChangeType;
import com.brabetor.client.classification.mo.auditclassif.changestype.UdGroupClassifChangeType;
import com.brabetor.client.classification.mo.auditclassif.changestype.UdSegmentClassifChangeType;
import com.brabetor.client.classification.mo.auditclassif.changestype.UdSegmentLgClassifChangeType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.TClassifChangesTypeType;

import java.util.Map;

public class DeleteClassifChangeTypeVisitor implements ClassifChangeTypeVisitor
{
    private final Key moKey;
    private final AuditClassifCreatorFactory auditClassifCreatorFactory;
    /**
     * Used only for hierarchy recording here; the timeline and sector deletion routines are not
     * given it.
     */
    private final ReadOnlyMoSet readOnlyMoSet;
    /**
     * Passed unchanged to the hierarchy routine and nowhere else.
     */
    private final Map extNameByDeleteGroupKey;

    public DeleteClassifChangeTypeVisitor(Key moKey,
        AuditClassifCreatorFactory auditClassifCreatorFactory, ReadOnlyMoSet readOnlyMoSet,
        Map extNameByDeleteGroupKey)
    {
        this.moKey = moKey;
        this.auditClassifCreatorFactory = auditClassifCreatorFactory;
        this.readOnlyMoSet = readOnlyMoSet;
        this.extNameByDeleteGroupKey = extNameByDeleteGroupKey;
    }

    /**
     * Calls the same helper as the create visitor, which differs here only by the
     * MO_GROUP_DELETION type.
     */
    public void visit(GroupClassifChangeType groupClassifChangeType)
    {
        AuditClassifUtils.recordGroupChanges(TClassifChangesTypeType.MO_GROUP_DELETION, moKey,
            auditClassifCreatorFactory);
    }

    /**
     * Deleting a group language writes no audit row.
     */
    public void visit(GroupLgClassifChangeType groupLgClassifChangeType)
    {
    }

    /**
     * OLD_VALUE places the removed hierarchy on the prior-value side, the mirror of NEW_VALUE in
     * the create visitor.
     */
    public void visit(HierarchyClassifChangeType hierarchyClassifChangeType)
    {
        AuditClassifUtils.recordHierarchyChanges(moKey,
            auditClassifCreatorFactory, ClassifAuditType.OLD_VALUE, readOnlyMoSet,
            extNameByDeleteGroupKey);
    }

    /**
     * Typology groups are likewise recorded against the OLD_VALUE column.
     */
    public void visit(TypologyGroupClassifChangeType typologyGroupType)
    {
        AuditClassifUtils.recordTypoGroupChanges(moKey,
            auditClassifCreatorFactory, ClassifAuditType.OLD_VALUE);
    }

    /**
     * Deleting a segment language writes no audit row, and neither does deleting a segment below.
     */
    public void visit(UdSegmentLgClassifChangeType udSegmentLgClassifChangeType)
    {
        
    }

    public void visit(UdSegmentClassifChangeType udSegmentClassifChangeType)
    {
        
    }

    /**
     * Timeline deletion needs only the key and the factory.
     */
    public void visit(TimeLineClassifChangeType timeLineClassifChangeType)
    {
        AuditClassifUtils.recordTimeLineDeletion(moKey, auditClassifCreatorFactory);
    }

    public void visit(UdGroupClassifChangeType udGroupClassifChangeType)
    {
        AuditClassifUtils.recordSectorCurrencyDeletion(moKey, auditClassifCreatorFactory);
    }
}
