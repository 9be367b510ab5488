/*
 * Looks up holding dates for one portfolio: the newest date before a given date, and the distinct
 * dates inside a period. Both methods constrain the ATTRHolding query on PORTFOLIO_ID and DATE and
 * log what they find.
 */
package com.brabetor.dao.attr;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.dao.AbstractDAO;
import com.brabetor.dao.PersistenceException;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.between;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.metamodel.portfolio.ATTRHoldingType.DATE;
import static com.brabetor.metamodel.portfolio.ATTRHoldingType.PORTFOLIO_ID;

public class ATTRHoldingDAO extends AbstractDAO {


    private static final Log log = LogFactory.getLog(ATTRHoldingDAO.class);

    public ATTRHoldingDAO(Db db) {
        super(db);
    }


    /**
     * Delegates to getMinMaxAvailableDate, so the result is the newest holding date before date,
     * or null when the portfolio has none earlier.
     */
    public Date getLastAvailableDate(Integer portfId, Date date) throws PersistenceException {
        return getMinMaxAvailableDate(portfId, date);
    }


    public List<Date> getAvailableHoldingDates(Integer portfId, PeriodImpl realPeriod) throws PersistenceException {
        // The bounds are realPeriod's begin and end dates; several holding rows on the same date
        // yield one entry through the distinct query.
        List<Date> res = this.db.getQueryBuilder(ATTRHoldingType.INSTANCE, and(
                        equal(PORTFOLIO_ID, portfId),
                        between(DATE, realPeriod.getBeginDate(), realPeriod.getEndDate())
                ))
                .select(DATE).getDistinctQuery().get(DATE);
        log.debug(" nb dates found : " + res.size());
        return res;

    }


    private Date getMinMaxAvailableDate(Integer portfId, Date date) {

        // The MAX(DATE) aggregate is read as an array of values rather than as a single value.
        AggregateQuery.AggregateValue<Date>[] values = this.db
                .getAggregateBuilder(
                        ATTRHoldingType.INSTANCE,
                        and(
                                equal(PORTFOLIO_ID, portfId),
                                lesserThan(DATE, date)
                        )
                )
                .getMaxQuery(DATE)
                .getValues();

        Date maxDate = null;

        // Only the first aggregate value is used; an empty array leaves maxDate null, which
        // getLastAvailableDate passes on to its caller.
        if (values.length > 0) {
            maxDate = values[0].getValue();
        }

        log.debug(" maxDate : " + maxDate);
        return maxDate;
    }



}
