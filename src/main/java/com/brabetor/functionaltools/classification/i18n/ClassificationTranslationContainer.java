package com.brabetor.functionaltools.classification.i18n;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

public class ClassificationTranslationContainer {

    private final ClassifInfo classifInfo = new ClassifInfo();

    /**
     * Fills this internal classification datas with label given in language given as paramater in segment given as parameter
     * @param classifId segment label is needed
     * @param language label expected
     * @param db Interface for executing queries
     */
    public ClassificationTranslationContainer(final Integer classifId, final String language, final Db db) {
        // A null classification leaves the map empty, so every getName call then returns null.
        if (classifId == null) {
            return;
        }
        // Joins group labels to their groups so that only groups of the given segment and language
        // are read, fetching just the name and group id.
        final List<ManagedObject> udGroupLgMos = db
                .getQueryBuilder(UdGroupLgType.INSTANCE, and(equal(UdGroupType.ID, UdGroupLgType.UD_GROUP_ID), equal(UdGroupType.UD_SEGMENT_ID, classifId), equal(UdGroupLgType.LANGUAGE_ISO_CODE, language)))
                .select(UdGroupLgType.NAME)
                .select(UdGroupLgType.UD_GROUP_ID)
                .getQuery()
                .executeAsMoList();

        for (final ManagedObject udGroupLgMo : udGroupLgMos) {
            this.classifInfo.add(udGroupLgMo);
        }
    }

    /**
     * Returns the name of udGroupMo or null if name is not defined for this classification.
     */
    public String getName(final Integer groupId) {
        return this.classifInfo.getName(groupId);
    }


    private static class ClassifInfo {
        private final Map<Integer, String> udGroupNameById = new HashMap<>();

        void add(final ManagedObject udGroupLgMo) {
            // A later row for the same group id overwrites the earlier name, so at most one label
            // is kept per group.
            this.udGroupNameById.put(udGroupLgMo.get(UdGroupLgType.UD_GROUP_ID), udGroupLgMo.get(UdGroupLgType.NAME));
        }

        String getName(final Integer groupId) {
            // A group with no row answers null here, the same as a row whose name is null.
            if(!this.udGroupNameById.containsKey(groupId)) {
                return null;
            }
            return this.udGroupNameById.get(groupId);
        }
    }
}
