/*
 * Fluent builder for JMoCalendar. init takes the object set, date field and read-only flag, and
 * the set methods adjust grid size, scrolling step, toolbar and selection. Each add...Selection
 * method opens a SelectionBuilder for one category with its own renderer. A SelectionBuilder
 * becomes a DayManager only when complete() is called, which returns the outer builder, and
 * get(today) then creates the calendar with the managers in completion order.
 */
package com.brabetor.gui.mo.calendar;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.calendar.renderers.AbstractDateRenderer;
import com.brabetor.gui.mo.calendar.renderers.CircleDateRenderer;
import com.brabetor.gui.mo.calendar.renderers.CrossDateRenderer;
import com.brabetor.gui.mo.calendar.renderers.IconDateRenderer;
import com.brabetor.gui.mo.calendar.renderers.RectangleDateRenderer;
import com.brabetor.gui.mo.calendar.renderers.RoundRectangleDateRenderer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;

public class JMoCalendarBuilder {

    /**
     * The defaults give a 3 by 2 grid of six months, scrolled six months at a time.
     */
    private static final int DEFAULT_COLUMNS = 3;

    private static final int DEFAULT_ROWS = 2;

    private static final int DEFAULT_SCROLLING_DELTA = 6;

    private final MoSet moSet;

    private final DateField dateField;

    /**
     * When true, functors set through setSelectionFunctor return without calling the given
     * functor; the flag is read each time they run.
     */
    private final boolean rightReadOnly;

    /**
     * Filled only by complete(); its order sets toolbar order, default category and drawing order,
     * and the same list instance is handed to each calendar.
     */
    private final List<DayManager> dayManagers = new ArrayList<>();

    private int columns = DEFAULT_COLUMNS;

    private int rows = DEFAULT_ROWS;

    private int scrollingDelta = DEFAULT_SCROLLING_DELTA;

    private boolean hideToolBar = false;

    private boolean selectionEnabled = true;

    private JMoCalendarBuilder(MoSet moSet, DateField dateField, boolean rightReadOnly) {
        this.moSet = moSet;
        this.dateField = dateField;
        this.rightReadOnly = rightReadOnly;
    }

    public JMoCalendarBuilder setScrollingDelta(int scrollingDelta) {
        this.scrollingDelta = scrollingDelta;
        return this;
    }

    public JMoCalendarBuilder setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public JMoCalendarBuilder setRows(int rows) {
        this.rows = rows;
        return this;
    }

    public JMoCalendarBuilder hideToolBar() {
        this.hideToolBar = true;
        return this;
    }

    public JMoCalendarBuilder disableSelection() {
        this.selectionEnabled = false;
        return this;
    }

    /**
     * Each add method pairs the category with a new renderer of its kind; nothing is recorded
     * until complete() is called on the returned builder.
     */
    public SelectionBuilder addIconSelection(Category category, ImageIcon icon) {
        return new SelectionBuilder(category, new IconDateRenderer(icon), this);
    }

    public SelectionBuilder addCircleSelection(Category category) {
        return new SelectionBuilder(category, new CircleDateRenderer(), this);
    }

    public SelectionBuilder addRectangleSelection(Category category) {
        return new SelectionBuilder(category, new RectangleDateRenderer(), this);
    }

    public SelectionBuilder addRoundRectangleSelection(Category category) {
        return new SelectionBuilder(category, new RoundRectangleDateRenderer(), this);
    }

    public SelectionBuilder addCrossSelection(Category category) {
        return new SelectionBuilder(category, new CrossDateRenderer(), this);
    }

    /**
     * The given renderer is used as is, so setColor and setFill on the returned builder change
     * that instance.
     */
    public SelectionBuilder addCustomSelection(Category category, AbstractDateRenderer dateRenderer) {
        return new SelectionBuilder(category, dateRenderer, this);
    }

    public JMoCalendar get(Date today) {
        return new JMoCalendar(moSet, dateField, dayManagers, columns, rows, scrollingDelta, hideToolBar, selectionEnabled, today);
    }

    private void add(SelectionBuilder selectionBuilder) {
        this.dayManagers.add(new DayManager(selectionBuilder.category, selectionBuilder.filter, selectionBuilder.dateRenderer, selectionBuilder.dateFunctor));
    }

    public static JMoCalendarBuilder init(MoSet moSet, DateField dateField, boolean rightReadOnly) {
        return new JMoCalendarBuilder(moSet, dateField, rightReadOnly);
    }

    public static class SelectionBuilder {

        private final Category category;

        private final AbstractDateRenderer dateRenderer;

        private final JMoCalendarBuilder calendarBuilder;

        /**
         * If nothing is set, the filter is MoFilter.ALL and the functor is the no-op one, which is
         * not wrapped in the read-only check.
         */
        private MoFilter filter = MoFilter.ALL;

        private DateFunctor dateFunctor = DateFunctor.NONE;

        private SelectionBuilder(Category category, AbstractDateRenderer dateRenderer, JMoCalendarBuilder calendarBuilder) {
            this.category = category;
            this.dateRenderer = dateRenderer;
            this.calendarBuilder = calendarBuilder;
        }

        /**
         * Changes the renderer itself instead of storing a value, so it still applies when called
         * after complete().
         */
        public SelectionBuilder setColor(Color color) {
            dateRenderer.setColor(color);
            return this;
        }

        public SelectionBuilder setFill(boolean isFill) {
            dateRenderer.setFillMode(isFill);
            return this;
        }

        /**
         * Combined by AND with the date filter, both when marking days and when select and
         * unselect look for objects.
         */
        public SelectionBuilder setSelectionFilter(MoFilter filter) {
            this.filter = filter;
            return this;
        }

        public SelectionBuilder setSelectionFilter(Field field, Object expectedValue) {
            this.filter = new MoFieldFilter(field, expectedValue);
            return this;
        }

        /**
         * Wraps the functor so it checks rightReadOnly on every call and does nothing while that
         * flag is true; calling this again replaces the earlier functor.
         */
        public SelectionBuilder setSelectionFunctor(DateFunctor dateFunctor) {
            this.dateFunctor = new DateFunctor() {
                @Override
                public void select(Date date, MoSet moSet) {
                    if (calendarBuilder.rightReadOnly) {
                        return;
                    }
                    dateFunctor.select(date, moSet);
                }
            };
            return this;
        }

        /**
         * Adds a DayManager from the current category, filter, renderer and functor; completing
         * twice adds two managers for one category, and findDayManager then uses only the first.
         */
        public JMoCalendarBuilder complete() {
            calendarBuilder.add(this);
            return calendarBuilder;
        }
    }

    /**
     * The label is matched by selectCategory against button text, and the tooltip is used for
     * buttons and day tooltips.
     */
    public interface Category {
        String getLabel();

        String getToolTip();
    }
}
