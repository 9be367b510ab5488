/*
 * Builds the text naming what a classification audit record changed, as opposed to its old or new
 * value, by visiting the record's change type. Every visit reads only the CLASSIF_CHANGES_VALUE
 * column and writes the shared value field, which starts as "" and is left empty by the hierarchy,
 * bucket creation, bucket deletion and special bucket visits. ClassifChangesValueStringifier
 * creates one visitor per record and reads getValue after the visit.
 */
package com.brabetor.metamodel.segmentation.auditstringifiers;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.TClassifChangesTypeType;
import com.brabetor.metamodel.segmentation.UdGroupCurrencyType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ClassifChangeValueTypeVisitor implements TClassifChangesTypeType.ChangeTypeVisitor
{
    /**
     * Used only when a typology descriptor has no value type.
     */
    private static final Log LOG = LogFactory.getLog(ClassifChangeValueTypeVisitor.class);

    private final ManagedObject mo;
    private final ReadOnlyMoSet readOnlyMoSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Result of the visit; empty until a visit assigns it.
     */
    private String value = "";
    private final ClassificationDefinition classificationDefinition;

    ClassifChangeValueTypeVisitor(final ManagedObject mo, final ReadOnlyMoSet readOnlyMoSet, final MoDescriptionHandler descriptionHandler) {
        this.mo = mo;
        this.readOnlyMoSet = readOnlyMoSet;
        this.descriptionHandler = descriptionHandler;
        classificationDefinition = ClassificationDefinition.create(readOnlyMoSet);
    }

    /**
     * @return Current value af ClassifAudit.
     */
    public String getValue() {
        return value;
    }

    @Override
    public void visit(TClassifChangesTypeType.FieldChangeType fieldChangeType) {
        // For field changes the stored text is shown as is.
        value = mo.get(ClassifAuditType.CLASSIF_CHANGES_VALUE);
    }

    @Override
    public void visit(TClassifChangesTypeType.LanguageChangeType fieldChangeType) {
        value = mo.get(ClassifAuditType.CLASSIF_CHANGES_VALUE);
    }

    /**
     * Hierarchy, bucket creation, bucket deletion and special bucket changes give no description
     * here, so value stays "".
     */
    @Override
    public void visit(TClassifChangesTypeType.HierarchyChangeType hierarchyChangeType) {
    }

    @Override
    public void visit(TClassifChangesTypeType.TypoGroupChangeType typoGroupChangeType) {
        // The column holds a typology descriptor id; if getInteger returns null, value stays "".
        final Integer typoDescId = IntegerUtils.getInteger(mo.get(ClassifAuditType.CLASSIF_CHANGES_VALUE));

        if (typoDescId == null) {
            return;
        }

        // The localized name of the descriptor's value type is shown; a null type leaves value ""
        // and only logs.
        ObjectType valueType = classificationDefinition.getValueType(typoDescId);
        if (valueType != null) {
            value = descriptionHandler.getName(valueType);
        } else {
            LOG.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>ClassifChangeValueTypeVisitor.visit: ");
        }
    }

    @Override
    public void visit(TClassifChangesTypeType.BucketCreationChangeType bucketCreationChangeType) {
    }

    @Override
    public void visit(TClassifChangesTypeType.BucketDeletionChangeType bucketDeletionChangeType) {
    }

    @Override
    public void visit(TClassifChangesTypeType.SpecialBucketChangeType specialBucketChangeType) {
    }

    @Override
    public void visit(TClassifChangesTypeType.ClassifLanguageChangeType classifLanguageChangeType) {
        value = mo.get(ClassifAuditType.CLASSIF_CHANGES_VALUE);
    }

    @Override
    public void visit(TClassifChangesTypeType.TimeLineChangeType typologyGroupTimeLineChangeType) {
        // Time line group Ids are stored as a string "<tl_groupId>-<tl_interval_id>" in classif value
        String stringifiedTypoGroupKey = mo.get(ClassifAuditType.CLASSIF_CHANGES_VALUE);
        // The stored key is split on "-", so "12-3" gives group id 12 and interval id 3, which
        // formatTypologyGroupKeys turns into display text; the text must contain at least two
        // parts.
        String[] stringifiedTypoGroupKeys = stringifiedTypoGroupKey.split("-");

        value = ClassifAuditType.formatTypologyGroupKeys(IntegerUtils.getInteger(stringifiedTypoGroupKeys[0]),
            IntegerUtils.getInteger(stringifiedTypoGroupKeys[1]), readOnlyMoSet, descriptionHandler);
    }

    @Override
    public void visit(TClassifChangesTypeType.UdGroupClassifChangeType udGroupClassifChangeType) {
        // The stored text is prefixed with the localized name of UdGroupCurrencyType and " - ".
        value = descriptionHandler.getName(UdGroupCurrencyType.INSTANCE) + " - " + mo.get(ClassifAuditType.CLASSIF_CHANGES_VALUE);
    }
}
