/*
 * Checks the weightings of a composite index over the checked period by handing the work to a
 * WeightingsChecker. process first limits the rows to this index's id and the period on the
 * weighting date. It then sets up a stream of weighting rows with their date and instrument
 * weight, and finally runs the check, which writes into the report using "instrument" as the
 * label. The three calls come in that order.
 */
package com.brabetor.checks.indices;

import com.brabetor.checks.weightings.WeightingsChecker;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.IndexWeightingsType;

import java.util.Date;

public class IndexWeightingCheck implements MoCheck
{
    @Override
    public ObjectType getTargetType()
    {
        return CompositeIndexType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes()
    {
        // No other object types need to be loaded into the source set, since the weightings are
        // read through the query factory.
        return new ObjectType[0];
    }

    @Override
    public void process(ManagedObject index, Date beginDate, Date endDate, ReadOnlyMoSet source,
            QueryBuilderFactory queryBuilderFactory, MoReport report)
    {
        // A new checker is created for each index, so no state carries over between indices and
        // reset has nothing to clear.
        WeightingsChecker weightingsChecker = new WeightingsChecker();
        weightingsChecker.createPeriodConstraint(beginDate, endDate,
                index.get(CompositeIndexType.ID), IndexWeightingsType.INDEX_ID,
                IndexWeightingsType.IDXW_DATE);
        weightingsChecker.createStream(queryBuilderFactory, IndexWeightingsType.INSTANCE,
                IndexWeightingsType.IDXW_DATE, IndexWeightingsType.IDXW_INSTR_WEIGHT);
        weightingsChecker.executeCheckAndFillReport(index, report, "instrument");
    }

    @Override
    public void reset()
    {
    }
}
