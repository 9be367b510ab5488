/*
 * Builds and sizes the Swing component that stands in for a form input element in the editor, on
 * top of Swing's FormView. createComponent makes a plain JButton for "button" inputs; for elements
 * with class "custom_tag" and adapter_type "mathml" it makes a transparent panel and hands it to a
 * tag adapter. That adapter is kept in the element's "custom_tag_adapter" attribute, so a later
 * call reuses it instead of building a new one. Every returned component then takes font, colours
 * and size from the document's stylesheet. The component and the customComponent flag are kept in
 * fields that getMaximumSpan, paint_ and getPrintableImage read afterwards.
 */
package obnotia.administration.editors;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.editors.adapters.CustomTagAdapter;
import obnotia.administration.editors.adapters.GenericTagAdapter;

public class CustomFormInputView extends FormView {

    public CustomFormInputView(Element elem) {
        super(elem);
    }

    /**
     * Any Throwable raised while FormView submits the data is caught and dropped, so nothing
     * reaches the caller.
     */
    protected void submitData(String data) {
        try {
            super.submitData(data);
        } catch (Throwable thr) {
        }
    }

    /**
     * Sets the bounds of inputComponent's parent to the allocation, turning a non-rectangular
     * shape into its bounding box. It dereferences inputComponent, so createComponent must have
     * run first.
     */
    public void paint_(Graphics g, Shape allocation) {
        Component comp = inputComponent.getParent();
        if (comp != null) {
            Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle) allocation : allocation.getBounds();
            comp.setBounds(alloc.x, alloc.y, alloc.width, alloc.height);
        }
    }

    /**
     * Set to true by createComponent once an element gets the adapter-backed panel; getMaximumSpan
     * reads it.
     */
    boolean customComponent = false;

    /**
     * Caps buttons, submit and password fields, and adapter panels, at their preferred span so the
     * box layout cannot stretch them. Every other input type keeps FormView's maximum span.
     */
    public float getMaximumSpan(int axis) {
        AttributeSet attr = getElement().getAttributes();
        String type = (String) attr.getAttribute(HTML.Attribute.TYPE);
        // The type is lower-cased before comparing, so "Submit" or "PASSWORD" also match.
        if (type != null && (type.toLowerCase().equals("button") || type.toLowerCase().equals("submit") || type.toLowerCase().equals("password"))) {
            super.getMaximumSpan(axis);
            return getPreferredSpan(axis);
        } else if (customComponent) {
            super.getMaximumSpan(axis);
            return getPreferredSpan(axis);
        } else
            return super.getMaximumSpan(axis);
    }

    /**
     * Holds the component most recently returned by createComponent; paint_ and getPrintableImage
     * read it.
     */
    Component inputComponent;

    protected Component createComponent() {
        AttributeSet attr = getElement().getAttributes();
        String type = (String) attr.getAttribute(HTML.Attribute.TYPE);
        Object model = attr.getAttribute(StyleConstants.ModelAttribute);
        // "button" inputs skip FormView entirely. The label is the VALUE attribute, or empty when
        // that is missing. When the element carries a model, the button shares that ButtonModel
        // and its maximum size is fixed at its preferred size.
        if (type != null && type.toLowerCase().equals("button")) {
            String value = (String) attr.getAttribute(HTML.Attribute.VALUE);

            if (value == null)
                value = "";
            JButton button = new JButton(value);
            if (model != null) {
                button.setModel((ButtonModel) model);
                button.setMaximumSize(button.getPreferredSize());
            }

            inputComponent = button;

            setPropertiesFromCSS(button);

            return inputComponent;
        }

        // Every other input type gets FormView's own component, which the custom-tag branch below
        // may replace.
        Component component = super.createComponent();

        Element elem = getElement();
        String classAttrib = (String) elem.getAttributes().getAttribute(HTML.Attribute.CLASS);
        String valueAttrib = (String) elem.getAttributes().getAttribute(HTML.Attribute.VALUE);
        String adapterType = (String) elem.getAttributes().getAttribute("adapter_type");
        // Both tests are exact and case-sensitive: the class must be "custom_tag" and adapter_type
        // must be "mathml".
        if (classAttrib != null && classAttrib.equals("custom_tag") && adapterType != null && adapterType.equals("mathml")) {
            customComponent = true;
            Component original_com = component;
            GenericTagAdapter adapter = null;
            // These casts sit outside the try, so a document that is not an EditorHTMLDocument, or
            // an immutable attribute set, makes createComponent throw ClassCastException.
            EditorHTMLDocument htdoc = (EditorHTMLDocument) elem.getDocument();
            MutableAttributeSet attribs = (MutableAttributeSet) elem.getAttributes();

            try {
                // Creates the transparent panel the adapter draws into. FlowLayout is centred with
                // zero gaps, so the adapter's content sits tight inside it.
                component = new JPanel();
                ((JComponent) component).setAlignmentY(0.6F);
                ((JPanel) component).setOpaque(false);

                ((JPanel) component).setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                // On the first build, a new CustomTagAdapter gets the string that
                // HTMLEditor.statementsDecoding holds under the element's VALUE attribute. It is
                // disabled when the hosting JEditorPane is not editable. On later builds, the
                // stored adapter is reused and given the fresh panel.
                if (attribs.getAttribute("custom_tag_adapter") == null) {
                    adapter = new CustomTagAdapter();
                    adapter.setCustomTagString((String) HTMLEditor.statementsDecoding.get((String) attribs.getAttribute(HTML.Attribute.VALUE)));
                    adapter.setElement(elem);
                    if (getContainer() != null && getContainer() instanceof JEditorPane && !((JEditorPane) getContainer()).isEditable()) {
                        adapter.setEnabled(false);
                    }
                    adapter.setVisualRepresentationComponent(component);
                } else {
                    // A GenericTagAdapter stored by the fallback path fails this cast, so control
                    // goes to the catch block.
                    adapter = (CustomTagAdapter) attribs.getAttribute("custom_tag_adapter");
                    adapter.setReusedVisualRepresentationComponent(component);
                }
            } catch (Throwable exc) {
                // Fallback: FormView's original component is cast to JButton and made flat and
                // borderless. It is then wrapped in a GenericTagAdapter fed the same decoded
                // string, and its text is replaced with an error message.
                exc.printStackTrace();
                if (original_com != null) {
                    ((JButton) original_com).setHorizontalTextPosition(AbstractButton.CENTER);
                    ((JButton) original_com).setVerticalTextPosition(AbstractButton.BOTTOM);
                    ((JButton) original_com).setMargin(new Insets(0, 0, 0, 0));
                    ((JButton) original_com).setBorderPainted(false);
                    ((JButton) original_com).setContentAreaFilled(false);
                    ((JButton) original_com).setBorder(null);

                    adapter = new GenericTagAdapter();
                    adapter.setCustomTagString((String) HTMLEditor.statementsDecoding.get((String) attribs.getAttribute(HTML.Attribute.VALUE)));
                    adapter.setElement(elem);
                    component = original_com;
                    adapter.setVisualRepresentationComponent(component);
                    ((JButton) component).setText("Unable to load Obnotia EquationEditor");

                }
            }

            // Stores the adapter in the element's attributes; the check at the top of this branch
            // finds it there on later calls. The write sits between the document's own lock() and
            // unlock() calls. Any failure is printed, and the component is still returned.
            if (adapter != null) {
                try {
                    htdoc.unlock();
                    htdoc.lock();
                    attribs.addAttribute("custom_tag_adapter", adapter);
                    htdoc.unlock();
                } catch (Throwable exc) {
                    exc.printStackTrace();
                }
            }
        }

        // Applied to whichever component is returned here, panel or fallback button.
        setPropertiesFromCSS(component);

        inputComponent = component;

        return component;
    }

    /**
     * Used in createComponent only for CSS styles
     *
     * @param component
     */
    void setPropertiesFromCSS(Component component) {
        // Any Throwable thrown here is swallowed, so a bad rule or size leaves the component as it
        // was.
        try {
            Element elem = getElement();
            StyleSheet ss = ((EditorHTMLDocument) elem.getDocument()).getStyleSheet();

            // Rules are merged in this order: class, then id, then tag. A later addAttributes
            // overwrites equal keys, so a colour set by both the class rule (red) and the tag rule
            // (blue) ends up blue.
            SimpleAttributeSet sas = new SimpleAttributeSet();

            if (elem.getAttributes().getAttribute(HTML.Attribute.CLASS) != null) {
                AttributeSet class_attribs = ss.getRule("." + elem.getAttributes().getAttribute(HTML.Attribute.CLASS).toString());
                if (class_attribs != null) {
                    sas.addAttributes(class_attribs);
                }
            }

            if (elem.getAttributes().getAttribute(HTML.Attribute.ID) != null) {
                AttributeSet id_attribs = ss.getRule("#" + elem.getAttributes().getAttribute(HTML.Attribute.ID).toString());
                if (id_attribs != null) {
                    sas.addAttributes(id_attribs);
                }
            }

            // The cast expects the element's NameAttribute to be an HTML.Tag.
            AttributeSet name_attribs = ss.getRule((HTML.Tag) elem.getAttributes().getAttribute(StyleConstants.NameAttribute), elem);
            if (name_attribs != null) {
                sas.addAttributes(name_attribs);
            }

            // The font is set whenever any rule matched; foreground and background are set only
            // when the stylesheet resolves a colour.
            if (sas != null && !sas.isEmpty()) {
                component.setFont(((EditorHTMLDocument) elem.getDocument()).getStyleSheet().getFont(sas));
                if (((EditorHTMLDocument) elem.getDocument()).getStyleSheet().getForeground(sas) != null)
                    component.setForeground(((EditorHTMLDocument) elem.getDocument()).getStyleSheet().getForeground(sas));
                if (((EditorHTMLDocument) elem.getDocument()).getStyleSheet().getBackground(sas) != null)
                    component.setBackground(((EditorHTMLDocument) elem.getDocument()).getStyleSheet().getBackground(sas));
            }

            // Only positive values are used, and each replaces one dimension of the current
            // preferred size. Example: preferred 80x22 with CSS width 120 gives 120x22; a height
            // of 30 then gives 120x30.
            float width = ObnotiaUtilities.getStyleSheetCSSWidthForElement(ss, sas);
            float height = ObnotiaUtilities.getStyleSheetCSSHeightForElement(ss, sas);

            if (width > 0) {
                ((JComponent) component).setPreferredSize(new Dimension((int) width, component.getPreferredSize().height));
            }

            if (height > 0) {
                ((JComponent) component).setPreferredSize(new Dimension(component.getPreferredSize().width, (int) height));
            }


        } catch (Throwable thr) {
        }
    }

    public boolean isHiddenField() {
        // The comparison ignores case, so "HIDDEN" also counts.
        if (getElement().getAttributes().getAttribute(HTML.Attribute.TYPE) != null && getElement().getAttributes().getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase("hidden")) {
            return true;
        }
        return false;
    }

    /**
     * Paints the component into an off-screen image at its current size, so the result follows the
     * last layout. Returns null before any component has been created.
     */
    public Image getPrintableImage() {
        if (inputComponent == null)
            return null;
        int imgMode = BufferedImage.TYPE_INT_RGB;
        int imgWidth = inputComponent.getSize().width;
        int imgHeight = inputComponent.getSize().height;
        Image img = inputComponent.createImage(imgWidth, imgHeight);
        Graphics imgGraphics = img.getGraphics();
        inputComponent.paintAll(imgGraphics);
        return img;
    }
}
