/*
 * Callback interface through which a dialog's dismissal is reported as a DialogDismissEvent.
 */
package com.brabetor.gui.event;

import java.util.EventListener;

public interface DialogDismissListener extends EventListener {
    void dialogDismissed(DialogDismissEvent e);
}
