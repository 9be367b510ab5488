/*
 * Shows a month calendar for the calendar record that is selected, and lets the user toggle its
 * days. The constructor registers listeners, so selecting a calendar, or changing its type or its
 * holiday calendar link, rebuilds the view through resetCalendarPanel. A holiday calendar's own
 * days are marked as days off with an icon, and any other calendar's days are marked as filled
 * workday circles. Days of a linked holiday calendar are added as a second day-off category.
 * Clicking a date creates or deletes a day record in the shared MoSet. When the shown months move,
 * MonthModelAdapter commits pending edits and reloads the day records for the new range.
 */
package com.brabetor.client.datamgt.calendar;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.calendar.CalendarUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.calendar.DateFunctor;
import com.brabetor.gui.mo.calendar.JMoCalendar;
import com.brabetor.gui.mo.calendar.JMoCalendarBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.CalendarDaysType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.resources.IconsResource;
import com.standbysoft.component.date.swing.JMonthView;
import com.standbysoft.component.date.swing.event.MonthModelEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class CalendarEditionPanel extends JPanel {
    /**
     * Fill colour of the workday circles; an alpha of 125 out of 255 makes it partly transparent.
     */
    private static final Color COLOR_WORKDAY = new Color(114, 141, 76, 125);
    
    /**
     * Called before each reload of day records, so that toggles still held in moSet are committed
     * before moSet.reset replaces them.
     */
    private final CommitFunctor commitFunctor;
    private final MoAccess moAccess;
    private final MoSet moSet;
    /**
     * Passed to the calendar builder each time the view is rebuilt.
     */
    private final boolean rightReadOnly;
    
    CalendarEditionPanel(CommitFunctor commitFunctor, 
            MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        this.commitFunctor = commitFunctor;
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.rightReadOnly = rightReadOnly;
        
        // The cast picks the single-selection listener type for the method reference, so a
        // calendar selection (or null) rebuilds the view.
        selectionHandler.addListener(CalendarType.INSTANCE, (MoSingleSelectionListener) this::resetCalendarPanel);
        // Only the calendar type and the holiday calendar link decide which categories the view
        // shows, so updates to any other field leave the view as it is.
        moSet.addUpdateChangeListener(CalendarType.INSTANCE, (calendarMo, field, value) -> {
            if (CalendarType.CALENDAR_TYPE_ID.equals(field) || CalendarType.HOLIDAY_CALENDAR_ID.equals(field)) {
                resetCalendarPanel(calendarMo);
            }
        });
    }
    
    /**
     * Rebuilds the whole view from scratch, with a new JMoCalendar and a new MonthModelAdapter, so
     * no state from the previously shown calendar carries over.
     */
    private void resetCalendarPanel(ManagedObject calendarMo) {
        // Old content is cleared first, so a null selection leaves the panel empty instead of
        // showing the previous calendar. The layout and repaint are queued, so they also take in
        // the view added below.
        removeAll();
        revalidate();
        repaint();
        
        if (calendarMo == null) {
            return;
        }
        
        // Each rebuild starts a new builder on the shared moSet, keyed on the
        // CalendarDaysType.DATE field and honouring the read-only flag.
        JMoCalendarBuilder calendarBuilder = JMoCalendarBuilder
                .init(moSet, CalendarDaysType.DATE, rightReadOnly).setScrollingDelta(6);
        
        // The calendar's own day records mean days off for a holiday calendar and workdays
        // otherwise. Both branches use the same filter and toggle functor; only the marker
        // differs.
        boolean isHolidayCalendar = CalendarUtils.isHolidayCalendar(calendarMo, moSet);
        if (isHolidayCalendar) {
            calendarBuilder.addIconSelection(createSelectionCategory("calendarPanel.dayoff"), IconsResource.getImageIcon("cancelButton"))
                .setSelectionFilter(createMoFilterForSelection(calendarMo))
                .setSelectionFunctor(createSelectionDateFuntor(calendarMo))
                .complete();
        } else {
            calendarBuilder.addCircleSelection(createSelectionCategory("calendarPanel.workday")).setColor(COLOR_WORKDAY).setFill(true)
                .setSelectionFilter(createMoFilterForSelection(calendarMo))
                .setSelectionFunctor(createSelectionDateFuntor(calendarMo))
                .complete();
        }
        
        // A linked holiday calendar adds a second day-off category whose filter picks that
        // calendar's days, with DateFunctor.NONE as its functor instead of the toggle. When there
        // is no link, only the calendar's own category is shown.
        ManagedObject holidayCalendarMo = MoLinkUtils.findTargetMo(calendarMo, CalendarType.HOLIDAY_CALENDAR_ID, moSet);
        if (holidayCalendarMo != null) {
            calendarBuilder.addIconSelection(createSelectionCategory("calendarPanel.dayoff"), IconsResource.getImageIcon("cancelButton"))
                .setSelectionFilter(createMoFilterForSelection(holidayCalendarMo))
                .setSelectionFunctor(DateFunctor.NONE)
                .complete();
        }
        
        // The view opens on today's date; the adapter built next takes the month shown now as its
        // starting point.
        JMoCalendar jMoCalendar = calendarBuilder.get(new Date());
        jMoCalendar.addMonthModelListener(new MonthModelAdapter(jMoCalendar, calendarMo, moSet, moAccess, commitFunctor));
        
        // The same fixed size is applied directly and through resizeComponent before the view is
        // placed in a grid panel inside a scroll pane.
        Dimension dimension = new Dimension(600, 400);
        jMoCalendar.setSize(dimension);
        JComponentUtils.resizeComponent(jMoCalendar, dimension);
        JPanel calendarPanel = GUIGridPanelBuilder.init(0).add(jMoCalendar).getFilledPanel();
        
        setLayout(new BorderLayout());
        add(new JScrollPane(calendarPanel), BorderLayout.CENTER);
    }
    
    /**
     * Returns the action run when a date is clicked. It builds the day record key from the date
     * and this calendar's id, then creates the record if it is absent or deletes it if it is
     * present, so a second click on the same date undoes the first. The id is read once, when the
     * view is built.
     */
    private DateFunctor createSelectionDateFuntor(ManagedObject calendarMo) {
        Integer calendarId = calendarMo.get(CalendarType.ID);
        
        return (Date date, MoSet dateMoSet) -> {
            Key dayKey = KeyBuilder.init(CalendarDaysType.INSTANCE)
                .set(CalendarDaysType.DATE, date).set(CalendarDaysType.CALENDAR_ID, calendarId)
                .getKey();
            
            ManagedObject dayMo = dateMoSet.findMo(dayKey);
            if (dayMo == null) {
                dateMoSet.create(dayKey);
            } else {
                dateMoSet.delete(dayMo.getKey());
            }
        };
    }
    
    /**
     * Keeps only day records whose calendar id equals the given calendar's id, read once when the
     * filter is made.
     */
    private MoFilter createMoFilterForSelection(ManagedObject calendarMo) {
        Integer calendarId = calendarMo.get(CalendarType.ID);
        
        return (ManagedObject dayMo) -> {
            return Utils.equals(dayMo.get(CalendarDaysType.CALENDAR_ID), calendarId);
        };
    }
    
    /**
     * The resource text is looked up once and used as both the label and the tooltip.
     */
    private JMoCalendarBuilder.Category createSelectionCategory(String keyLabel) {
        final String label = ATRResource.getString(keyLabel);
        
        return new JMoCalendarBuilder.Category() {
            @Override
            public String getLabel() {
                return label;
            }

            @Override
            public String getToolTip() {
                return label;
            }
            
        };
    }
    
    /**
     * Remembers the month and date last loaded. On each month change it commits, queries the day
     * records of the calendar and of its holiday calendar for the new range, and replaces the day
     * records in moSet.
     */
    private static class MonthModelAdapter extends com.standbysoft.component.date.swing.event.MonthModelAdapter {
        private final JMonthView monthsView;
        private int currentMonth;
        private int previousMonth;
        private Date currentDate;
        private Date previousDate;
        private final ManagedObject calendarMo;
        
        private final MoSet moSet;
        private final MoAccess moAccess;
        private final CommitFunctor commitFunctor;
        
        private MonthModelAdapter(JMoCalendar jMoCalendar, 
                ManagedObject calendarMo, MoSet moSet, MoAccess moAccess, CommitFunctor commitFunctor) {
            monthsView = jMoCalendar.getMonthsView();
            
            this.calendarMo = calendarMo;
            this.moSet = moSet;
            this.moAccess = moAccess;
            this.commitFunctor = commitFunctor;
            
            // The starting month and date come from the view at construction, so the first change
            // is compared with the month the view opened on.
            previousMonth = monthsView.getMonth();
            previousDate = monthsView.getCalendar().getTime();
        }
        
        @Override
        public void monthChanged(MonthModelEvent monthModelEvent) {
            currentMonth = monthsView.getMonth();
            currentDate = monthsView.getCalendar().getTime();
            
            // The handler returns without committing, reloading or updating the remembered month
            // in two cases: the month number stays January while the date moved back, or it stays
            // July while the date moved forward. In both cases the next change is still compared
            // with the older position.
            if (previousMonth == currentMonth && currentMonth == Calendar.JANUARY 
                    && DateUtils.isAfter(previousDate, currentDate)) {
                return;
            }
            
            if (previousMonth == currentMonth && currentMonth == Calendar.JULY 
                    && DateUtils.isBefore(previousDate, currentDate)) {
                return;
            }
            
            // The commit comes first, because moSet.reset below discards the current day records
            // along with any unsaved toggles.
            commitFunctor.commit();
            
            // Both bounds are strict (greaterThan and lesserThan), so a record dated exactly on
            // beginDate or endDate is not loaded.
            Date beginDate = CalendarUtils.getBeginDate(currentDate);
            Date endDate = CalendarUtils.getEndDate(currentDate);
            
            Integer holidayCalendarId = calendarMo.get(CalendarType.HOLIDAY_CALENDAR_ID);
            // The query matches day records of this calendar or of its holiday calendar, the same
            // two sets the view's filters select.
            List<ManagedObject> newCalendarDayMos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(CalendarDaysType.INSTANCE, 
                Constraints.and(
                        Constraints.or(
                            Constraints.equal(CalendarDaysType.CALENDAR_ID, calendarMo.get(CalendarType.ID)),
                            Constraints.equal(CalendarDaysType.CALENDAR_ID, holidayCalendarId)), 
                        Constraints.and(
                            Constraints.greaterThan(CalendarDaysType.DATE, beginDate),
                            Constraints.lesserThan(CalendarDaysType.DATE, endDate)))).selectAll()});
            
            // Replaces every CalendarDaysType record in moSet with the loaded list, so the view
            // holds only days of the new range.
            moSet.reset(new ObjectType[]{CalendarDaysType.INSTANCE}, newCalendarDayMos);
            
            // The remembered month and date move forward only after a reload has been done.
            previousMonth = currentMonth;
            previousDate = currentDate;
        }
    }
    
    /**
     * Callback supplied by the owner; the adapter calls it once before each reload.
     */
    public interface CommitFunctor {
        void commit();
    }
}
