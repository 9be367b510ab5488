package obnotia.administration.editors;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Gives the OK button the focus as soon as it is pressed, so a field being edited commits first.
 */
class TextAreaFormFieldOkButtonListener extends MouseAdapter {

    private final TextAreaFormFieldPropertiesDialog dialog;

    TextAreaFormFieldOkButtonListener(TextAreaFormFieldPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    public void mousePressed(MouseEvent evt) {
        dialog.okButtonMousePressed(evt);
    }
}
