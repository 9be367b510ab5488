/*
 * Reads, writes and deletes ex-post risk indicator rows, each query filtered on portfolio,
 * configuration and frequency. Reading runs three queries in a fixed order. First it finds the
 * newest END_DATE before a requested date. Then it collects the distinct calculation dates stored
 * at that end date, and DateFinder picks one of them through ResultDateProcessor. Last it loads
 * the rows at that end date, narrowed to the picked calculation date when there is one. Deletion
 * commits at once, while insertion is handed to a batch creator.
 */
package com.brabetor.dao.attr;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.DateFinder;
import com.brabetor.dao.AbstractDAO;
import com.brabetor.metamodel.results.AttrskExpostIndicType;
import com.brabetor.model.attr.ATRSKExPostIndic;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.metamodel.results.AttrskExpostIndicType.CALCUL_DATE;
import static com.brabetor.metamodel.results.AttrskExpostIndicType.END_DATE;
import static com.brabetor.metamodel.results.AttrskExpostIndicType.FREQUENCY_ID;
import static com.brabetor.metamodel.results.AttrskExpostIndicType.PORTF_CONFIG_ID;
import static com.brabetor.metamodel.results.AttrskExpostIndicType.PORTF_ID;
import static com.brabetor.metamodel.results.AttrskExpostIndicType.UD_SEGMENT_ID;
import static com.brabetor.metamodel.results.AttrskExpostIndicType.USER_DEFINED_GROUP_ID;

public class ATRSKExPostDAO extends AbstractDAO {

    private static final Log log = LogFactory.getLog(ATRSKExPostDAO.class);

    public ATRSKExPostDAO(Db db) {
        super(db);
    }

    /**
     * delete ex-post indicators
     */
    public void deleteInternalPerfIndic(Integer portfId, Integer configId, Integer periodId, Date maxDate) {

        log.debug("delete ATRSKExPostIndic " + portfId + "," + periodId + "," + configId + "," + maxDate);
        // maxDate is matched against CALCUL_DATE, so only the rows computed on that date for this
        // portfolio, frequency and configuration are removed; nb is the count returned by the
        // deleter.
        int nb = this.db
                .getDeleteBuilder(AttrskExpostIndicType.INSTANCE,
                        and(equal(PORTF_ID, portfId), equal(FREQUENCY_ID, periodId),
                                equal(CALCUL_DATE, maxDate),
                                equal(PORTF_CONFIG_ID, configId))
                )
                .getDeleter()
                .delete();
        // The commit is issued here, so the removal is persisted before the method returns.
        this.db.commit();
        log.debug(nb + " elements deleted");
    }

    /**
     * The whole list goes to a new ATRSKExPostIndicBatchCreator together with this DAO's Db, and
     * no commit is issued here; a null list fails at size() in the log line before anything is
     * written.
     */
    public void insertIndicExPostList(List<ATRSKExPostIndic> expostIndics) {
        log.debug("insertIndicExPostList " + expostIndics.size() + " elements");
        new ATRSKExPostIndicBatchCreator().insert(expostIndics, this.db);
    }


    /**
     * Retrieve risk and return ex-post statistics indicators for a given portfolio, configuration and frequency and for the max date
     * available before an expected date.
     *
     * @return a list of {@link ATRSKExPostIndic}, empty if no date is available
     */
    public List<ATRSKExPostIndic> getRiskExPostIndicList(Integer ptfId, Integer configId, Integer freqId, Date expectedEndDate) {
        log.debug("getRiskExPostIndicList: ptfId=" + ptfId + " configId=" + configId + " freqId=" + freqId + " expectedEndDate=" + expectedEndDate);


        // realEndDate can be earlier than expectedEndDate: it is the newest END_DATE stored before
        // it for this portfolio, configuration and frequency.
        Date realEndDate = getMaxRiskExPostIndicDate(ptfId, configId, freqId, expectedEndDate);

        if (realEndDate == null) {
            // No result found
            return Collections.emptyList();
        }

        Date calculDate = getSuitableCalculDateForEndDateResult(ptfId, configId, freqId, realEndDate);

        // Only rows at realEndDate itself, the max date, are returned.
        Constraint constraint = and(
                equal(PORTF_ID, ptfId),
                equal(PORTF_CONFIG_ID, configId),
                equal(FREQUENCY_ID, freqId),
                equal(END_DATE, realEndDate)
        );

        // A null calculDate leaves CALCUL_DATE unfiltered, so rows of every calculation date at
        // realEndDate come back together.
        if (calculDate != null) {
            constraint = and(constraint, equal(CALCUL_DATE, calculDate));
        }

        // Each MoList row is converted with ATRSKExPostIndic.of, and Stream.toList makes the
        // returned list unmodifiable.
        return db.getQueryBuilder(AttrskExpostIndicType.INSTANCE, constraint)
                .selectAll().getQuery().executeAsMoList().stream().map(ATRSKExPostIndic::of).toList();
    }

    /**
     * Retrieve max end_date available
     */
    private Date getMaxRiskExPostIndicDate(Integer ptfId, Integer configId, Integer freqId, Date expectedEndDate) {

        log.debug("getMaxRiskExPostIndicDate: ptfId=" + ptfId + " configId=" + configId + " freqId=" + freqId + " expectedEndDate=" + expectedEndDate);

        // getUniqueValue yields the single MAX(END_DATE), and getRiskExPostIndicList treats a null
        // result as no date being available.
        return db.getAggregateBuilder(AttrskExpostIndicType.INSTANCE, and(
                equal(PORTF_ID, ptfId),
                equal(PORTF_CONFIG_ID, configId),
                equal(FREQUENCY_ID, freqId),
                lesserThan(END_DATE, expectedEndDate)
        )).getMaxQuery(END_DATE).getUniqueValue();
    }

    /**
     * Find suitable calcul date for a given ptf id and max enddate available
     */
    private Date getSuitableCalculDateForEndDateResult(Integer ptfId, Integer configId, Integer freqId, Date endDate) {

        log.debug("getSuitableCalculDateForEndDateResult: ptfId=" + ptfId + " configId=" + configId + " freqId=" + freqId + " endDate=" + endDate);

        // Only rows whose UD_SEGMENT_ID equals USER_DEFINED_GROUP_ID are considered, so a
        // calculation date found only on other segments is never offered to DateFinder; repeated
        // dates collapse through the distinct query.
        List<Date> dates = this.db.getQueryBuilder(AttrskExpostIndicType.INSTANCE,
                        and(
                                equal(PORTF_ID, ptfId),
                                equal(PORTF_CONFIG_ID, configId),
                                equal(FREQUENCY_ID, freqId),
                                equal(UD_SEGMENT_ID, USER_DEFINED_GROUP_ID),
                                equal(END_DATE, endDate)
                        ))
                .select(CALCUL_DATE).getDistinctQuery().get(CALCUL_DATE);

        // With no candidate date, DateFinder is not called and the caller skips the CALCUL_DATE
        // filter.
        if (dates.isEmpty()) {
            return null;
        }

        // DateFinder walks the processor over the distinct dates and returns the element it
        // selects against endDate, cast back to Date.
        return (Date) DateFinder.findElementFromCalculDate(endDate, new ResultDateProcessor(dates));
    }

    /**
     * Processor to find suitable calcul date
     */
    private static class ResultDateProcessor extends DateFinder.ElementProcessor {

        /**
         * The iterator is created once in the constructor, so a processor can be walked only one
         * time.
         */
        private final Iterator<Date> iterator;
        /**
         * Holds the date last returned by next(); it is null before the first call and again after
         * hasNext() reports the end.
         */
        private Date currentDate = null;

        private ResultDateProcessor(List<Date> dates) {
            this.iterator = dates.iterator();
        }

        @Override
        public Date getDate() {
            return currentDate;
        }

        @Override
        public boolean hasNext() {
            boolean hasNext = iterator.hasNext();
            // Clearing currentDate here makes getDate() return null once the dates are used up,
            // instead of returning the last date seen.
            if (!hasNext) {
                currentDate = null;
            }
            return hasNext;
        }

        @Override
        public Object next() {
            this.currentDate = iterator.next();
            return this.currentDate;
        }

    }
}
