/*
 * Records an index check at one date, with a classification id, an expected number and a count.
 * The date is both begin and end, and visitTooFewInstruments receives the object.
 */
package com.brabetor.checks.entities.data;

import java.util.Date;

public class TooFewInstrumentsData extends AbstractEntityInspectionData implements SnapshotInspectionData {

    private final Date date;
    private final Integer indexId;
    private final Integer classifId;

    private final int expected;
    private final int count;

    public TooFewInstrumentsData(Date date, Integer indexId, Integer classifId, int expected, int count, int status) {
        this.date = date;
        this.indexId = indexId;
        this.classifId = classifId;
        this.expected = expected;
        this.count = count;
        // Goes through the merge rules starting from the default 2: passing 3 or -1 takes effect,
        // while 1 is ignored and leaves 2.
        setStatus(status);
    }

    public Date getBeginDate() {
        return date;
    }

    public Date getEndDate() {
        return date;
    }

    public Integer getIndexId() {
        return indexId;
    }

    public Integer getClassifId() {
        return classifId;
    }

    public int getCount() {
        return count;
    }

    public int getExpected() {
        return expected;
    }

    @Override
    public void visit(InspectionDataVisitor visitor) {
        visitor.visitTooFewInstruments(this);
    }

    /**
     * Equal on date and index id, both null-safe; classification id, counts and status are not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TooFewInstrumentsData data = (TooFewInstrumentsData) o;

        if (date != null ? !date.equals(data.date) : data.date != null) return false;
        return indexId != null ? indexId.equals(data.indexId) : data.indexId == null;
    }

    @Override
    public int hashCode() {
        // A null date or a null index id contributes 0 to the hash.
        int result = date != null ? date.hashCode() : 0;
        result = 29 * result + (indexId != null ? indexId.hashCode() : 0);
        return result;
    }
}
