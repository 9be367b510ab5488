package obnotia.javascript.engine;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/**
 * Script-side handle on one element of the edited HTML document: the element itself and the tag
 * name scripts see for it (a content run inside an A, SPAN or FONT reports that tag's name).
 */
public class DocumentElement
{
  public Element element;
  public String tagName;
  public String id;
  public String name;

  public DocumentElement(Element element)
  {
    this.element = element;
    AttributeSet attribs = element.getAttributes();
    Object tag = attribs.getAttribute(StyleConstants.NameAttribute);
    HTML.Tag[] wrappers = { HTML.Tag.A, HTML.Tag.SPAN, HTML.Tag.FONT };
    for (HTML.Tag wrapper : wrappers)
    {
      Object inner = attribs.getAttribute(wrapper);
      if (tag == HTML.Tag.CONTENT && inner instanceof AttributeSet)
      {
        tag = wrapper;
        attribs = (AttributeSet) inner;
        break;
      }
    }
    tagName = (tag != null) ? tag.toString() : null;
    Object idValue = attribs.getAttribute(HTML.Attribute.ID);
    id = (idValue != null) ? idValue.toString() : null;
    Object nameValue = attribs.getAttribute(HTML.Attribute.NAME);
    name = (nameValue != null) ? nameValue.toString() : null;
  }

  /**
   * Returns the value of the named HTML attribute of the element, or null when it is not set.
   */
  public String getAttribute(String attributeName)
  {
    HTML.Attribute attr = HTML.getAttributeKey(attributeName.toLowerCase());
    Object value = (attr != null) ? element.getAttributes().getAttribute(attr) : element.getAttributes().getAttribute(attributeName);
    return (value != null) ? value.toString() : null;
  }
}
