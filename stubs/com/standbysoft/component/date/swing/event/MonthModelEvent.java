// Stand-in for Standbysoft's date components (com.standbysoft.component.date), not served by any
// registry: tells that a JMonthView now shows another month (month or year changed).
package com.standbysoft.component.date.swing.event;

import java.util.EventObject;

public class MonthModelEvent extends EventObject {

  public MonthModelEvent(Object source) {
    super(source);
  }
}
