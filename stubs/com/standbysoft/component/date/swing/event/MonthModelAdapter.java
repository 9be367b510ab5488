// Stand-in for Standbysoft's date components (com.standbysoft.component.date), not served by any
// registry: MonthModelListener doing nothing, to extend.
package com.standbysoft.component.date.swing.event;

public abstract class MonthModelAdapter implements MonthModelListener {

  public void monthChanged(MonthModelEvent event) {
  }
}
