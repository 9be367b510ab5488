/*
 * Paints one day cell of the month view by stacking several renderers. getDateRendererComponent
 * stores the month and date, then asks the object set for each day manager. It checks whether any
 * object of the date field's type has that date and passes the manager's filter, and collects the
 * matching renderers, a today marker and a tooltip built from category tooltips. paint then draws
 * the collected renderers in order over the same area, so it uses the state left by the last
 * getDateRendererComponent call.
 */
package com.brabetor.gui.mo.calendar;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.calendar.renderers.AbstractDateRenderer;
import com.brabetor.gui.mo.calendar.renderers.RegularDateRenderer;
import com.brabetor.gui.mo.calendar.renderers.TodayDateRenderer;
import com.standbysoft.component.date.swing.DateRenderer;
import com.standbysoft.component.date.swing.JMonth;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

class CompositeDateRenderer extends JPanel implements DateRenderer {

    /**
     * Rebuilt on every getDateRendererComponent call; the list order is the drawing order, so
     * later entries paint over earlier ones.
     */
    List<AbstractDateRenderer> renderers = new ArrayList<AbstractDateRenderer>();

    private Date date;
    private JMonth month;

    private final MoSet dateMoSet;

    private final DateField dateField;

    private final List<DayManager> dayManagers;

    public CompositeDateRenderer(MoSet dateMoSet, DateField dateField, List<DayManager> dayManagers) {
        this.dateMoSet = dateMoSet;
        this.dateField = dateField;

        this.dayManagers = dayManagers;
    }

    public Component getDateRendererComponent(JMonth jMonth, Date date) {
        this.date = date;
        month = jMonth;

        String tooltip = "<html>";
        String tooltipSeparator = "<br>";
        renderers = new ArrayList<AbstractDateRenderer>();
        MoFieldFilter dateFilter = new MoFieldFilter((Field) dateField, date);

        for (DayManager dayManager : dayManagers) {
            // There is one query per day manager for this date, and the order of dayManagers
            // decides both renderer order and tooltip line order.
            boolean dateIsInMos = dateMoSet.hasObjects(dateField.getObjectType(),
                    new AndFilter(new MoFilter[]{dateFilter, dayManager.getFilter()}));
            if (dateIsInMos) {
                renderers.add(dayManager.getRenderer());
                tooltip += dayManager.getCategory().getToolTip() + tooltipSeparator;
            }
        }

        if (jMonth.getMonthModel().isToday(date)) {
            TodayDateRenderer todayDateRenderer = new TodayDateRenderer();
            renderers.add(todayDateRenderer);
            tooltip += GUIResource.getGuiString("calendar.today") + tooltipSeparator;
        }

        // True only when text was appended after "<html>", e.g. "<html>Holiday<br>" is cut to
        // "<html>Holiday" before "</html>" is added; with nothing appended no separator is cut.
        if (tooltip.compareTo("<html>") > 0) {
            tooltip = tooltip.substring(0, tooltip.length() - tooltipSeparator.length());
        }
        tooltip += "</html>";
        // Checked before the regular renderer is appended, so a day with no matching category that
        // is not today gets no tooltip.
        setToolTipText(renderers.isEmpty() ? null : tooltip);

        // Added last for every day, so it draws on top of any markers.
        renderers.add(new RegularDateRenderer());

        return this;
    }

    @Override
    public void paint(Graphics graphics) {
        for (AbstractDateRenderer dateRenderer : renderers) {
            Component component = dateRenderer.getDateRendererComponent(month, date);
            boolean dateIsInMonth = dateIsInMonth(date, month);
            // Trailing days of neighbouring months are drawn only when the view enables them; a
            // null component is skipped.
            if (dateIsInMonth && component != null) {
                component.setSize(getSize());
                component.paint(graphics);
            }
        }
    }

    private boolean dateIsInMonth(Date date, JMonth month) {
        return (month.getMonthModel().isTrailingNext(date) && month.isTrailingNextEnabled())
                || (month.getMonthModel().isTrailingPrevious(date) && month.isTrailingPreviousEnabled())
                || (!month.getMonthModel().isTrailingPrevious(date) && !month.getMonthModel().isTrailingNext(date));
    }
}
