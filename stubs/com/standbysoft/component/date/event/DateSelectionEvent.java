// Stand-in for Standbysoft's date components (com.standbysoft.component.date), not served by any
// registry: the change of the selected dates of a JMonthView, from firstDate to lastDate (both
// null when the selection was cleared).
package com.standbysoft.component.date.event;

import java.util.Date;
import java.util.EventObject;

public class DateSelectionEvent extends EventObject {

  private final Date firstDate;
  private final Date lastDate;

  public DateSelectionEvent(Object source, Date firstDate, Date lastDate) {
    super(source);
    this.firstDate = firstDate;
    this.lastDate = lastDate;
  }

  public Date getFirstDate() {
    return firstDate;
  }

  public Date getLastDate() {
    return lastDate;
  }
}
