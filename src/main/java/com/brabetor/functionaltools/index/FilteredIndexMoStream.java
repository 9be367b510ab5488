/*
 * Holds all weighting rows of one underlying index on one date in memory and replays them as an
 * MoStream, optionally limited to a set of authorised instrument ids. The rows are loaded once in
 * the constructor; next() advances an iterator over them and exposes the row through
 * getCurrentIndexWeightingMo. reset() rewinds the iterator so the same rows can be walked again,
 * for example after setting a different authorised set.
 */
package com.brabetor.functionaltools.index;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.index.IndexWeightingsType;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

class FilteredIndexMoStream implements MoStream {

    private Iterator iterator;
    private ManagedObject currentIndexWeightingMo = null;
    private Set authorisedInstrIds;
    private final List<ManagedObject> indexWeightings;

    FilteredIndexMoStream(Integer underlyingIndexId, Date date, Db db) {
        indexWeightings = db.getQueryBuilder(IndexWeightingsType.INSTANCE, and(
                            equal(IndexWeightingsType.INDEX_ID, underlyingIndexId),
                            equal(IndexWeightingsType.IDXW_DATE, date)))
                .selectAll().getQuery().executeAsMoList();
        iterator = indexWeightings.iterator();
    }

    @Override
    public boolean next() {
        // With no set every row is returned; with one, rows whose instrument id is missing are
        // skipped, so with the set {5} rows for instruments 3, 5 and 7 yield only the row for 5.
        if (authorisedInstrIds == null) {
            if (iterator.hasNext()) {
                currentIndexWeightingMo = (ManagedObject) iterator.next();
                return true;
            }
        } else {
            while (iterator.hasNext()) {
                currentIndexWeightingMo = (ManagedObject) iterator.next();
                final Integer instrId = currentIndexWeightingMo.get(IndexWeightingsType.INSTRUMENT_ID);
                if (authorisedInstrIds.contains(instrId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void close() {
        // Rien d'autre a fermer
    }

    /**
     * Rewinds only the iterator; the current row and the authorised set stay as they are until
     * next() is called again.
     */
    public void reset() {
        iterator = indexWeightings.iterator();
    }

    public ManagedObject getCurrentIndexWeightingMo() {
        return currentIndexWeightingMo;
    }

    /**
     * Set the possible values to authorise only these. If the set is empty every value is authorised, so an empty set is stored as null.
     */
    public void setAuthorisedInstrIds(Set authorisedInstrIds) {
        this.authorisedInstrIds = authorisedInstrIds.isEmpty() ? null : authorisedInstrIds;
    }

    public List<ManagedObject> getAllIndexWeightings() {
        return indexWeightings;
    }
}
