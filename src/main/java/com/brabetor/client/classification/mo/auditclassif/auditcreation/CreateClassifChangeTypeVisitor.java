/*
 * Writes audit entries for a newly created classification object, picking the recording routine by
 * the kind of change it is handed. A caller builds one instance with the object's key, its field
 * values, an audit-creator factory, a read-only object set and a map keyed by deleted group keys,
 * then calls the visit overload that matches the change kind. Every overload hands off to a static
 * AuditClassifUtils routine. Where the delete visitor passes deletion-side constants, this one
 * passes creation-side ones: MO_GROUP_CREATION and the NEW_VALUE column. Because every field is
 * final and set once, an instance always audits the same key.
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
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.TClassifChangesTypeType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;

import java.util.Map;

public class CreateClassifChangeTypeVisitor implements ClassifChangeTypeVisitor
{
    /**
     * Key of the object being audited; every recording call in this class is made against it.
     */
    private final Key moKey;
    /**
     * Field values of the created object, read only by the two language overloads and the segment
     * overload.
     */
    private final FieldValueSet fieldValues;
    private final AuditClassifCreatorFactory auditClassifCreatorFactory;
    /**
     * Forwarded only to the hierarchy, timeline and sector routines; the group, language and
     * segment overloads do not use it.
     */
    private final ReadOnlyMoSet readOnlyMoSet;
    /**
     * Stored as given and passed only to the hierarchy routine.
     */
    private final Map extNameByDeleteGroupKey;

    public CreateClassifChangeTypeVisitor(Key moKey, FieldValueSet fieldValues,
        AuditClassifCreatorFactory auditClassifCreatorFactory,
        ReadOnlyMoSet readOnlyMoSet, Map extNameByDeleteGroupKey)
    {
        this.moKey = moKey;
        this.fieldValues = fieldValues;
        this.auditClassifCreatorFactory = auditClassifCreatorFactory;
        this.readOnlyMoSet = readOnlyMoSet;
        this.extNameByDeleteGroupKey = extNameByDeleteGroupKey;
    }

    /**
     * Group creation needs only the key and the factory, and is told apart from deletion solely by
     * the MO_GROUP_CREATION change type.
     */
    public void visit(GroupClassifChangeType groupClassifChangeType)
    {
        AuditClassifUtils.recordGroupChanges(TClassifChangesTypeType.MO_GROUP_CREATION,
            moKey, auditClassifCreatorFactory);
    }

    /**
     * The group-language row is built from the group-id and language-code columns of
     * UdGroupLgType. The segment-language overload below calls the same helper with the segment
     * columns and MO_CLASSIF_LANGUAGE instead.
     */
    public void visit(GroupLgClassifChangeType groupLgClassifChangeType)
    {
        AuditClassifUtils.recordUpdateLg(auditClassifCreatorFactory,
                                         fieldValues, moKey, UdGroupLgType.UD_GROUP_ID,
                                         UdGroupLgType.LANGUAGE_ISO_CODE,
                                         TClassifChangesTypeType.MO_LANGUAGE);
    }

    /**
     * The hierarchy routine is given NEW_VALUE as the audit column, while the delete visitor
     * passes OLD_VALUE together with the same object set and map.
     */
    public void visit(HierarchyClassifChangeType hierarchyClassifChangeType)
    {
        AuditClassifUtils.recordHierarchyChanges(moKey,
                                                 auditClassifCreatorFactory,
                                                 ClassifAuditType.NEW_VALUE,
                                                 readOnlyMoSet, extNameByDeleteGroupKey);
    }

    public void visit(TypologyGroupClassifChangeType typologyGroupType)
    {
        AuditClassifUtils.recordTypoGroupChanges(moKey, auditClassifCreatorFactory,
                                                 ClassifAuditType.NEW_VALUE);
    }

    public void visit(UdSegmentLgClassifChangeType udSegmentLgClassifChangeType)
    {
        AuditClassifUtils.recordUpdateLg(auditClassifCreatorFactory, fieldValues, moKey,
                                         UdSegmentLgType.UD_SEGMENT_ID,
                                         UdSegmentLgType.LANGUAGE_ISO_CODE,
                                         TClassifChangesTypeType.MO_CLASSIF_LANGUAGE);
    }

    /**
     * Segment changes are recorded from the field values alone, without the read-only object set.
     */
    public void visit(UdSegmentClassifChangeType udSegmentClassifChangeType)
    {
        AuditClassifUtils.recordSpecialBucketChanges(auditClassifCreatorFactory, fieldValues, moKey);
    }

    /**
     * Timeline creation receives the read-only object set, whereas timeline deletion is given only
     * the key and the factory.
     */
    public void visit(TimeLineClassifChangeType timeLineClassifChangeType)
    {
        AuditClassifUtils.recordTimeLineCreation(moKey, auditClassifCreatorFactory, readOnlyMoSet);
    }

    /**
     * Sector-currency creation likewise receives the object set, which its deletion counterpart
     * does not get.
     */
    public void visit(UdGroupClassifChangeType udGroupClassifChangeType)
    {
        AuditClassifUtils.recordSectorCurrencyCreation(moKey, auditClassifCreatorFactory, readOnlyMoSet);
    }
}
