/*
 * Builds a small blue, borderless Swing button that stands for an empty XML tag. getComponent
 * labels it from the element's name once setElement has supplied an element. Otherwise it returns
 * a placeholder labelled "Unspecified custom tag", and both paths style the button the same way.
 */
package obnotia.administration.xmlcomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

public class GenericEmptyXMLTagComponent
{
  public Element element;
  public String tagName;
 
  public GenericEmptyXMLTagComponent(){}
  public void setElement(Element elem)
  {
   this.element = elem;
  }
  public Element getElement()
  {
   return element;
  }
  /**
   * Leaves element null, so getComponent returns the placeholder until setElement is called.
   */
  public GenericEmptyXMLTagComponent(String tagName)
  {
    this.tagName = tagName;
  }
  public Component getComponent()
  {
    if(getElement() != null)
    return getDefaultComponent();
   
    return getDefaultNullComponent("Unspecified custom tag");
  }
  public Component getDefaultComponent()
  {
   // The label is the entity-escaped text "&lt;name /&gt;"; it needs the element's NameAttribute
   // to be non-null.
   JButton btn = new JButton("&lt;"+getElement().getAttributes().getAttribute(StyleConstants.NameAttribute).toString()+" /&gt;");
   btn.setUI(new BasicButtonUI());
   btn.setBorderPainted(false);
   btn.setForeground(Color.blue);
   btn.setMargin(new Insets(0,0,0,0));
   // Pinning the preferred and maximum sizes to the minimum keeps layouts from stretching the
   // button beyond its text.
   btn.setPreferredSize(btn.getMinimumSize());
   btn.setMaximumSize(btn.getMinimumSize());
   return btn;
  }
  Component getDefaultNullComponent(String nll)
  {
   JButton btn = new JButton("&lt;"+nll+" /&gt;");
   btn.setUI(new BasicButtonUI());
   btn.setBorderPainted(false);
   btn.setForeground(Color.blue);
   btn.setMargin(new Insets(0,0,0,0));
   btn.setPreferredSize(btn.getMinimumSize());
   btn.setMaximumSize(btn.getMinimumSize());
   return btn;
  }   
}
