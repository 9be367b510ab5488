package obnotia.administration.editors;

import java.awt.Component;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

import obnotia.administration.xmlcomponents.GenericEmptyXMLTagComponent;

/**
 * View of an OBJECT marked "use_custom_object_rendering": when its classid names a
 * GenericEmptyXMLTagComponent, that component is given the element and renders it; any other
 * class is built as in CustomObjectView.
 */
public class CustomizableObjectView extends CustomObjectView {

    public CustomizableObjectView(Element elem) {
        super(elem);
    }

    protected Component createComponent() {
        Object classid = getElement().getAttributes().getAttribute(HTML.Attribute.CLASSID);
        if (classid != null) {
            try {
                Object comp = Class.forName(classid.toString()).newInstance();
                if (comp instanceof GenericEmptyXMLTagComponent) {
                    GenericEmptyXMLTagComponent tagComponent = (GenericEmptyXMLTagComponent) comp;
                    tagComponent.setElement(getElement());
                    return tagComponent.getComponent();
                }
            } catch (Throwable thr) {
                // not a custom rendering class: built the ordinary way below
            }
        }
        return super.createComponent();
    }
}
