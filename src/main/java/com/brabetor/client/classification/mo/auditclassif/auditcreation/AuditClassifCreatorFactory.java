/*
 * Builds audit row creators that share one writable MoSet, one read-only set, one id source and
 * one user id. Each getCreator call returns a fresh creator bound to a group key. The caller
 * chains update calls to collect field values and then calls insert. Insert takes a new id,
 * creates the audit object, writes the collected values and sets the user id last. Because every
 * creator has its own value map, values set for one row never reach another row.
 */
package com.brabetor.client.classification.mo.auditclassif.auditcreation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.util.HashMap;
import java.util.Map;

public class AuditClassifCreatorFactory {

    private final MoSet moSet;
    private final ReadOnlyMoSet readOnlyMoSet;
    private final NextIdProvider nextIdProvider;
    /**
     * Written after all collected fields on every insert, whatever was put for TECH_USER_ID
     * through update.
     */
    private final Integer techUserId;

    private AuditClassifCreatorFactory(MoSet moSet,
            ReadOnlyMoSet readOnlyMoSet,
            NextIdProvider nextIdProvider,
            Integer techUserId) {
        this.moSet = moSet;
        this.readOnlyMoSet = readOnlyMoSet;
        this.nextIdProvider = nextIdProvider;
        this.techUserId = techUserId;
    }

    /**
     * Static entry point; the constructor is private, so instances are made only here.
     */
    public static AuditClassifCreatorFactory initialise(MoSet moSet, ReadOnlyMoSet readOnlyMoSet,
            NextIdProvider nextIdProvider,
            Integer techUserId) {
        return new AuditClassifCreatorFactory(moSet, readOnlyMoSet, nextIdProvider, techUserId);
    }

    /**
     * Each call returns a new creator with an empty value map, so concurrent or nested rows for
     * the same group stay separate.
     */
    public AuditClassifCreator getCreator(Key groupKey) {
        return new AuditClassifCreatorImpl(moSet, readOnlyMoSet, groupKey, nextIdProvider,
                techUserId);
    }

    private static class AuditClassifCreatorImpl implements AuditClassifCreator {

        private final MoSet moSet;
        private final ReadOnlyMoSet readOnlyMoSet;
        private final Key groupKey;
        private final NextIdProvider nextIdProvider;
        private final Integer techUserId;

        /**
         * Keyed by field, so a second update of the same field replaces the first value; HashMap
         * gives no fixed order for the writes in updateFields.
         */
        private final Map<Field, Object> valueByField = new HashMap<>();

        private AuditClassifCreatorImpl(MoSet moSet, ReadOnlyMoSet readOnlyMoSet, Key groupKey,
                NextIdProvider nextIdProvider,
                Integer techUserId) {
            this.moSet = moSet;
            this.readOnlyMoSet = readOnlyMoSet;
            this.groupKey = groupKey;
            this.nextIdProvider = nextIdProvider;
            this.techUserId = techUserId;
        }

        @Override
        public AuditClassifCreator update(Field field, Object value) {
            valueByField.put(field, value);
            // Returns this so callers can chain update calls and finish with insert.
            return this;
        }

        @Override
        public void insert() {
            // Every insert consumes one id from the provider before anything is written, even if a
            // later step fails.
            int auditId = nextIdProvider.nextId();
            Key auditKey = KeyBuilder.createSingle(ClassifAuditType.INSTANCE, auditId);
            // The group may be absent from the read-only set; in that case only the group id from
            // the key is recorded and the segment id is left unset.
            ManagedObject udGroupMo = readOnlyMoSet.findMo(groupKey);
            // The group id always comes from the key and overwrites any UD_GROUP_ID value set
            // earlier through update.
            update(ClassifAuditType.UD_GROUP_ID, groupKey.getValue(UdGroupType.ID));
            if (udGroupMo != null) {
                // Follows the group's UD_SEGMENT_ID link in the read-only set to reach the segment
                // whose id is stored on the audit row.
                ManagedObject classifMo = MoLinkUtils.findTargetMo(udGroupMo, UdGroupType.UD_SEGMENT_ID, readOnlyMoSet);
                update(ClassifAuditType.UD_SEGMENT_ID, classifMo.get(UdSegmentType.ID));
            }

            // The object must be created before the field updates that target its key.
            moSet.create(auditKey);
            updateFields(auditKey, valueByField);
            moSet.update(auditKey, ClassifAuditType.TECH_USER_ID, techUserId);
        }

        private void updateFields(Key auditKey, Map<Field, Object> valueByField) {
            for (Map.Entry<Field, Object> entry : valueByField.entrySet()) {
                moSet.update(auditKey, entry.getKey(), entry.getValue());
            }
        }
    }

}
