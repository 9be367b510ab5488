/*
 * Answers classification override lookups for a portfolio, instrument, date and typology
 * descriptor. It returns the overriding typology id, or null when no override row covers the date.
 * Override rows are read from the database on a portfolio's first use and kept in a per-portfolio
 * cache until close clears it, so later lookups are served from memory. The public lookups try the
 * portfolio itself first and fall back to a distinct father portfolio only when that finds
 * nothing. Each cached entry groups its rows by instrument and applies the date window in memory,
 * with the begin date inclusive and the end date exclusive.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.functionaltools.classification.services.TypologyDescriptorManager;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OverridenClassificationManager {

    private final InstrumentNameProvider instrumentNameProvider;
    private final Db db;
    /**
     * Cache of loaded override rows keyed by portfolio id. An entry normally holds every row of
     * its portfolio; an entry loaded under a date constraint is removed again by
     * getOverridenValueWithConstraintOptimize when the call created it.
     */
    private final Map<Integer, OverridenClassification> overiddenClassificationByPortfId = new HashMap<Integer, OverridenClassification>();

    public OverridenClassificationManager(InstrumentNameProvider instrumentNameProvider, Db db) {
        this.instrumentNameProvider = instrumentNameProvider;
        this.db = db;
    }

    /**
     * Passes no message handler, so if this call is the first load for the portfolio, nothing is
     * logged for it.
     */
    public Object getOverridenValue(Integer portfolioId, Integer instrId, Date date, Integer typoDescId) {
        return getOverridenValue(portfolioId, instrId, date, typoDescId, null);
    }

    /**
     * Returns null for a null portfolio, but an empty set when the portfolio has no active
     * override for the instrument. Loading through here passes no handler, so if this call fills
     * the cache the override messages are never logged for that portfolio.
     */
    Set<Integer> getOverridenTypogenTypeIds(Integer portfolioId, Integer instrId, Date date, TypologyDescriptorManager typologyDescriptorManager) {
        if (portfolioId == null) return null;
        OverridenClassification overridenClassification = getOverridenClassification(portfolioId, null, date, Constraint.NULL_CONSTRAINT);
        return overridenClassification.getOverridenTypogenTypeIds(instrId, date, typologyDescriptorManager);
    }

    Object getOverridenValue(Integer portfolioId, Integer instrId, Date date, Integer typoDescId, TechnicalMessageHandler messageHandler) {
        // The message handler only takes effect on the call that first loads this portfolio,
        // because cached entries are never reloaded.
        if (portfolioId == null) return null;
        OverridenClassification overridenClassification = getOverridenClassification(portfolioId, messageHandler, date, Constraint.NULL_CONSTRAINT);
        return overridenClassification.getOverridenValue(instrId, date, typoDescId);
    }

    private Object getOverridenValueWithConstraintOptimize(Integer portfolioId, Integer instrId, Date date, Integer typoDescId) {
        if (portfolioId == null) return null;
        // Keeps only rows with begin date on or before the given date and end date null or
        // after it, matching the in-memory test. Rows loaded here are date filtered, so they are
        // not kept in the cache.
        Constraint constraintFinal = Constraints.and(Constraints.lesserThan(PtfClassificationOverrideType.BEGIN_DATE, date),
                Constraints.or(Constraints.isNull(PtfClassificationOverrideType.END_DATE), Constraints.greaterThan(PtfClassificationOverrideType.END_DATE, date)));
        // If a full entry already exists it is reused and the date constraint is never applied,
        // because the query only runs on a cache miss.
        boolean alreadyCached = overiddenClassificationByPortfId.containsKey(portfolioId);
        OverridenClassification overridenClassification = getOverridenClassification(portfolioId, null, date, constraintFinal);
        // Drops the date-filtered entry that getOverridenClassification just stored, so a later
        // unconstrained lookup reloads all rows instead of seeing a partial set.
        if (!alreadyCached) {
            overiddenClassificationByPortfId.remove(portfolioId);
        }
        return overridenClassification.getOverridenValue(instrId, date, typoDescId);
    }

    /**
     * Returns the cached entry for the portfolio, or on a miss queries rows matching the portfolio
     * id and the extra constraint (NULL_CONSTRAINT for a full load), then caches the result. It
     * never returns null: a portfolio without rows gets an empty entry, which is cached too so it
     * is not queried again.
     */
    @NotNull
    private OverridenClassification getOverridenClassification(Integer portfolioId, TechnicalMessageHandler messageHandler, Date date, Constraint constraint) {
        OverridenClassification overridenClassification = overiddenClassificationByPortfId.get(portfolioId);
        if (overridenClassification == null) {
            overridenClassification = new OverridenClassification();
            Constraint constraintFinal = Constraints.equal(PtfClassificationOverrideType.PORTF_ID, portfolioId);
            constraintFinal = Constraints.and(constraint, constraintFinal);
            // Ordering by instrument and then begin date keeps each instrument's rows ascending by
            // begin date, so the in-memory search returns the earliest-beginning row that covers a
            // date.
            List<ManagedObject> overridenMos = db.getQueryBuilder(PtfClassificationOverrideType.INSTANCE, constraintFinal)
                    .selectAll().orderBy(PtfClassificationOverrideType.INSTR_ID).orderBy(PtfClassificationOverrideType.BEGIN_DATE).getQuery().executeAsMoList();
            overridenClassification.addAll(instrumentNameProvider, overridenMos, messageHandler);
            overiddenClassificationByPortfId.put(portfolioId, overridenClassification);
        }
        return overridenClassification;
    }

    /**
     * Looks in ptfId first. It consults fatherPtfId only when the first lookup found nothing and
     * the father is set and differs from ptfId; e.g. with ptf 7, father 3 and no override on 7,
     * the override of 3 is returned. A null ptfId goes straight to the father.
     */
    public Object getOverridenValue(Integer fatherPtfId, Integer ptfId, Integer instrId, Date date, Integer typoDescId, TechnicalMessageHandler messageHandler) {
        Object overridenValue = getOverridenValue(ptfId, instrId, date, typoDescId, messageHandler);
        if (overridenValue != null) {
            return overridenValue;
        }
        if (fatherPtfId != null && !fatherPtfId.equals(ptfId)) {
            return getOverridenValue(fatherPtfId, instrId, date, typoDescId, messageHandler);
        }
        return null;
    }

    /**
     * Same fallback as the six-argument lookup, but through the date-constrained loading path and
     * without message logging.
     */
    public Object getOverridenValueWithConstraintOptimize(Integer fatherPtfId, Integer ptfId, Integer instrId, Date date, Integer typoDescId) {
        Object overridenValue = getOverridenValueWithConstraintOptimize(ptfId, instrId, date, typoDescId);
        if (overridenValue != null) {
            return overridenValue;
        }
        if (fatherPtfId != null && !fatherPtfId.equals(ptfId)) {
            return getOverridenValueWithConstraintOptimize(fatherPtfId, instrId, date, typoDescId);
        }
        return null;
    }

    /**
     * Empties the cache, so later lookups query the database again.
     */
    public void close() {
        overiddenClassificationByPortfId.clear();
    }

    /**
     * In-memory view of one portfolio's override rows, grouped by instrument id and kept in query
     * order.
     */
    private static class OverridenClassification {

        private final MultiValuesHashMap<Integer, ManagedObject> overridenValuesByInstrId = new MultiValuesHashMap<Integer, ManagedObject>();

        /**
         * Indexes every row under its instrument id. When a handler is given, it also logs one
         * info message per row with the portfolio, the instrument name at the begin date, the
         * descriptor and the validity window. A null end date is shown as "...", and the
         * Serializable cast lets the conditional mix that String with a Date.
         */
        void addAll(InstrumentNameProvider instrumentNameProvider, List<ManagedObject> overridenClassifMos, TechnicalMessageHandler messageHandler) {
            for (ManagedObject overridenClassifMo : overridenClassifMos) {
                overridenValuesByInstrId.add(overridenClassifMo.get(PtfClassificationOverrideType.INSTR_ID), overridenClassifMo);
                Date beginDate = overridenClassifMo.get(PtfClassificationOverrideType.BEGIN_DATE);
                Date endDate = overridenClassifMo.get(PtfClassificationOverrideType.END_DATE);
                Integer instrId = overridenClassifMo.get(PtfClassificationOverrideType.INSTR_ID);
                Integer portfId = overridenClassifMo.get(PtfClassificationOverrideType.PORTF_ID);
                Integer typoDescrId = overridenClassifMo.get(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID);

                if (messageHandler != null) {
                    Message message = Message.info("msg.classif.override").
                            setLgEntity("PTF", KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId)).
                            set("INSTR_NAME", instrumentNameProvider.getName(instrId, beginDate)).
                            set("TYPO", typoDescrId).
                            set("BEGIN_DATE", beginDate).
                            set("END_DATE", endDate == null ? "..." : (Serializable) endDate);
                    messageHandler.log(message, beginDate, endDate);
                }
            }
        }

        /**
         * Narrows the instrument's rows to the requested descriptor, then returns the TYPOLOGY_ID
         * of the first row whose window contains the date. The begin date is inclusive and the end
         * date exclusive: a row from day B to day E matches B and the day before E but not E. A
         * null end date matches every date from B onward.
         */
        private Object getOverridenValue(Integer instrId, Date date, Integer typoDescId) {
            List<ManagedObject> overridenMos = overridenValuesByInstrId.get(instrId);
            if (overridenMos.isEmpty()) {
                return null;
            }
            overridenMos = MoUtils.filter(overridenMos, PtfClassificationOverrideType.TYPOLOGY_DESCR_ID, typoDescId);
            if (overridenMos.isEmpty()) {
                return null;
            }

            for (ManagedObject overridenMo : overridenMos) {
                Date beginDate = overridenMo.get(PtfClassificationOverrideType.BEGIN_DATE);
                if (DateUtils.isAfterOrEquals(date, beginDate)) {
                    Date endDate = overridenMo.get(PtfClassificationOverrideType.END_DATE);
                    if (endDate == null || DateUtils.isBefore(date, endDate)) {
                        return overridenMo.get(PtfClassificationOverrideType.TYPOLOGY_ID);
                    }
                }
            }
            return null;
        }

        /**
         * Uses the same inclusive-begin, exclusive-end test, but across all descriptors. For each
         * active row it collects the typogen type id of the row's descriptor. Rows whose
         * descriptor is unknown to the manager, or has no typogen type, are skipped, and repeated
         * ids collapse in the set.
         */
        private Set<Integer> getOverridenTypogenTypeIds(Integer instrId, Date date, TypologyDescriptorManager typologyDescriptorManager) {
            Set<Integer> overridenTypogenTypeIds = new HashSet<Integer>();
            List<ManagedObject> overridenMos = overridenValuesByInstrId.get(instrId);
            if (overridenMos.isEmpty()) {
                return overridenTypogenTypeIds;
            }
            for (ManagedObject overridenMo : overridenMos) {
                Date beginDate = overridenMo.get(PtfClassificationOverrideType.BEGIN_DATE);
                if (DateUtils.isAfterOrEquals(date, beginDate)) {
                    Date endDate = overridenMo.get(PtfClassificationOverrideType.END_DATE);
                    if (endDate == null || DateUtils.isBefore(date, endDate)) {
                        Integer typologyDescrId = overridenMo.get(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID);
                        ManagedObject typologyDescriptorMo = typologyDescriptorManager.getTypologyDescriptor(typologyDescrId);
                        if (typologyDescriptorMo == null) continue;
                        Integer typogenTypeId = typologyDescriptorMo.get(TypologyDescriptionType.TYPOGEN_TYPE_ID);
                        if (typogenTypeId == null) continue;
                        overridenTypogenTypeIds.add(typogenTypeId);
                    }
                }
            }
            return overridenTypogenTypeIds;
        }
    }
}
