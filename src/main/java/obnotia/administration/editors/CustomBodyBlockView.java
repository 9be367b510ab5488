package obnotia.administration.editors;

import javax.swing.text.Element;

/**
 * The view of the BODY element built by CustomHTMLFactory: a block view that knows the factory
 * that made it.
 */
class CustomBodyBlockView extends CustomBlockView {

    private final CustomHTMLFactory factory;

    CustomBodyBlockView(CustomHTMLFactory factory, Element elem, int axis) {
        super(elem, axis);
        this.factory = factory;
    }
}
