/*
 * Finds duplicated lines in one session's formatted data and reports them to the followup handler.
 * search counts key hashes that occur more than once, clears DUPLICATED_LINE_ID on pending audit
 * rows, then streams pending rows and checks each repeated hash once. The check reloads the rows
 * with that hash and groups them by the real values behind the key hash and the full hash, because
 * equal hashes can hide different values. Rows equal in all full fields are reported as duplicate
 * lines. Rows sharing only the key are reported as duplicate-key errors, unless the stream has an
 * aggregation rule or auto-increment ids. Only pending rows are reported; rows already loaded
 * serve as references.
 */
package com.brabetor.di.engine.load.duplicates;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.Format;
import com.brabetor.metamodel.di.audit.DIAuditType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DuplicatedLinesSearch {
    private static final Log log = LogFactory.getLog(DuplicatedLinesSearch.class);


    private final Dictionary.Stream stream;
    private final FollowupHandler followupHandler;
    /**
     * Taken from the format; chooses error or warning, and the fail flag, for lines identical in
     * all full fields.
     */
    private final boolean shouldFailOnTrueDoubles;
    /**
     * Set together with autoIncrementId, this makes checkDoubleLines report only lines identical
     * in all full fields.
     */
    private final boolean hasAggregationRule;
    private final Db db;

    private final ObjectType formatedDataType;
    private final boolean autoIncrementId;
    private final ObjectType mainDrimTableType;

    private final HashCalculator hashCalculator;

    private final Field fullHashField;
    private final Field keyHashField;

    private DuplicatedLinesSearch(Dictionary dictionary, Format format, FollowupHandler followupHandler, boolean hasAggregationRule,
                                  Db db) {
        this.followupHandler = followupHandler;
        this.shouldFailOnTrueDoubles = format.shouldFailOnTrueDoubles();
        this.hasAggregationRule = hasAggregationRule;
        this.db = db;

        formatedDataType = dictionary.getObjectType(format.getStreamName());
        this.stream = dictionary.getStream(format.getStreamName());

        this.autoIncrementId = stream.isAutoIncrementId();
        this.mainDrimTableType = stream.getMainDrimType();

        // Supplies the fields behind each hash column, which FalsePositiveDectionKey reads to
        // compare real values.
        this.hashCalculator = HashCalculator.initWithOnlyFunctionalKey(format, stream, format);

        fullHashField = formatedDataType.getField("FULL_HASH");
        keyHashField = formatedDataType.getField("KEY_HASH");

    }

    public static DuplicatedLinesSearch init(Format format, Dictionary dictionary, FollowupHandler followupHandler,
                                             boolean hasAggregationRule, Db db) {
        return new DuplicatedLinesSearch(dictionary, format, followupHandler, hasAggregationRule, db);
    }

    public void search(Integer sessionId) {
        // Returns before the flag reset, so DUPLICATED_LINE_ID values already stored stay as they
        // are.
        if (stream.byPassDoublesSearch()) {
            log.info("Searching double by passed");
            return;
        }
        log.info("Searching double keys");

        // All statuses, so a pending row that repeats a row already loaded in this session still
        // counts as non-unique.
        Constraint doublesConstraint = DuplicatedConstraints.getDuplicatedConstraintAllStatus(formatedDataType, sessionId);
        Set<Integer> hashesNotUnique = getHashesNotUnique(doublesConstraint);

        log.info("Updating double lines flags");
        // Clears DUPLICATED_LINE_ID on the session's pending audit rows before any new duplicate
        // is reported.
        db.getUpdateBuilder(DIAuditType.INSTANCE, DuplicatedConstraints.getAuditConstraint(sessionId))
                .update((Field) DIAuditType.DUPLICATED_LINE_ID, null)
                .getUpdater().update();

        // Try-with-resources closes the stream even if a check throws; the commit below then never
        // runs.
        try (final DuplicateMoStream moStream = new DuplicateMoStream(sessionId, formatedDataType, db)) {
            Set<Integer> checkedHashes = new HashSet<>();
            while (moStream.next()) {
                Integer hash = moStream.getHashValue(keyHashField);
                // Rows with a unique key hash are skipped; when the key hash is not computed the
                // set is empty and every row is skipped.
                if (!hashesNotUnique.contains(hash)) {
                    continue;
                }

                // One check per hash: with three pending rows of hash 42, checkDoubleLines runs
                // for the first and covers all three.
                if (!checkedHashes.contains(hash)) {
                    checkDoubleLines(moStream, sessionId);
                }
                checkedHashes.add(hash);
            }
        }
        db.commit();
    }

    private void checkDoubleLines(DuplicateMoStream moStream, Integer sessionId) {
        // Reloads all rows of the session with the current key hash, including rows already
        // loaded OK; equal hashes may still differ in values.
        MoList mosWithSameKeyHash = db.getQueryBuilder(
                formatedDataType,
                Constraints.and(DuplicatedConstraints.getDuplicatedConstraintAllStatus(formatedDataType, sessionId),
                        Constraints.equal(keyHashField, moStream.getHashValue(keyHashField)))
        ).selectAll().getQuery().executeAsMoList();
        // Rows already loaded OK are compared, but only pending rows are flagged.
        Set<Long> pendingAuditIds = new HashSet<>();
        for (ManagedObject mo : db.getQueryBuilder(formatedDataType,
                Constraints.and(DuplicatedConstraints.getDuplicatedConstraint(formatedDataType, sessionId),
                        Constraints.equal(keyHashField, moStream.getHashValue(keyHashField)))
        ).selectAll().getQuery().executeAsMoList()) {
            pendingAuditIds.add((Long) mo.get(formatedDataType.getField("FORMATED_DATA_ID")));
        }

        // The same rows are grouped twice, by key-field values and by full-field values, each
        // holding audit ids.
        MultiValuesHashMap<FalsePositiveDectionKey, Long> auditIdsByKey = new MultiValuesHashMap<>();
        MultiValuesHashMap<FalsePositiveDectionKey, Long> auditIdsByFullKey = new MultiValuesHashMap<>();

        for (ManagedObject mo : mosWithSameKeyHash) {
            FalsePositiveDectionKey fullKey = new FalsePositiveDectionKey(mo, hashCalculator.getFieldsUsedForHash(fullHashField));
            FalsePositiveDectionKey key = new FalsePositiveDectionKey(mo, hashCalculator.getFieldsUsedForHash(keyHashField));

            Long currentAuditId = (Long) mo.get(formatedDataType.getField("FORMATED_DATA_ID"));
            auditIdsByFullKey.add(fullKey, currentAuditId);
            auditIdsByKey.add(key, currentAuditId);
        }

        // Keeps only full-value groups with at least two rows.
        MultiValuesHashMap<FalsePositiveDectionKey, Long> identicalFullKeysAuditIdsByKey = searchIdenticalKeys(auditIdsByFullKey);
        // True only when every reloaded row sits in some identical group: rows 1, 2, 3 with 1 and
        // 2 equal and 3 different give false.
        boolean allLinesAreFullFieldsIdentical = !identicalFullKeysAuditIdsByKey.isEmpty()
                && identicalFullKeysAuditIdsByKey.values().containsAll(auditIdsByFullKey.values());
        if (allLinesAreFullFieldsIdentical) {
            writeMessageForFullFieldsDuplicatedLines(identicalFullKeysAuditIdsByKey, pendingAuditIds);
            return;
        }
        // With an aggregation rule, rows sharing only the key are left unreported.
        if (hasAggregationRule) {
            writeMessageForFullFieldsDuplicatedLines(identicalFullKeysAuditIdsByKey, pendingAuditIds);
            return;
        }
        if (autoIncrementId) {
            writeMessageForFullFieldsDuplicatedLines(identicalFullKeysAuditIdsByKey, pendingAuditIds);
            return;
        }
        // Reached only without aggregation rule or auto-increment id; each group here shares key
        // values across two or more rows.
        MultiValuesHashMap<FalsePositiveDectionKey, Long> identicalKeysAuditIdsByKey = searchIdenticalKeys(auditIdsByKey);
        for (FalsePositiveDectionKey key : identicalKeysAuditIdsByKey.keySet()) {
            // Key groups whose ids all lie in identical full-value groups are reported as full
            // duplicates, the others as duplicate keys.
            if (isOnlyFullFieldDuplicatedLines(identicalFullKeysAuditIdsByKey, identicalKeysAuditIdsByKey, key)) {
                writeMessageForDuplicatedLines(identicalKeysAuditIdsByKey.get(key), true, pendingAuditIds);
                continue;
            }
            writeMessageForDuplicatedLines(identicalKeysAuditIdsByKey.get(key), false, pendingAuditIds);
        }
    }

    /**
     * Returns false when no full-value group exists, so the key group is then reported as
     * duplicate keys.
     */
    private boolean isOnlyFullFieldDuplicatedLines(MultiValuesHashMap<FalsePositiveDectionKey, Long> identicalFullKeysAuditIdsByKey,
                                                   MultiValuesHashMap<FalsePositiveDectionKey, Long> identicalKeysAuditIdsByKey,
                                                   FalsePositiveDectionKey key) {
        return !identicalFullKeysAuditIdsByKey.values().isEmpty()
                && identicalFullKeysAuditIdsByKey.values().containsAll(identicalKeysAuditIdsByKey.get(key));
    }

    /**
     * Each entry is one group with its own key, so the reference id resets to the group's first
     * id; every pending id in the group is reported against it.
     */
    private void writeMessageForFullFieldsDuplicatedLines(MultiValuesHashMap<FalsePositiveDectionKey, Long> identicalFullKeysAuditId, Set<Long> pendingAuditIds) {
        FalsePositiveDectionKey firstKey = null;
        Long firstAuditId = null;
        for (Map.Entry<FalsePositiveDectionKey, List<Long>> entry : identicalFullKeysAuditId.entries()) {
            if (firstKey == null || !firstKey.equals(entry.getKey())) {
                firstKey = entry.getKey();
                firstAuditId = entry.getValue().get(0);
            }
            for (Long currentAuditId : entry.getValue()) {
                if (!pendingAuditIds.contains(currentAuditId)) {
                    continue;
                }
                // errorOrWarning yields an error when shouldFailOnTrueDoubles is set and a warning
                // otherwise.
                followupHandler.foundDuplicateLine(currentAuditId, firstAuditId, Message.errorOrWarning(
                        "msg.di.load.duplicateLineFound", shouldFailOnTrueDoubles)
                                .set("TABLE", mainDrimTableType.getTableName()),
                        shouldFailOnTrueDoubles);
            }
        }
    }

    /**
     * The reference is the list's first id even if that row is not pending, so pending rows can
     * point at a row already loaded.
     */
    private void writeMessageForDuplicatedLines(List<Long> auditIds, boolean isFullKey, Set<Long> pendingAuditIds) {
        Long firstAuditId = null;
        for (Long auditId : auditIds) {
            if (firstAuditId == null) {
                firstAuditId = auditId;
            }
            if (!pendingAuditIds.contains(auditId)) {
                continue;
            }
            if (isFullKey) {
                followupHandler.foundDuplicateLine(auditId, firstAuditId, Message.errorOrWarning(
                        "msg.di.load.duplicateLineFound", shouldFailOnTrueDoubles)
                                .set("TABLE", mainDrimTableType.getTableName()),
                        shouldFailOnTrueDoubles);
                continue;
            }
            // Key-only duplicates are always errors with the fail flag true, whatever the format
            // says.
            followupHandler.foundDuplicateLine(auditId, firstAuditId, Message.error("msg.di.load.duplicateKeyFound")
                    .set("TABLE", mainDrimTableType.getTableName()),
                    true);
        }
    }

    /**
     * Groups of one are dropped: {k1:[5], k2:[6,7]} gives {k2:[6,7]}.
     */
    private MultiValuesHashMap<FalsePositiveDectionKey, Long> searchIdenticalKeys(MultiValuesHashMap<FalsePositiveDectionKey, Long> auditIdsByKey) {
        MultiValuesHashMap<FalsePositiveDectionKey, Long> auditsKeys = new MultiValuesHashMap<>();
        auditIdsByKey.entries().forEach(falsePositiveDectionKeyListEntry -> {
            if (falsePositiveDectionKeyListEntry.getValue().size() > 1) {
                auditsKeys.addAll(falsePositiveDectionKeyListEntry.getKey(), falsePositiveDectionKeyListEntry.getValue());
            }
        });
        return auditsKeys;
    }

    private Set<Integer> getHashesNotUnique(Constraint constraint) {
        // Without a computed key hash, no hash counts as repeated and search flags nothing.
        if (!hashCalculator.isComputedHash(keyHashField)) {
            return Collections.emptySet();
        }
        AggregateQuery.AggregateValue<Integer>[] values =
                db.getAggregateBuilder(formatedDataType, constraint)
                        .groupBy(keyHashField)
                        .getCountDuplicatedQuery()
                        .getValues();
        HashSet<Integer> hashes = new HashSet<>();
        for (AggregateQuery.AggregateValue<Integer> value : values) {
            // The first group key component is the KEY_HASH value the query was grouped by.
            hashes.add((Integer) value.getGroupKey().getKey(0));
        }
        return hashes;
    }

    /**
     * Holds the real values of the hash's fields in field order; Arrays.equals and Arrays.hashCode
     * compare element by element, so rows with equal hashes but different values fall into
     * separate groups.
     */
    private static class FalsePositiveDectionKey {
        private final Object[] key;

        private FalsePositiveDectionKey(ManagedObject disMo, HashValueGetter[] fields) {
            key = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                Object value = fields[i].getValue(disMo);
                key[i] = value;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FalsePositiveDectionKey that = (FalsePositiveDectionKey) o;
            return Arrays.equals(key, that.key);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(key);
        }
    }
}
