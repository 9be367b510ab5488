// Stand-in for Standbysoft's date components (com.standbysoft.component.date), not served by any
// registry: listener of the date selection of a JMonthView. The stand-in view has no disabled
// dates and a single selection mode, so it only ever calls dateSelectionChanged.
package com.standbysoft.component.date.event;

import java.util.EventListener;

public interface DateSelectionListener extends EventListener {

  void dateSelectionChanged(DateSelectionEvent event);

  void disabledDatesChanged(DateSelectionEvent event);

  void selectionModeChanged(DateSelectionEvent event);

  void emptySelectionAllowedChanged(DateSelectionEvent event);

  void disabledDateSelectionAttempted(DateSelectionEvent event);
}
