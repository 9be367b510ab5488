/*
 * Maps a valuation day type to the matching java.util.Calendar weekday constant, which
 * DatesSampler uses as its preferred day; each plain weekday and its Eom variant give the same
 * constant.
 */
package com.brabetor.functionaltools.dates;

import com.brabetor.metamodel.typology.TValuationDayType;

import java.util.Calendar;

public class SamplerDayVisitor implements TValuationDayType.DayVisitor {

    /**
     * Stays -1 until a visit sets it, the same value as DatesSampler.NO_DEFAULT_DAY.
     */
    private int calendarDayId = -1;

    @Override
    public void visitMondayEom() {
        calendarDayId = Calendar.MONDAY;
    }

    @Override
    public void visitTuesdayEom() {
        calendarDayId = Calendar.TUESDAY;
    }

    @Override
    public void visitWednesdayEom() {
        calendarDayId = Calendar.WEDNESDAY;
    }

    @Override
    public void visitThursdayEom() {
        calendarDayId = Calendar.THURSDAY;
    }

    @Override
    public void visitFridayEom() {
        calendarDayId = Calendar.FRIDAY;
    }

    @Override
    public void visitSundayEom() {
        calendarDayId = Calendar.SUNDAY;
    }

    @Override
    public void visitMonday() {
        visitMondayEom();

    }

    @Override
    public void visitTuesday() {
        visitTuesdayEom();
    }

    @Override
    public void visitWednesday() {
        visitWednesdayEom();
    }

    @Override
    public void visitThursday() {
        visitThursdayEom();
    }

    @Override
    public void visitFriday() {
        visitFridayEom();
    }

    @Override
    public void visitSunday() {
        visitSundayEom();
    }

    /**
     * Resetting to -1 makes an unrecognised day mean no preferred weekday, even after an earlier
     * visit on this instance.
     */
    @Override
    public void visitUnknown() {
        calendarDayId = -1;
    }

    public int getCalendarDayId() {
        return calendarDayId;
    }
}
