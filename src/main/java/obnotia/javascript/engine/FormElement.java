/*
 * Adds a FORM's ACTION and METHOD attributes, as strings or null when unset, to what
 * DocumentElement reads for the element.
 */
package obnotia.javascript.engine;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Script-side handle on a FORM element of the edited document.
 */
public class FormElement extends DocumentElement
{
  public String action;
  public String method;

  public FormElement(Element element)
  {
    super(element);
    // Read straight from the element's own attributes, not from the A, SPAN or FONT set that
    // DocumentElement may switch to.
    Object actionValue = element.getAttributes().getAttribute(HTML.Attribute.ACTION);
    action = (actionValue != null) ? actionValue.toString() : null;
    Object methodValue = element.getAttributes().getAttribute(HTML.Attribute.METHOD);
    method = (methodValue != null) ? methodValue.toString() : null;
  }
}
