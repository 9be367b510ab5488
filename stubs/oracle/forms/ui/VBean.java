// Stand-in for Oracle Forms' client bean container (oracle.forms.ui.VBean), not served by any
// registry; the Oracle Forms host is not rebuilt. A container holding a bean; events the bean
// dispatches go to the container's property change listeners under the name "customEvent",
// where the Forms host would have received them.
package oracle.forms.ui;

import java.awt.Container;

public class VBean extends Container {

  public void dispatchCustomEvent(CustomEvent event) {
    firePropertyChange("customEvent", null, event);
  }
}
