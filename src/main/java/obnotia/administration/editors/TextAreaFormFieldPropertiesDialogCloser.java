package obnotia.administration.editors;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards the window's close request to the owning dialog, which closes itself.
 */
class TextAreaFormFieldPropertiesDialogCloser extends WindowAdapter {

    private final TextAreaFormFieldPropertiesDialog dialog;

    TextAreaFormFieldPropertiesDialogCloser(TextAreaFormFieldPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent evt) {
        dialog.closeDialog(evt);
    }
}
