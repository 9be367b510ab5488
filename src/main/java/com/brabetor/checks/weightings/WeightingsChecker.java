/*
 * Checks that, for each date in a period, the weights read for one managed object sum to 1 within
 * 0.001, and adds an error message to the report for each date that fails. Calls must come in this
 * order: createPeriodConstraint stores the filter, createStream runs the query and binds the date
 * and weight columns to the two holders, and executeCheckAndFillReport reads the stream row by row
 * through those holders and then closes it.
 */
package com.brabetor.checks.weightings;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DoubleUtils;

import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WeightingsChecker {
    private static final Log LOG = LogFactory
	    .getLog(WeightingsChecker.class);
    private static final double PRECISION = 0.001;
    /**
     * createStream binds these holders to the query, and the accessors taken from them return the
     * current row's values after each moStream.next().
     */
    private final GenericAccessorHolder<Date> dateHolder = new GenericAccessorHolder<Date>();
    private final GenericAccessorHolder<Double> weightHolder = new GenericAccessorHolder<Double>();

    private MoStream moStream;
    private Constraint constraints;

    public void executeCheckAndFillReport(ManagedObject moToCheck,
	    MoReport report, String label) {
	// This check sits outside the try, so a missing stream reaches the caller instead of being
	// logged.
	if (moStream == null) {
	    throw new RuntimeException("moStream is null, create it first");
	}
	try {
	    Accessor<Date> dateAccessor = dateHolder.getAccessor();
	    Accessor<Double> weightAccessor = weightHolder.getAccessor();
	    // The TreeMap keeps dates ascending, so messages come out in date order; a null date makes
	    // it throw NullPointerException, which the catch logs.
	    SortedMap<Date, Double> weightSumsByDate = new TreeMap<>();
	    while (moStream.next()) {
		Date date = dateAccessor.get();
		Double newWeight = sumDoubles(weightSumsByDate.get(date),
			DoubleUtils.getDouble(weightAccessor.get()));
		weightSumsByDate.put(date, newWeight);
	    }
	    for (Map.Entry<Date, Double> entry : weightSumsByDate.entrySet()) {
		// A null sum means every weight for this date was null or NaN (see sumDoubles), and such
		// dates are skipped.
		if (entry.getValue() == null) {
		    continue;
		}
		double sum = entry.getValue();
		double deviation = 1 - sum;
		// Rounds the absolute gap to whole thousandths. A sum of 0.997 gives 3 × 0.001, which
		// exceeds PRECISION and is reported; 1.0012 gives 1.2, which rounds to 1 × 0.001, equals
		// PRECISION and passes.
		double roundedDeviation = Math.round(Math
			.abs(deviation / PRECISION))
			* PRECISION;
		if (roundedDeviation > PRECISION) {
		    Date date = entry.getKey();
		    report.addMessage(
			    moToCheck.getKey(),
			    null,
			    Message.error("msg.check.sumWeightsNotOne")
				    .set("LABEL", label).set("DATE", date)
				    .set("SUM", sum).set("PRECISION", PRECISION));
		}
	    }
	} catch (Exception e) {
	    // Failures here are logged and swallowed, and messages already added stay in the report.
	    LOG.error(
		    "Error occured while writing weightings check results details",
		    e);
	} finally {
	    if (moStream != null) {
		moStream.close();
	    }
	}
    }

    /**
     * Stays null while both values are null or NaN per DoubleUtils.isNaNOrNull; otherwise
     * DoubleUtils.sum combines them.
     */
    private static Double sumDoubles(Double sum, Double weight) {
	Double newWeight;
	if (DoubleUtils.isNaNOrNull(sum) && DoubleUtils.isNaNOrNull(weight)) {
	    newWeight = null;
	} else {
	    newWeight = DoubleUtils.sum(sum, weight);
	}
	return newWeight;
    }

    /**
     * Both bounds are inclusive, so rows dated exactly beginDate or endDate are included.
     */
    public void createPeriodConstraint(Date beginDate, Date endDate,
	    Integer moId, LinkField objectTypeId, DateField objectTypeDate) {
	constraints = Constraints.and(Constraints.equal((Field) objectTypeId, moId), Constraints.and(
		Constraints.greaterThan((Field) objectTypeDate, beginDate),
		Constraints.lesserThan((Field) objectTypeDate, endDate)));
    }

    public void createStream(QueryBuilderFactory queryBuilderFactory,
	    ObjectType objectType, DateField objectTypeDate,
	    DoubleField objectTypeWeight) {
	if (constraints == null) {
	    throw new RuntimeException("Constraint is null, create it first");
	}
	// The retrieved date and weight columns feed dateHolder and weightHolder, which
	// executeCheckAndFillReport reads.
	moStream = queryBuilderFactory.getQueryBuilder(objectType, constraints)
		.retrieve((Field) objectTypeDate, dateHolder)
		.retrieve((Field) objectTypeWeight, weightHolder).getQuery()
		.executeAsStream();
    }

}
