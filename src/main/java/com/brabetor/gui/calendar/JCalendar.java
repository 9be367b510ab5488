package com.brabetor.gui.calendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Day chooser: the month shown as a grid of day buttons under the names of the week days (the week
 * starting as in the locale), with buttons to go to the month before and after. Clicking a day sets
 * it in the calendar and fires an action.
 */
public class JCalendar extends JPanel {

    private static final Color SELECTED_BACKGROUND_COLOR = new Color(160, 160, 160);

    private final Locale locale;
    private final Calendar calendar;
    private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
    private final JPanel daysPanel = new JPanel(new GridLayout(0, 7));
    private final List<ActionListener> actionListeners = new ArrayList<>();

    private JCalendar(final Locale locale) {
        super(new BorderLayout());
        this.locale = locale;
        setLocale(locale);
        calendar = Calendar.getInstance(locale);

        final JPanel header = new JPanel(new BorderLayout());
        header.add(createMonthButton("<", -1), BorderLayout.WEST);
        header.add(monthLabel, BorderLayout.CENTER);
        header.add(createMonthButton(">", 1), BorderLayout.EAST);
        add(header, BorderLayout.NORTH);
        add(daysPanel, BorderLayout.CENTER);
        setName("dayCalendar");
        updateDays();
    }

    /**
     * A calendar on today, in the locale.
     */
    public static JCalendar initBase(final Locale locale) {
        return new JCalendar(locale);
    }

    /**
     * A copy of the calendar, on the chosen day.
     */
    public Calendar getCalendar() {
        return (Calendar) calendar.clone();
    }

    /**
     * Shows the month of the calendar, its day chosen. No action is fired.
     */
    public void setCalendar(final Calendar newCalendar) {
        calendar.setTimeInMillis(newCalendar.getTimeInMillis());
        updateDays();
    }

    /**
     * Told each time the user clicks a day.
     */
    public void addActionListener(final ActionListener listener) {
        actionListeners.add(listener);
    }

    private JButton createMonthButton(final String text, final int step) {
        final JButton button = new JButton(text);
        button.setMargin(new Insets(0, 4, 0, 4));
        button.setFocusable(false);
        button.addActionListener(e -> {
            // Going to another month keeps the day, within the length of that month.
            calendar.add(Calendar.MONTH, step);
            updateDays();
        });
        return button;
    }

    private void updateDays() {
        monthLabel.setText(new SimpleDateFormat("MMMM yyyy", locale).format(calendar.getTime()));
        daysPanel.removeAll();

        final String[] dayNames = new DateFormatSymbols(locale).getShortWeekdays();
        final int firstDayOfWeek = calendar.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            final int weekDay = (firstDayOfWeek - 1 + i) % 7 + 1;
            final JLabel dayName = new JLabel(dayNames[weekDay], SwingConstants.CENTER);
            dayName.setFont(dayName.getFont().deriveFont(Font.BOLD));
            daysPanel.add(dayName);
        }

        final Calendar firstOfMonth = (Calendar) calendar.clone();
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        final int offset = (firstOfMonth.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        for (int i = 0; i < offset; i++) {
            daysPanel.add(new JLabel());
        }
        final int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        final int dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= dayCount; day++) {
            daysPanel.add(createDayButton(day, day == selectedDay));
        }
        daysPanel.revalidate();
        daysPanel.repaint();
    }

    private JButton createDayButton(final int day, final boolean selected) {
        final JButton button = new JButton(String.valueOf(day));
        button.setMargin(new Insets(1, 1, 1, 1));
        button.setFocusable(false);
        button.setBackground(selected ? SELECTED_BACKGROUND_COLOR : UIManager.getColor("Button.background"));
        button.addActionListener(e -> {
            calendar.set(Calendar.DAY_OF_MONTH, day);
            updateDays();
            final ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "day");
            for (ActionListener listener : new ArrayList<>(actionListeners)) {
                listener.actionPerformed(event);
            }
        });
        return button;
    }
}
