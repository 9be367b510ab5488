/*
 * Lets the user step through a sorted set of months in the simulation window and reports each
 * month shown to a MonthSelected callback. init reduces the given dates to one entry per month,
 * sorts them and starts on the latest. Four buttons move to the first, previous, next or last
 * month. After each move, changeNavigationBar sets which buttons are enabled, updates the label
 * and notifies the callback. Every button handler updates both currentMonth and the 1-based
 * currentIdx, so the label shows the position within the set.
 */
package com.brabetor.client.datamgt.period.simulation;

import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Navigation panel at the top of the period setting simulation window.
 *
 */
class MonthNavigationPanel extends JPanel {
    /**
     * TreeSet keeps these sorted, so first, last, headSet and tailSet follow navigation order. It
     * holds the values init maps the dates to, not the raw dates.
     */
    private final SortedSet<Date> months = new TreeSet<>();
    private final MonthSelected monthSelected;

    /**
     * Stays null until init finds at least one month. While it is null, the panel shows N/A and
     * every button is disabled.
     */
    private Date currentMonth = null;
    /**
     * The 1-based position of currentMonth, shown in the label. It is not derived from the set, so
     * each handler must change it together with currentMonth.
     */
    private int currentIdx = 0;

    private JButton firstMonthButton;
    private JButton previousMonthButton;
    private JButton nextMonthButton;
    private JButton lastMonthButton;
    private JTextField currentDateField;

    /**
     * Formats the month name and full year for the label in the default locale, and is shared by
     * all instances.
     */
    private static final SimpleDateFormat MONTH_YYYY = new SimpleDateFormat("MMMM yyyy"); //$NON-NLS-1$

    MonthNavigationPanel(MonthSelected monthSelected) {
        this.monthSelected = monthSelected;
        createLayout();
    }

    private void createLayout() {
        // The factory is backed by a new empty MoSet and selection handler and is used here only
        // to build the buttons.
        final JMoEditorFactory editorFactory = new JMoEditorFactory(MoSetBuilder.init().getMoSet(), new MoSelectionHandler(),
                BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault()), false);

        firstMonthButton = editorFactory.getJButton(JButtonBuilder.init()
                .withIcon(IconsResource.getImageIcon("rewind.icon"))
                .withActionListener(e -> {
                    // The earliest month is always position 1.
                    currentMonth = months.first();
                    currentIdx = 1;
                    changeNavigationBar();
                })
                .withName("firstMonthButton"));

        previousMonthButton = editorFactory.getJButton(JButtonBuilder.init()
                .withIcon(IconsResource.getImageIcon("step.back.icon"))
                .withActionListener(e -> {
                    // Stepping back lands on the previous month held in the set, matching how
                    // months are stored, so equals and headSet keep working.
                    currentMonth = months.headSet(currentMonth).last();
                    // changeNavigationBar disables this button when headSet is empty, so the
                    // last() call above always has an earlier month to return.
                    currentIdx--;
                    changeNavigationBar();
                })
                .withName("previousMonthButton"));

        nextMonthButton = editorFactory.getJButton(JButtonBuilder.init()
                .withIcon(IconsResource.getImageIcon("step.forward.icon"))
                .withActionListener(e -> {
                    // Stepping forward lands on the next month held in the set, matching the
                    // stored form of months.
                    currentMonth = months.tailSet(new Date(currentMonth.getTime() + 1)).first();
                    // Adding one millisecond makes tailSet exclude currentMonth. The button is
                    // disabled when no later month exists, so first() always finds one.
                    currentIdx++;
                    changeNavigationBar();
                })
                .withName("nextMonthButton"));

        lastMonthButton = editorFactory.getJButton(JButtonBuilder.init()
                .withIcon(IconsResource.getImageIcon("fast.forward.icon"))
                .withActionListener(e -> {
                    currentMonth = months.last();
                    // The latest month sits at position months.size().
                    currentIdx = months.size();
                    changeNavigationBar();
                })
                .withName("lastMonthButton"));

        // The field must exist before changeNavigationBar runs, because that method writes its
        // text.
        createCurrentDateField();

        // This runs before init, so the panel starts in the N/A state with all buttons disabled,
        // and the callback receives null.
        changeNavigationBar();

        final JPanel navigationPanel = GUIGridPanelBuilder.init()
                .add(firstMonthButton)
                .add(previousMonthButton)
                .add(currentDateField)
                .add(nextMonthButton)
                .add(lastMonthButton)
                .insertBlank()
                .getPanel();

        currentDateField.setMinimumSize(new Dimension(250, 20));
        currentDateField.setPreferredSize(new Dimension(250, 20));

        navigationPanel.setName("navigationPanel");

        this.add(navigationPanel);
    }

    private void createCurrentDateField() {
        currentDateField = new JTextField();
        currentDateField.setHorizontalAlignment(SwingConstants.CENTER);
        currentDateField.setEditable(false);
        currentDateField.setBackground(Color.LIGHT_GRAY);
        currentDateField.setForeground(Color.BLACK);
        currentDateField.setDisabledTextColor(Color.GRAY.darker());
        currentDateField.setOpaque(true);
        currentDateField.setFont(currentDateField.getFont().deriveFont(Font.BOLD));
        currentDateField.setName("currentDate");
    }

    private void changeNavigationBar() {
        if (currentMonth == null) {
            currentDateField.setText("N/A"); //$NON-NLS-1$
            firstMonthButton.setEnabled(false);
            previousMonthButton.setEnabled(false);
            nextMonthButton.setEnabled(false);
            lastMonthButton.setEnabled(false);

            // The callback is notified even when there is no month, and it receives null.
            monthSelected.select(currentMonth);

            return;
        }

        firstMonthButton.setEnabled(true);
        previousMonthButton.setEnabled(true);
        nextMonthButton.setEnabled(true);
        lastMonthButton.setEnabled(true);

        // With no earlier month, stepping back is impossible.
        if (months.headSet(currentMonth).isEmpty()) {
            previousMonthButton.setEnabled(false);
        }

        if (currentMonth.equals(months.first())) {
            firstMonthButton.setEnabled(false);

            // Focus is moved later, on the event queue, to the next button, because the first and
            // previous buttons are disabled on the first month.
            SwingUtilities.invokeLater(nextMonthButton::requestFocus);
        }

        // tailSet includes currentMonth, so a size of 1 means no later month exists.
        if (months.tailSet(currentMonth).size() <= 1) {
            nextMonthButton.setEnabled(false);
        }

        if (currentMonth.equals(months.last())) {
            lastMonthButton.setEnabled(false);

            SwingUtilities.invokeLater(previousMonthButton::requestFocus);
        }

        // For example, with three months and the second one shown, the text is the formatted month
        // followed by (2 / 3).
        currentDateField.setText(new StringBuilder().append(MONTH_YYYY.format(currentMonth)).append(" (").append(currentIdx).append(" / ")
                .append(months.size()).append(')').toString()); //$NON-NLS-1$

        monthSelected.select(currentMonth);
    }

    /**
     * Initialize the Navigation Panel with the given local Dates.
     *
     * @param periodIdsByDate
     *            The set of days (Date) that should be part of the navigation.
     */
    public void init(Collection<Date> periodIdsByDate) {
        months.clear();
        // Each date passes through DateUtils.getLastDayOfMonth into a set, so dates mapping to the
        // same value give one entry. Dates spread over two distinct months give two entries.
        months.addAll(periodIdsByDate.stream().collect(Collectors.mapping(DateUtils::getLastDayOfMonth, Collectors.toSet())));

        // Empty input returns the panel to the N/A state and notifies the callback with null.
        if (months.isEmpty()) {
            currentMonth = null;
            changeNavigationBar();

            return;
        }

        // Starts on the latest month, whose position equals the size of the set.
        currentMonth = Collections.max(months);
        currentIdx = months.size();
        changeNavigationBar();
    }

    /**
     * Receives each month that is shown, or null when there is none.
     */
    interface MonthSelected {
        void select(Date date);
    }
}
