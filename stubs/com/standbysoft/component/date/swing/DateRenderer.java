// Stand-in for Standbysoft's date components (com.standbysoft.component.date), not served by any
// registry: gives the component that paints the cell of a date in a JMonth.
package com.standbysoft.component.date.swing;

import java.awt.Component;
import java.util.Date;

public interface DateRenderer {

  Component getDateRendererComponent(JMonth month, Date date);
}
