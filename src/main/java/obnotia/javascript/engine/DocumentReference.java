/*
 * Exposes the HTML document of the editor's selected component to scripts as a browser-style
 * document object. Each lookup fetches the document afresh from the editor and walks its elements
 * depth-first with ElementIterator, wrapping each match in a DocumentElement or FormElement.
 * forms() also stores its result in the public forms field, which the constructor and
 * updateReferences() refresh. write and writeln pass text straight to the editor's insertContent.
 * When nothing matches, the array lookups return null rather than an empty array.
 */
package obnotia.javascript.engine;

import java.util.Vector;

import javax.swing.text.AbstractDocument;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.editors.EditorHTMLDocument;
import obnotia.administration.editors.HTMLEditor;

public class DocumentReference
{
  /**
   * Every lookup goes through getSelectedEditorComponent, so results follow whichever component is
   * selected at the time of the call, not at construction.
   */
  HTMLEditor htmlEditor;
  int mode = 0;
  public DocumentReference(HTMLEditor editor)
  {
    htmlEditor = editor;
    // Fills the forms field at construction so scripts can see forms straight away.
    forms();
  }
  /**
   * Re-runs forms() so the forms field reflects edits made since the last scan; call this after
   * the document changes.
   */
  public void updateReferences()
  {
   forms();
  }
  //helpers
  public DocumentElement[] forms()
  {
    // Created only on the first match, so a null vector after the loop means the scan found no
    // form.
    Vector vec = null;
    // Any Throwable raised during the scan makes the method return null, and the forms field then
    // keeps whatever value the last successful scan left.
    try
    {
      // The cast throws if the document is not an EditorHTMLDocument; the catch below then returns
      // null.
      HTMLDocument htdoc = (EditorHTMLDocument)htmlEditor.getSelectedEditorComponent().getDocument();

      ElementIterator iterator =  new ElementIterator(htdoc);
      AbstractDocument.AbstractElement currentElement = null;
      while((currentElement=(AbstractDocument.AbstractElement)iterator.next())!=null)
      {
        // An identity comparison is enough here because HTML.Tag values are shared constants that
        // HTMLDocument stores under NameAttribute.
        if(currentElement.getAttribute(StyleConstants.NameAttribute)  == HTML.Tag.FORM)
        {
         if(vec == null)
          vec = new Vector();
         vec.addElement(new FormElement(currentElement));
        }
      }
      // With no forms, null is returned and the forms field is cleared.
      if(vec == null)
      {
        forms = null;
        return null;
      }
      // The array is built as FormElement[] so the same array can be stored in the forms field and
      // also returned as DocumentElement[] through array covariance.
      FormElement[] elems = new FormElement[vec.size()];
      vec.copyInto(elems);
      // Caches the result so the public forms field matches the latest scan.
      forms = elems;
      return elems;
    } catch(Throwable th){return null;}
  }
  //methods
  public void attachEvent()
  {
  }
  public void clear()
  {
  }
  public void close()
  {
  }
  public void contextual()
  {
  }
  public void createAttribute()
  {
  }
  public void createCDATASection()
  {
  }
  public void createComment()
  {
  }
  public void createDocumentFragment()
  {
  }
  public void createElement()
  {
  }
  public void createEntityReference()
  {
  }
  public void createProcessingInstruction()
  {
  }
  public void createStyleSheet()
  {
  }
  public void createTextNode()
  {
  }
  public void detachEvent()
  {
  }
  public void elementFromPoint()
  {
  }
  public void execCommand()
  {
  }
  public void getSelection()
  {
  }
  public void open()
  {
  }
  public void queryCommandEnabled()
  {
  }
  public void queryCommandIndeterm()
  {
  }
  public void queryCommandState()
  {
  }
  public void queryCommandSupported()
  {
  }
  public void queryCommandText()
  {
  }
  public void queryCommandValue()
  {
  }
  public void recalc()
  {
  }
  public void write(String text)
  {
    // Text goes in through the editor's insertContent rather than being parsed here, so where it
    // lands depends on the editor.
    htmlEditor.insertContent(text);
  }
  public void writeln(String text)
  {
    // A newline is appended before insertion, so writeln("x") inserts "x\n".
    htmlEditor.insertContent(text + "\n");
  }
  /**
   * Returns the first element in document order whose id matches, ignoring case, or null.
   */
  public DocumentElement getElementById(String ID)
  {
    // This method has no catch, so a ClassCastException from this cast reaches the caller instead
    // of producing null.
    HTMLDocument htdoc = (EditorHTMLDocument)htmlEditor.getSelectedEditorComponent().getDocument();

    ElementIterator iterator =  new ElementIterator(htdoc);
    AbstractDocument.AbstractElement currentElement = null;
    // Elements without an id are skipped, and a null ID never matches because
    // equalsIgnoreCase(null) is false, so the method returns null.
    while((currentElement=(AbstractDocument.AbstractElement)iterator.next())!=null)
    {
     // Matching ignores case, so "Main" also finds id "main".
     if(  currentElement.getAttribute(HTML.Attribute.ID) != null &&
          currentElement.getAttribute(HTML.Attribute.ID).toString().equalsIgnoreCase(ID)
        )
        return new DocumentElement(currentElement);
    }
    return null;
  }
  /**
   * Collects every element whose NAME attribute matches, ignoring case, in document order.
   */
  public DocumentElement[] getElementsByName(String name)
  {
    Vector vec = null;
    
    HTMLDocument htdoc = (EditorHTMLDocument)htmlEditor.getSelectedEditorComponent().getDocument();

    ElementIterator iterator =  new ElementIterator(htdoc);
    AbstractDocument.AbstractElement currentElement = null;
    while((currentElement=(AbstractDocument.AbstractElement)iterator.next())!=null)
    {
      if(    currentElement.getAttribute(HTML.Attribute.NAME) != null &&
          currentElement.getAttribute(HTML.Attribute.NAME).toString().equalsIgnoreCase(name)
        )
      {
        if(vec == null)
          vec = new Vector();
        vec.addElement(new DocumentElement(currentElement));        
      }
    }
    // Returns null rather than an empty array when nothing matches.
    if(vec == null)
      return null;
    DocumentElement[] elems = new DocumentElement[vec.size()];
    vec.copyInto(elems);
    return elems;
  }
  public DocumentElement[] getElementsByTagName(String tagName)
  {
    Vector vec = null;
    HTMLDocument htdoc = (EditorHTMLDocument)htmlEditor.getSelectedEditorComponent().getDocument();

    ElementIterator iterator =  new ElementIterator(htdoc);
    AbstractDocument.AbstractElement currentElement = null;
    while((currentElement=(AbstractDocument.AbstractElement)iterator.next())!=null)
    {
     // Block-level tags match on the element name, so "P" finds p elements. A null tagName matches
     // nothing in any branch, so the method returns null.
     if(  
          currentElement.getAttribute(StyleConstants.NameAttribute) != null &&
          currentElement.getAttribute(StyleConstants.NameAttribute).toString().equalsIgnoreCase(tagName)
        )
      {
       if(vec == null)
         vec = new Vector();
       vec.addElement(new DocumentElement(currentElement));              
      }
     else if(tagName != null &&
             tagName.equalsIgnoreCase("a")
        )
      {
       // HTMLDocument keeps inline tags such as a as attribute keys on "content" leaves rather
       // than as elements of their own. So a link is found through the HTML.Tag.A key on each text
       // leaf, and a link split into several styled runs yields one entry per run.
       if(
         currentElement.getAttribute(StyleConstants.NameAttribute) != null &&
         currentElement.getAttribute(StyleConstants.NameAttribute).toString().equalsIgnoreCase("content") &&
         currentElement.getAttributes().getAttribute(HTML.Tag.A) != null
         )
         {
          if(vec == null)
           vec = new Vector();
          DocumentElement elem = new DocumentElement(currentElement);
          // The tag name is reset because the element's own name is "content".
          elem.tagName="a";
          vec.addElement(elem);              
         }
       } else if(tagName != null &&
             tagName.equalsIgnoreCase("span")
        )
      {
       // Spans are found the same way as links, through the HTML.Tag.SPAN key on content leaves,
       // and the wrapper's tagName is then reset from "content" to "span".
       if(
         currentElement.getAttribute(StyleConstants.NameAttribute) != null &&
         currentElement.getAttribute(StyleConstants.NameAttribute).toString().equalsIgnoreCase("content") &&
         currentElement.getAttributes().getAttribute(HTML.Tag.SPAN) != null
         )
         {
          if(vec == null)
           vec = new Vector();
          DocumentElement elem = new DocumentElement(currentElement);
          elem.tagName="span";
          vec.addElement(elem);              
         }
       }
      else if(tagName != null &&
             tagName.equalsIgnoreCase("font")
        )
      {
       // Font tags are likewise found through the HTML.Tag.FONT key on content leaves, and the
       // returned elements report "font" as their tagName.
       if(
         currentElement.getAttribute(StyleConstants.NameAttribute) != null &&
         currentElement.getAttribute(StyleConstants.NameAttribute).toString().equalsIgnoreCase("content") &&
         currentElement.getAttributes().getAttribute(HTML.Tag.FONT) != null
         )
         {
          if(vec == null)
           vec = new Vector();
          DocumentElement elem = new DocumentElement(currentElement);
          elem.tagName="font";
          vec.addElement(elem);              
         }
       }
    }//while
    // Returns null rather than an empty array when no element matches.
    if(vec == null)
      return null;
    DocumentElement[] elems = new DocumentElement[vec.size()];
    vec.copyInto(elems);
    return elems;
  }//getElementsByTagName()

  //properties
  
  public String form_name;
  /**
   * These fields are named after browser document properties, but this class never assigns them;
   * any value they hold must be set by outside code.
   */
  public String activeElement;
  public String alinkColor;
  public String all[];
  public String anchors[];
  public String applets[];
  public String background;
  public String bgColor;
  public String body;
  public String characterset;
  public String charset;
  public String classes[];
  public String cookie;
  public String defaultCharset;
  public String designMode;
  public String doctype;
  public String documentElement;
  public String domain;
  public String embeds[];
  public String expando;
  public String fgColor;
  public String fileCreatedDate;
  public String fileModifiedDate;
  public String fileSize;
  public String frames[];
  public String height;
  public String ids[];
  public String images[];
  public String implementation;
  public String lastModified;
  public String layers[];
  public String linkColor;
  public String links[];
  public String location;
  public String parentWindow;
  public String plugins[];
  public String protocol;
  public String readyState;
  public String referrer;
  public String selection;
  public String scripts[];
  public String styleSheets[];
  public String tags[];
  public String title;
  public String uniqueID;
  public String URL;
  public String vlinkColor;
  /**
   * Set by forms(); stays null until a scan finds at least one form.
   */
  public FormElement forms[];

  public String width;
}
