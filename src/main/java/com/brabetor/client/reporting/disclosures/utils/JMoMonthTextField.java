/*
 * Edits the end date of the selected comment as month-year text and keeps its begin date in step.
 * Typed text is committed on action, Enter, focus loss, a comment-type selection, or a switch of
 * comment. A commit parses the text to the last day of that month, writes the begin date derived
 * from the comment type's frequency and then the end date into the set, redisplays the stored
 * value and refreshes the colour listener. End-date updates to the current comment made elsewhere
 * are echoed into the text.
 */
package com.brabetor.client.reporting.disclosures.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JMoColorUpdateListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.comment.TCommentTypeType;
import com.brabetor.metamodel.typology.utils.AbstractEmptyPeriodVisitor;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTextField;

/**
 * Displays a textual month-year representation of the end date of the selected comment.<br>
 * The month is converted to the last day of the month into {@link PortfolioManagedCommentType#END_DATE}. <br>
 * {@link PortfolioManagedCommentType#BEGIN_DATE} is computed accordingly from the frequency of the comment type.
 *
 */
public class JMoMonthTextField extends JTextField {

  /**
   * Accepted range for parsed months: 1 January 2200 and 1 January 1900, since Calendar months
   * start at 0; text outside it is treated as invalid.
   */
  private static final Date MAX_DATE = createDate(1, 0, 2200);
  private static final Date MIN_DATE = createDate(1, 0, 1900);

  /**
   * Comment whose end date is shown and edited; null when nothing is selected.
   */
  private ManagedObject currentMo;
  private final MoSet moSet;
  /**
   * Always false through the public constructor, so the field is editable whenever a comment is
   * selected.
   */
  private final boolean isReadOnly;

  private JMoColorUpdateListener colorListener;

  public JMoMonthTextField(MoSet moSet, MoSelectionHandler selectionHandler) {
    this(moSet, selectionHandler, false);
  }

  private JMoMonthTextField(MoSet moSet, MoSelectionHandler selectionHandler, boolean isReadOnly) {
    this.moSet = moSet;
    this.isReadOnly = isReadOnly;
    setName(MoGuiUtils.getFieldFullName(PortfolioManagedCommentType.END_DATE));
    setEnabled(false);
    registerListeners(selectionHandler);
    setPreferredSize(new Dimension(50, getPreferredSize().height));
    registerSwingListener();
  }

  private void updateDisplayedText() {
    setText(getCurrentFieldValue());
  }

  private String getCurrentFieldValue() {
    if (currentMo == null) {
      return "";
    }
    Date value = currentMo.get(PortfolioManagedCommentType.END_DATE);
    if (value == null) {
      return "";
    }
    return DateUtils.formatMonth(value);
  }

  private void registerListeners(MoSelectionHandler selectionHandler) {
    selectionHandler.addListener(PortfolioManagedCommentType.INSTANCE, new MoSingleSelectionListener() {
      @Override
      public void moSelected(ManagedObject mo) {
        // Commits the text still shown into the previous comment before switching, so an edit is
        // not lost when the selection changes without a focus loss.
        updateCurrentMo();
        currentMo = mo;
        setEnabled(!isReadOnly && (currentMo != null));
        updateDisplayedText();
        // Writes the newly shown end date back through the same path, recomputing the new
        // comment's begin date from its type; a comment with no end date gets both dates set to
        // null.
        updateCurrentMo();
      }
    });
    selectionHandler.addListener(TCommentTypeType.INSTANCE, new MoSingleSelectionListener() {
      @Override
      public void moSelected(ManagedObject tCommentType) {
        // Re-commits the text so the begin date is derived again from the comment's type id.
        updateCurrentMo();
      }
    });
    moSet.addUpdateChangeListener(PortfolioManagedCommentType.INSTANCE, new MoUpdateListener() {
      @Override
      public void moUpdated(ManagedObject mo, Field field, Object value) {
        if (!Utils.equals(currentMo, mo)) {
          return;
        }
        if (!PortfolioManagedCommentType.END_DATE.equals(field)) {
          return;
        }
        updateDisplayedText();
      }
    });
    // Colour listener on the begin date; updateCurrentMo refreshes it after each commit.
    colorListener = JMoColorUpdateListener.init(PortfolioManagedCommentType.BEGIN_DATE, moSet).setComponent(this);
  }

  private void registerSwingListener() {

    addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        updateCurrentMo();
      }
    });

    addFocusListener(new FocusListener() {
      @Override
      public void focusGained(FocusEvent e) {
        // Do nothing.
      }

      @Override
      public void focusLost(FocusEvent e) {
        updateCurrentMo();
      }
    });

    // Enter can reach both this handler and the action listener, so a commit may run twice in a
    // row.
    addKeyListener(new KeyListener() {
      @Override
      public void keyTyped(KeyEvent e) {
        // Do nothing.
      }

      @Override
      public void keyReleased(KeyEvent e) {
      // Do nothing.
      }

      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          updateCurrentMo();
        }
      }
    });
  }

  /**
   * Only {@link PortfolioManagedCommentType#END_DATE} is managed by the UI.
   * Begin date depending on comment type and end date.
   */
  private void updateCurrentMo() {
    // Nothing to commit without a current comment or once its key is no longer in the set.
    if (currentMo == null || !moSet.contains(currentMo.getKey())) {
      return;
    }
    Date date = convertMonthYearToDate();
    // The begin date is computed from the parsed date, not the stored end date, and written first;
    // invalid or empty text stores null in both fields.
    moSet.update(currentMo.getKey(), PortfolioManagedCommentType.BEGIN_DATE, computeBeginDate(date, currentMo));
    moSet.update(currentMo.getKey(), PortfolioManagedCommentType.END_DATE, date);
    // Redisplays from the stored end date, so unparseable text is replaced by an empty field and
    // valid text by the DateUtils month format.
    updateDisplayedText();
    colorListener.update(currentMo);
  }

  /**
   * @return null if the content of the text field cannot be converted to a date
   */
  private Date convertMonthYearToDate() {
    String text = getText();
    if (StringUtils.isEmptyString(text)) {
      return null;
    }
    try {
      Date date = DateUtils.parseMonth(text);
      if (date == null) {
        return null;
      }
      // Dates before MIN_DATE or after MAX_DATE are rejected like unparseable text.
      if (MIN_DATE.after(date) || MAX_DATE.before(date)) {
        return null;
      }
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      // Moves to the last day of the parsed month, e.g. February 2024 becomes 29 February 2024
      // because getActualMaximum honours leap years.
      calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
      return calendar.getTime();
    } catch (Exception e) {
      return null;
    }

  }

  /**
   * Falls back to the end date itself when the comment has no type id, the type is not in the set,
   * or the type has no frequency.
   */
  private Date computeBeginDate(Date endDate, final ManagedObject currentMo) {
    if (endDate == null) {
      return null;
    }
    Integer commentTypeId = currentMo.get(PortfolioManagedCommentType.COMMENT_TYPE_ID);
    if (commentTypeId == null) {
      return endDate;
    }
    Key key = KeyBuilder.createSingle(TCommentTypeType.INSTANCE, commentTypeId);
    ManagedObject commentType = moSet.getMo(key);
    if (commentType == null) {
      return endDate;
    }
    Integer periodId = commentType.get(TCommentTypeType.FREQUENCY_ID);
    if (periodId == null) {
      return endDate;
    }
    // The visitor starts at the end date and each handled frequency moves it back.
    CommentBeginPeriodVisitor visitorCalculator = new CommentBeginPeriodVisitor(endDate);
    TFrequencyType.visit(periodId, visitorCalculator);
    return visitorCalculator.getDate();
  }

  /**
   * Time of day is set to midnight; day, month and year are set as given.
   */
  private static Date createDate(int dayOfMonth, int month, int year) {
    Calendar cal = Calendar.getInstance();
    // clear() zeroes every field first, so the time is midnight and no current milliseconds
    // remain.
    cal.clear();
    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    cal.set(Calendar.MONTH, month);
    cal.set(Calendar.YEAR, year);
    return cal.getTime();
  }

  private static class CommentBeginPeriodVisitor extends AbstractEmptyPeriodVisitor {

    private Date date;

    private CommentBeginPeriodVisitor(Date endDate) {
      date = endDate;
    }

    public Date getDate() {
      return date;
    }

    @Override
    public void visitFromCreation() {
      date = DateUtils.MIN_DATE;
    }

    @Override
    public void visitBeginOfMonth() {
      removeMonths(1);
    }

    @Override
    public void visitBeginOfYear() {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      // Day 1 of the year minus one day: an end date of 31 March 2024 gives 31 December 2023.
      calendar.set(Calendar.DAY_OF_YEAR, 1);
      calendar.add(Calendar.DAY_OF_MONTH, -1);
      date = calendar.getTime();
    }

    @Override
    public void visitQuarterToDate() {
      date = DateUtils.getLastDayOfLastQuarter(date);
    }

    @Override
    public void visitOneMonth() {
      removeMonths(1);
    }

    @Override
    public void visitTwoMonths() {
      removeMonths(2);
    }

    @Override
    public void visitThreeMonths() {
      removeMonths(3);
    }

    @Override
    public void visitSixMonths() {
      removeMonths(6);
    }

    @Override
    public void visitNineMonths() {
      removeMonths(9);
    }

    @Override
    public void visitOneYear() {
      removeMonths(12);
    }

    @Override
    public void visitTwoYears() {
      removeMonths(2 * 12);
    }

    @Override
    public void visitThreeYears() {
      removeMonths(3 * 12);
    }

    @Override
    public void visitFiveYears() {
      removeMonths(5 * 12);
    }

    @Override
    public void visitSevenYears() {
      removeMonths(7 * 12);
    }

    @Override
    public void visitTenYears() {
      removeMonths(10 * 12);
    }

    @Override
    public void visitFifteenYears() {
      removeMonths(15 * 12);
    }

    @Override
    public void visitTwentyYears() {
      removeMonths(20 * 12);
    }

    /**
     * Every fixed-span frequency, and begin-of-month, goes through DateUtils.removeMonthsFromDate.
     */
    private void removeMonths(int numberOfMonths) {
      date = DateUtils.removeMonthsFromDate(date, numberOfMonths);
    }

  }

}
