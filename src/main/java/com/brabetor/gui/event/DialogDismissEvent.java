/*
 * Event recording how a dialog was closed: the type is CANCEL (0) or OK (1), and isCancelled is
 * true only for CANCEL.
 */
package com.brabetor.gui.event;

import java.awt.Dialog;
import java.util.EventObject;

public class DialogDismissEvent extends EventObject {
    public static final int CANCEL = 0;
    public static final int OK = 1;
    private final int type;

    public DialogDismissEvent(Dialog source, int type) {
        this(source, type, null);
    }

    public DialogDismissEvent(Dialog source, int type, Object userObject) {
        super(source);
        this.type = type;
    }

    /**
     * Any other int, OK included, counts as not cancelled.
     */
    public final boolean isCancelled() {
        return type == CANCEL;
    }
}
