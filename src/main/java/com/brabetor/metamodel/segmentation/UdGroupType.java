/*
 * Declares the UD_GROUP table for groups that belong to a user defined segment, keyed by a single
 * integer id. The static block adds indexes and stringifiers and defers the UdGroupLg translation
 * link to post-init. It also registers single-row and bulk delete hooks that purge rows of the
 * flat SUdGroup and SUdSegment tables, and their language tables, that refer to removed groups.
 * Last, it seeds a default group whose id and segment are both UdSegmentType.DEFAULT_CLASSIF_ID.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.OnDelete;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.segmentation.flat.SUdGroupLgType;
import com.brabetor.metamodel.segmentation.flat.SUdGroupType;
import com.brabetor.metamodel.segmentation.flat.SUdSegmentLgType;
import com.brabetor.metamodel.segmentation.flat.SUdSegmentType;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Group belonging to a segment
 */
public class UdGroupType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("UdGroup").setTableName("UD_GROUP");
    public static final ObjectType INSTANCE = builder.getObjectType();

    // attributes
    public static final IntegerField ID = FieldFactory.init(
            builder, "id", "USER_DEFINED_GROUP_ID")
            .setNullAllowed(false).asInteger();
    public static final StringField EXT_CODE = FieldFactory.init(
            builder, "extCode", "EXT_CODE").asString(20);
    public static final LinkField UD_SEGMENT_ID = FieldFactory.init(
            builder, "udSegmentId", "UD_SEGMENT_ID").setNullAllowed(true)
            .asLink(UdSegmentType.INSTANCE);
    public static final StringField EXT_NAME = FieldFactory.init(
            builder, "extName", "EXT_NAME").asString(255);
    public static final IntegerField GROUP_ORDER = FieldFactory.init(
            builder, "groupOrder", "GROUP_ORDER").setNullAllowed(true)
            .asInteger();
    public static final StringField HIERARCHY_ORDER = FieldFactory.init(
            builder, "hierarchyOrder", "HIERARCHY_ORDER").asString(40);

    public static final String SEGMENTATION_HIERARCHY_ORDER = "000";

    static {
        builder.addKey(ID);

        builder.createIndexFromPk();
        // Secondary index led by the segment column, so it serves lookups of all groups of one
        // segment, which the id-only key index cannot.
        builder.createIndex("UD_GROUP_IDX1").add(UD_SEGMENT_ID).add(ID);
        // The name and code fields supply the text used when a group is shown.
        TypeStringifiers.setNamingField(builder, EXT_NAME);
        TypeStringifiers.setCodeField(builder, EXT_CODE);
        // Registered as a callback for the builder's post-init step rather than run in this block.
        // It maps UdGroupLgType rows by group and language and translates the name through NAME.
        builder.postInit(() ->
        builder.createLg(UdGroupLgType.INSTANCE, UdGroupLgType.UD_GROUP_ID, UdGroupLgType.LANGUAGE_ISO_CODE)
                .translateName(UdGroupLgType.NAME));

        // Delete hook for one group. Given the deleted key, it returns a database action that
        // clears flat rows referring to that id in three roles: as level group, as user defined
        // group in the segment tables, and as root group.
        OnDelete.registerFunctor(INSTANCE, moKeyDeleted -> (db) -> {
            Integer udGroupId = moKeyDeleted.getValue(ID);
            // Rows where this group is the level group are removed from the flat group table and
            // from its language table.
            db.getDeleteBuilder(SUdGroupType.INSTANCE, Constraints.equal(SUdGroupType.LEVEL_UD_GROUP_ID, udGroupId)).getDeleter().delete();
            db.getDeleteBuilder(SUdGroupLgType.INSTANCE, Constraints.equal(SUdGroupLgType.LEVEL_UD_GROUP_ID, udGroupId)).getDeleter().delete();

            // In the flat segment tables the group is matched on their USER_DEFINED_GROUP_ID
            // column.
            db.getDeleteBuilder(SUdSegmentLgType.INSTANCE, Constraints.equal(SUdSegmentLgType.USER_DEFINED_GROUP_ID, udGroupId)).getDeleter().delete();
            db.getDeleteBuilder(SUdSegmentType.INSTANCE, Constraints.equal(SUdSegmentType.USER_DEFINED_GROUP_ID, udGroupId)).getDeleter().delete();

            // Also drops flat group rows whose root is this group. This reaches rows for other
            // level groups under it, which the level-id deletes above do not match.
            db.getDeleteBuilder(SUdGroupType.INSTANCE, Constraints.equal(SUdGroupType.ROOT_UD_GROUP_ID, udGroupId)).getDeleter().delete();
            db.getDeleteBuilder(SUdGroupLgType.INSTANCE, Constraints.equal(SUdGroupLgType.ROOT_UD_GROUP_ID, udGroupId)).getDeleter().delete();
        });

        // Bulk hook used when several groups are deleted together. It runs the same six deletes,
        // but with an IN constraint over all ids, so each table is touched once rather than once
        // per group.
        OnDelete.registerFunctorForMultipleOccurence(INSTANCE, moKeysDeleted -> (db) -> {
            // Collected into a Set, so duplicates collapse in the IN list. For example, keys 5, 5,
            // 7 give {5, 7}.
            Set<Integer> keys = moKeysDeleted.stream().map(key -> key.getValue(ID)).collect(Collectors.toSet());
            db.getDeleteBuilder(SUdGroupType.INSTANCE, Constraints.in(SUdGroupType.LEVEL_UD_GROUP_ID, keys)).getDeleter().delete();
            db.getDeleteBuilder(SUdGroupLgType.INSTANCE, Constraints.in(SUdGroupLgType.LEVEL_UD_GROUP_ID, keys)).getDeleter().delete();

            db.getDeleteBuilder(SUdSegmentLgType.INSTANCE, Constraints.in(SUdSegmentLgType.USER_DEFINED_GROUP_ID, keys)).getDeleter().delete();
            db.getDeleteBuilder(SUdSegmentType.INSTANCE, Constraints.in(SUdSegmentType.USER_DEFINED_GROUP_ID, keys)).getDeleter().delete();

            db.getDeleteBuilder(SUdGroupType.INSTANCE, Constraints.in(SUdGroupType.ROOT_UD_GROUP_ID, keys)).getDeleter().delete();
            db.getDeleteBuilder(SUdGroupLgType.INSTANCE, Constraints.in(SUdGroupLgType.ROOT_UD_GROUP_ID, keys)).getDeleter().delete();
        });

        // Seeds the default group with id -1 and '-' as code and name. Its segment is also -1, the
        // default segment that UdSegmentType creates.
        new MoTTypoType(UdSegmentType.DEFAULT_CLASSIF_ID, "-", "-");
    }

    /**
     * Builds one fixed group row, with the segment link set to the same id as the group.
     * Registering with the builder is a side effect of construction, which is why the static block
     * calls new without keeping the result.
     */
    static class MoTTypoType extends WritableManagedObject {
        MoTTypoType(Integer groupId, String extCode, String extName) {
            super(INSTANCE);
            set(ID, groupId);
            set(EXT_CODE, extCode);
            set(EXT_NAME, extName);
            set(UD_SEGMENT_ID, groupId);

            builder.add(this);
        }
    }
}
