/*
 * Callback run on a selected date with the calendar's object set; NONE ignores it.
 */
package com.brabetor.gui.mo.calendar;

import com.brabetor.core.mo.MoSet;

import java.util.Date;

public interface DateFunctor {

    DateFunctor NONE = (date, dateMoSet) -> {
        // does nothing
    };

    void select(Date date, MoSet moSet);
}
