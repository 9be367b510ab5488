package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.ObjectView;

/**
 * View of an OBJECT or APPLET element: the component named by its classid, built as Swing's
 * object view does; when that class cannot be built, a red label naming it stands in.
 */
public class CustomObjectView extends ObjectView {

    public CustomObjectView(Element elem) {
        super(elem);
    }

    protected Component createComponent() {
        try {
            Component comp = super.createComponent();
            if (comp != null)
                return comp;
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        Object classid = getElement().getAttributes().getAttribute(HTML.Attribute.CLASSID);
        JLabel label = new JLabel("<object " + (classid != null ? classid : "") + ">");
        label.setForeground(Color.red);
        return label;
    }
}
