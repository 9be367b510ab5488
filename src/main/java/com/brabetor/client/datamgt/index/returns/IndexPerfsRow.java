/*
 * Holds one table row of index return figures for a single date: ten IndexPerformances records,
 * one per return period, each keyed by its own frequency id. setDate and setIndexId stamp the perf
 * date, begin dates and index id into the ten current field records. Each setReturnOver setter
 * also files a non-null record in a Hashtable under that id, and each getter prefers the Hashtable
 * entry over the field. A record passed to a setter after setDate or setIndexId does not receive
 * those values, so stamping has to come after replacement.
 */
package com.brabetor.client.datamgt.index.returns;

import com.brabetor.model.drim.IndexPerformances;
import com.brabetor.model.drim.IndexPerformancesPK;

import java.util.Date;
import java.util.Hashtable;

public class IndexPerfsRow implements IndexPerfsRowInterface
{

    private Date date;
    /**
     * Each default record has only its frequency id set and stays out of indexPerformancesTable
     * until passed to its setter, so toString and the table omit it.
     */
    private IndexPerformances returnOver1Month = indexPerformancesBuilder(101);
    private IndexPerformances returnOver2Months = indexPerformancesBuilder(102);
    private IndexPerformances returnOver3Months = indexPerformancesBuilder(103);
    private IndexPerformances returnOver6Months = indexPerformancesBuilder(104);
    private IndexPerformances returnOver9Months = indexPerformancesBuilder(113);
    private IndexPerformances returnOverYTD = indexPerformancesBuilder(110);
    private IndexPerformances returnOver1Year = indexPerformancesBuilder(105);
    private IndexPerformances returnOver2Years = indexPerformancesBuilder(106);
    private IndexPerformances returnOver3Years = indexPerformancesBuilder(107);
    private IndexPerformances returnOver5Years = indexPerformancesBuilder(108);
    /**
     * Maps frequency id to the record for that period, using the same ids as the field
     * initialisers above; getters and setters must use the matching id to keep field and table in
     * step.
     */
    private final Hashtable<Integer, IndexPerformances> indexPerformancesTable = new Hashtable<Integer, IndexPerformances>();
    /**
     * Set only by seAsNew; the return cell renderer paints cells of such rows blue.
     */
    private boolean isNew = false;

    @Override
    public String toString()
    {
        // Prints the date followed by the Hashtable, so only records that went through a setter
        // appear.
        return (date != null ? date.toString() : "null") + indexPerformancesTable;
    }

    public Date getDate()
    {
        return date;
    }

    /**
     * Static so the field initialisers can call it; the key gets only the frequency id, and perf
     * date and index id are filled in later by setDate and setIndexId.
     */
    private static IndexPerformances indexPerformancesBuilder(int freqId)
    {
        IndexPerformances indexPerformances = new IndexPerformances();
        IndexPerformancesPK pk = new IndexPerformancesPK();
        pk.setFrequencyId(freqId);
        indexPerformances.setPk(pk);
        return indexPerformances;
    }

    /**
     * Writes date as the perf date of all ten current field records and derives each begin date
     * from it, with month counts 1, 2, 3, 6, 9, 12, 24, 36 and 60. If a getter has already swapped
     * a field for its table record, that table record is the one updated.
     */
    public void setDate(Date date)
    {
        this.date = date;
        returnOver1Month.getPk().setPerfDate(date);
        returnOver1Month.setBeginDate(IndexUtils.selectedManyMonthsBefore(date, 1));
        returnOver2Months.getPk().setPerfDate(date);
        returnOver2Months.setBeginDate(IndexUtils.selectedManyMonthsBefore(date, 2));
        returnOver3Months.getPk().setPerfDate(date);
        returnOver3Months.setBeginDate(IndexUtils.selectedManyMonthsBefore(date, 3));
        returnOver6Months.getPk().setPerfDate(date);
        returnOver6Months.setBeginDate(IndexUtils.selectedManyMonthsBefore(date, 6));
        returnOver9Months.getPk().setPerfDate(date);
        returnOver9Months.setBeginDate(IndexUtils.selectedManyMonthsBefore(date, 9));
        returnOverYTD.getPk().setPerfDate(date);
        // Year-to-date takes its begin date from selectLastYearlyEndDate rather than from a month
        // count.
        returnOverYTD.setBeginDate(IndexUtils.selectLastYearlyEndDate(date));
        returnOver1Year.getPk().setPerfDate(date);
        returnOver1Year.setBeginDate(IndexUtils.selectedManyMonthsBefore(date, 12));
        returnOver2Years.getPk().setPerfDate(date);
        returnOver2Years.setBeginDate(IndexUtils.selectedManyMonthsBefore(date, 24));
        returnOver3Years.getPk().setPerfDate(date);
        returnOver3Years.setBeginDate(IndexUtils.selectedManyMonthsBefore(date, 36));
        returnOver5Years.getPk().setPerfDate(date);
        returnOver5Years.setBeginDate(IndexUtils.selectedManyMonthsBefore(date, 60));
    }


    /**
     * Copies one index id into the keys of all ten current field records; like setDate, it reaches
     * a table entry only when that entry is the same object as the field.
     */
    public void setIndexId(Integer indexId)
    {
        returnOver1Month.getPk().setIndexId(indexId);
        returnOver2Months.getPk().setIndexId(indexId);
        returnOver3Months.getPk().setIndexId(indexId);
        returnOver6Months.getPk().setIndexId(indexId);
        returnOver9Months.getPk().setIndexId(indexId);
        returnOverYTD.getPk().setIndexId(indexId);
        returnOver1Year.getPk().setIndexId(indexId);
        returnOver2Years.getPk().setIndexId(indexId);
        returnOver3Years.getPk().setIndexId(indexId);
        returnOver5Years.getPk().setIndexId(indexId);
    }

    /**
     * When id 101 is in the table, the table record replaces the field and is returned; otherwise
     * the default or last-set field record is returned.
     */
    public IndexPerformances getReturnOver1Month()
    {
        if (indexPerformancesTable != null && indexPerformancesTable.containsKey(101))
        {
            returnOver1Month = indexPerformancesTable.get(101);
        }
        return returnOver1Month;
    }

    /**
     * Assigns the field and stores a non-null record under 101. Passing null nulls the field but
     * keeps any earlier table entry, so the next getter call brings that entry back.
     */
    public void setReturnOver1Month(IndexPerformances returnOver1Month)
    {
        this.returnOver1Month = returnOver1Month;
        if (this.returnOver1Month != null)
            indexPerformancesTable.put(101, returnOver1Month);
    }

    public IndexPerformances getReturnOver1Year()
    {
        if (indexPerformancesTable != null && indexPerformancesTable.containsKey(105))
        {
            returnOver1Year = indexPerformancesTable.get(105);
        }
        return returnOver1Year;
    }

    public void setReturnOver1Year(IndexPerformances returnOver1Year)
    {
        this.returnOver1Year = returnOver1Year;
        if (this.returnOver1Year != null)
            indexPerformancesTable.put(105, returnOver1Year);
    }

    public IndexPerformances getReturnOver2Months()
    {
        if (indexPerformancesTable != null && indexPerformancesTable.containsKey(102))
        {
            returnOver2Months = indexPerformancesTable.get(102);
        }
        return returnOver2Months;
    }

    public void setReturnOver2Months(IndexPerformances returnOver2Months)
    {
        this.returnOver2Months = returnOver2Months;
        if (this.returnOver2Months != null)
            indexPerformancesTable.put(102, returnOver2Months);
    }

    /**
     * Same pattern under id 106: the table entry, when present, overwrites the field before it is
     * returned.
     */
    public IndexPerformances getReturnOver2Years()
    {
        if (indexPerformancesTable != null && indexPerformancesTable.containsKey(106))
        {
            returnOver2Years = indexPerformancesTable.get(106);
        }
        return returnOver2Years;
    }

    public void setReturnOver2Years(IndexPerformances returnOver2Years)
    {
        this.returnOver2Years = returnOver2Years;
        if (this.returnOver2Years != null)
            indexPerformancesTable.put(106, returnOver2Years);
    }

    public IndexPerformances getReturnOver3Months()
    {
        if (indexPerformancesTable != null && indexPerformancesTable.containsKey(103))
        {
            returnOver3Months = indexPerformancesTable.get(103);
        }
        return returnOver3Months;
    }

    public void setReturnOver3Months(IndexPerformances returnOver3Months)
    {
        this.returnOver3Months = returnOver3Months;
        if (this.returnOver3Months != null)
            indexPerformancesTable.put(103, returnOver3Months);
    }

    public IndexPerformances getReturnOver3Years()
    {
        if (indexPerformancesTable != null && indexPerformancesTable.containsKey(107))
        {
            returnOver3Years = indexPerformancesTable.get(107);
        }
        return returnOver3Years;
    }

    public void setReturnOver3Years(IndexPerformances returnOver3Years)
    {
        this.returnOver3Years = returnOver3Years;
        if (this.returnOver3Years != null)
            indexPerformancesTable.put(107, returnOver3Years);
    }

    public IndexPerformances getReturnOver5Years()
    {
        if (indexPerformancesTable != null && indexPerformancesTable.containsKey(108))
        {
            returnOver5Years = indexPerformancesTable.get(108);
        }
        return returnOver5Years;
    }

    public void setReturnOver5Years(IndexPerformances returnOver5Years)
    {
        this.returnOver5Years = returnOver5Years;
        if (this.returnOver5Years != null)
            indexPerformancesTable.put(108, returnOver5Years);
    }

    public IndexPerformances getReturnOver6Months()
    {
        if (indexPerformancesTable != null && indexPerformancesTable.containsKey(104))
        {
            returnOver6Months = indexPerformancesTable.get(104);
        }
        return returnOver6Months;
    }

    public void setReturnOver6Months(IndexPerformances returnOver6Months)
    {
        this.returnOver6Months = returnOver6Months;
        if (this.returnOver6Months != null)
            indexPerformancesTable.put(104, returnOver6Months);
    }

    /**
     * Id 113 is shared by the nine-month initialiser, this getter and the setter below; all three
     * must agree or the field and table drift apart.
     */
    public IndexPerformances getReturnOver9Months()
    {
        if (indexPerformancesTable != null && indexPerformancesTable.containsKey(113))
        {
            returnOver9Months = indexPerformancesTable.get(113);
        }
        return returnOver9Months;
    }

    public void setReturnOver9Months(IndexPerformances returnOver9Months)
    {
        this.returnOver9Months = returnOver9Months;
        if (this.returnOver9Months != null)
            indexPerformancesTable.put(113, returnOver9Months);
    }

    /**
     * Year-to-date uses id 110, which sits out of sequence with the others, so check it against
     * the initialiser when editing.
     */
    public IndexPerformances getReturnOverYTD()
    {
        if (indexPerformancesTable != null && indexPerformancesTable.containsKey(110))
        {
            returnOverYTD = indexPerformancesTable.get(110);
        }
        return returnOverYTD;
    }

    public void setReturnOverYTD(IndexPerformances returnOverYTD)
    {
        this.returnOverYTD = returnOverYTD;
        if (this.returnOverYTD != null)
            indexPerformancesTable.put(110, returnOverYTD);
    }

    /**
     * Returns the live Hashtable, not a copy, so entries a caller adds or removes change what the
     * getters return.
     */
    public Hashtable<Integer, IndexPerformances> getIndexPerformancesTable()
    {
        return indexPerformancesTable;
    }

    public boolean isNew()
    {
        return isNew;
    }

    /**
     * The flag can only be switched on; nothing in this class resets it.
     */
    public void seAsNew()
    {
        isNew = true;
    }

}
