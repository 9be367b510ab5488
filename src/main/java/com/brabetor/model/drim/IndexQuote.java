/*
 * Holds one index quote row as a managed object inside a HibernateMoWrapper, so every getter and
 * setter reads or writes a column of that object. A quote is filled through setPk and the setters,
 * then written by save, which inserts and commits, or by update, which rewrites value and rate on
 * the row matching the object's key.
 */
package com.brabetor.model.drim;

import static com.brabetor.metamodel.index.IndexQuoteType.IDXQ_DATE;
import static com.brabetor.metamodel.index.IndexQuoteType.IDXQ_RATE;
import static com.brabetor.metamodel.index.IndexQuoteType.IDXQ_VALUE;
import static com.brabetor.metamodel.index.IndexQuoteType.INDEX_ID;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.index.IndexQuoteType;

import java.io.Serializable;
import java.util.Date;

public class IndexQuote implements Serializable {

  private final HibernateMoWrapper wrapper = new HibernateMoWrapper(IndexQuoteType.INSTANCE);

  public IndexQuote() {
    // basic constructor
  }

  public IndexQuote(ManagedObject mo) {
    // The wrapper starts from the builder returned by mo.cloneBuilder(), while the no-argument
    // constructor leaves it to setPk and the setters.
    wrapper.setMoBuilder(mo.cloneBuilder());
  }

  public void save(Db db) {
    db.insert(getMo());
    db.commit();
  }

  /**
   * Updates the value and rate, commits, and checks that exactly one row was updated.
   */
  public void update(Db db) {
    // Only value and rate are written, on the row selected by a constraint built from the wrapped
    // object's key; the rate is read straight from the wrapper because the class has no rate
    // getter.
    int nbUpdated = db.getUpdateBuilder(IndexQuoteType.INSTANCE, Constraints
        .getConstraintFromKey(getMo().getKey())).update(IDXQ_VALUE, getIdxqValue()).update(
        IDXQ_RATE, (Double) wrapper.getField(IDXQ_RATE)).getUpdater().update();
    db.commit();
    // The count is checked after the commit, so a count of 0 (no row matched the key) or 2 raises
    // the exception with the change already committed.
    if (nbUpdated != 1) {
      throw new InvalidCodeException("Number of updated rows is not correct (expected 1 but was "
          + nbUpdated + ")");
    }
  }

  public Double getIdxqValue() {
    return wrapper.getField(IDXQ_VALUE);
  }

  public void setIdxqValue(Double idxqValue) {
    wrapper.setField(IDXQ_VALUE, idxqValue);
  }

  public void setIdxqRate(Double idxqRate) {
    wrapper.setField(IDXQ_RATE, idxqRate);
  }

  public Date getIdxqDate() {
    return wrapper.getField(IDXQ_DATE);
  }

  public Integer getIndexId() {
    return wrapper.getField(INDEX_ID);
  }

  public void setPk(Integer indexId, Date idxqDate) {
    wrapper.setField(INDEX_ID, indexId);
    wrapper.setField(IDXQ_DATE, idxqDate);
  }

  public ManagedObject getMo() {
    return wrapper.getMo();
  }
}
