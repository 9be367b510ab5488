/*
 * Keeps in memory the segment, group, translated-name and hierarchy rows that a classification
 * creation rule looks up, so those lookups need no repeated queries. initCache clears every map
 * and reloads them from the database. The hierarchy maps are filled first, because building group
 * paths walks ancestorIdByGroupId. Groups are keyed by a formatted path of codes running from the
 * root group down, built by createBucketPath. The get, getOrCreate and update methods then keep
 * the maps in step with rows the rule creates or renames, without touching the database
 * themselves.
 */
package com.brabetor.di.rules.load.beforetransco;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

class ClassificationCreationRuleCache {
    /**
     * Segments keyed by external code; if two rows share a code, the last one loaded wins.
     */
    private final Map<String, ManagedObject> udSegmentMoByCode;
    /**
     * Translated segment names keyed by segment id and language ISO code.
     */
    private final Map<KeyPair<Integer, String>, String> udSegmentNameByIdAndLanguage;

    /**
     * Groups keyed by the string TreatmentsUtils.getFormatedArray builds from the code path, so
     * equal codes under different parents map to different entries.
     */
    private final Map<String, ManagedObject> udGroupMoBySegmentIdAndCode;
    private final Map<KeyPair<Integer, String>, String> udGroupNameByIdAndLanguage;
    /**
     * Pairs of (ancestor id, group id), used to tell whether a hierarchy row already exists.
     */
    private final Set<KeyPair<Integer, Integer>> udHierarchySet;
    /**
     * Each group's ancestor id; when a group has several hierarchy rows, only the last one read is
     * kept, so path building follows one ancestor per group.
     */
    private final Map<Integer, Integer> ancestorIdByGroupId;

    ClassificationCreationRuleCache() {
        udSegmentMoByCode = new HashMap<>();
        udSegmentNameByIdAndLanguage = new HashMap<>();

        udGroupMoBySegmentIdAndCode = new HashMap<>();
        udGroupNameByIdAndLanguage = new HashMap<>();
        udHierarchySet = new HashSet<>();
        ancestorIdByGroupId = new HashMap<>();
    }

    void initCache(Db db) {
        // Clearing first lets initCache be called again to reload without stale entries surviving.
        clear();

        db.getQueryBuilder(UdHierarchyType.INSTANCE).getQuery().executeAsMoList()
                .forEach(mo -> udHierarchySet.add(new KeyPair<>(mo.get(UdHierarchyType.ANCESTOR_ID), mo.get(UdHierarchyType.GROUP_ID))));

        db.getQueryBuilder(UdHierarchyType.INSTANCE).getQuery().executeAsMoList()
                .forEach(mo -> ancestorIdByGroupId.put(mo.get(UdHierarchyType.GROUP_ID), mo.get(UdHierarchyType.ANCESTOR_ID)));

        // These loads must follow the hierarchy loads, because initUdGroupMoCache reads
        // ancestorIdByGroupId to build paths.
        initUdSegmentMoCache(db);
        initUdSegmentLgCache(db);
        initUdGroupMoCache(db);
        initUdGroupLgCache(db);
    }


    private void initUdGroupMoCache(Db db) {
        MoList allUdGroupMos = db.getQueryBuilder(UdGroupType.INSTANCE)
                .select(UdGroupType.EXT_CODE)
                .select(UdGroupType.EXT_NAME)
                .select(UdGroupType.UD_SEGMENT_ID)
                .getQuery()
                .executeAsMoList();

        // Index of every group by id for ancestor lookups; Collectors.toMap throws
        // IllegalStateException if two rows share an id.
        Map<Integer, ManagedObject> udGroupMoById = allUdGroupMos.stream()
                .collect(Collectors.toMap(udGroupMo -> udGroupMo.get(UdGroupType.ID), group -> group));

        for (ManagedObject udGroupMo : allUdGroupMos) {
            Integer udGroupId = udGroupMo.get(UdGroupType.ID);
            ManagedObject ancestorGroupMo = getAncestorGroupMo(udGroupMoById, udGroupId);

            String udGroupCode = udGroupMo.getCode();
            // Groups without a code get no cache entry, so getUdGroupMo never finds them.
            if (StringUtils.isEmpty(udGroupCode))
                continue;

            List<String> udGroupPathList = new ArrayList<>();
            udGroupPathList.add(udGroupCode);

            // A group with no known ancestor is stored under its own code alone.
            if (ancestorGroupMo != null)
                createBucketPath(ancestorGroupMo, udGroupMoById, udGroupPathList);

            udGroupMoBySegmentIdAndCode.put(TreatmentsUtils.getFormatedArray(udGroupPathList), udGroupMo);
        }
    }

    /**
     * Prepends ancestor codes until it reaches a root group, one whose id equals its segment id.
     * For example, root "R", then "A", then group "B" gives [R, A, B]. An ancestor with an empty
     * code, or a path longer than the rule's bucket levels, clears the whole list. The length check
     * also ends the recursion when the hierarchy contains a cycle.
     */
    private void createBucketPath(ManagedObject ancestorGroupMo, Map<Integer, ManagedObject> udGroupMoById, List<String> udgroupPathList) {
        if (StringUtils.isEmpty(ancestorGroupMo.getCode())) {
            udgroupPathList.clear();
            return;
        }
        // With a limit of 3, group B under A under R passes the check at sizes 1 and 2 and ends as
        // [R, A, B]; a further ancestor finds size 3 and clears the list, so a path holds at most
        // MAX_BUCKET_LEVEL codes.
        if (udgroupPathList.size() >= ClassificationCreationRuleFunctor.MAX_BUCKET_LEVEL) {
            udgroupPathList.clear();
            return;
        }

        // Inserting at index 0 keeps the list ordered from root to leaf as the recursion climbs.
        udgroupPathList.add(0, ancestorGroupMo.getCode());

        // A root group has the same id as its segment, so the climb stops here even if a hierarchy
        // row names an ancestor for it.
        if (IntegerUtils.equals(ancestorGroupMo.get(UdGroupType.ID), ancestorGroupMo.get(UdGroupType.UD_SEGMENT_ID)))
            return;

        // If the ancestor's own ancestor is unknown, the path stops at this ancestor.
        ManagedObject nextAncestorGroupMo = getAncestorGroupMo(udGroupMoById, ancestorGroupMo.get(UdGroupType.ID));
        if (nextAncestorGroupMo != null)
            createBucketPath(nextAncestorGroupMo, udGroupMoById, udgroupPathList);
    }

    private ManagedObject getAncestorGroupMo(Map<Integer, ManagedObject> udGroupMoById, Integer udGroupId) {
        // A group with no hierarchy row gives a null id, and HashMap.get(null) then returns null,
        // so the caller sees no ancestor.
        Integer ancestorGroupId = ancestorIdByGroupId.get(udGroupId);
        return udGroupMoById.get(ancestorGroupId);
    }

    private void initUdGroupLgCache(Db db) {
        MoList allUdGroupMos = db.getQueryBuilder(UdGroupLgType.INSTANCE)
                .selectAll()
                .getQuery()
                .executeAsMoList();

        // A repeated (group id, language) pair keeps the last name read.
        allUdGroupMos.forEach(mo -> udGroupNameByIdAndLanguage.put(
                new KeyPair<>(mo.get(UdGroupLgType.UD_GROUP_ID), mo.get(UdGroupLgType.LANGUAGE_ISO_CODE)),
                mo.get(UdGroupLgType.NAME)
        ));
    }

    private void initUdSegmentMoCache(Db db) {
        MoList allUdSegmentMos = db.getQueryBuilder(UdSegmentType.INSTANCE)
                .select(UdSegmentType.EXT_CODE)
                .select(UdSegmentType.EXT_NAME)
                .select(UdSegmentType.IS_EXTERNAL)
                .getQuery()
                .executeAsMoList();

        allUdSegmentMos.forEach(udSegmentMo -> udSegmentMoByCode.put(udSegmentMo.get(UdSegmentType.EXT_CODE), udSegmentMo));
    }

    private void initUdSegmentLgCache(Db db) {
        MoList allUdSegmentMos = db.getQueryBuilder(UdSegmentLgType.INSTANCE)
                .selectAll()
                .getQuery()
                .executeAsMoList();

        allUdSegmentMos.forEach(mo -> udSegmentNameByIdAndLanguage.put(
                new KeyPair<>(mo.get(UdSegmentLgType.UD_SEGMENT_ID), mo.get(UdSegmentLgType.LANGUAGE_ISO_CODE)),
                mo.get(UdSegmentLgType.NAME)
        ));
    }

    ManagedObject getUdSegmentMo(String udSegmentCode) {
        return udSegmentMoByCode.get(udSegmentCode);
    }

    /**
     * The code must already be cached, or udSegmentMo is null. The cached object is replaced by a
     * rebuilt copy carrying the new name rather than edited in place.
     */
    void updateUdSegmentName(String udSegmentCode, String udGroupName) {
        ManagedObject udSegmentMo = udSegmentMoByCode.get(udSegmentCode);
        ManagedObjectBuilder builder = udSegmentMo.cloneBuilder();
        builder.set(UdSegmentType.EXT_NAME, udGroupName);
        udSegmentMoByCode.put(udSegmentCode, builder.getMo());
    }

    ManagedObject getUdGroupMo(String udGroupPath) {
        return udGroupMoBySegmentIdAndCode.get(udGroupPath);
    }

    /**
     * Arguments come name first, then path, the reverse order of updateUdSegmentName. The path
     * must already be a key, and the entry is replaced by a rebuilt copy carrying the new name.
     */
    void updateUdGroupName(String udGroupName, String groupPath) {
        ManagedObject udGroupMo = udGroupMoBySegmentIdAndCode.get(groupPath);
        ManagedObjectBuilder builder = udGroupMo.cloneBuilder();
        builder.set(UdGroupType.EXT_NAME, udGroupName);
        udGroupMoBySegmentIdAndCode.put(groupPath, builder.getMo());
    }

    String getUdSegmentLgName(KeyPair<Integer, String> keyPair) {
        return udSegmentNameByIdAndLanguage.get(keyPair);
    }

    /**
     * Only the cache changes; the database row is written elsewhere.
     */
    void updateUdSegmentLgName(KeyPair<Integer, String> udSegmentIdAndLanguage, String udSegmentName) {
        udSegmentNameByIdAndLanguage.put(udSegmentIdAndLanguage, udSegmentName);
    }

    String getUdGroupLgName(KeyPair<Integer, String> keyPair) {
        return udGroupNameByIdAndLanguage.get(keyPair);
    }

    void updateUdGroupLgName(KeyPair<Integer, String> udGroupIdAndLanguage, String udGroupName) {
        udGroupNameByIdAndLanguage.put(udGroupIdAndLanguage, udGroupName);
    }

    boolean containsUdHierarchy(KeyPair<Integer, Integer> ancestorIdAndChildId) {
        return udHierarchySet.contains(ancestorIdAndChildId);
    }

    /**
     * Only the pair set changes; ancestorIdByGroupId stays as loaded.
     */
    void addUdHierarchy(KeyPair<Integer, Integer> ancestorIdAndChildId) {
        udHierarchySet.add(ancestorIdAndChildId);
    }

    ManagedObject getOrCreateUdSegmentMo(String udSegmentCode, Function<String, ManagedObject> function) {
        // The factory runs only when the code is absent or mapped to null, and whatever it
        // returns, even null, is stored and returned.
        if (udSegmentMoByCode.get(udSegmentCode) == null)
            udSegmentMoByCode.put(udSegmentCode, function.apply(udSegmentCode));

        return udSegmentMoByCode.get(udSegmentCode);
    }

    ManagedObject getOrCreateUdGroupMo(String udGroupCode, Integer udSegmentId, Function<KeyPair<String, Integer>, ManagedObject> function, String groupPath) {
        // The path alone is the cache key, while the factory receives only the code and segment
        // id, so the caller must pass the path that matches them.
        if (udGroupMoBySegmentIdAndCode.get(groupPath) == null) {
            udGroupMoBySegmentIdAndCode.put(groupPath, function.apply(new KeyPair<>(udGroupCode, udSegmentId)));
        }
        return udGroupMoBySegmentIdAndCode.get(groupPath);
    }

    /**
     * Empties every map and the set; initCache calls it before reloading.
     */
    public void clear() {
        udSegmentMoByCode.clear();
        udSegmentNameByIdAndLanguage.clear();
        udGroupMoBySegmentIdAndCode.clear();
        udGroupNameByIdAndLanguage.clear();
        udHierarchySet.clear();
        ancestorIdByGroupId.clear();
    }
}
