/*
 * Holds, for one category, the filter that decides which objects mark a day, the renderer that
 * draws the mark and the functor run when a day is selected under that category.
 * JMoCalendarBuilder creates one per completed selection, and the calendar and renderer only read
 * it.
 */
package com.brabetor.gui.mo.calendar;

import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.calendar.renderers.AbstractDateRenderer;

class DayManager {

    private final JMoCalendarBuilder.Category category;

    private final MoFilter filter;

    private final AbstractDateRenderer renderer;

    private final DateFunctor dateFunctor;

    DayManager(JMoCalendarBuilder.Category category, MoFilter filter, AbstractDateRenderer renderer, DateFunctor dateFunctor) {
        this.category = category;
        this.filter = filter;
        this.renderer = renderer;
        this.dateFunctor = dateFunctor;
    }

    DateFunctor getDateFunctor() {
        return dateFunctor;
    }

    MoFilter getFilter() {
        return filter;
    }

    AbstractDateRenderer getRenderer() {
        return renderer;
    }

    public JMoCalendarBuilder.Category getCategory() {
        return category;
    }
}
