/*
 * Reads the typogen values attached to instruments, limited to a set of sources, and caches the
 * rows per instrument. Two AttrInstrTypogenValueContainer instances split the typogen types
 * between them. One loads only the types listed in TYPOGEN_TYPES_USED_IN_COMPUTATION and the other
 * loads every other type, so a row belongs to exactly one container. Each container owns one
 * prepared query whose instrument id operand is rebound before each run, and it keeps the results
 * in a map so each instrument is queried at most once per container. The typed getters pick a
 * container from the requested type and return one field of the first matching row; close releases
 * both queries.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeTypeInitialMoIds;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;

/**
 * Manager permettant de récupérer les valeurs des typogen pour un instrument sur plusieurs sources.
 */
public class InstrumentTypogenMultiSourceManager implements AutoCloseable {
    private final AttrInstrTypogenValueContainer attrInstrTypogenUsedInComputationValueContainer;
    private final AttrInstrTypogenValueContainer attrInstrTypogenValueContainer;

    InstrumentTypogenMultiSourceManager(Db db, Set<Integer> sourceIds) {
        // The two constraints are complementary (notIn and in on the same set), so a row with a
        // given typogen type can match only one of the two queries, and getAllFreeValueMos can
        // merge both lists without the same row appearing twice.
        this.attrInstrTypogenValueContainer = new AttrInstrTypogenValueContainer(db, sourceIds, Constraints.notIn(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, TTypogenTypeTypeInitialMoIds.TYPOGEN_TYPES_USED_IN_COMPUTATION));
        this.attrInstrTypogenUsedInComputationValueContainer = new AttrInstrTypogenValueContainer(db, sourceIds, Constraints.in(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, TTypogenTypeTypeInitialMoIds.TYPOGEN_TYPES_USED_IN_COMPUTATION));
    }

    /**
     * This overload takes the release number from the instrument object but the instrument id from
     * the caller, and the two are not checked against each other.
     */
    public Integer getFreeLinkValue(Integer instrumentId, Integer typogenTypeId, Date instrumentDate, ManagedObject instrumentMo) throws InvalidDataException {
        final Integer releaseNumber = instrumentMo.get(ATTRInstrumentType.RELEASE_NUMBER);
        return getFreeLinkValue(instrumentId, releaseNumber, typogenTypeId, instrumentDate);
    }

    public Integer getFreeLinkValue(Integer instrumentId, Integer releaseNumber, Integer typogenTypeId, Date instrumentDate) throws InvalidDataException {
        return getTypogenValue(getInstrumentTypogenMos(instrumentId, typogenTypeId), releaseNumber, typogenTypeId, instrumentDate, AttrInstrumentTypogenType.LINK_VALUE);
    }

    /**
     * Routes on the same set used by the constructor constraints. For example, a type id in
     * TYPOGEN_TYPES_USED_IN_COMPUTATION is only ever loaded by the computation container, so
     * looking it up in the other container would find no row.
     */
    private List<ManagedObject> getInstrumentTypogenMos(Integer instrumentId, Integer typogenTypeId) {
        final List<ManagedObject> instrTypogenMos;
        if (TTypogenTypeTypeInitialMoIds.TYPOGEN_TYPES_USED_IN_COMPUTATION.contains(typogenTypeId)) {
            instrTypogenMos = this.attrInstrTypogenUsedInComputationValueContainer.getOrLoadMos(instrumentId);
        } else {
            instrTypogenMos = this.attrInstrTypogenValueContainer.getOrLoadMos(instrumentId);
        }
        return instrTypogenMos;
    }

    public Double getDoubleValue(Integer instrumentId, Integer releaseNumber, Integer typogenTypeId, Date instrumentDate) throws InvalidDataException {
        return getTypogenValue(getInstrumentTypogenMos(instrumentId, typogenTypeId), releaseNumber, typogenTypeId, instrumentDate, AttrInstrumentTypogenType.DOUBLE_VALUE);
    }

    public Date getDateValue(Integer instrumentId, Integer releaseNumber, Integer typogenTypeId, Date instrumentDate) throws InvalidDataException {
        return getTypogenValue(getInstrumentTypogenMos(instrumentId, typogenTypeId), releaseNumber, typogenTypeId, instrumentDate, AttrInstrumentTypogenType.DATE_VALUE);
    }

    /**
     * Merges both containers' rows for the instrument, loading each on first use, and keeps the
     * rows matching the instrument's release number and the date. Unlike the single-value getters,
     * it applies no typogen type filter, so every type is returned.
     */
    public MoList getAllFreeValueMos(ManagedObject instrumentMo, Date instrumentDate) throws InvalidDataException {
        final Integer instrumentId = instrumentMo.get(ATTRInstrumentType.ID);

        List<ManagedObject> instrTypogenMos = new ArrayList<>();
        instrTypogenMos.addAll(this.attrInstrTypogenUsedInComputationValueContainer.getOrLoadMos(instrumentId));
        instrTypogenMos.addAll(this.attrInstrTypogenValueContainer.getOrLoadMos(instrumentId));

        return MoUtils.filter(instrTypogenMos, AttrInstrumentTypogenType.getAttrInstrumentTypogenFilter(instrumentMo.get(ATTRInstrumentType.RELEASE_NUMBER), instrumentDate));
    }

    /**
     * Returns null both when no row matches the type, date and release number and when the matched
     * row's field is null. If several rows match, list order decides which one is used.
     */
    private <T> T getTypogenValue(List<ManagedObject> instrTypogenMos, Integer releaseNumber, Integer typogenTypeId, Date instrumentDate, Field<T> dateValue) {
        final Optional<ManagedObject> managedObject = MoUtils.findFirstMo(instrTypogenMos, AttrInstrumentTypogenType.getAttrInstrumentTypogenFilter(typogenTypeId, instrumentDate, releaseNumber));
        return managedObject.map(mo -> mo.get(dateValue)).orElse(null);
    }

    @Override
    public void close() {
        // Each container's close swallows its own exceptions, so the second close still runs if
        // the first one throws.
        this.attrInstrTypogenValueContainer.close();
        this.attrInstrTypogenUsedInComputationValueContainer.close();
    }

    /**
     * Holds one reusable query, restricted by source and by a typogen type constraint, plus a
     * per-instrument cache of its results.
     */
    protected static class AttrInstrTypogenValueContainer {
        final ValueOperand attrInstrIdTypogenOperand;
        final Query attrInstrumentTypogenQuery;
        /**
         * Keyed by instrument id. An empty result is stored too, so an instrument with no rows is
         * not queried again.
         */
        final Map<Integer, List<ManagedObject>> attrInstrTypogenMosByInstrId = new HashMap<>();
        private final Set<Integer> sourceIds;
        final Db db;
        final Constraint typogenTypeConstraint;

        AttrInstrTypogenValueContainer(Db db, Set<Integer> sourceIds, Constraint typogenTypeConstraint) {
            this.sourceIds = sourceIds;
            this.attrInstrIdTypogenOperand = new ValueOperand(AttrInstrumentTypogenType.ATINS_ID);
            this.typogenTypeConstraint = typogenTypeConstraint;
            this.db = db;
            // The query is built once, with the operand as a placeholder for the instrument id. It
            // is reused across getOrLoadMos calls and released only in close.
            this.attrInstrumentTypogenQuery = db.getQueryBuilder(AttrInstrumentTypogenType.INSTANCE,
                            and(
                                    equal(AttrInstrumentTypogenType.ATINS_ID, this.attrInstrIdTypogenOperand),
                                    getSourceConstraint(),
                                    typogenTypeConstraint
                            )
                    ).selectAll()
                    .getNotAutoClosedQuery();
        }

        private Constraint getSourceConstraint() {
            // A null source set removes the source restriction entirely, so rows from every source
            // are loaded; a non-null set, even an empty one, is passed to in as is.
            if (sourceIds != null) {
                return in(AttrInstrumentTypogenType.SOURCE_ID, sourceIds);
            }
            return Constraint.NULL_CONSTRAINT;
        }

        List<ManagedObject> getOrLoadMos(Integer instrumentId) {
            if (!attrInstrTypogenMosByInstrId.containsKey(instrumentId)) {
                // Rebinding the shared operand and then executing lets one query serve every
                // instrument. For example, the first call for instrument 42 runs the query with
                // ATINS_ID = 42 and stores the list, and later calls for 42 return that stored
                // list without touching the database.
                this.attrInstrIdTypogenOperand.setValue(instrumentId);
                attrInstrTypogenMosByInstrId.put(instrumentId, this.attrInstrumentTypogenQuery.executeAsMoList());
            }
            return attrInstrTypogenMosByInstrId.get(instrumentId);
        }

        public void close() {
            try {
                this.attrInstrumentTypogenQuery.close();
            } catch (Exception exc) {
                // closing failures are ignored
            }
        }
    }
}
