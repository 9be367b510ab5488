// Stand-in for Standbysoft's date components (com.standbysoft.component.date), not served by any
// registry: a Swing view of rows x columns consecutive months (JMonth), with buttons scrolling by
// the scrolling delta, optional "Today" and "None" buttons, a selection of one day or a range of
// days (DateSelectionListener) and notice of the shown month changing (MonthModelListener).
package com.standbysoft.component.date.swing;

import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;
import com.standbysoft.component.date.swing.event.MonthModelEvent;
import com.standbysoft.component.date.swing.event.MonthModelListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Holds the selection (first, last and anchor dates) and the first shown month. Each JMonth in the
 * rows x columns grid shows that month plus its index, so setShownMonth and buildMonths must keep
 * the offsets in step. Row and column setters rebuild every JMonth, while the visual setters only
 * repaint. Listeners fire only on a real change: setSelection compares both ends with
 * Objects.equals, and setShownMonth compares year and month after MonthModel wraps months outside
 * 0 to 11. A shift-click orders the anchor and the clicked day so the first selected date is never
 * after the last.
 */
public class JMonthView extends JPanel {

  private final MonthModel monthModel;
  private final List<JMonth> months = new ArrayList<JMonth>();
  private final JPanel monthsPanel = new JPanel();
  private final JButton todayButton = new JButton("Today");
  private final JButton noneButton = new JButton("None");

  private int columns = 1;
  private int rows = 1;
  private int scrollingDelta = 1;
  private boolean trailingNextEnabled = true;
  private boolean trailingPreviousEnabled = true;
  private Color titleBackground = new Color(0, 0, 128);
  private Color titleForeground = Color.WHITE;
  private DateRenderer dateRenderer = new DayNumberRenderer();

  private Date firstSelectedDate;
  private Date lastSelectedDate;
  private Date anchorDate;

  /** Shows the month of today, nothing selected. */
  public JMonthView() {
    Calendar today = Calendar.getInstance();
    monthModel = new MonthModel(today.get(Calendar.YEAR), today.get(Calendar.MONTH));

    JButton previousButton = new JButton("<");
    previousButton.addActionListener(e -> scroll(-scrollingDelta));
    JButton nextButton = new JButton(">");
    nextButton.addActionListener(e -> scroll(scrollingDelta));
    JPanel navigationPanel = new JPanel(new BorderLayout());
    navigationPanel.add(previousButton, BorderLayout.WEST);
    navigationPanel.add(nextButton, BorderLayout.EAST);

    todayButton.addActionListener(e -> {
      Calendar now = Calendar.getInstance();
      setShownMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
      setSelectedDate(now.getTime());
    });
    noneButton.addActionListener(e -> setSelectedDate(null));
    JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonsPanel.add(todayButton);
    buttonsPanel.add(noneButton);

    setLayout(new BorderLayout());
    add(navigationPanel, BorderLayout.NORTH);
    add(monthsPanel, BorderLayout.CENTER);
    add(buttonsPanel, BorderLayout.SOUTH);
    buildMonths();
  }

  public void setTodayButtonVisible(boolean visible) {
    todayButton.setVisible(visible);
  }

  public void setNoneButtonVisible(boolean visible) {
    noneButton.setVisible(visible);
  }

  public void setColumns(int columns) {
    this.columns = columns;
    buildMonths();
  }

  public void setRows(int rows) {
    this.rows = rows;
    buildMonths();
  }

  /** Months moved by the scrolling buttons. */
  public void setScrollingDelta(int scrollingDelta) {
    this.scrollingDelta = scrollingDelta;
  }

  public void setTrailingNextEnabled(boolean enabled) {
    trailingNextEnabled = enabled;
    repaint();
  }

  boolean isTrailingNextEnabled() {
    return trailingNextEnabled;
  }

  public void setTrailingPreviousEnabled(boolean enabled) {
    trailingPreviousEnabled = enabled;
    repaint();
  }

  boolean isTrailingPreviousEnabled() {
    return trailingPreviousEnabled;
  }

  public void setTitleBackground(Color titleBackground) {
    this.titleBackground = titleBackground;
    repaint();
  }

  Color getTitleBackground() {
    return titleBackground;
  }

  public void setTitleForeground(Color titleForeground) {
    this.titleForeground = titleForeground;
    repaint();
  }

  Color getTitleForeground() {
    return titleForeground;
  }

  public void setDateRenderer(DateRenderer dateRenderer) {
    this.dateRenderer = dateRenderer;
    repaint();
  }

  DateRenderer getDateRenderer() {
    return dateRenderer;
  }

  @Override
  public void setLocale(Locale locale) {
    super.setLocale(locale);
    repaint();
  }

  /** The first shown month, from Calendar.JANUARY (0) to Calendar.DECEMBER (11). */
  public int getMonth() {
    return monthModel.getMonth();
  }

  public void setMonth(int month) {
    setShownMonth(monthModel.getYear(), month);
  }

  public void setYear(int year) {
    setShownMonth(year, monthModel.getMonth());
  }

  /** A new calendar at the first day of the first shown month. */
  public Calendar getCalendar() {
    return monthModel.getFirstDay();
  }

  /** Selects the one date, or clears the selection for null; listeners hear of a change only. */
  public void setSelectedDate(Date date) {
    anchorDate = date;
    setSelection(date, date);
  }

  public void addDateSelectionListener(DateSelectionListener listener) {
    listenerList.add(DateSelectionListener.class, listener);
  }

  public void addMonthModelListener(MonthModelListener listener) {
    listenerList.add(MonthModelListener.class, listener);
  }

  public void removeMonthModelListener(MonthModelListener listener) {
    listenerList.remove(MonthModelListener.class, listener);
  }

  /** A click selects the day; with shift, the days from the last clicked one. */
  void dateClicked(Date date, boolean extend) {
    if (extend && anchorDate != null) {
      if (date.before(anchorDate)) {
        setSelection(date, anchorDate);
      } else {
        setSelection(anchorDate, date);
      }
    } else {
      setSelectedDate(date);
    }
  }

  boolean isSelected(Date date) {
    if (firstSelectedDate == null) {
      return false;
    }
    return MonthModel.sameDay(date, firstSelectedDate) || MonthModel.sameDay(date, lastSelectedDate)
           || (date.after(firstSelectedDate) && date.before(lastSelectedDate));
  }

  private void setSelection(Date firstDate, Date lastDate) {
    if (Objects.equals(firstDate, firstSelectedDate) && Objects.equals(lastDate, lastSelectedDate)) {
      return;
    }
    firstSelectedDate = firstDate;
    lastSelectedDate = lastDate;
    repaint();
    DateSelectionEvent event = new DateSelectionEvent(this, firstDate, lastDate);
    for (DateSelectionListener listener : listenerList.getListeners(DateSelectionListener.class)) {
      listener.dateSelectionChanged(event);
    }
  }

  private void scroll(int monthCount) {
    setShownMonth(monthModel.getYear(), monthModel.getMonth() + monthCount);
  }

  private void setShownMonth(int year, int month) {
    int oldYear = monthModel.getYear();
    int oldMonth = monthModel.getMonth();
    monthModel.setMonth(year, month);
    if (oldYear == monthModel.getYear() && oldMonth == monthModel.getMonth()) {
      return;
    }
    for (int i = 0; i < months.size(); i++) {
      months.get(i).getMonthModel().setMonth(monthModel.getYear(), monthModel.getMonth() + i);
    }
    repaint();
    MonthModelEvent event = new MonthModelEvent(this);
    for (MonthModelListener listener : listenerList.getListeners(MonthModelListener.class)) {
      listener.monthChanged(event);
    }
  }

  /** One JMonth per cell of the rows x columns grid, the months following the first one. */
  private void buildMonths() {
    monthsPanel.removeAll();
    months.clear();
    monthsPanel.setLayout(new GridLayout(rows, columns, 4, 4));
    for (int i = 0; i < rows * columns; i++) {
      JMonth month = new JMonth(this, monthModel.getYear(), monthModel.getMonth());
      month.getMonthModel().setMonth(monthModel.getYear(), monthModel.getMonth() + i);
      months.add(month);
      monthsPanel.add(month);
    }
    monthsPanel.revalidate();
    monthsPanel.repaint();
  }

  /** Renderer used until setDateRenderer: the day of the month, centred. */
  private static class DayNumberRenderer extends JLabel implements DateRenderer {

    DayNumberRenderer() {
      setHorizontalAlignment(SwingConstants.CENTER);
    }

    public JLabel getDateRendererComponent(JMonth month, Date date) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
      return this;
    }
  }
}
