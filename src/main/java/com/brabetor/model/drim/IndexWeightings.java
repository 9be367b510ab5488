/*
 * Holds one index weighting row, keyed by index id, date and instrument id, as a managed object
 * inside a HibernateMoWrapper, with the six value columns set through the setters. load reads a
 * row by its IndexWeightingsPK and wraps the result, save inserts and commits, and update rewrites
 * all six value columns on the row matching the object's key. Equality, hashing and text form are
 * all delegated to the wrapped managed object.
 */
package com.brabetor.model.drim;

import static com.brabetor.metamodel.index.IndexWeightingsType.IDXW_ACCRUED_INTEREST;
import static com.brabetor.metamodel.index.IndexWeightingsType.IDXW_CE;
import static com.brabetor.metamodel.index.IndexWeightingsType.IDXW_DATE;
import static com.brabetor.metamodel.index.IndexWeightingsType.IDXW_FX_RATE;
import static com.brabetor.metamodel.index.IndexWeightingsType.IDXW_INSTR_WEIGHT;
import static com.brabetor.metamodel.index.IndexWeightingsType.IDXW_PRICE;
import static com.brabetor.metamodel.index.IndexWeightingsType.IDXW_SPLIT_CE;
import static com.brabetor.metamodel.index.IndexWeightingsType.INDEX_ID;
import static com.brabetor.metamodel.index.IndexWeightingsType.INSTRUMENT_ID;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.metamodel.index.IndexWeightingsType;

import java.io.Serializable;

public class IndexWeightings implements Serializable {

  private final HibernateMoWrapper wrapper = new HibernateMoWrapper(IndexWeightingsType.INSTANCE);

  public IndexWeightings() {
    // basic constructor
  }

  public IndexWeightings(ManagedObject mo) {
    // The wrapper starts from the builder returned by mo.cloneBuilder(), which is how load turns
    // its query result into an instance.
    wrapper.setMoBuilder(mo.cloneBuilder());
  }

  /**
   * Filters with an AND of three equality constraints built from the pk's index id, date and
   * instrument id, selects the six value columns, and wraps the single managed object returned by
   * executeAsUniqueMo with the default message functor.
   */
  public static IndexWeightings load(IndexWeightingsPK pk, Db db) {
    return new IndexWeightings(db.getQueryBuilder(
        IndexWeightingsType.INSTANCE,
        Constraints.and(new Constraint[] {Constraints.equal(INDEX_ID, pk.indexId()),
            Constraints.equal(IDXW_DATE, pk.idxwDate()),
            Constraints.equal(INSTRUMENT_ID, pk.instrId())}))
        .select(IDXW_INSTR_WEIGHT).select(IDXW_PRICE).select(IDXW_ACCRUED_INTEREST).select(IDXW_CE)
        .select(IDXW_SPLIT_CE).select(IDXW_FX_RATE).getQuery()
        .executeAsUniqueMo(Query.MessageFunctor.DEFAULT));
  }

  public ManagedObject getMo() {
    return wrapper.getMo();
  }

  /**
   * Writes all three key columns from the record in one call, matching the three constraints that
   * load uses to find a row.
   */
  public void setPk(IndexWeightingsPK pk) {
    wrapper.setField(INDEX_ID, pk.indexId());
    wrapper.setField(IDXW_DATE, pk.idxwDate());
    wrapper.setField(INSTRUMENT_ID, pk.instrId());
  }

  public void setIdxwInstrWeight(Double idxwInstrWeight) {
    wrapper.setField(IDXW_INSTR_WEIGHT, idxwInstrWeight);
  }

  public void setIdxwPrice(Double idxwPrice) {
    wrapper.setField(IDXW_PRICE, idxwPrice);
  }

  public void setIdxwAccruedInterest(Double idxwAccruedInterest) {
    wrapper.setField(IDXW_ACCRUED_INTEREST, idxwAccruedInterest);
  }

  public void setIdxwCE(Double idxwCE) {
    wrapper.setField(IDXW_CE, idxwCE);
  }

  public void setIdxwSplitCE(Double idxwSplitCE) {
    wrapper.setField(IDXW_SPLIT_CE, idxwSplitCE);
  }

  public void setIdxwFxRate(Double idxwFxRate) {
    wrapper.setField(IDXW_FX_RATE, idxwFxRate);
  }

  /**
   * Equality is whatever ManagedObject.equals decides for the two wrapped objects, and hashCode
   * delegates to the same object, which keeps the two consistent.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof IndexWeightings) {
      return getMo().equals(((IndexWeightings) obj).wrapper.getMo());
    }
    return false;
  }

  @Override
  public int hashCode() {
    return getMo().hashCode();
  }

  @Override
  public String toString() {
    return getMo().toString();
  }

  public void save(Db db) {
    db.insert(getMo());
    db.commit();
  }

  /**
   * Updates all weighting values, commits, and checks that exactly one row was updated.
   */
  public void update(Db db) {
    // The row is selected by a constraint built from the wrapped object's key, and all six value
    // columns are written even if only one setter was called, so unset columns are written with
    // whatever the wrapper holds for them.
    int nbUpdated = db
        .getUpdateBuilder(IndexWeightingsType.INSTANCE,
            Constraints.getConstraintFromKey(getMo().getKey()))
        .update(IDXW_INSTR_WEIGHT, (Double) wrapper.getField(IDXW_INSTR_WEIGHT))
        .update(IDXW_PRICE, (Double) wrapper.getField(IDXW_PRICE))
        .update(IDXW_ACCRUED_INTEREST, (Double) wrapper.getField(IDXW_ACCRUED_INTEREST))
        .update(IDXW_CE, (Double) wrapper.getField(IDXW_CE))
        .update(IDXW_SPLIT_CE, (Double) wrapper.getField(IDXW_SPLIT_CE))
        .update(IDXW_FX_RATE, (Double) wrapper.getField(IDXW_FX_RATE)).getUpdater().update();
    db.commit();
    // The count is checked after the commit, so a count of 0 (no row matched the key) raises the
    // exception with the change already committed.
    if (nbUpdated != 1) {
      throw new InvalidCodeException("Number of updated rows is not correct (expected 1 but was "
          + nbUpdated + ")");
    }
  }
}
