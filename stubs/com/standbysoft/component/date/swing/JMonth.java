// Stand-in for Standbysoft's date components (com.standbysoft.component.date), not served by any
// registry: one month of a JMonthView, a title, the week day names and six weeks of day cells
// painted by the view's DateRenderer (Swing cell-renderer style). Clicking a day selects it in the
// view, shift-clicking selects the range from the last clicked day.
package com.standbysoft.component.date.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * Paints one month as a grid of seven columns by six weeks and maps mouse positions back to dates
 * using the same arithmetic. The first cell is the locale's first week day on or before the first
 * of the month, and cell (week, column) is that day plus week*7+column days. Cells of the previous
 * and next months are painted, clickable and given tooltips only when the view's trailing flags
 * allow them. Tooltips come from the component the view's renderer returns for the date under the
 * mouse.
 */
public class JMonth extends JComponent {

  private static final int WEEKS = 6;
  private static final int DAYS = 7;

  private final JMonthView view;
  private final MonthModel monthModel;
  private final CellRendererPane rendererPane = new CellRendererPane();

  JMonth(JMonthView view, int year, int month) {
    this.view = view;
    this.monthModel = new MonthModel(year, month);
    add(rendererPane);
    setOpaque(true);
    ToolTipManager.sharedInstance().registerComponent(this);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        Date date = getDateAt(e.getX(), e.getY());
        if (date != null && isShown(date)) {
          JMonth.this.view.dateClicked(date, e.isShiftDown());
        }
      }
    });
  }

  public MonthModel getMonthModel() {
    return monthModel;
  }

  public boolean isTrailingNextEnabled() {
    return view.isTrailingNextEnabled();
  }

  public boolean isTrailingPreviousEnabled() {
    return view.isTrailingPreviousEnabled();
  }

  @Override
  public Dimension getPreferredSize() {
    FontMetrics metrics = getFontMetrics(getFont());
    int cellWidth = metrics.stringWidth("000") + 8;
    int cellHeight = metrics.getHeight() + 6;
    return new Dimension(DAYS * cellWidth, titleHeight(metrics) + headerHeight(metrics) + WEEKS * cellHeight);
  }

  @Override
  public String getToolTipText(MouseEvent event) {
    Date date = getDateAt(event.getX(), event.getY());
    if (date == null || !isShown(date)) {
      return null;
    }
    Component component = view.getDateRenderer().getDateRendererComponent(this, date);
    return component instanceof JComponent ? ((JComponent) component).getToolTipText() : null;
  }

  @Override
  protected void paintComponent(Graphics g) {
    FontMetrics metrics = g.getFontMetrics(getFont());
    int titleHeight = titleHeight(metrics);
    int headerHeight = headerHeight(metrics);
    int cellWidth = getWidth() / DAYS;
    int cellHeight = Math.max(1, (getHeight() - titleHeight - headerHeight) / WEEKS);

    g.setColor(getBackground() != null ? getBackground() : Color.WHITE);
    g.fillRect(0, 0, getWidth(), getHeight());

    // title: month and year in the locale of the view
    g.setFont(getFont());
    g.setColor(view.getTitleBackground());
    g.fillRect(0, 0, getWidth(), titleHeight);
    g.setColor(view.getTitleForeground());
    String title = new SimpleDateFormat("MMMM yyyy", view.getLocale()).format(monthModel.getFirstDay().getTime());
    g.drawString(title, (getWidth() - metrics.stringWidth(title)) / 2,
                 (titleHeight - metrics.getHeight()) / 2 + metrics.getAscent());

    // week day names, from the first day of the week of the locale
    String[] dayNames = new DateFormatSymbols(view.getLocale()).getShortWeekdays();
    int firstDayOfWeek = Calendar.getInstance(view.getLocale()).getFirstDayOfWeek();
    g.setColor(getForeground());
    for (int column = 0; column < DAYS; column++) {
      String dayName = dayNames[(firstDayOfWeek - 1 + column) % DAYS + 1];
      g.drawString(dayName, column * cellWidth + (cellWidth - metrics.stringWidth(dayName)) / 2,
                   titleHeight + metrics.getAscent() + 2);
    }
    g.drawLine(0, titleHeight + headerHeight - 1, getWidth(), titleHeight + headerHeight - 1);

    Color selectionBackground = UIManager.getColor("List.selectionBackground");
    Calendar day = getFirstCellDay();
    for (int week = 0; week < WEEKS; week++) {
      for (int column = 0; column < DAYS; column++) {
        Date date = day.getTime();
        if (isShown(date)) {
          int x = column * cellWidth;
          int y = titleHeight + headerHeight + week * cellHeight;
          if (view.isSelected(date) && selectionBackground != null) {
            g.setColor(selectionBackground);
            g.fillRect(x, y, cellWidth, cellHeight);
          }
          Component component = view.getDateRenderer().getDateRendererComponent(this, date);
          if (component != null) {
            rendererPane.paintComponent(g, component, this, x, y, cellWidth, cellHeight, true);
          }
        }
        day.add(Calendar.DAY_OF_MONTH, 1);
      }
    }
  }

  /** Days of the previous and next months are shown only when the view enables them. */
  private boolean isShown(Date date) {
    if (monthModel.isTrailingPrevious(date)) {
      return isTrailingPreviousEnabled();
    }
    if (monthModel.isTrailingNext(date)) {
      return isTrailingNextEnabled();
    }
    return true;
  }

  /** The day in the first cell: the first day of the week holding the first of the month. */
  private Calendar getFirstCellDay() {
    Calendar day = monthModel.getFirstDay();
    int firstDayOfWeek = Calendar.getInstance(view.getLocale()).getFirstDayOfWeek();
    day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + DAYS) % DAYS));
    return day;
  }

  private Date getDateAt(int x, int y) {
    FontMetrics metrics = getFontMetrics(getFont());
    int top = titleHeight(metrics) + headerHeight(metrics);
    int cellWidth = getWidth() / DAYS;
    int cellHeight = (getHeight() - top) / WEEKS;
    if (y < top || cellWidth <= 0 || cellHeight <= 0) {
      return null;
    }
    int column = x / cellWidth;
    int week = (y - top) / cellHeight;
    if (column >= DAYS || week >= WEEKS) {
      return null;
    }
    Calendar day = getFirstCellDay();
    day.add(Calendar.DAY_OF_MONTH, week * DAYS + column);
    return day.getTime();
  }

  private static int titleHeight(FontMetrics metrics) {
    return metrics.getHeight() + 6;
  }

  private static int headerHeight(FontMetrics metrics) {
    return metrics.getHeight() + 4;
  }
}
