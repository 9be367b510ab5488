/*
 * Writes audit entries for an updated classification object, using each field's new and old value.
 * Most change kinds hand the key, the field values and the audit-creator factory to an
 * AuditClassifUtils routine. Group changes are audited inline instead, with one inserted row per
 * field whose value actually changed. Hierarchy updates are rejected with an InvalidCodeException
 * and typology-group updates are ignored, so a caller that routes those kinds here gets an
 * exception or no audit trail.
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
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.Key;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.TClassifChangesTypeType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;

public class UpdateClassifChangeTypeVisitor implements ClassifChangeTypeVisitor
{

    private final Key moKey;
    /**
     * Holds a new and an old value for each field; the group overload compares them pair by pair,
     * and the helper routines receive the whole set.
     */
    private final FieldValueSet fieldValues;
    private final AuditClassifCreatorFactory auditClassifCreatorFactory;

    public UpdateClassifChangeTypeVisitor(Key moKey,
                                          FieldValueSet fieldValues,
                                          AuditClassifCreatorFactory auditClassifCreatorFactory)
    {
        this.moKey = moKey;
        this.fieldValues = fieldValues;
        this.auditClassifCreatorFactory = auditClassifCreatorFactory;
    }

    /**
     * Each changed field yields its own inserted audit row, so changing three columns at once
     * produces three rows and changing none produces none.
     */
    public void visit(GroupClassifChangeType groupClassifChangeType)
    {
        fieldValues.safeApplyOnFields(new FieldValueFunctor()
        {
            public void processField(Field field, Object value, Object oldValue)
            {
                // Fields whose new value equals the old one are skipped, so an update that changes
                // nothing leaves no rows.
                if (Utils.equals(value, oldValue))
                {
                    return;
                }

                // A null value stays null rather than becoming text. Otherwise the value's string
                // form goes to StringUtils.truncate with the OLD_VALUE field, and the new value
                // below is handled the same way with NEW_VALUE.
                String truncatedOldVlue = oldValue != null ? StringUtils.truncate(oldValue
                    .toString(), ClassifAuditType.OLD_VALUE) : null;

                String truncatedNewVlue = value != null ? StringUtils.truncate(value.toString(),
                    ClassifAuditType.NEW_VALUE) : null;

                // A creator is fetched for the key on each changed field. It is filled with the
                // MO_FIELD change-type id, the field's column name as the changed value, and the
                // old and new text, then insert() writes the row. For example, a field going from
                // "A" to "B" gives a row holding MO_FIELD, that column name, "A" and "B".
                auditClassifCreatorFactory.getCreator(moKey).update(
                    (Field) ClassifAuditType.CLASSIF_CHANGES_TYPE_ID,
                    TClassifChangesTypeType.MO_FIELD.getId()).update(
                    (Field) ClassifAuditType.CLASSIF_CHANGES_VALUE, field.getColumnName()).update(
                    (Field) ClassifAuditType.OLD_VALUE, truncatedOldVlue).update(
                    (Field) ClassifAuditType.NEW_VALUE, truncatedNewVlue).insert();
            }
        });
    }

    public void visit(GroupLgClassifChangeType groupLgClassifChangeType)
    {
        AuditClassifUtils.recordUpdateLg(auditClassifCreatorFactory,
                                         fieldValues, moKey, UdGroupLgType.UD_GROUP_ID,
                                         UdGroupLgType.LANGUAGE_ISO_CODE,
                                         TClassifChangesTypeType.MO_LANGUAGE);
    }

    /**
     * Any hierarchy change reaching an update aborts the whole visit, so the caller must expect
     * InvalidCodeException here.
     */
    public void visit(HierarchyClassifChangeType hierarchyClassifChangeType)
    {
        throw new InvalidCodeException("No update possible on UD_HIERARCHY !!");

    }

    public void visit(TypologyGroupClassifChangeType typologyGroupType)
    {
        //exclude
    }

    /**
     * Uses the same language helper as the create visitor, with the segment-id and language-code
     * columns and MO_CLASSIF_LANGUAGE.
     */
    public void visit(UdSegmentLgClassifChangeType udSegmentLgClassifChangeType)
    {
        AuditClassifUtils.recordUpdateLg(auditClassifCreatorFactory, fieldValues, moKey,
                                         UdSegmentLgType.UD_SEGMENT_ID,
                                         UdSegmentLgType.LANGUAGE_ISO_CODE,
                                         TClassifChangesTypeType.MO_CLASSIF_LANGUAGE);
    }

    public void visit(UdSegmentClassifChangeType udSegmentClassifChangeType)
    {
        AuditClassifUtils.recordSpecialBucketChanges(auditClassifCreatorFactory, fieldValues, moKey);
    }

    /**
     * Timeline and sector updates pass the field values, where the create path passes the
     * read-only object set.
     */
    public void visit(TimeLineClassifChangeType timeLineClassifChangeType)
    {
        AuditClassifUtils.recordTimeLineUpdate(moKey, auditClassifCreatorFactory, fieldValues);
    }

    public void visit(UdGroupClassifChangeType udGroupClassifChangeType)
    {
        AuditClassifUtils.recordSectorCurrencyUpdate(moKey, auditClassifCreatorFactory, fieldValues);
    }
}
