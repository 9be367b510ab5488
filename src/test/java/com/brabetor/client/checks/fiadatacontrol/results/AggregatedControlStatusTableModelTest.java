/*
 * Builds an AggregatedControlStatusTableModel from a single status dated 29 December 2025 and
 * checks that its current-month header ends with the calendar year.
 */
package com.brabetor.client.checks.fiadatacontrol.results;

import static org.junit.Assert.assertTrue;

import com.brabetor.metamodel.results.datacontrol.AggregatedControlStatusKey;
import com.brabetor.metamodel.results.datacontrol.ControlStatus;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The month header above the aggregated control table.
 */
public class AggregatedControlStatusTableModelTest {

    @Test
    public void monthHeaderOfLateDecemberShowsCalendarYear() {
        // 29 December 2025 falls in the week holding 1 January 2026, so a week-based year would
        // read 2026 instead of 2025.
        Date december29 = new GregorianCalendar(2025, Calendar.DECEMBER, 29).getTime();
        AggregatedControlStatusTableModel model = AggregatedControlStatusTableModel.createModel("Instrument",
                Collections.singletonMap(new AggregatedControlStatusKey(december29, 1, 2), ControlStatus.PASSED),
                (row1, row2) -> 0);

        String month = model.getCurrentMonth();
        // The header itself is the failure message.
        assertTrue(month, month.endsWith(" 2025"));
    }
}
