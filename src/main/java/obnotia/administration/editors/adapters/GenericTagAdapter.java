package obnotia.administration.editors.adapters;

import java.awt.Component;

import javax.swing.text.Element;

import obnotia.administration.editors.EditorHTMLDocument;

/**
 * GenericTagAdapter is a base adapter class for which all other tag adapter
 * classes are extended.
 * <p>This class holds references to a Component serving for visual rendering
 * the tag the linked element links to.
 */

public class GenericTagAdapter {

    /**
     * Only read when the visual component is built, so it must be set before
     * setVisualRepresentationComponent to take effect.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean enabled = true;

    //sets string to serve as a value for the custom tag linked to this adapter
    public void setCustomTagString(String tagString) {
        this.tagString = tagString;
    }

    //returns a custom tag string to edit as a string in custom editor
    public String getCustomTagString() { return tagString; }

    //returns a custom tag string to serve the custom tag value
    public String getGeneratedOutput() { return tagString; }

    /**
     * The base class stores the component and builds nothing; subclasses add content.
     */
    public void setVisualRepresentationComponent(Component
            visualRepresentationComponent) {
        this.visualRepresentationComponent = visualRepresentationComponent;
    }

    public void setReusedVisualRepresentationComponent(Component
            visualRepresentationComponent) {
        this.visualRepresentationComponent = visualRepresentationComponent;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public Element getElement() {
        return element;
    }

    /**
     * Needs the element set first; it checks whether the element's start offset falls in a section
     * marked "readonly".
     */
    public boolean isReadOnly() {
        EditorHTMLDocument htdoc = (EditorHTMLDocument)element.getDocument();
        if (htdoc.verifyReadonlySectionElement(element.getStartOffset(),
                "readonly") != null) {
            return true;
        } else {
            return false;
        }
    }

    //custom tag string
    String tagString;

    //component used for groviding visual representation
    protected Component visualRepresentationComponent;

    //HTML Element that owns this adapter
    Element element;
}
