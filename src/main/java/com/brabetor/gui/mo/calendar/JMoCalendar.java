/*
 * Swing panel that shows a grid of months for objects with a date field, marks days through
 * CompositeDateRenderer and, when selection is enabled, runs the selected category's functor on
 * chosen days. The constructor builds the month view, moves it to the half year holding the given
 * date and optionally adds a toolbar with one exclusive toggle button per day manager.
 * selectedCategory is shared state: toolbar buttons, select and unselect write it, and
 * MoDateSelectionListener reads it to pick the handling day manager. select and unselect drive
 * that same listener path by setting the selected date in code.
 */
package com.brabetor.gui.mo.calendar;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.calendar.renderers.AbstractDateRenderer;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;
import com.standbysoft.component.date.swing.JMonthView;
import com.standbysoft.component.date.swing.event.MonthModelListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class JMoCalendar extends JPanel {

    static final String CALENDAR_PANEL_NAME = "JMoCalendar";

    private static final Color COLOR_BG_TITLE = new Color(130, 2, 5);

    private static final Color COLOR_FG_TITLE = new Color(245, 245, 245);

    private final MoSet dateMoSet;

    /**
     * Shared with the renderer; its order sets toolbar button order, marker drawing order and
     * which category is selected first.
     */
    private final List<DayManager> dayManagers;

    private JMonthView monthsView;

    private final DateField dateField;

    private final ButtonGroup buttonGroup = new ButtonGroup();

    /**
     * Null until a toolbar button is selected or select or unselect is called; while null, the
     * selection listener ignores selections.
     */
    private JMoCalendarBuilder.Category selectedCategory = null;

    public JMoCalendar(MoSet dateMoSet, DateField dateField, List<DayManager> dayManagers, int columns, int rows, int scrollingDelta,
                       boolean hideToolBar, boolean selectionEnabled, Date today) {
        this.dateField = dateField;
        this.dateMoSet = dateMoSet;
        this.dayManagers = dayManagers;

        setLayout(new BorderLayout());
        setName(CALENDAR_PANEL_NAME);

        // Must run before initialise, which sets month and year on the monthsView created here.
        createMonthsView(columns, rows, scrollingDelta, dayManagers, selectionEnabled);
        initialise(today);

        if (!hideToolBar) {
            add(createToolBar(), BorderLayout.NORTH);
        }
        add(monthsView, BorderLayout.CENTER);
    }

    /**
     * Acts only when the date has no matching objects for the category yet. It selects the
     * category, then sets the date so that, with selection enabled, the listener hands the date to
     * that category's functor. An unknown category finds no objects and so still goes ahead, but
     * the listener then finds no day manager and does nothing.
     */
    public void select(Date date, JMoCalendarBuilder.Category category) {
        List moList = findMos(date, category);
        if (!moList.isEmpty()) {
            return;
        }

        // The category is stored before the date changes because a listener fired by that change
        // reads selectedCategory.
        selectCategory(category);
        // Clearing first means the date below is set from null rather than from a date already
        // selected.
        monthsView.setSelectedDate(null);
        monthsView.setSelectedDate(date);
    }

    /**
     * Mirror of select: acts only when the date already has matching objects, then selects the
     * category and date the same way.
     */
    public void unselect(Date date, JMoCalendarBuilder.Category category) {
        List moList = findMos(date, category);
        if (moList.isEmpty()) {
            return;
        }

        selectCategory(category);
        monthsView.setSelectedDate(null);
        monthsView.setSelectedDate(date);
    }

    public void addMonthModelListener(MonthModelListener monthModelListener) {
        monthsView.addMonthModelListener(monthModelListener);
    }

    public JMonthView getMonthsView() {
        return monthsView;
    }

    public void removeMonthModelListener(MonthModelListener monthModelListener) {
        monthsView.removeMonthModelListener(monthModelListener);
    }

    /**
     * Returns objects of the date field's type whose date field equals date and that pass the
     * category's filter; an unknown category yields an empty list.
     */
    private List findMos(Date date, JMoCalendarBuilder.Category category) {
        DayManager dayManager = findDayManager(category);
        if (dayManager == null) {
            return Collections.emptyList();
        }
        return dateMoSet.getAll(dateField.getObjectType(),
                new AndFilter(new MoFilter[]{new MoFieldFilter((Field) dateField, date), dayManager.getFilter()}));
    }

    /**
     * Matches by reference and returns the first manager with that category, or null when none has
     * it.
     */
    private DayManager findDayManager(JMoCalendarBuilder.Category category) {
        for (DayManager dayManager : dayManagers) {
            if (dayManager.getCategory() == category) {
                return dayManager;
            }
        }
        return null;
    }

    private void createMonthsView(int columns, int rows, int scrollingDelta, List<DayManager> dayManagers, boolean selectionEnabled) {
        monthsView = new JMonthView();
        monthsView.setName("MonthView");
        monthsView.setLocale(dateMoSet.getCurrentLocale());
        monthsView.setTodayButtonVisible(false);
        monthsView.setNoneButtonVisible(false);

        monthsView.setColumns(columns);
        monthsView.setRows(rows);
        monthsView.setScrollingDelta(scrollingDelta);
        // With trailing days disabled, CompositeDateRenderer paints only each month's own days.
        monthsView.setTrailingNextEnabled(false);
        monthsView.setTrailingPreviousEnabled(false);
        monthsView.setTitleBackground(COLOR_BG_TITLE);
        monthsView.setTitleForeground(Color.WHITE);
        monthsView.setTitleForeground(COLOR_FG_TITLE);
        monthsView.setDateRenderer(new CompositeDateRenderer(dateMoSet, dateField, dayManagers));

        // Without this listener, clicking a day runs no functor, though select and unselect still
        // change the shown selection.
        if (selectionEnabled) {
            monthsView.addDateSelectionListener(new MoDateSelectionListener());
        }
    }

    private void initialise(Date today) {
        // Month values below 6 start the view at 0 and the rest at 6, e.g. 4 gives 0 and 9 gives
        // 6; with the builder's default six-month grid this shows one half year.
        monthsView.setMonth(DateUtils.getMonthFromDate(today) < 6 ? 0 : 6);
        monthsView.setYear(DateUtils.getYearFromDate(today));
    }

    private Component createToolBar() {
        JToolBar jToolBar = new JToolBar();
        for (final DayManager dayManager : dayManagers) {
            final JMoCalendarBuilder.Category category;
            category = dayManager.getCategory();
            AbstractDateRenderer renderer = dayManager.getRenderer();
            JToggleButton button = new JToggleButton(category.getLabel(), renderer.getIcon());
            // The listener records the category on select only; deselection leaves the previous
            // value until another button is selected.
            button.addItemListener(e -> {
                if (ItemEvent.SELECTED == e.getStateChange()) {
                    selectedCategory = category;
                }
            });
            button.setToolTipText(category.getToolTip());
            jToolBar.add(button);
            buttonGroup.add(button);
        }

        // Selecting the first button fires its item listener, so the first day manager's category
        // becomes the default selectedCategory when the toolbar is shown.
        Enumeration elements = buttonGroup.getElements();
        if (elements.hasMoreElements()) {
            JToggleButton toggleButton = (JToggleButton) elements.nextElement();
            toggleButton.setSelected(true);
        }

        jToolBar.setFloatable(false);
        return jToolBar;
    }

    /**
     * Sets the field even when no button matches, as when the toolbar is hidden; buttons are
     * matched by label text and only the first match is selected.
     */
    private void selectCategory(JMoCalendarBuilder.Category category) {
        selectedCategory = category;
        Enumeration elements = buttonGroup.getElements();
        while (elements.hasMoreElements()) {
            JToggleButton toggleButton = (JToggleButton) elements.nextElement();
            if (StringUtils.equals(category.getLabel(), toggleButton.getText())) {
                toggleButton.setSelected(true);
                return;
            }
        }
    }


    /**
     * Turns a date selection into functor calls for the current category's day manager; the other
     * callbacks are ignored.
     */
    class MoDateSelectionListener implements DateSelectionListener {

        @Override
        public void dateSelectionChanged(DateSelectionEvent dateSelectionEvent) {
            // Ignored when the selected category has no day manager; with the toolbar hidden
            // selectedCategory stays null unless select or unselect set it.
            DayManager dayManager = findDayManager(selectedCategory);
            if (dayManager == null) {
                return;
            }
            DateFunctor dateFunctor = dayManager.getDateFunctor();

            Date firstDate = dateSelectionEvent.getFirstDate();
            Date lastDate = dateSelectionEvent.getLastDate();

            // If only one end is null, the other end is treated as a one-day selection.
            if (firstDate == null && lastDate == null) {
                return;
            }

            if (firstDate == null) {
                dateFunctor.select(lastDate, dateMoSet);
                return;
            }

            if (lastDate == null) {
                dateFunctor.select(firstDate, dateMoSet);
                return;
            }

            // Calls the functor on each date from firstDate, stepping one day at a time, until
            // DateUtils.daysBetween(newDate, lastDate) turns negative; a date giving 0 is still
            // included.
            Date newDate = firstDate;
            while (DateUtils.daysBetween(newDate, lastDate) >= 0) {
                dateFunctor.select(newDate, dateMoSet);
                newDate = DateUtils.addDays(newDate, 1);
            }
        }

        @Override
        public void disabledDatesChanged(DateSelectionEvent dateSelectionEvent) {
            // do nothing
        }

        @Override
        public void selectionModeChanged(DateSelectionEvent dateSelectionEvent) {
            // do nothing
        }

        @Override
        public void emptySelectionAllowedChanged(DateSelectionEvent dateSelectionEvent) {
            // do nothing
        }

        @Override
        public void disabledDateSelectionAttempted(DateSelectionEvent dateSelectionEvent) {
            // do nothing
        }
    }
}
