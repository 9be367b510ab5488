/*
 * Specialises InstrumentTypogenManager so that typogen rows are loaded only from a given
 * collection of sources. The overridden createTypogenCache builds two containers split on
 * DEFAULT_PRELOADED_TYPOGEN_TYPES, one for the preloaded types and one for all other types. Each
 * container replaces its parent's load query with one that also filters on the source ids.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;

import java.util.Collection;
import java.util.List;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;

public class MultiSourceInstrumentTypogenManager extends InstrumentTypogenManager {
    private final Collection<Integer> sourcesIds;

    public MultiSourceInstrumentTypogenManager(Db db, Collection<Integer> sourcesIds) {
        // A fresh default InstrumentTypogenConfiguration is passed to the parent.
        super(db, new InstrumentTypogenConfiguration());
        this.sourcesIds = sourcesIds;
    }


    @Override
    protected void createTypogenCache(Db db, InstrumentTypogenConfiguration configuration, Collection<Integer> typogenTypeIds) {
        // Uses notIn and in on the same type set, so each typogen type is served by exactly one of
        // the two caches.
        this.typogenCache = new MultiSourcesAttrInstrTypogenValueContainer(configuration, this.sourcesIds, Constraints.notIn(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, DEFAULT_PRELOADED_TYPOGEN_TYPES), db);
        this.preloadedTypogenCache = new MultiSourcesAttrInstrTypogenValueContainer(configuration, this.sourcesIds, Constraints.in(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, DEFAULT_PRELOADED_TYPOGEN_TYPES), db);
    }

    protected static class MultiSourcesAttrInstrTypogenValueContainer extends InstrumentTypogenManager.TypogenCache {

        MultiSourcesAttrInstrTypogenValueContainer(InstrumentTypogenConfiguration configuration, Collection<Integer> sourcesIds, Constraint constraint, Db db) {
            super(configuration, constraint, db);
            // The parent constructor may already have built a load query, so it is closed before
            // being replaced and is not left open.
            if (this.loadQuery != null) {
                this.loadQuery.close();
            }
            // Keeps the parent's instrument id operand and typogen type constraint, and adds an in
            // constraint on the source ids.
            this.loadQuery = db.getQueryBuilder(AttrInstrumentTypogenType.INSTANCE,
                            and(
                                    equal(AttrInstrumentTypogenType.ATINS_ID, this.instrumentIdOperand),
                                    in(AttrInstrumentTypogenType.SOURCE_ID, sourcesIds),
                                    this.typogenTypeConstraint)
                    ).selectAll()
                    .getNotAutoClosedQuery();
        }

        @Override
        void applyViewForAttrInstrumentTypogen(Integer instrumentId, List<ManagedObject> attrInstrTypogenMos) {
            // Stores the loaded rows unchanged under the instrument id.
            this.typogenMosByInstrumentId.put(instrumentId, attrInstrTypogenMos);
        }
    }
}
