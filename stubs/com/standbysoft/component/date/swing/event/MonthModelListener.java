// Stand-in for Standbysoft's date components (com.standbysoft.component.date), not served by any
// registry: listener of the month shown by a JMonthView.
package com.standbysoft.component.date.swing.event;

import java.util.EventListener;

public interface MonthModelListener extends EventListener {

  void monthChanged(MonthModelEvent event);
}
