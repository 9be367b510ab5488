/*
 * Declares the UD_SEGMENT table for user defined segments, plus static helpers that classify a
 * group or a segment. Three soft links name the segment's cash, unassigned and aggregated groups,
 * and the helpers compare a group's id against them; other helpers read IS_EXTERNAL directly or
 * through a group's segment. The static block runs after every field is set. It keys the table by
 * id, wires names, translations and a delete hook over the flat segment tables, then creates
 * MO_UNDEFINED, the default segment with id -1.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.OnDelete;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.segmentation.flat.SUdGroupLgType;
import com.brabetor.metamodel.segmentation.flat.SUdGroupType;
import com.brabetor.metamodel.segmentation.flat.SUdSegmentLgType;
import com.brabetor.metamodel.segmentation.flat.SUdSegmentType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TSegmentTypeType;

/**
 * User defined segment
 */
@SuppressWarnings("CodeBlock2Expr")
public class UdSegmentType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("aa.UdSegment").setTableName("UD_SEGMENT");
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Id of the default segment MO_UNDEFINED. UdGroupType also uses it as its default group's id
     * and segment, and both language tables seed rows for it.
     */
    public static final Integer DEFAULT_CLASSIF_ID = -1;

    // attributes
    public static final IntegerField ID = FieldFactory.init(
            builder, "id", "UD_SEGMENT_ID")
            .setNullAllowed(false).asInteger();
    /**
     * Declared unique, so no two segments may share a code, including the default segment's '-'.
     */
    public static final StringField EXT_CODE = FieldFactory.init(
            builder, "extCode", "EXT_CODE").setAsUnique().asString(20);
    public static final StringField EXT_NAME = FieldFactory.init(
            builder, "extName", "EXT_NAME").asString(255);
    /**
     * Falls back to the instrument classification type when no segment type is given.
     */
    public static final LinkField SEGMENT_TYPE_ID = FieldFactory.init(
            builder, "segmentTypeId", "SEGMENT_TYPE_ID")
            .setDefaultValue(TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID)
            .asLink(TSegmentTypeType.INSTANCE);
    /**
     * The three group links are soft links and may be null, meaning the segment names no such
     * group.
     */
    public static final LinkField CASH_GROUP_ID = FieldFactory.init(
            builder, "cashGroupId", "CASH_GROUP_ID").setNullAllowed(true)
            .asSoftLink(UdGroupType.INSTANCE);
    public static final LinkField UNASSIGNED_GROUP_ID = FieldFactory.init(
            builder, "unassignedGroupId", "UNASSIGNED_GROUP_ID").setNullAllowed(true)
            .asSoftLink(UdGroupType.INSTANCE);
    public static final LinkField AGGREGATED_GROUP_ID = FieldFactory.init(
            builder, "aggregatedGroupId", "AGGREGATED_GROUP_ID").setNullAllowed(true)
            .asSoftLink(UdGroupType.INSTANCE);
    public static final BooleanField IS_REPORTING = FieldFactory.init(
            builder, "isReporting", "IS_REPORTING").setNullAllowed(false)
            .setDefaultValue(Boolean.FALSE).asBoolean();
    public static final LinkField TECH_ENTITY_ID = FieldFactory.init(builder,
            "techEntityId", "TECH_TTY_ID")
            .asLink(TechEntityType.INSTANCE);

    /**
     * Links back to this same type. This works because INSTANCE is assigned above, before this
     * field initializer runs.
     */
    public static final LinkField DYNAMIC_SEGMENT_ID = FieldFactory.init(
            builder, "dynamicSegmentId", "DYNAMIC_SEGMENT_ID").setNullAllowed(true)
            .asSoftLink(INSTANCE);
    public static final BooleanField IS_HIDDEN = FieldFactory.init(
            builder, "isHidden", "IS_HIDDEN").setNullAllowed(false)
            .setDefaultValue(Boolean.FALSE).asBoolean();

    public static final BooleanField IS_EXTERNAL = FieldFactory.init(
            builder, "isExternal", "IS_EXTERNAL").setNullAllowed(false)
            .setDefaultValue(Boolean.FALSE).asBoolean();

    /**
     * Optional folder, null unless set.
     */
    public static final LinkField FOLDER_ID = FieldFactory.init(
            builder, "folderId", "FOLDER_ID").setDefaultValue(null)
            .setNullAllowed(true).asLink(FolderType.INSTANCE);

    /**
     * Compares the segment's unassigned group id with the group's id. The caller must pass the
     * group's own segment, since nothing here checks that the two belong together.
     */
    public static boolean isUnassignedGroup(ManagedObject udGroupMo, ManagedObject udSegmentMo) {
        return Utils.equals(udSegmentMo.get(UNASSIGNED_GROUP_ID), udGroupMo.get(UdGroupType.ID));
    }

    public static boolean isCashGroup(ManagedObject udGroupMo, ManagedObject udSegmentMo) {
        return Utils.equals(udSegmentMo.get(CASH_GROUP_ID), udGroupMo.get(UdGroupType.ID));
    }

    public static boolean isAggregatedGroup(ManagedObject udGroupMo, ManagedObject udSegmentMo) {
        return Utils.equals(udSegmentMo.get(AGGREGATED_GROUP_ID), udGroupMo.get(UdGroupType.ID));
    }

    /**
     * Finds the group's segment in moSet itself, then tests whether the group is that segment's
     * unassigned or aggregated group; the cash group does not count.
     */
    public static boolean isSpecificEmptyGroup(ManagedObject udGroupMo, ReadOnlyMoSet moSet) {
        Key udSegmentKey = KeyBuilder.createSingle(INSTANCE, udGroupMo.get(UdGroupType.UD_SEGMENT_ID));
        // The result is dereferenced without a null check, so the segment must be present in
        // moSet.
        ManagedObject udSegmentMo = moSet.findMo(udSegmentKey);

        return Utils.equals(udSegmentMo.get(UNASSIGNED_GROUP_ID), udGroupMo.get(UdGroupType.ID)) || Utils.equals(udSegmentMo.get(AGGREGATED_GROUP_ID), udGroupMo.get(UdGroupType.ID));
    }

    /**
     * A null segment gives false.
     */
    public static boolean isExternal(ManagedObject udSegmentMo) {
        return udSegmentMo != null && udSegmentMo.get(IS_EXTERNAL);
    }

    /**
     * Not the plain negation of isExternal: a null segment gives false here too, so null counts as
     * neither internal nor external.
     */
    public static boolean isInternal(ManagedObject udSegmentMo) {
        return udSegmentMo != null && !udSegmentMo.get(IS_EXTERNAL);
    }

    /**
     * Only group objects are checked, and any other type or null returns false. For a group, it
     * looks up the segment in moSet and defers to isExternal, which returns false if the lookup
     * yields null.
     */
    public static boolean isSegmentExternalForGroup(ManagedObject mo, MoSet moSet) {
        if (mo != null && UdGroupType.INSTANCE.equals(mo.getObjectType())) {
            ManagedObject segmentMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE, mo.get(UdGroupType.UD_SEGMENT_ID)));
            return isExternal(segmentMo);
        } else return false;
    }

    /**
     * Query filter that keeps only segments whose IS_EXTERNAL is false.
     */
    public static Constraint getIsNotExternalConstraint() {
        return Constraints.equal(IS_EXTERNAL, false);
    }

    /**
     * Builds one fixed segment row with the cash, unassigned and aggregated links explicitly null.
     * Construction itself registers the row with the builder.
     */
    static class MoTTypoType extends WritableManagedObject {
        MoTTypoType(Integer udSegmentId, String extCode, String extName, Integer segmentTypeId, Integer techTtyId) {
            super(INSTANCE);
            set(ID, udSegmentId);
            set(EXT_CODE, extCode);
            set(EXT_NAME, extName);
            set(SEGMENT_TYPE_ID, segmentTypeId);
            set(CASH_GROUP_ID, null);
            set(UNASSIGNED_GROUP_ID, null);
            set(AGGREGATED_GROUP_ID, null);
            set(TECH_ENTITY_ID, techTtyId);

            builder.add(this);
        }
    }

    /**
     * Assigned at the end of the static block below, after the key, stringifiers and delete hook
     * are registered.
     */
    public static final MoTTypoType MO_UNDEFINED;

    static {
        builder.addKey(ID);

        builder.createIndexFromPk();
        TypeStringifiers.setNamingField(builder, EXT_NAME);
        TypeStringifiers.setCodeField(builder, EXT_CODE);
        // EXT_NAME is shown through the type's own stringifier rather than its raw value, so
        // showing the name field gives the same text as showing the segment.
        FieldStringifiers.registerStringifier(EXT_NAME, (mo, moSet) -> TypeStringifiers.getStringifier(INSTANCE).toString(mo, moSet));
        // The translation link over UdSegmentLgType is registered as a post-init callback rather
        // than run during this block.
        builder.postInit(() ->
                builder.createLg(UdSegmentLgType.INSTANCE, UdSegmentLgType.UD_SEGMENT_ID, UdSegmentLgType.LANGUAGE_ISO_CODE)
                        .translateName(UdSegmentLgType.NAME)
        );

        // Delete hook for one segment. It clears flat segment rows and their language rows for the
        // id, then flat group rows whose ROOT_UD_GROUP_ID equals the segment id.
        OnDelete.registerFunctor(INSTANCE, moKeyDeleted -> (db) -> {
            Integer udSegmentId = moKeyDeleted.getValue(ID);

            db.getDeleteBuilder(SUdSegmentLgType.INSTANCE, Constraints.equal(SUdSegmentLgType.UD_SEGMENT_ID, udSegmentId)).getDeleter().delete();
            db.getDeleteBuilder(SUdSegmentType.INSTANCE, Constraints.equal(SUdSegmentType.UD_SEGMENT_ID, udSegmentId)).getDeleter().delete();

            db.getDeleteBuilder(SUdGroupType.INSTANCE, Constraints.equal(SUdGroupType.ROOT_UD_GROUP_ID, udSegmentId)).getDeleter().delete();
            db.getDeleteBuilder(SUdGroupLgType.INSTANCE, Constraints.equal(SUdGroupLgType.ROOT_UD_GROUP_ID, udSegmentId)).getDeleter().delete();
        });

        // Default segment with id -1, code and name '-', the instrument classification type and
        // the fixed tech entity id, and no cash, unassigned or aggregated group.
        MO_UNDEFINED = new MoTTypoType(DEFAULT_CLASSIF_ID, "-", "-", TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID, TechEntityType.BRABETOR_SECURED_ENTITY_ID);
    }

}
