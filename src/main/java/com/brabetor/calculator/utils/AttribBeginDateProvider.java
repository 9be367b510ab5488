package com.brabetor.calculator.utils;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.functionaltools.PeriodManager;

import java.util.Date;

/**
 * Date provider that only supports the creation date and the ad hoc / elementary period begin date.
 */
public class AttribBeginDateProvider implements PeriodManager.DateProvider {

    /**
     * The same begin date serves both the ad hoc and the elementary period.
     */
    private final Date adhocBeginDate;

    private final Date creationDate;


    /**
     * @param creationDate  the creation date returned by this provider
     * @param adhocBeginDate the begin date needed to calculate the Ad Hoc and elementary periods
     */
    public AttribBeginDateProvider(Date creationDate, Date adhocBeginDate) {
        this.adhocBeginDate = adhocBeginDate;
        this.creationDate = creationDate;
    }


    /**
     * Only the creation date, the ad hoc and elementary begin dates and the creation-date check
     * are supported; every other date getter throws InvalidCodeException.
     */
    @Override
    public Date getCreationDate() {
        return creationDate;
    }

    @Override
    public Date getFromReporting() {
        throw new InvalidCodeException("Should not be there");
    }

    @Override
    public Date getBeginDateForAdHoc() {
        return adhocBeginDate;
    }

    @Override
    public Date getBeginDateForElementaryPeriod() {
        return adhocBeginDate;
    }

    @Override
    public Date getFreeDate1() {
        throw new InvalidCodeException("Should not be there");
    }

    @Override
    public Date getFreeDate2() {
        throw new InvalidCodeException("Should not be there");
    }

    @Override
    public Date getFreeDate3() {
        throw new InvalidCodeException("Should not be there");
    }

    @Override
    public Date getFreeDate4() {
        throw new InvalidCodeException("Should not be there");
    }

    @Override
    public Date getFreeDate5() {
        throw new InvalidCodeException("Should not be there");
    }

    /**
     * Ignores the given date and always returns the creation date set in the constructor, with no
     * check.
     */
    @Override
    public Date checkAndGetCreationDate(Date realCreationDate) {
        return creationDate;
    }

    @Override
    public boolean isForKIIDIndicators() {
        return false;
    }

    @Override
    public Date getBeginDateForLifePeriod(Date endDate) {
        throw new InvalidCodeException("Should not be there");
    }
}
