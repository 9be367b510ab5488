// Stand-in for Oracle Forms' client bean event (oracle.forms.ui.CustomEvent), not served by any
// registry; the Oracle Forms host is not rebuilt. An event from a bean to its VBean, carrying a
// text.
package oracle.forms.ui;

import java.util.EventObject;

public class CustomEvent extends EventObject {

  private final String text;

  public CustomEvent(Object source, String text) {
    super(source);
    this.text = text;
  }

  @Override
  public String toString() {
    return getClass().getName() + "[source=" + getSource() + ", text=" + text + "]";
  }
}
