/*
 * Reads the quote rows of one index inside a date window and maps each one to an IndexQuote.
 */
package com.brabetor.dao.drim;

import com.brabetor.core.sql.Db;
import com.brabetor.dao.AbstractDAO;
import com.brabetor.dao.PersistenceException;
import com.brabetor.metamodel.index.IndexQuoteType;
import com.brabetor.model.drim.IndexQuote;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.metamodel.index.IndexQuoteType.IDXQ_DATE;
import static com.brabetor.metamodel.index.IndexQuoteType.IDXQ_RATE;
import static com.brabetor.metamodel.index.IndexQuoteType.IDXQ_VALUE;
import static com.brabetor.metamodel.index.IndexQuoteType.INDEX_ID;

public class IndexQuoteDAO extends AbstractDAO {
    private static final Log log = LogFactory.getLog(IndexQuoteDAO.class);

    public IndexQuoteDAO(Db db) {
        super(db);
    }

    /**
     * return index levels in a period of time
     * @param indexId the identifier of the index
     * @param minDate start date of the period
     * @param maxDate end date of the period
     * @return a list of IndexQuote objects
     * @throws PersistenceException in case of persistence error
     */
    public List<IndexQuote> getIndexQuoteList(
            Integer indexId,
            Date minDate,
            Date maxDate
    ) throws PersistenceException{
        if(log.isDebugEnabled())
            log.debug("getIndexQuoteList "+indexId+" "+minDate+" "+maxDate);
        // The index id, lesserThan on maxDate and greaterThan on minDate are all combined with
        // and, so a row must meet all three. Only value, rate, date and index id are selected, so
        // IndexQuote::new receives a managed object holding just those fields. No orderBy is
        // applied, so rows come back in whatever order the query yields. The list from
        // Stream.toList cannot be modified.
        return  db.getQueryBuilder(IndexQuoteType.INSTANCE,  and(
                                    equal(INDEX_ID, indexId),
                                    lesserThan(IDXQ_DATE, maxDate),
                                    greaterThan(IDXQ_DATE,minDate)))
                        .select(IDXQ_VALUE)
                        .select(IDXQ_RATE)
                        .select(IDXQ_DATE)
                        .select(INDEX_ID)
                        .getQuery()
                        .executeAsMoList()
                        .stream()
                        .map(IndexQuote::new)
                        .toList();
    }
}
