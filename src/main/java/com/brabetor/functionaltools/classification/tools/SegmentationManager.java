/*
 * Loads the flat copy of one segmentation into memory and answers lookups on it. The constructor
 * runs three queries: one for the segmentation's own row, one for its flat group rows and one for
 * its per-language group rows, and it indexes the last two by level group id. getFlatGroup and
 * getFlatGroupLgs then read only those maps. When a group has no row they throw an
 * InvalidDataException, and when a group has fewer or more language rows than there are languages
 * they log a warning. The group name used in these messages comes from an extra query made only
 * when a message is built.
 */
package com.brabetor.functionaltools.classification.tools;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.flat.SUdGroupLgType;
import com.brabetor.metamodel.segmentation.flat.SUdGroupType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SegmentationManager {

    /**
     * One flat group row per level group id, filled once by the constructor; a later row with the
     * same level id replaces an earlier one.
     */
    private final Map<Integer, ManagedObject> sUdGroupsByGroupId = new HashMap<>();
    /**
     * Language rows grouped under their level group id, so one group can hold several rows.
     */
    private final MultiValuesHashMap<Integer, ManagedObject> sUdGroupLgsByGroupId = new MultiValuesHashMap<>();
    /**
     * Every distinct language code found among all language rows of the segmentation, used as the
     * expected per-group row count.
     */
    private final Set<String> languages = new HashSet<>();
    private final String segmentName;
    private final Db db;
    private final TechnicalMessageHandler messageHandler;

    public SegmentationManager(Integer segmentationId, Db db, TechnicalMessageHandler messageHandler) {
        this.db = db;
        this.messageHandler = messageHandler;
        // The segmentation row is needed only to derive segmentName for messages.
        ManagedObject udMo = db.getQueryBuilder(UdSegmentType.INSTANCE, Constraints.equal((Field) UdSegmentType.ID, segmentationId))
                .selectAll()
                .getQuery()
                .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
        // A null or empty external name falls back to the external code.
        if (StringUtils.isEmptyString((String) udMo.get((Field) UdSegmentType.EXT_NAME))) {
            segmentName = (String) udMo.get((Field) UdSegmentType.EXT_CODE);
        } else {
            segmentName = (String) udMo.get((Field) UdSegmentType.EXT_NAME);
        }

        List<ManagedObject> sUdGroups = db.getQueryBuilder(SUdGroupType.INSTANCE,
                Constraints.equal((Field) SUdGroupType.ROOT_UD_GROUP_ID, segmentationId))
                .selectAll()
                .getQuery()
                .executeAsMoList();
        for (ManagedObject mo : sUdGroups) {
            // The key is the level group id, which is the id callers later pass to getFlatGroup.
            sUdGroupsByGroupId.put((Integer) mo.get((Field) SUdGroupType.LEVEL_UD_GROUP_ID), mo);
        }
        List<ManagedObject> sUdGroupLgs = db.getQueryBuilder(SUdGroupLgType.INSTANCE,
                Constraints.equal((Field) SUdGroupLgType.ROOT_UD_GROUP_ID, segmentationId))
                .selectAll()
                .getQuery()
                .executeAsMoList();
        for (ManagedObject mo : sUdGroupLgs) {
            sUdGroupLgsByGroupId.add((Integer) mo.get((Field) SUdGroupLgType.LEVEL_UD_GROUP_ID), mo);
            // Gathering codes from every group gives the full language set even when single groups
            // lack some translations.
            languages.add((String) mo.get((Field) SUdGroupLgType.LANGUAGE_ISO_CODE));
        }
    }

    public ManagedObject getFlatGroup(Integer groupId) {
        ManagedObject managedObject = sUdGroupsByGroupId.get(groupId);
        // A group with no flat row is treated as corrupt data rather than returned as null.
        if (managedObject == null) {
            throw new InvalidDataException(Message.error("msg.segmentation.missingTypeForGroup")
            .set("SEGMENT", segmentName)
            .set("GROUP", getGroupName(groupId))
            .set("TYPE", "SUdGroup"));
        }
        return managedObject;
    }

    public List<ManagedObject> getFlatGroupLgs(Integer groupId) {
        List<ManagedObject> lgs = sUdGroupLgsByGroupId.get(groupId);
        // This emptiness check treats a group with no language rows as missing data, like
        // getFlatGroup does.
        if (lgs.isEmpty()) {
            throw new InvalidDataException(Message.error("msg.segmentation.missingTypeForGroup")
            .set("SEGMENT", segmentName)
            .set("GROUP", getGroupName(groupId))
            .set("TYPE", "SUdGroupLg"));
        }
        // Example: the languages are en and fr, and a group only has an en row; then 1 differs
        // from 2, a warning is logged, and the single row is still returned.
        if (lgs.size() != languages.size()) {
            Message message = Message.warning("msg.segmentationManager.missingTranslationForGroup")
                    .set("GROUP", getGroupName(groupId))
                    .set("GROUPID", groupId)
                    .set("SEGMENT", segmentName);
            messageHandler.log(message, null, null);
        }
        return lgs;
    }

    public Set<String> getLanguages() {
        // Callers get a read-only view, so the language set stays as the constructor built it.
        return Collections.unmodifiableSet(languages);
    }

    private String getGroupName(Integer groupId) {
        ManagedObject managedObject = db.getQueryBuilder(UdGroupType.INSTANCE, Constraints.equal((Field) UdGroupType.ID, groupId))
                .select((Field) UdGroupType.EXT_NAME)
                .select((Field) UdGroupType.EXT_CODE)
                .getQuery()
                .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
        // Only a null name falls through to the code, so an empty name is returned as is.
        if (managedObject.get((Field) UdGroupType.EXT_NAME) != null) {
            return (String) managedObject.get((Field) UdGroupType.EXT_NAME);
        } else if (managedObject.get((Field) UdGroupType.EXT_CODE) != null) {
            return (String) managedObject.get((Field) UdGroupType.EXT_CODE);
        } else {
            // Both fields null yields a readable placeholder instead of failing while an error
            // message is being built.
            return "UdGroup " + groupId + " not found : data seems corrupted";
        }
    }
}
