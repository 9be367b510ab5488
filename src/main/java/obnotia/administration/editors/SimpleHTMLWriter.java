package obnotia.administration.editors;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Stack;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.editors.adapters.GenericTagAdapter;

public class SimpleHTMLWriter extends XHTMLWriter {
	
	/**
	 * Stack to keep track of open block elements.
	 */
	Stack blockElementStack = new Stack();

	/**
	 * startPos and endPos hold the written range as absolute offsets; endPos is pos + len, so with
	 * pos 10 and len 5 the range is 10 up to but not including 15.
	 */
	int startPos=0;
	int endPos=0;
	
	/**
	 * Creates a SimpleHTMLWriter for the whole document.
	 *
	 * @param w output writer.
	 * @param doc the input document
	 */
	public SimpleHTMLWriter(Writer w, HTMLDocument doc) {
		// Covers the whole document: the range starts at offset 0 and runs for getLength()
		// positions.
		this(w, doc, 0, doc.getLength());
	}


	/**
	 * Creates a SimpleHTMLWriter for a range of the document.
	 *
	 * @param writer output writer.
	 * @param doc the input document
	 * @param pos starting position in the document to be written.
	 * @param len number of positions to write from the document.
	 */
	public SimpleHTMLWriter(Writer writer, HTMLDocument doc, int pos,  int len) {
		super(writer, doc, pos, len);
		startPos=pos;
		endPos=pos+len;
	}

	/**
	 * Method that does the work of writing out HTML.
	 *
	 * @exception IOException need to rethrow exceptions thrown by fw.
	 * @exception BadLocationException need to rethrow exceptions thrown by
	 * fw.
	 */
	public void write() throws IOException, BadLocationException {
		// enumerate the elements, keeping track of the chain of element
		// depth.
		ElementIterator it = getElementIterator();
		Element current = null;
		Element next = null;

		setCurrentLineLength(0);
		setCanWrapLines(false);
		boolean forcedBody = false;

		// Only leaves produce output here; branch elements are pushed on blockElementStack but
		// never get a start or end tag from this loop.
		while ((next = it.next()) != null) {
			// only consider elements which are within bounds.
			if (!inRange(next)) {
				// Skipping an out-of-range element leaves current unchanged, so the next sibling
				// test compares against the last element that was in range.
				continue;
			}

			// when the next element is a sibling of the previous one,
			// drop the previous one from the stack if it is on top.
			if (current == null ||
					(((AbstractDocument.AbstractElement) current).getParentElement() ==
					 next.getParentElement())) {
				if (current != null) {
					// peek throws EmptyStackException if the stack is empty, so this relies on
					// current having been pushed, which holds only when current is a branch
					// element.
					Element top = (Element)blockElementStack.peek();
					if (top == current) {
						blockElementStack.pop();
					}
				}
			}

			if (!next.isLeaf()) {
				blockElementStack.push(next);
			} else {
				// A leaf is never pushed, so a following sibling finds a branch element or nothing
				// of its own on top of the stack.
				emptyTag(next);
			}
			current = next;
		}

		// match stack in case things haven't been given well
		// formed elements (i.e. unbalanced tags).
		closeOutUnwantedEmbeddedTags(null);

		// Drains the remaining open elements; nothing is written for them, so the stack is only
		// emptied here.
		while (!(blockElementStack.empty())) {
			current = (Element) blockElementStack.pop();
			if (!synthesizedElement(current)) {
			}
		}
	}

	/**
	 * Writes one element and, recursively, its children. TEXTAREA and SELECT get only a start and
	 * end tag, so their children are not visited here.
	 */
	public void write(Element toWrite) throws IOException, BadLocationException {
		this.setCanWrapLines(false);
		if (matchNameAttribute(toWrite.getAttributes(), HTML.Tag.TEXTAREA))
		{
			startTag(toWrite);
			endTag(toWrite);
		}
		else
		if (matchNameAttribute(toWrite.getAttributes(), HTML.Tag.SELECT))
		{
			startTag(toWrite);
			endTag(toWrite);
		}
		else
		if (((AbstractDocument.AbstractElement)toWrite).isLeaf())
		   emptyTag(toWrite);
		else
		{
			startTag(toWrite);
			int n=((AbstractDocument.AbstractElement)toWrite).getElementCount();
			for (int i=0; i< n; i++)
			{
			  AbstractDocument.AbstractElement e=(AbstractDocument.AbstractElement)((AbstractDocument.AbstractElement)toWrite).getElement(i);
			  write(e);
			}
			endTag(toWrite);
		}
	}

	/**
	 * Like write(Element) but without the element's own start and end tags; each child still goes
	 * through write(Element).
	 */
	public void writeElementContent(Element toWrite) throws IOException, BadLocationException {
		this.setCanWrapLines(false);
		if (((AbstractDocument.AbstractElement)toWrite).isLeaf())
		  emptyTag(toWrite);
		else
		{
			int n=((AbstractDocument.AbstractElement)toWrite).getElementCount();
			for (int i=0; i < n; i++)
			{
			    AbstractDocument.AbstractElement e=(AbstractDocument.AbstractElement)((AbstractDocument.AbstractElement)toWrite).getElement(i);
			    write(e);
			}
	          }
	}

	/**
	 * Determines if an element should be included in the range
	 * for output.
	 *
	 * @param next the element to determine if it lies within the
	 * range.
	 */
	protected boolean inRange(Element next) {
		// Offsets of the range given to the constructor, as reported by the superclass.
		int startOffset = getStartOffset();
		int endOffset = getEndOffset();

		// html, body and head are never written; any other element is in
		// the range if it has a model representation between the start
		// and end offsets.
		if (matchNameAttribute(next.getAttributes(), HTML.Tag.HTML) || matchNameAttribute(next.getAttributes(), HTML.Tag.BODY) || matchNameAttribute(next.getAttributes(), HTML.Tag.HEAD))
		{
			return false;
		}
		else
		if ( (next.getStartOffset() >= startOffset && next.getStartOffset() <
				endOffset) || ((startOffset >= next.getStartOffset()) &&
				               (startOffset < next.getEndOffset()))) {
			return true;
		}
		return false;
	}


	/**
	 * True when the tag is a registered empty custom tag, or when no sibling with the same name
	 * carries ENDTAG "true", that is no separate closing element. Any exception, such as a null
	 * parent or name, yields false.
	 */
	public boolean isReallyEmptyTag(Element elem) {
		try {
			AttributeSet attrb = elem.getAttributes();
			String tagName = elem.getName();

			if (CustomXMLTagsGrammarSpecification.isTagRegistered(tagName) && CustomXMLTagsGrammarSpecification.isTagEmpty(tagName)) {
				return true;
			}

			AbstractDocument.AbstractElement parent = (AbstractDocument.AbstractElement) elem.getParentElement();

			AbstractDocument.AbstractElement child;
			for (Enumeration e = parent.children(); e.hasMoreElements();) {
				child = (AbstractDocument.AbstractElement) e.nextElement();
				if (tagName.equals(child.getName()) && child.containsAttribute(HTML.Attribute.ENDTAG, "true")) {
					return false;
				}
			}

			return true;
		}
		catch (Throwable t) {
		}

		return false;
	}


	protected void emptyTag(Element elem) throws BadLocationException, IOException {
		AttributeSet attr = elem.getAttributes();
		AttributeSet attribs = attr;

		// An INPUT with class "custom_tag" and an attached adapter is replaced by the adapter's
		// generated output. Its VALUE is also recorded as the key in
		// HTMLEditor.statementsDecoding.
		String classAttrib = (String)elem.getAttributes().getAttribute(HTML.Attribute.CLASS);
		String valueAttrib = (String)elem.getAttributes().getAttribute(HTML.Attribute.VALUE);
		if ((classAttrib != null) && classAttrib.equals("custom_tag") && (matchNameAttribute(attribs, HTML.Tag.INPUT))) {
			GenericTagAdapter customTagAdapter = (GenericTagAdapter)attribs.getAttribute("custom_tag_adapter");
			if (customTagAdapter != null) {
				String adapterType = (String)elem.getAttributes().getAttribute("adapter_type");
				if (customTagAdapter != null) {
					HTMLEditor.statementsDecoding.put(elem.getAttributes().getAttribute(HTML.Attribute.VALUE),customTagAdapter.getGeneratedOutput());
				}
				closeOutUnwantedEmbeddedTags(attribs);
				writeEmbeddedTags(attribs);
				// Returns early, so the INPUT tag itself is never written for an adapted custom
				// tag.
				write(customTagAdapter.getGeneratedOutput());
				return;
			}
		}

		HTML.Tag kind = (HTML.Tag) attr.getAttribute(javax.swing.text.StyleConstants.NameAttribute);

		/* unknown tags without an end tag are written as self-closing tags. */
		if ((kind instanceof HTML.UnknownTag) && (attr.getAttribute(HTML.Attribute.ENDTAG) == null) && isReallyEmptyTag(elem)) {
				closeOutUnwantedEmbeddedTags(attr);
				writeEmbeddedTags(attr);
				write('<');
				write(elem.getName());
				writeAttributes(attr);
				write(' ');
				write('/');
				write('>');
		} else if (     matchNameAttribute(elem.getAttributes(), HTML.Tag.IMG) || 
				matchNameAttribute(elem.getAttributes(), HTML.Tag.BR) || 
				matchNameAttribute(elem.getAttributes(), HTML.Tag.HR) || 
				matchNameAttribute(elem.getAttributes(), HTML.Tag.LINK) ||
				matchNameAttribute(elem.getAttributes(), HTML.Tag.META) ||
				matchNameAttribute(elem.getAttributes(), HTML.Tag.INPUT) ||
				matchNameAttribute(elem.getAttributes(), HTML.Tag.PARAM) ||
				matchNameAttribute(elem.getAttributes(), HTML.Tag.BASE)) {
				// Known void elements always start on a new line and are written in XHTML
				// self-closing form.
				writeLineSeparator();
				indent();
				closeOutUnwantedEmbeddedTags(attr);
				writeEmbeddedTags(attr);
				write('<');
				write(elem.getName());
				writeAttributes(attr);
				write(' ');
				write('/');
				write('>');
		}
		else {
		  // Everything else keeps the XHTMLWriter handling.
		  super.emptyTag(elem);
	        }
	}


	public void writeEmbeddedTags(AttributeSet attr) throws IOException {
		// A SPAN entry that is itself an end-tag marker is removed from the element's attributes
		// before the embedded tags are written. This changes the document's attribute set in
		// place, so it is done under the document lock.
		AttributeSet a = (AttributeSet)attr.getAttribute(HTML.Tag.SPAN);

		if ((a != null) && (a.getAttribute(HTML.Attribute.ENDTAG) != null)) {
			((EditorHTMLDocument)super.getDocument()).lock();
			((MutableAttributeSet)attr).removeAttribute(HTML.Tag.SPAN);
			((EditorHTMLDocument)super.getDocument()).unlock();
		}
		super.writeEmbeddedTags(attr);
	}


/**
 * With forced CSS generation, CSS attributes are folded into a single style attribute. Tag keys,
 * StyleConstants keys and ENDTAG are not written as attributes. Values are written without
 * escaping.
 */
public void writeAttributes11(AttributeSet attr) throws IOException {
		AttributeSet convAttr=attr;
		if (HTMLEditor.isForcedCSSGeneration())
		{
		 convAttr=new SimpleAttributeSet();
       	         convertToHTML40(attr, (MutableAttributeSet)convAttr);
     
                 Enumeration names = convAttr.getAttributeNames();
                 while (names.hasMoreElements()) {
                    Object name = names.nextElement();
                    if ((name instanceof HTML.Tag) ||
                       (name instanceof StyleConstants) ||
                       (name == HTML.Attribute.ENDTAG)) {
                        continue;
                    }
                    write(" "+name+"=\""+convAttr.getAttribute(name)+"\"");
                }
		
		}
		else
		{
		    super.writeAttributes(convAttr);
		}
	}


       /**
        * Copies the non-CSS attributes unchanged and joins the CSS ones as "key:value;" pairs, for
        * example "color:red;font-size:12pt;". The style attribute is added only if there was at
        * least one CSS attribute.
        */
       private static void convertToHTML40(AttributeSet from, MutableAttributeSet to) {
	    Enumeration keys = from.getAttributeNames();
	    String value="";
	    while (keys.hasMoreElements()) {
		Object key = keys.nextElement();
		if (key instanceof CSS.Attribute) {
		    // text-align is skipped when an align attribute is present
		    if (key == CSS.Attribute.TEXT_ALIGN) {
			Object v = from.getAttribute(HTML.Attribute.ALIGN);
			if (v != null) {
			    continue;
			}
	     	    }
		// set the value from the inline style attribute
		value+=(key + ":" + from.getAttribute(key)+";");
		} else {
			to.addAttribute(key, from.getAttribute(key));
		}
	    }
	    
	    if (value.length()>0)
	     to.addAttribute(HTML.Attribute.STYLE, value);
    }



}
