package obnotia.administration.editors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SizeRequirements;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.TreeNode;
import javax.swing.undo.UndoableEdit;

import obnotia.javascript.engine.DocumentElement;

/**
 * Helper functions for working with HTML documents, their elements,
 * views and CSS styles
 */
public class ObnotiaUtilities {

	/**
	 * Find the next occurance of the text and replace it
	 * @param word the word to be replaced 
	 * @param replacement the word to be used for replacement
	 * @param textComponent the text component where the replacement will be performed
	 * @param matchCase flag, whether the find should be cases sensitive
	 */
	public static void findNextOccuranceAndRepalce(String word, String replacement, JTextComponent textComponent, boolean matchCase){
		// The initial search start position
		int index = -1;
		int pos = -1;
		try {
			// Go through all paragraphs until the end of the document is
			// reached or the specified text has been found.
			while (index == -1) {
				// The first time through, search begins at 0
				if (pos == -1){
					pos = 0;
				}
					
				else {
					// Stops without replacing once pos reaches the document end position, which
					// lies one past the last character.
					if (pos >= textComponent.getDocument().getEndPosition().getOffset()){
						return;
					}
					
				}
							

				// Get the range of text to search, from pos to the end of
				// the
				// paragraph
				Element paragraph = Utilities.getParagraphElement(textComponent, pos);
				int start = paragraph.getStartOffset();
				int end = paragraph.getEndOffset();
				String text = textComponent.getText(start, end - start);
				if (matchCase == true){
					index = text.indexOf(word, pos - start);
				}
				else{
					// The case-insensitive search runs on lower-cased copies. The index is applied
					// to the original text, so the match is assumed to keep its length.
					index = text.toLowerCase().indexOf(word.toLowerCase(), pos - start);
				}

				if (index != -1){
					((AbstractDocument) textComponent.getDocument()).replace(start + index, word.length(), replacement, null);
					pos = start + index + word.length();
					return;
				}
				pos++;
			}
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	
	static HTML.Tag blockElements[] = { HTML.Tag.BLOCKQUOTE, HTML.Tag.BODY, HTML.Tag.CAPTION, HTML.Tag.CENTER, HTML.Tag.DD, HTML.Tag.DIR, HTML.Tag.DIV, HTML.Tag.DL, HTML.Tag.FORM, HTML.Tag.FRAMESET, HTML.Tag.HTML, HTML.Tag.LI, HTML.Tag.OL,
	HTML.Tag.TABLE, HTML.Tag.TD, HTML.Tag.TR, HTML.Tag.UL
	};
	
	/**
	 * Checks whether an element is a block element such as div, td, tr, table and so on (as defined in XHTML)
	 * @param elem HTML element
	 * @return a flag, whether the element is a block element
	 */
	public static boolean isBlockElement(Element elem) {
		int i = 0;
		// Registered custom XML tags that render as blocks count as block elements, even though
		// they are not in the table.
		for (i = 0; i < blockElements.length; i++) {
			if (blockElements[i] == (HTML.Tag) elem.getAttributes().getAttribute(StyleConstants.NameAttribute)) {
				return true;
			}
			else if (CustomXMLTagsGrammarSpecification.isTagRegistered(elem.getName()) && CustomXMLTagsGrammarSpecification.isTagRenderingAsBlock(elem.getName())) {
				return true;
			}
		}
		return false;
	}

	static HTML.Tag paragraphElements[] = {
			HTML.Tag.P,
			HTML.Tag.H1,
			HTML.Tag.H2,
			HTML.Tag.H3,
			HTML.Tag.H4,
			HTML.Tag.H5,
			HTML.Tag.H6,
			HTML.Tag.IMPLIED,
			HTML.Tag.DT };

	/**
	 * Checks whether an element is a paragraph element (p, h1, h2, dt and so on) 
	 * @param elem HTML element
	 * @return a flag, whether the element is a paragraph element
	 */
	public static boolean isParagraphElement(Element elem) {
		int i = 0;
		for (i = 0; i < paragraphElements.length; i++) {
			if (paragraphElements[i] == (HTML.Tag) elem.getAttributes().getAttribute(StyleConstants.NameAttribute)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a string of the attributes and values of an attribute set
	 * @param as attribute set
	 * @return a string representation of the attribute set as "name=value"; nested
	 * attribute sets are written between "==Inner Set==>" and "==Inner Set End==>"
	 */
	public static String printAttributeSet(AttributeSet as) {
		// A null set gives an empty string. Nested attribute sets are printed by recursion, so a
		// set that contains itself would never finish.
		if (as == null)
			return "";

		String s = "";
		Enumeration names = as.getAttributeNames();
		while (names.hasMoreElements()) {
			Object key = names.nextElement();
			Object value = as.getAttribute(key);
			if (value instanceof AttributeSet) {
				s += key + "=**AttributeSet** ";
				s += "\n==Inner Set==>" + ObnotiaUtilities.printAttributeSet((AttributeSet) value);
				s += "\n==Inner Set End==>";
			}
			else {
				s += "\n" + key + "=" + value + " ";
			}
		}
		return s;
	}

	/**
	 * Returns the view of a particular element in the passed editor container
	 * @param elem element
	 * @param textComponent editor container
	 * @return the element's first view
	 */
	public static View getViewForElement(Element elem, JEditorPane textComponent) {
		View rootView = textComponent.getUI().getRootView(textComponent);
		return getViewForElement(rootView, elem);
	}

	/**
	 * Returns the view of a particular element in the passed (root) view
	 * @param rootView the view those children will be searched for the element
	 * @param elem the element to look for
	 * @return the first view of the element, or null if none is found
	 */
	protected static View getViewForElement(View rootView, Element elem) {
		// Depth-first search that returns the first view bound to the element. A view is not
		// searched further once it matches.
		for (int i = 0; i < rootView.getViewCount(); i++) {
			View childView = rootView.getView(i);
			if (childView.getElement() == elem) {
				return childView;
			}
			else {
				if (childView.getViewCount() > 0) {
					View view = getViewForElement(childView, elem);
					if (view != null)
						return view;
				}
			}
		}
		return null;
	}

	/**
	 * Returns whether specific view is rendered as "display:inline"
	 * @param view view
	 * @param styleSheet style sheet to check against
	 * @return a flag, whether the CSS value of the CSS property "display" in 
	 * the style sheet is "inline" and the passed view is also rendered as inline
	 */
	public static boolean isDisplayLikeInlineView(View view, StyleSheet styleSheet) {
		AttributeSet attribs = styleSheet.getRule((HTML.Tag) view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute), view.getElement());
		if (attribs != null && isDisplayLikeInlineView(attribs, styleSheet))
			return true;

		if (isDisplayLikeInlineView(view.getElement().getAttributes(), styleSheet))
			return true;

		if (isDisplayLikeInlineView(view.getAttributes(), styleSheet))
			return true;

		return false;
	}

	/**
	 * Returns whether specific attribute set is rendered as "display:inline"
	 * @param attribs attribute set
	 * @param styleSheet style sheet to check against
	 * @return a flag, whether the CSS value of the CSS property "display" in 
	 * the style sheet is "display:inline"
	 */
	public static boolean isDisplayLikeInlineView(AttributeSet attribs, StyleSheet styleSheet) {
		return (getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.DISPLAY) != null && attribs.isDefined(CSS.Attribute.DISPLAY) && getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.DISPLAY).toString().equalsIgnoreCase(
				"inline"));
	}

	/**
	 * Returns whether specific view is an image view 
	 * (a view with a first child - an implied and 
	 * with a first child of this implied view being an image)
	 * @param view view 
	 * @return a flag, whether the passed view is an image view
	 */
	public static boolean isItAImageView(View view) {
		// The structure expected here is an implied view whose first child is an implied view
		// whose own first child is an image.
		if (ObnotiaUtilities.matchNameAttribute(view.getElement(), HTML.Tag.IMPLIED)) {
			view = view.getView(0);
			if (ObnotiaUtilities.matchNameAttribute(view.getElement(), HTML.Tag.IMPLIED) && view.getViewCount() > 0 && ObnotiaUtilities.matchNameAttribute(view.getView(0).getElement(), HTML.Tag.IMG)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether a view is rendered with "float:center"
	 * @param attribs the attribute set to be examined
	 * @param styleSheet the style sheet to be used for the examination
	 * @return a flag, whether the view is "float:center" like
	 */
	public static boolean isFloatCenterView(AttributeSet attribs, StyleSheet styleSheet) {
		// The checks run in order: align attribute, text-align, margin-left "auto", a center tag,
		// and finally float "center". The first that applies decides.
		if (attribs.getAttribute(HTML.Attribute.ALIGN) != null && attribs.containsAttribute(HTML.Attribute.ALIGN, attribs.getAttribute(HTML.Attribute.ALIGN))) {
			return (attribs.getAttribute(HTML.Attribute.ALIGN).toString().equalsIgnoreCase("center"));
		}
		else if (attribs.getAttribute(CSS.Attribute.TEXT_ALIGN) != null && attribs.containsAttribute(CSS.Attribute.TEXT_ALIGN, attribs.getAttribute(CSS.Attribute.TEXT_ALIGN))) {
			return (attribs.getAttribute(CSS.Attribute.TEXT_ALIGN).toString().equalsIgnoreCase("center"));
		}
		else if (attribs.getAttribute(AlternativeCSSAttribute.MARGIN_LEFT) != null && attribs.getAttribute(AlternativeCSSAttribute.MARGIN_LEFT).equals("auto")) {
			return true;
		}
		else if (matchNameAttribute(attribs, HTML.Tag.CENTER)) {
			return true;
		}
		return (getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.FLOAT) != null && getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.FLOAT).toString().equalsIgnoreCase("center"));
	}

	/**
	 * Checks whether specific view is not visible (display:none or visibility:hidden)
	 * @param view a view
	 * @param styleSheet the style sheet to be used for the check
	 * @return a flag, whether the view is hidden
	 */
	public static boolean isViewNotVisible(View view, StyleSheet styleSheet) {
		AttributeSet attribs = view.getElement().getAttributes();
		// A display value containing "none" or a visibility value containing "hidden" hides the
		// view. Element attributes are checked before the view's own attributes.
		if (getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.DISPLAY) != null && attribs.isDefined(CSS.Attribute.DISPLAY) && getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.DISPLAY).toString().indexOf("none") != -1) {
			return true;
		}
		if (getStyleSheetCSSValueForElement(styleSheet, attribs, "visibility") != null && attribs.isDefined("visibility") && getStyleSheetCSSValueForElement(styleSheet, attribs, "visibility").toString().indexOf("hidden") != -1) {
			return true;
		}
		attribs = view.getAttributes();
		if (getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.DISPLAY) != null && attribs.isDefined(CSS.Attribute.DISPLAY) && getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.DISPLAY).toString().indexOf("none") != -1) {
			return true;
		}
		if (getStyleSheetCSSValueForElement(styleSheet, attribs, "visibility") != null && attribs.isDefined("visibility") && getStyleSheetCSSValueForElement(styleSheet, attribs, "visibility").toString().indexOf("hidden") != -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether a view has css property overflow-x:hidden  
	 * @param view the view
	 * @param styleSheet the style sheet to be used for the check
	 * @return a flag, whether the view has css property overflow-x:hidden
	 */	
	public static boolean isOverflowXHidden(View view, StyleSheet styleSheet){
		AttributeSet attribs = view.getElement().getAttributes();
		if (getStyleSheetCSSValueForElement(styleSheet, attribs, "overflow-x") != null && attribs.isDefined("overflow-x") && getStyleSheetCSSValueForElement(styleSheet, attribs, "overflow-x").toString().indexOf("hidden") != -1) {
			return true;
		}
		attribs = view.getAttributes();
		if (getStyleSheetCSSValueForElement(styleSheet, attribs, "overflow-x") != null && attribs.isDefined("overflow-x") && getStyleSheetCSSValueForElement(styleSheet, attribs, "overflow-x").toString().indexOf("hidden") != -1) {
			return true;
		}
		return false;
   
      }
	
	/**
	 * Checks whether a view has css property overflow:hidden  
	 * @param view the view
	 * @param styleSheet the style sheet to be used for the check
	 * @return a flag, whether the view has css property overflow:hidden
	 */	
	public static boolean isOverflowHidden(View view, StyleSheet styleSheet){
		AttributeSet attribs = view.getElement().getAttributes();
		if (getStyleSheetCSSValueForElement(styleSheet, attribs, "overflow") != null && attribs.isDefined("overflow") && getStyleSheetCSSValueForElement(styleSheet, attribs, "overflow").toString().indexOf("hidden") != -1) {
			return true;
		}
		attribs = view.getAttributes();
		if (getStyleSheetCSSValueForElement(styleSheet, attribs, "overflow") != null && attribs.isDefined("overflow") && getStyleSheetCSSValueForElement(styleSheet, attribs, "overflow").toString().indexOf("hidden") != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether a view has the css property "clear:left", looking at
	 * the style sheet rule, the element attributes and the view attributes
	 * @param view the view
	 * @param styleSheet the style sheet to be used for the check
	 * @return a flag, whether the view clears on the left
	 */
	public static boolean isClearLeftView(View view, StyleSheet styleSheet) {
		AttributeSet attribs = styleSheet.getRule((HTML.Tag) view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute), view.getElement());
		if (attribs != null && isClearLeftView(attribs, styleSheet))
			return true;

		if (isClearLeftView(view.getElement().getAttributes(), styleSheet))
			return true;

		if (isClearLeftView(view.getAttributes(), styleSheet))
			return true;

		return false;
	}

	/**
	 * Checks whether a view has the css property "clear:right", looking at
	 * the style sheet rule, the element attributes and the view attributes
	 * @param view the view
	 * @param styleSheet the style sheet to be used for the check
	 * @return a flag, whether the view clears on the right
	 */
	public static boolean isClearRightView(View view, StyleSheet styleSheet) {
		AttributeSet attribs = styleSheet.getRule((HTML.Tag) view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute), view.getElement());
		if (attribs != null && isClearRightView(attribs, styleSheet))
			return true;

		if (isClearRightView(view.getElement().getAttributes(), styleSheet))
			return true;

		if (isClearRightView(view.getAttributes(), styleSheet))
			return true;

		return false;
	}

	/**
	 * Checks whether a view has the css property "clear:both", looking at
	 * the style sheet rule, the element attributes and the view attributes
	 * @param view the view
	 * @param styleSheet the style sheet to be used for the check
	 * @return a flag, whether the view clears on both sides
	 */
	public static boolean isClearBothView(View view, StyleSheet styleSheet) {
		AttributeSet attribs = styleSheet.getRule((HTML.Tag) view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute), view.getElement());
		if (attribs != null && isClearBothView(attribs, styleSheet))
			return true;

		if (isClearBothView(view.getElement().getAttributes(), styleSheet))
			return true;

		if (isClearBothView(view.getAttributes(), styleSheet))
			return true;

		return false;
	}

	/**
	 * Checks whether the passed attribute set has a "clear" value containing "left"
	 * @param attribs the attribute set to be checked
	 * @param styleSheet the style sheet to be used
	 * @return a flag, whether the passed attribute set clears on the left
	 */
	public static boolean isClearLeftView(AttributeSet attribs, StyleSheet styleSheet) {
		return (getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.CLEAR) != null && getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.CLEAR).toString().indexOf("left") != -1);
	}

	/**
	 * Checks whether the passed attribute set has a "clear" value containing "right"
	 * @param attribs the attribute set to be checked
	 * @param styleSheet the style sheet to be used
	 * @return a flag, whether the passed attribute set clears on the right
	 */
	public static boolean isClearRightView(AttributeSet attribs, StyleSheet styleSheet) {
		return (getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.CLEAR) != null && getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.CLEAR).toString().indexOf("right") != -1);
	}

	/**
	 * Checks whether the passed attribute set defines a "clear" value containing "both"
	 * @param attribs the attribute set to be checked
	 * @param styleSheet the style sheet to be used
	 * @return a flag, whether the passed attribute set clears on both sides
	 */
	public static boolean isClearBothView(AttributeSet attribs, StyleSheet styleSheet) {
		if (attribs.getAttribute(CSS.Attribute.CLEAR) != null && attribs.isDefined(CSS.Attribute.CLEAR) && attribs.getAttribute(CSS.Attribute.CLEAR).toString().indexOf("both") != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether a view is laid out to the left, looking at
	 * the style sheet rule, the element attributes and the view attributes
	 * @param view the view
	 * @param styleSheet the style sheet to be used
	 * @return a flag whether the view is laid out to the left
	 */
	public static boolean isFloatLeftView(View view, StyleSheet styleSheet) {
		AttributeSet attribs = styleSheet.getRule((HTML.Tag) view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute), view.getElement());
		if (attribs != null && isFloatLeftView(attribs, styleSheet))
			return true;

		if (isFloatLeftView(view.getElement().getAttributes(), styleSheet))
			return true;

		if (isFloatLeftView(view.getAttributes(), styleSheet))
			return true;

		return false;
	}

	/**
	 * Checks whether a view floats right, looking at
	 * the style sheet rule, the element attributes and the view attributes
	 * @param view the view
	 * @param styleSheet the style sheet to be used
	 * @return a flag whether the view floats right
	 */
	public static boolean isFloatRightView(View view, StyleSheet styleSheet) {
		AttributeSet attribs = styleSheet.getRule((HTML.Tag) view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute), view.getElement());
		if (attribs != null && isFloatRightView(attribs, styleSheet))
			return true;

		if (isFloatRightView(view.getElement().getAttributes(), styleSheet))
			return true;

		if (isFloatRightView(view.getAttributes(), styleSheet))
			return true;

		return false;
	}

	/**
	 * Checks whether a view has css property "float:center" 
	 * or "align:center" or "text-align:center", 
	 * whatever comes first in the style sheet
	 * @param view the view
	 * @param styleSheet the style sheet to be used
	 * @return a flag whether the view has css property 
	 * "float:center" or "align:center" or "text-align:center", 
	 * whatever comes first in the style sheet
	 */
	public static boolean isFloatCenterView(View view, StyleSheet styleSheet) {
		AttributeSet attribs = styleSheet.getRule((HTML.Tag) view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute), view.getElement());
		if (attribs != null && isFloatCenterView(attribs, styleSheet))
			return true;

		if (isFloatCenterView(view.getElement().getAttributes(), styleSheet))
			return true;

		if (isFloatCenterView(view.getAttributes(), styleSheet))
			return true;

		return false;
	}

	/**
	 * Checks whether an attribute set is laid out to the left: the align attribute
	 * for tables and images, otherwise an inline display or "float:left"
	 * @param attribs the attribute set
	 * @param styleSheet the style sheet to be used
	 * @return a flag whether the attribute set is laid out to the left
	 */
	public static boolean isFloatLeftView(AttributeSet attribs, StyleSheet styleSheet) {
		// The align attribute decides only for tables and images. Other elements are judged by
		// display and float.
		if (((matchNameAttribute(attribs, HTML.Tag.TABLE) || matchNameAttribute(attribs, HTML.Tag.IMG)) && attribs.getAttribute(HTML.Attribute.ALIGN) != null && attribs.containsAttribute(HTML.Attribute.ALIGN, attribs.getAttribute(HTML.Attribute.ALIGN)))) {
			return (attribs.getAttribute(HTML.Attribute.ALIGN).toString().indexOf("left") != -1);
		}
		else {
			// Any display value containing "inline" counts as laid out to the left, before float
			// is looked at.
			if (getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.DISPLAY) != null && getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.DISPLAY).toString().indexOf("inline") != -1) {
				return true;
			}
			return (getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.FLOAT) != null && getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.FLOAT).toString().indexOf("left") != -1);
		}
	}

	/**
	 * Checks whether an attribute set has css property "float:right" or, for tables, align right
	 * @param attribs attribute set
	 * @param styleSheet style sheet
	 * @return a flag, whether the attribute set floats right
	 */
	public static boolean isFloatRightView(AttributeSet attribs, StyleSheet styleSheet) {
		// For tables, the align attribute alone decides. For everything else, any float value
		// containing "right", in any case, counts.
		if (matchNameAttribute(attribs, HTML.Tag.TABLE) && (attribs.getAttribute(HTML.Attribute.ALIGN) != null) && (attribs.containsAttribute(HTML.Attribute.ALIGN, attribs.getAttribute(HTML.Attribute.ALIGN)))){
			return (attribs.getAttribute(HTML.Attribute.ALIGN).toString().indexOf("right") != -1);
		}else {
			if (getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.FLOAT) != null) {
				String value = getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.FLOAT).toString();
				if (value.toLowerCase().indexOf("right") != -1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Determines whether the passed view is displayed like
	 * a block element in the passed style sheet
	 * @param view the view to check
	 * @param styleSheet style sheet to check against
	 * @return a flag, whether the view uses block display
	 */
	public static boolean isDisplayLikeBlockView(View view, StyleSheet styleSheet) {
		if (isDisplayLikeBlockView(view.getElement().getAttributes(), styleSheet))
			return true;

		if (isDisplayLikeBlockView(view.getAttributes(), styleSheet))
			return true;

		return false;
	}

	/**
	 * Determines whether the passed attribute set specifies 
	 * a block display in the passed style sheet
	 * @param attribs attribute set to examine
	 * @param styleSheet style sheet to check against
	 * @return a flag, wether the passed attribute set specifies a block display
	 */
	public static boolean isDisplayLikeBlockView(AttributeSet attribs, StyleSheet styleSheet) {
		return (getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.DISPLAY) != null && attribs.isDefined(CSS.Attribute.DISPLAY) && getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.DISPLAY).toString().equalsIgnoreCase(
				"block"));
	}

	/**
	 * Determines whether the passed element specifies a block display
	 * 
	 * @param attribs element
	 * @param styleSheet style sheet to check against
	 * @return a flag, whether the passed element specifies a block display
	 */
	public static boolean isDisplayLikeBlockView(Element attribs, StyleSheet styleSheet) {
		return (getStyleSheetCSSValueForElement(attribs, CSS.Attribute.DISPLAY) != null && attribs.getAttributes().isDefined(CSS.Attribute.DISPLAY) && getStyleSheetCSSValueForElement(attribs, CSS.Attribute.DISPLAY).toString().equalsIgnoreCase(
				"block"));
	}
	/**
	 * Return the component, specified using a java_form html tag with 
	 * its associated element
	 * @param elem the element to be transformed to component
	 * @param htmlEditor the editor, containing the element
	 * @return the generated (after applying the java_form tag on a tag) component
	 */
	public static JComponent getJavaFormItemComponent(DocumentElement elem, HTMLEditor htmlEditor) {
		return ObnotiaUtilities.getJavaFormItemComponent(elem.element, htmlEditor.getSelectedEditorComponent());
	}
	/**
	 * Return the component, specified using a java_form html tag with its associated element
	 * @param elem the element to be transformed to component
	 * @param htmlEditor the editor, containing the element
	 * @return the generated (after applying the java_form tag) component
	 */
	public static JComponent getJavaFormItemComponent(DocumentElement elem, JEditorPane htmlEditor) {
		return getJavaFormItemComponent(elem.element, htmlEditor);
	}
	/**
	 * Return the component, if that element has an associated element, 
	 * otherwise null
	 * @param elem the element to be transformed to component
	 * @param htmlEditor the editor, containing the element
	 * @return the generated (after applying the java_form tag) component
	 */
	public static JComponent getJavaFormItemComponent(Element elem, JEditorPane htmlEditor) {
		View view = getViewForElement(elem, htmlEditor);
		if (view instanceof ComponentView) {
			return (JComponent) ((ComponentView) view).getComponent();
		}
		return null;
	}
	/**
	 * Return the element, associated with the specified component
	 * @param component component participating in an element in
	 * @param htmlEditor the editor
	 * @return the associated element 
	 */
	public static Element getElementForJavaFormItemComponent(JComponent component, HTMLEditor htmlEditor) {
		return ObnotiaUtilities.getElementForJavaFormItemComponent(component, htmlEditor.getSelectedEditorComponent());
	}
 
	/**
	 * Return the element, associated with the specified component
	 * @param component component participating in an element in
	 * @param htmlEditor the editor
	 * @return the associated element 
	 */
	public static Element getElementForJavaFormItemComponent(JComponent component, JEditorPane htmlEditor) {
		View view = getViewForComponent(component, htmlEditor);
		if (view != null)
			return view.getElement();
		return null;
	}
	/**
	 * Return the view, specified using an element in which is participating a component
	 * @param component component participating in an element in
	 * @param textComponent the editor
	 * @return the view
	 */
	public static View getViewForComponent(JComponent component, JEditorPane textComponent) {
		try{
			View rootView = textComponent.getUI().getRootView(textComponent);
			for (int i = 0; i < rootView.getViewCount(); i++) {
				View childView = rootView.getView(i);
				if (childView instanceof ComponentView) {
					// A component wrapped in a JScrollPane is matched through its viewport, so
					// form items shown inside scroll panes are found too.
					JComponent viewComponent = (JComponent) ((ComponentView) childView).getComponent();
					if (viewComponent == component) {
						return childView;
					}
					else if (viewComponent instanceof JScrollPane && ((JScrollPane) viewComponent).getViewport().getView() == component) {
						return childView;
					}
				}
				if (childView.getViewCount() > 0) {
					View view = getViewForComponent(childView, component);
					if (view != null)
						return view;
				}
			}	
		}
		catch (Throwable thr){
			return null;
		}
			
		return null;
	}	
		

	/**
	 * Returns the view hosting a particular component in the passed (root) view
	 * @param rootView the view whose children will be searched for the component
	 * @param component the component to look for
	 * @return the view of the component, or null if none is found
	 */
	protected static View getViewForComponent(View rootView, JComponent component) {
		for (int i = 0; i < rootView.getViewCount(); i++) {
			View childView = rootView.getView(i);
			if (childView instanceof ComponentView) {
				JComponent viewComponent = (JComponent) ((ComponentView) childView).getComponent();
				if (viewComponent == component) {
					return childView;
				}
				else if (viewComponent instanceof JScrollPane && ((JScrollPane) viewComponent).getViewport().getView() == component) {
					return childView;
				}
			}
			if (childView.getViewCount() > 0) {
				View view = getViewForComponent(childView, component);
				if (view != null)
					return view;
			}
		}
		return null;
	}
	
	/**
	 * Retrieve the host editor for the passed container
	 * @param container container object, contained in an editor
	 * such as a text component, editor kit or another component
	 * @return the host editor object in which the passed container 
	 * resides or null if the passed object is not contained in an editor
	 */
	public static HTMLEditor getHostHTMLEditor(Container container) {
		HTMLEditor htmlEditor = null;
		Container parent = container;
		if (container == null) {
			return null;
		}
		// Starts from the container's parent, so the container itself is never returned even if it
		// is an HTMLEditor.
		while ((parent = parent.getParent()) != null) {
			if (parent instanceof HTMLEditor) {
				htmlEditor = (HTMLEditor) parent;
				break;
			}
			else if (parent == null) {
				return null;
			}

		}
		if (htmlEditor == null) {
			return null;
		}
		return htmlEditor;
	}
	
	/**
	 * Retrieve the host editor for the passed view
	 * @param view view, rendered in an editor
	 * @return the host editor object in which the passed view is rendered
	 */
	public static HTMLEditor getHostHTMLEditor(View view) {
		Container container = view.getContainer();
		HTMLEditor htmlEditor = null;
		Container parent = container;
		if (container == null) {
			return null;
		}
		while ((parent = parent.getParent()) != null) {
			if (parent instanceof HTMLEditor) {
				htmlEditor = (HTMLEditor) parent;
				break;
			}
			else if (parent == null) {
				return null;
			}
		}
		if (htmlEditor == null) {
			return null;
		}
		return htmlEditor;
	}
	
	/**
	 * Replaces all occurances of the string <code>toReplace</code>
	 * if it is not followed by the specified string
	 * @param content the content of the string
	 * @param toReplace the string to be replaced 
	 * @param replaceWith the string to replace with
	 * @param ifNotFollows the string, that when follows, will not be replace
	 * @return performs replacement according to the specified parameters and returns the updated string
	 */
	public static String replaceAllIfNotFollows(String content, String toReplace, String replaceWith, String ifNotFollows) {
		// An empty pattern would match at every position and never move forward, so it returns the
		// content unchanged. Identical pattern and replacement also change nothing.
		if (toReplace.equals(replaceWith) || toReplace.equals("")) {
			return content;
		}
		int foundIndex = 0;
		String resultLine = content;
		try {
			while (foundIndex != -1) {
				// Three searches are made: the pattern as given, then lower case, then upper case.
				// Mixed-case variants other than these three are not found.
				int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);
				if (indexOfXHTMLTag == -1){
					indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);				
				}
				if (indexOfXHTMLTag == -1){
					indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);				
				}
                
				if (indexOfXHTMLTag == -1) {
					foundIndex = -1;
					continue;
				}
				else {				
					if(ifNotFollows != null){
						int followsStringLength = ifNotFollows.length();
						if(indexOfXHTMLTag + toReplace.length() + followsStringLength <= resultLine.length()){
							// The text compared is the one right after the match, as long as
							// ifNotFollows. A match followed by it is
							// skipped and the search resumes one character later.
							String followingString = resultLine.substring(indexOfXHTMLTag + toReplace.length(), indexOfXHTMLTag + toReplace.length() + followsStringLength);
							// this line follows the one specified, so do not replace it
							if(followingString.equals(ifNotFollows)){
								foundIndex = indexOfXHTMLTag + 1;
								continue;
							}
						}
					}	
					String beforeTagLine = resultLine.substring(0, indexOfXHTMLTag);
					String afterTagLine = "";
					afterTagLine = resultLine.substring(indexOfXHTMLTag + toReplace.length());
					String newLine = beforeTagLine + replaceWith + afterTagLine;
					// The search resumes after the inserted replacement, so a replacement
					// containing the pattern is not matched again. For example, replacing "a" with
					// "aa" in "aXa" gives "aaXaa".
					foundIndex = beforeTagLine.length() + replaceWith.length();
					resultLine = newLine;
				}
			}
		}
		catch (Throwable thr) {
		}
		return resultLine;
	}
	
	/**
	 * Replaces all occurances of the string <code>toReplace</code>
	 * if it is followed by one of the strings, specified in the array
	 * @param content the content of the string
	 * @param toReplace the string to be replaced 
	 * @param replaceWith the string to replace with
	 * @param ifFollows the array of string, that when the specified
	 * string follows, will be replace
	 * @return performs replacement according to the specified parameters and returns the updated string
	 */
	public static String replaceAllIfFollows(String content, String toReplace, String replaceWith, String[] ifFollows) {
		if (toReplace.equals(replaceWith) || toReplace.equals("")) {
			return content;
		}
		int foundIndex = 0;
		String resultLine = content;
		try {
			while (foundIndex != -1) {
				int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);
				if (indexOfXHTMLTag == -1){
					indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);				
				}
				if (indexOfXHTMLTag == -1){
					indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);				
				}
                
				if (indexOfXHTMLTag == -1) {
					foundIndex = -1;
					continue;
				}
				else {				
					if(ifFollows != null){
						boolean follows = false;
						for(int i = 0; i < ifFollows.length; i++){
							int followsStringLength = ifFollows[i].length();
							if(followsStringLength <= resultLine.length()){
								// This compares the text right after the match. Only matches
								// followed by one of the given strings are replaced; the others
								// are skipped by moving one character forward.
								String followingString = resultLine.substring(indexOfXHTMLTag + toReplace.length(), indexOfXHTMLTag + toReplace.length() + (followsStringLength));
								// one of the specified strings follows, so replace it
								if(followingString.equals(ifFollows[i])){
									follows = true;
									break;
								}
							}
						}							
						if(!follows){
							foundIndex = indexOfXHTMLTag + 1;
							continue;
						}					
					}	
					String beforeTagLine = resultLine.substring(0, indexOfXHTMLTag);
					String afterTagLine = "";
					afterTagLine = resultLine.substring(indexOfXHTMLTag + toReplace.length());
					String newLine = beforeTagLine + replaceWith + afterTagLine;
					foundIndex = beforeTagLine.length() + replaceWith.length();
					resultLine = newLine;
				}
			}
		}
		catch (Throwable thr) {
			thr.printStackTrace();
		}
		return resultLine;
	}
	
	/**
	 * Replaces all occurances of the string <code>toReplace</code>
	 * by the string <code>replaceWith</code>
	 * @param content the content of the string
	 * @param toReplace the string to be replaced
	 * @param replaceWith the string to replace with
	 * @return performs replacement according to the specified parameters and returns the updated string
	 */
	public static String replaceAll(String content, String toReplace, String replaceWith) {
		if (toReplace.equals(replaceWith) || toReplace.equals("")) {
			return content;
		}
		int foundIndex = 0;
		String resultLine = content;
		while (foundIndex != -1) {
			int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);
			if (indexOfXHTMLTag == -1){
				indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);				
			}
			if (indexOfXHTMLTag == -1){
				indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);				
			}
                
			if (indexOfXHTMLTag == -1) {
				foundIndex = -1;
				continue;
			}
			else {
				String beforeTagLine = resultLine.substring(0, indexOfXHTMLTag);
				String afterTagLine = "";
				afterTagLine = resultLine.substring(indexOfXHTMLTag + toReplace.length());
				String newLine = beforeTagLine + replaceWith + afterTagLine;
				// The search resumes after the inserted text, so the loop ends even if replaceWith
				// contains toReplace.
				foundIndex = beforeTagLine.length() + replaceWith.length();
				resultLine = newLine;
			}
		}
		return resultLine;
	}

	/**
	 * Replaces all CSS block comment occurances (/* *\/) with the string <code>replaceWith</code>
	 * and replaces all occurances of "max-width" with "width"
	 * Performs a replacement on the String specified with the parameter <code>content</code> 
	 * @param content the string where the replacement will take place
	 * @param replaceWith the string to replace with
	 * @return performs replacement according to the specified parameters and returns the updated string
	 */
	public static String replaceAllBlockCommentOccurances(String content, String replaceWith) {
		int foundIndex = 0;
		String resultLine = content;
		String toReplace = "/*";
		while (foundIndex != -1) {
			int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);
			if (indexOfXHTMLTag == -1){
				indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);				
			}
			if (indexOfXHTMLTag == -1){
				indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);				
			}
                
			if (indexOfXHTMLTag == -1) {
				foundIndex = -1;
				continue;
			}
			else {
				String beforeTagLine = resultLine.substring(0, indexOfXHTMLTag);
				String afterTagLine = "";
				
				int indexOfEndOfTag = resultLine.indexOf("*/", indexOfXHTMLTag);
				if (indexOfEndOfTag == -1) {
					// an unterminated comment runs to the end of the content
					afterTagLine = "";
				}
				else {
					afterTagLine = resultLine.substring(indexOfXHTMLTag + ((indexOfEndOfTag - indexOfXHTMLTag)) + 2);
				}
				
				String newLine = beforeTagLine + replaceWith + afterTagLine;
				foundIndex = beforeTagLine.length() + replaceWith.length();
				resultLine = newLine;
			}
		}
		
		// max-width is rendered as width
		resultLine = replaceAll(resultLine, "max-width", "width");
		
		return resultLine;
	}

	/**
	 * Replaces all start tag occurances with a specified tag name 
	 * of the form:
	 * <li>&lt;tag&gt; or &lt;tag .... &gt;</li>
	 * @param content the content where the replacement will take place 
	 * @param toReplace the tag to replace
	 * @param replaceWith the replacement for the matches
	 * @return performs replacement according to the specified parameters and returns the updated string
	 */	
	public static String replaceAllStartTagOccurances(String content, String toReplace, String replaceWith) {
		if (toReplace.equals(replaceWith) || toReplace.equals("")) {
			return content;
		}
		// Here we take care of the tags written in the form <tag>....</tag>
		content = replaceAll(content, "<" + toReplace + ">", replaceWith);
		// Here we take care of the tags written in the form <tag ....>....</tag>
		content = replaceAllStartTagOccurances_(content, toReplace + " ", replaceWith);
		
		return content;
	}
	
	static String replaceAllStartTagOccurances_(String content, String toReplace, String replaceWith) {
		if (toReplace.equals(replaceWith) || toReplace.equals("")) {
			return content;
		}
		int foundIndex = 0;
		String resultLine = content;
		// The helper adds "<" itself. The caller passes the tag name followed by a space, so a tag
		// like "ul" does not match "<ula".
		toReplace = "<"+toReplace;
		while (foundIndex != -1) {
			int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);
			if (indexOfXHTMLTag == -1){
				indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);				
			}
			if (indexOfXHTMLTag == -1){
				indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);				
			}
                
			if (indexOfXHTMLTag == -1) {
				foundIndex = -1;
				continue;
			}
			else {
				String beforeTagLine = resultLine.substring(0, indexOfXHTMLTag);
				String afterTagLine = "";

				// Removes everything from "<tag" through the next ">", attributes included.
				int indexOfEndOfTag = resultLine.indexOf(">", indexOfXHTMLTag);
				afterTagLine = resultLine.substring(indexOfXHTMLTag + ((indexOfEndOfTag - indexOfXHTMLTag)) + 1);
				
				String newLine = beforeTagLine + replaceWith + afterTagLine;
				foundIndex = beforeTagLine.length() + replaceWith.length();
				resultLine = newLine;
			}
		}
		return resultLine;
	}

	/**
	 * Convert XHTML content to HTML content
	 * Does not do anything at the present time, just returns the passed string content
	 * @param line XHTML string content
	 * @return the passed XHTML content unchanged
	 */
	public static String convertFromXHTMLtoHTML(String line) {
		int foundIndex = 0;
		return line;
	}

	/**
	 * Return the HTML source of the content defined by this element
	 * @param elem the element to be rendered
	 * @return the HTML source
	 */
	public static String dumpDocumentElement(Element elem) {
		HTMLDocument htdoc = (HTMLDocument) elem.getDocument();
		int start = elem.getStartOffset();
		int end = elem.getEndOffset();
		StringWriter buf = new StringWriter();
		SimpleHTMLWriter htmlw = new SimpleHTMLWriter(buf, htdoc, start, end - start);
		try {
			htmlw.write(elem); 
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		return buf.toString();
	}
	
	/**
	 * Checks whether the passed element is layered (has a "position:absolute")
	 * @param elem the element to be checked
	 * @return a flag, whether the element is layered
	 */
	public static boolean isLayered(Element elem) {
		// The element's own position attribute is checked first, then the style sheet rule for its
		// tag.
		if (elem.getAttributes().getAttribute("position") != null && elem.getAttributes().getAttribute("position").equals("absolute")) {
			return true;
		}
		AttributeSet attr = ((HTMLDocument) elem.getDocument()).getStyleSheet().getRule((HTML.Tag) elem.getAttributes().getAttribute(StyleConstants.NameAttribute), elem);
		if (attr != null && attr.getAttribute("position") != null && attr.getAttribute("position").equals("absolute")) {
			return true;
		}
		return false;
	}

	/**
	 * Prints the content of an array of string to the standard output
	 * For debugging only
	 * @param array the array, containing string elements
	 */
	public static void printStringArray(String[] array) {
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length; i++) {
			System.out.println("[" + i + "]=" + array[i]);
		}
	}

	/**
	 * Checks whether the editor container has a right to left bibi level set
	 * @param editor the editor container
	 * @return a flag, whether the editor container has a right to left bibi level set
	 */
	public static boolean isRightToLeft(JEditorPane editor) {
		// Only bidi level 1 at offset 0 counts as right to left. The direction of the first bidi
		// run decides for the whole editor.
		if (getBibiLevel(0, editor) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether the passed document has a right bibi level set
	 * @param doc an HTML document
	 * @return a flag, whether the passed document has a right bibi level set,
	 */
	public static boolean isRightToLeft(HTMLDocument doc) {
		if (getBibiLevel(0, doc) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the bibi level set for the passed HTML document
	 * @param pos the position of the text, for which the bibi level will be retrieved
	 * @param doc the HTML document
	 * @return the first bibi level set for the passed document (retrieved with : 
	 * <code>htdoc.getBidiRootElement()</code>)
	 */
	public static int getBibiLevel(int pos, HTMLDocument doc) {
		HTMLDocument htdoc = doc;
		Element bidiRoot = htdoc.getBidiRootElement();
		int index = bidiRoot.getElementIndex(pos);
		Element bidiElem = bidiRoot.getElement(index);
		AttributeSet bidiAttrs = bidiElem.getAttributes();
		return StyleConstants.getBidiLevel(bidiAttrs);
	}

	/**
	 * Returns the bibi level set for the passed editor container
	 * @param pos the position of the text, for which the bibi level will be retrieved
	 * @param editor the editor container
	 * @return the bibi level (0 left to right, 1 right to left)
	 */
	public static int getBibiLevel(int pos, JEditorPane editor) {
		HTMLDocument htdoc = (HTMLDocument) editor.getDocument();
		return getBibiLevel(pos, htdoc);
	}

	/**
	 * Checks whether the passed view is left aligned (align="left" or float:left)
	 * @param view the view to be checked
	 * @return a flag, whether the view is left aligned
	 */
	public static boolean isLeftAlignedView(View view) {
		try {
			Object align_attribute = view.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
			Object name_attribute = view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
			boolean isFloat = false;
			// Without an align attribute, the float value is used instead, and then only an exact
			// "left" counts.
			if (align_attribute == null && getStyleSheetCSSValueForElement(view.getElement(), CSS.Attribute.FLOAT) != null) {
				align_attribute = getStyleSheetCSSValueForElement(view.getElement(), CSS.Attribute.FLOAT).toString();
				isFloat = true;
			}
			if ((((align_attribute != null && ((String) align_attribute).equalsIgnoreCase("left") && (view.getElement().getAttributes()).containsAttribute(HTML.Attribute.ALIGN, "left")) || (align_attribute != null && (isFloat && align_attribute.equals("left"))))))
				return true;
		}
		catch (Throwable throwable) {
		}
		return false;
	}

	/**
	 * Checks whether the passed view is right aligned (align="right" or float:right)
	 * @param view the view to be checked
	 * @return a flag, whether the view is right aligned
	 */
	public static boolean isRightAlignedView(View view) {
		try {
			Object align_attribute = view.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
			Object name_attribute = view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
			boolean isFloat = false;
			if (align_attribute == null && getStyleSheetCSSValueForElement(view.getElement(), CSS.Attribute.FLOAT) != null) {
				align_attribute = getStyleSheetCSSValueForElement(view.getElement(), CSS.Attribute.FLOAT).toString();
				isFloat = true;
			}
			if ((((align_attribute != null && ((String) align_attribute).equalsIgnoreCase("right") && (view.getElement().getAttributes()).containsAttribute(HTML.Attribute.ALIGN, "right")) || (align_attribute != null && (isFloat && align_attribute.equals("right"))))))
				return true;
		}
		catch (Throwable throwable) {
		}
		return false;
	}

	/**
	 * Checks whether a view is right aligned image (align=right or float:right)
	 * @param view the view to be checked
	 * @return a flag, whether the view is right aligned image
	 */
	public static boolean isItARightImageView(View view) {
		if (view == null)
			return false;

		StyleSheet styleSheet = ((HTMLDocument) view.getElement().getDocument()).getStyleSheet();
		try {
			if (ObnotiaUtilities.matchNameAttribute(view.getElement(), HTML.Tag.IMPLIED) && view.getViewCount() > 0) {
				view = view.getView(0);
				// A right-aligned image is looked for as the second child of the inner implied
				// view, while the left-aligned test uses the first child.
				if (ObnotiaUtilities.matchNameAttribute(view.getElement(), HTML.Tag.IMPLIED) && view.getViewCount() > 1 && ObnotiaUtilities.matchNameAttribute(view.getView(1).getElement(), HTML.Tag.IMG)) {
					// An explicit align attribute on the image decides. Without one, the CSS float
					// value is used.
					if (ObnotiaUtilities.matchNameAttribute(view.getView(1).getElement().getAttributes(), HTML.Tag.IMG) && view.getView(1).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN) != null && view.getView(1).getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN, view.getView(1).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN))) {
						return view.getView(1).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN).toString().equalsIgnoreCase("right");
					}
					return (getStyleSheetCSSValueForElement(styleSheet, view.getView(1).getAttributes(), CSS.Attribute.FLOAT) != null && getStyleSheetCSSValueForElement(styleSheet, view.getView(1).getAttributes(), CSS.Attribute.FLOAT)
							.toString()
							.equalsIgnoreCase("right"));
				}
			}
		}
		catch (Throwable thr) {
			thr.printStackTrace();
		}
		return false;
	}

	/**
	 * Checks whether a view is left aligned image
	 * @param view the view to be checked
	 * @return a flag, whether the view is left aligned image
	 */
	public static boolean isItALeftImageView(View view) {
		if (view == null)
			return false;

		StyleSheet styleSheet = ((HTMLDocument) view.getElement().getDocument()).getStyleSheet();
		try {
			if (matchNameAttribute(view.getElement(), HTML.Tag.IMPLIED) && view.getViewCount() > 0) {
				view = view.getView(0);
				if (view != null) {
					if (matchNameAttribute(view.getElement(), HTML.Tag.IMPLIED) && view.getViewCount() > 0 && matchNameAttribute(view.getView(0).getElement(), HTML.Tag.IMG)) {
						if (matchNameAttribute(view.getView(0).getElement().getAttributes(), HTML.Tag.IMG) && view.getView(0).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN) != null && view.getView(0).getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN, view.getView(0).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN))) {
							return view.getView(0).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN).toString().equalsIgnoreCase("left");
						}
						return (getStyleSheetCSSValueForElement(styleSheet, view.getView(0).getAttributes(), CSS.Attribute.FLOAT) != null && getStyleSheetCSSValueForElement(styleSheet, view.getView(0).getAttributes(), CSS.Attribute.FLOAT).toString()
								.equalsIgnoreCase("left"));
					}
					return false;
				}
				return false;
			}
		}
		catch (Throwable thr) {
			thr.printStackTrace();
		}
		return false;
	}

	/**
	 * Checks whether the passed view is a comment view
	 * @param view the view to be checked
	 * @return a flag whether the view is a comment view
	 */
	public static boolean isItACommentView(View view) {
		if (view == null)
			return false;
		if (ObnotiaUtilities.matchNameAttribute(view.getElement(), HTML.Tag.IMPLIED)) {
			view = view.getView(0);
			if (ObnotiaUtilities.matchNameAttribute(view.getElement(), HTML.Tag.IMPLIED) && view.getViewCount() > 0 && ObnotiaUtilities.matchNameAttribute(view.getView(0).getElement(), HTML.Tag.COMMENT)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the content of the attribute StyleConstants.NameAttribute of the passed element's attribute set 
	 * with the passed tag
	 * @param elem the element to be compared
	 * @param tag the tag to compare with
	 * @return a flag, whether the content of the attribute StyleConstants.NameAttribute of the passed element's attribute set 
	 * with the passed tag is the same
	 */
	public static boolean matchNameAttribute(Element elem, HTML.Tag tag) {
		AttributeSet attr = elem.getAttributes();
		Object o = attr.getAttribute(StyleConstants.NameAttribute);
		if (o instanceof HTML.Tag) {
			HTML.Tag name = (HTML.Tag) o;
			if (name == tag) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the content of the attribute StyleConstants.NameAttribute of the passed attribute set with the passed tag
	 * @param attr the attribute set
	 * @param tag the tag to compare with NameAttribute's content
	 * @return a flag whether the content of the attribute StyleConstants.NameAttribute of the passed attribute set with the passed tag
	 */
	public static boolean matchNameAttribute(AttributeSet attr, HTML.Tag tag) {
		Object o = attr.getAttribute(StyleConstants.NameAttribute);
		if (o instanceof HTML.Tag) {
			HTML.Tag name = (HTML.Tag) o;
			if (name == tag) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Return the HTML source of the element, even being implied. The two
	 * arguments specify which part of the element should be examined
	 * @param elem the element to be examined
	 * @param start start offset
	 * @param end end offset
	 * @return the HTML source of the element, (even being implied)
	 */
	public static String writeEntireElementContent(Element elem, int start, int end) {
		String content = "";
		// end is turned into a length before the call, so both offsets must lie in the same
		// document.
		content = ObnotiaUtilities.dumpElementContent(elem, start, end - start);
		return content;
	}

	/**
	 * Return the HTML source of the content, between the start and the end offsets,
	 * defined by the children of this element
	 * @param elem the element to be rendered
	 * @param start the start offset of the element
	 * @param end the end offset of the element
	 * @return the HTML source
	 */
	public static String writeInternalElementContent(Element elem, int start, int end) {
		String content = "";
		for (int i = 0; i < elem.getElementCount(); i++) {
			Element currentElem = elem.getElement(i);
			// Each child is written with the same start and length, so the range limits every
			// child's output alike.
			content += ObnotiaUtilities.dumpElementContent(elem.getElement(i), start, end - start);
		}
		return content;
	}
	/**
	 * Return the HTML source of the element in its subtree
	 * @param elem the element to be rendered
	 * @param start the start offset
	 * @param length the length of the content to be return within this element
	 * @return the HTML source
	 */
	public static String dumpElementContent(Element elem, int start, int length) {
		HTMLDocument htdoc = (HTMLDocument) elem.getDocument();
		StringWriter buf = new StringWriter();
		XHTMLWriter htmlw = new XHTMLWriter(buf, htdoc, start, length);
		try {
			htmlw.writeElementContent(elem);
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		return buf.toString();
	}
	
	/**
	 * Return the HTML content of this element, whithout its start and end parts 
	 * @param elem the element to be rendered
	 * @return the HTML source
	 */
	public static String writeInternalElementContent(Element elem) {
		String content = "";
		for (int i = 0; i < elem.getElementCount(); i++) {
			content += ObnotiaUtilities.dumpElementContent(elem.getElement(i));
		}
		return content;
	}
	
	/**
	 * Return the HTML content of this element, without its start and end parts
	 * @param elem the element to be rendered
	 * @return the HTML source 
	 */
	public static String dumpElementContent(Element elem) {
		HTMLDocument htdoc = (HTMLDocument) elem.getDocument();
		int start = elem.getStartOffset();
		int end = elem.getEndOffset();
		StringWriter buf = new StringWriter();
		SimpleHTMLWriter htmlw = new SimpleHTMLWriter(buf, htdoc, start, end - start);
		try {
			htmlw.writeElementContent(elem);
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		return buf.toString();
	}
	
	
	/**
	 * Insert a child at the specified index in the child element array of 
	 * an element.  This is a mutation of the element, therefore the change 
	 * is broadcast to any event listeners.
	 * @param parent the parent element
	 * @param child the element to insert
	 * @param index the index to insert to
	 */
	public static void insertElementAtIndex(Element parent, Element child, int index) {
		try {
			int elementCount = parent.getElementCount();
			Element[] newElementArray = new Element[elementCount + 1];
			Element[] oldElementArray = new Element[elementCount];
			Vector tempVec = new Vector();
			for (int i = 0; i < elementCount; i++) {
				tempVec.addElement(parent.getElement(i));
				oldElementArray[i] = parent.getElement(i);
			}
			// An index at or past the current count appends the child, and index is set to that
			// count so the ElementEdit records the real position.
			if (index < tempVec.size()) {
				tempVec.insertElementAt(child, index);
			}
			else {
				tempVec.addElement(child);
				index = elementCount;
			}
			newElementArray = (Element[]) tempVec.toArray(newElementArray);
			AbstractDocument.DefaultDocumentEvent dde = ((EditorHTMLDocument) parent.getDocument()).getDefautInsertEvent(parent);
			UndoableEdit u = ((EditorHTMLDocument) parent.getDocument()).getDocumentContent().insertString(parent.getEndOffset() + 1, "");
			((AbstractDocument.BranchElement) parent).replace(0, elementCount, newElementArray);
			dde.addEdit(new AbstractDocument.ElementEdit(parent, index, oldElementArray, newElementArray));

			if (u != null)
				dde.addEdit(u);
			dde.end();
			if (u != null)
				((EditorHTMLDocument) parent.getDocument()).fireUndoableEditUpdate(new UndoableEditEvent((EditorHTMLDocument) parent.getDocument(), dde));

		}
		catch (Throwable thr) {
			thr.printStackTrace();
		}
	}
	


	/**
	 * Remove a child element of an element.  This is a mutation of the 
	 * element, therefore the change is broadcast to any event listeners.
	 * @param parent the parent element
	 * @param child the child element
	 */
	public static void removeElement(Element parent, Element child) {
		try {
			int index = ((TreeNode) parent).getIndex((TreeNode) child);
			int start = child.getStartOffset();
			int end = child.getEndOffset();
			ObnotiaUtilities.removeElements(parent, index, 1, start, end);
		}
		catch (Throwable thr) {
			thr.printStackTrace();
		}
	}
	
	
	/**
	 * Remove a child element of an element.  This is a mutation of the 
	 * element, therefore the change is broadcast to any event listeners. 
	 * Remove the most outer tds, trs and tables if the table has only one
	 * td, the td is its only tr and the tr is its only table
	 * if the table is the last element in the document, do not remove it
	 * and put a regular paragraph in it instead
	 * @param parent the parent element
	 * @param child the child element

	 */
	public static void removeCellElement(Element parent, Element child) {
		// When the table has only this row, or the row has only this cell, removal moves up one
		// level. Removing the last cell thus removes the whole row, and then the table.
		if (parent.getElementCount() == 1 && matchNameAttribute(parent, HTML.Tag.TABLE)) {
			EditorHTMLDocument htdoc = (EditorHTMLDocument)parent.getDocument();
			try{
				try {
					// When the table is the only child of its parent, the parent's content becomes
					// an empty paragraph, so the container is never left empty.
					if(parent.getParentElement().getElementCount() <= 1){
						htdoc.setInnerHTML(parent.getParentElement(), "<p></p>");
					}
					else{
						ObnotiaUtilities.removeCellElement(parent.getParentElement(), parent);
					}
				}
				catch (Throwable thr) {
					thr.printStackTrace();
				}
			}
			catch(Throwable thr){					
			}
		
			return;
		}
		else if (parent.getElementCount() == 1 && matchNameAttribute(parent, HTML.Tag.TR)) {
			ObnotiaUtilities.removeCellElement(parent.getParentElement(), parent);
			return;
		}
		try {
			int index = ((TreeNode) parent).getIndex((TreeNode) child);
			int start = child.getStartOffset();
			int end = child.getEndOffset();
			// The whole child subtree is removed through removeElements, so its text range comes
			// from the removed element's own offsets.
			ObnotiaUtilities.removeElements(parent, index, 1);
		}
		catch (Throwable thr) {
			thr.printStackTrace();
		}
	}

	/**
	 * Return the closest preceding visible sibling of the view 
	 * of type BlockView or TableView
	 * @param index a view's index  
	 * @param parent the parent of the view
	 * @return the first preceding view, that is of type BlockView or TableView
	 */  
	public static View getPreviousLayoutView(int index, View parent) {
		// Hidden block views are skipped, so the nearest visible block or table before index is
		// returned.
		if (index < 1)
			return null;

		for (int i = index - 1; i >= 0; i--) {
			View currentView = parent.getView(i);
			if ((currentView instanceof BlockView || (currentView instanceof TableView))) {
				if (currentView instanceof CustomBlockView && isViewNotVisible(currentView, ((CustomBlockView) currentView).getStyleSheet())) {
					continue; // skip invisible blocks
				}
				return currentView;
			}
		}
		return null;
	}

	/**
	 * Get the first container view (view that is of instance CustomParagraphView, 
	 * BlockView or TableView), that follows the specified view
	 * @param index the index of the view
	 * @param parent the parent of the view
	 * @return the first container view, that follows the specified view
	 */
	public static View getNextBoxLayoutView(int index, View parent) {
		// Also accepts paragraph views, unlike getNextLayoutView, which only looks for block and
		// table views.
		if (index >= parent.getViewCount() - 1)
			return null;

		for (int i = index + 1; i < parent.getViewCount(); i++) {
			View currentView = parent.getView(i);
			if (((currentView instanceof CustomParagraphView) || (currentView instanceof BlockView) || (currentView instanceof TableView))) {
				if (currentView instanceof CustomBlockView && isViewNotVisible(currentView, ((CustomBlockView) currentView).getStyleSheet())) {
					continue; // skip invisible boxes
				}
				return currentView;
			}
		}
		return null;
	}

	/**
	 * Returns the first BlockView or TableView following this one 
	 * @param index a view's index
	 * @param parent the parent of the view
	 * @return the view's first following BlockView or TableView
	 */
	public static View getNextLayoutView(int index, View parent) {
		if (index >= parent.getViewCount() - 1)
			return null;

		for (int i = index + 1; i < parent.getViewCount(); i++) {
			View currentView = parent.getView(i);
			if ((currentView instanceof BlockView || (currentView instanceof TableView))) {
				if (currentView instanceof CustomBlockView && isViewNotVisible(currentView, ((CustomBlockView) currentView).getStyleSheet())) {
					continue; // skip invisible blocks
				}
				return currentView;
			}
		}
		return null;
	}
	/**
	 * Return the closest previous sibling of the child, 
	 * or null if the child is the first element of its parent
	 * @param child the member of the array from which the result will be established
	 * @return the previous sibling of the child, or null
	 */
	public static Element getPreviousElementFromSameParent(Element child) {
		int index = getElementIndex(child);
		Element parent = child.getParentElement();
		// Index 0 means the child has no earlier sibling.
		if (index == 0) {
			return null;
		}
		return parent.getElement(index - 1);
	}
	
	/**
	 * Return the closest next sibling of the child, 
	 * or null if the child is the last element of its parent
	 * @param child the member of the array from which the result will be established
	 * @return the next sibling of the child, or null
	 */
	public static Element getNextElementFromSameParent(Element child) {
		int index = getElementIndex(child);
		Element parent = child.getParentElement();
		if (index == parent.getElementCount() - 1) {
			return null;
		}
		return parent.getElement(index + 1);
	}
	
	/**
	 * Check whether the element is last in its parent's children array
	 * @param child the element from which the decision will be established
	 * @return the flag, specifying whether the element is last 
	 */
	public static boolean isLastElementInParent(Element child) {
		if (getElementIndex(child) == child.getParentElement().getElementCount() - 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Return the index of the specified element in its parent's elements array
	 * @param child the child that will be examined
	 * @return the index o the array's element, that matches the child element specified
	 */
	public static int getElementIndex(Element child){
		return ((TreeNode) child.getParentElement()).getIndex((TreeNode) child);
	}
	
	/**
	 * Check whether the element is last in its parent's children array
	 * or there are no elements of the same type that follow it
	 * @param elem the element from which the decision will be established
	 * @param type the type the elements following the child element
	 * @return the flag, specifying whether the element is last 
	 * or no following elements are of the specified type 
	 */
	public static boolean isLastElementOfType(Element elem, HTML.Tag type) {
		Element parent = elem.getParentElement();
		int count = parent.getElementCount();
		int elementIndex = getElementIndex(elem);
		if (elementIndex == count - 1) {
			return true;
		}
		// Returns true when no later sibling has the given tag, even if earlier ones do.
		for (int i = elementIndex + 1; i < count; i++) {
			Element nextElement = parent.getElement(i);
			if (matchNameAttribute(nextElement, type)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Remove the specified number of children elements starting from the index specified
	 * @param parent the parent of the elements to remove
	 * @param startIndex the index of the first element to remove
	 * @param count the number of elements to remove
	 * @throws BadLocationException
	 */
	public static void removeListElements(Element parent, int startIndex, int count)throws BadLocationException { 
		EditorHTMLDocument htdoc = (EditorHTMLDocument) parent.getDocument();
		ObnotiaUtilities.removeElements(parent, startIndex, count);
	}
	
	/**
	 * Remove the number of children elements from the specified parent element 
	 * starting from the index passed
	 * @param e the parent of the elements, that will be removed
	 * @param index the index of the first element tha will be removed
	 * @param count the number of elements that should be removed from
	 *  the parent element starting from the index in the element's children array
	 * @throws BadLocationException
	 */
	public static void removeElements(Element e, int index, int count) throws BadLocationException {
		if (index < 0)
			return;

		// Collects the children being removed. index + count must not exceed the child count, or
		// getElement returns out-of-range results.
		Element[] removed = new Element[count];
		Element[] added = new Element[0];
		for (int counter = 0; counter < count; counter++) {
			removed[counter] = e.getElement(counter + index);
		}
		// Copy the removed elements.
		// Message the parent to update its elements.
		int start = removed[0].getStartOffset();
		int end = removed[removed.length - 1].getEndOffset();
		// The document's end position lies one past its last character. Clamping keeps the final
		// content character, which a Swing document cannot lose, out of the removed range.
		if (end >= ((EditorHTMLDocument) e.getDocument()).getEndPosition().getOffset()) {
			end = ((EditorHTMLDocument) e.getDocument()).getEndPosition().getOffset() - 1;
		}
		// The element edit is recorded before the text is removed. The document event then
		// describes both the structural and the content change, in that order.
		AbstractDocument.DefaultDocumentEvent dde = ((EditorHTMLDocument) e.getDocument()).getDefautRemoveEvent(e);
		((AbstractDocument.BranchElement) e).replace(index, removed.length, added);
		dde.addEdit(new AbstractDocument.ElementEdit(e, index, removed, added));
		UndoableEdit u = ((EditorHTMLDocument) e.getDocument()).getDocumentContent().remove(start, end - start);

		if (u != null)
			dde.addEdit(u);
		((EditorHTMLDocument) e.getDocument()).postRemoveUpdate(dde);
		dde.end();
		((EditorHTMLDocument) e.getDocument()).fireRemoveUpdate(dde);
		// An undoable event is posted only when the content removal produced an edit. A
		// structural-only change is not offered to undo listeners.
		if (u != null)
			((EditorHTMLDocument) e.getDocument()).fireUndoableEditUpdate(new UndoableEditEvent(((EditorHTMLDocument) e.getDocument()), dde));
	}
	
	/**
	 * Remove the number of children elements from the specified parent element 
	 * starting from the index passed
	 * @param e the parent of the elements, that will be removed
	 * @param index the index of the first element tha will be removed
	 * @param count the number of elements that should be removed from
	 *  the parent element starting from the index in the element's children array
	 * @param start the start offset of the content to remove
	 * @param end the end offset of the content to remove
	 * @throws BadLocationException
	 */
	public static void removeElements(Element e, int index, int count, int start, int end) throws BadLocationException {
		// Returns without doing anything unless at least one child stays after the removed range,
		// so this overload never removes a parent's last child. The caller supplies the text
		// range, and it is used without clamping.
		if (count + index >= e.getElementCount())
			return;

		Element[] removed = new Element[count];
		Element[] added = new Element[0];
		for (int counter = 0; counter < count; counter++) {
			removed[counter] = e.getElement(counter + index);
		}
		// Copy the removed elements.
		// Message the parent to update its elements.
		AbstractDocument.DefaultDocumentEvent dde = ((EditorHTMLDocument) e.getDocument()).getDefautRemoveEvent(e);
		((AbstractDocument.BranchElement) e).replace(index, removed.length, added);
		dde.addEdit(new AbstractDocument.ElementEdit(e, index, removed, added));
		UndoableEdit u = ((EditorHTMLDocument) e.getDocument()).getDocumentContent().remove(start, end - start);

		if (u != null)
			dde.addEdit(u);
		((EditorHTMLDocument) e.getDocument()).postRemoveUpdate(dde);
		dde.end();
		((EditorHTMLDocument) e.getDocument()).fireRemoveUpdate(dde);
		if (u != null)
			((EditorHTMLDocument) e.getDocument()).fireUndoableEditUpdate(new UndoableEditEvent(((EditorHTMLDocument) e.getDocument()), dde));

	}



	/**
	 * Determine the index of the passed view in its parent view
	 * @param v - the view for which the index will be retrieved
	 * @return the index of the passed view or -1, if none is found
	 */
	public static int indexOfView(View v) {
		View parent = v.getParent();
		if (parent == null) {
			return -1;
		}
		int n = parent.getViewCount();
		for (int i = 0; i < n; i++) {
			View currView = parent.getView(i);
			if (currView == v) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Searches for case insensitive attribute key of type String in the attribute set,
	 * and returns its value if found
	 * @param attrName - the key
	 * @param attr - the attribute set
	 * @return the attribute, corresponding to the specified key,
	 * in a case insensitive manner, or null if no such key exists
	 */
	public static Object getIgnoreCaseAttributeName(String attrName, AttributeSet attr) {
		Enumeration allAttribs = attr.getAttributeNames();
		while (allAttribs.hasMoreElements()) {
			Object nextKey = allAttribs.nextElement();
			if (nextKey instanceof String && ((String) nextKey).equalsIgnoreCase(attrName)) {
				return attr.getAttribute(nextKey);
			}
		}
		return null;
	}

	/**
	 * Returns copy of the specified string without the leading white spaces
	 * @param string The string to trim
	 * @return The trimmed string
	 */
	public static String trimLeft(String string) {
		int len = string.length();
		int count = string.length();
		int st = 0;
		int off = 0;
		char[] val = string.toCharArray();
		/* Skip over leading space characters */
		while ((st < len) && (val[off + st] <= ' ')) {
			st++;
		}
		return ((st > 0) || (len < count)) ? string.substring(st, len) : string;
	}

	/**
	 * Searches all rules of a style sheet, looking for those containing
	 * as selector the specified class of type: <li>1. .(class) xxxxxx or</li>
	 * <li>2. .(class),xxxxxx or</li> <li>3. xxxxxx.(class), where xxxxxx is
	 * the name of the tag, which also could be absent
	 * <p>
	 * And merges those into a single AttributeSet, which is not returned
	 * 
	 * @param styleClass the class name
	 * @param styleSheet the style sheet to search
	 * @return null
	 */
	public static AttributeSet searchForAdditionalStyleDefinitions(String styleClass, StyleSheet styleSheet) {
		StyleSheet styles = styleSheet;
		SimpleAttributeSet sas = new SimpleAttributeSet();
		Enumeration rules = styles.getStyleNames();
		while (rules.hasMoreElements()) {
			String name = (String) rules.nextElement();
			Style rule = styles.getStyle(name);
			// A rule matches when its name contains ".class " or ".class," or ends with ".class".
			if (rule.getName().indexOf("." + styleClass + " ") != -1 || rule.getName().indexOf("." + styleClass + ",") != -1 || rule.getName().endsWith("." + styleClass)) {
				sas.addAttributes(rule);
			}
		}
		return null;
	}

	/**
	 * Returns the value of the WIDTH CSS attribute or the width attribute for the specified attributes
	 * For width like  10px, it will truncate the "px" designator and return 10
	 * For width like  100% it will return -1
	 * @param styleSheet the style sheet to be used for the search
	 * @param attributes the attributes of the element
	 * @return -1 if no WIDTH attribute has been specified or not px, pt, em, etc
	 */
	public static float getStyleSheetCSSWidthForElement(StyleSheet styleSheet, AttributeSet attributes) {
		try {
			Object width_obj = ObnotiaUtilities.getStyleSheetCSSValueForElement(styleSheet, attributes, CSS.Attribute.WIDTH);
			if (width_obj == null)
				return -1;
			
			return ObnotiaUtilities.getNumberFromCSString(width_obj.toString());
		}
		catch (Throwable thr) {
			return -1;
		}
	}
	
	/**
	 * Returns the value of the WIDTH CSS attribute or the width attribute for the specified view
	 * For width like  10px it will truncate the "px" designator and return 10
	 * For width like  100% it will return -1
	 * @param styleSheet the style sheet to be used for the search
	 * @param view the view, the width of which will be retrieved
	 * @return -1 if no WIDTH attribute has been specified or not px, pt, em, etc
	 */
	public static float getStyleSheetCSSWidthForView(StyleSheet styleSheet, View view) {
		float width = ObnotiaUtilities.getStyleSheetCSSWidthForElement(styleSheet, view.getElement().getAttributes());
		if (width == -1){
			width = ObnotiaUtilities.getStyleSheetCSSWidthForElement(styleSheet, view.getAttributes());
		}		
		return width;
	}
	
	
	/**
	 * Returns the value of the HEIGHT CSS attribute or the height attribute for the specified view
	 * For height like  10px it will truncate the "px" designator and return 10
	 * For height like  100% it will return -1
	 * @param styleSheet the style sheet to be used for the search
	 * @param view the view, the height of which will be retrieved
	 * @return -1 if no HEIGHT attribute has been specified or not px, pt, em, etc
	 */
	public static float getStyleSheetCSSHeightForView(StyleSheet styleSheet, View view) {
		float height = ObnotiaUtilities.getStyleSheetCSSHeightForElement(styleSheet, view.getElement().getAttributes());
		if (height == -1){
			height = ObnotiaUtilities.getStyleSheetCSSHeightForElement(styleSheet, view.getAttributes());
		}		
		return height;
	}
	
	/**
	 * Returns the value of the HEIGHT CSS attribute or the height attribute for the specified element
	 * For height like  10px it will truncate the "px" designator and return 10
	 * For height like  100% it will return -1
	 * @param styleSheet the style sheet to be used for the search
	 * @param attributes the attributes of the element
	 * @return -1 if no HEIGHT attribute has been specified or not px, pt, em, etc
	 */
	public static float getStyleSheetCSSHeightForElement(StyleSheet styleSheet, AttributeSet attributes) {
		try {
			Object height_obj = ObnotiaUtilities.getStyleSheetCSSValueForElement(styleSheet, attributes, CSS.Attribute.HEIGHT);
			if (height_obj == null)
				return -1;
			
			return ObnotiaUtilities.getNumberFromCSString(height_obj.toString());
		}
		catch (Throwable thr) {
			thr.printStackTrace();
			return -1;
		}

	}

	/**
	 * Returns whether the specified number is given in percentage or em units
	 * @param value number in CSS (for e.g. 20px, 30%, 2em, etc)
	 * @return whether the number is given as percentage or in em units
	 */
	public static boolean getIsNumberFromCSStringAPercent(String value){
		// Text with "em" anywhere, not only as a unit suffix, counts as relative here.
		if(value.indexOf("%") == -1 && value.indexOf("em") == -1){
			return false;
		}
		else{
			return true;
		}
	}
	
	/**
	 * Returns the number from the specified css value, converting pt, in and cm to pixels 
	 * @param value number in CSS (for e.g. 20px, 30%, 2em, etc)
	 * @return value as number in pixels, -1 if the number is a percentage, in em units or unreadable
	 */
	public static float getNumberFromCSString(String value){
		// The unit is found with indexOf, so the first branch whose unit appears anywhere in the
		// text wins. "px" is tested before "pt", "in", "cm" and "%"/"em".
		try {
			float result;
			// px values are returned as written. For example, "10px" gives 10.
			if (value.indexOf("px") != -1) {
				value = value.substring(0, value.indexOf("px"));
				int resolution = Toolkit.getDefaultToolkit().getScreenResolution();
				double scale = resolution / 72f;
				result = Float.parseFloat(value);
				return result;
			}
			else if (value.indexOf("pt") != -1) {
				// Points are converted with the screen resolution over 72. At 96 dpi, "12pt" gives
				// 12 * 96 / 72 = 16.
				value = value.substring(0, value.indexOf("pt"));
				int resolution = Toolkit.getDefaultToolkit().getScreenResolution();
				double scale = resolution / 72f;
				result = Float.parseFloat(value);
				return (float )(scale * result);
			}
			else if (value.indexOf("in") != -1) {
				// Inches are multiplied by the screen resolution. At 96 dpi, "1in" gives 96.
				value = value.substring(0, value.indexOf("in"));
				int resolution = Toolkit.getDefaultToolkit().getScreenResolution();
				result = Float.parseFloat(value);
				return (resolution * result);
			}
			else if (value.indexOf("cm") != -1) {
				// Centimetres are divided by 2.54 before scaling. At 96 dpi, "2.54cm" gives 96.
				value = value.substring(0, value.indexOf("cm"));
				int resolution = Toolkit.getDefaultToolkit().getScreenResolution();
				result = Float.parseFloat(value);
				return (float) (resolution * (result/2.54));
			}
			else if (value.indexOf("%") != -1 || value.indexOf("em") != -1) {
				// relative values cannot be converted to an actual size
				return -1;
			}
			else {
				// A value with no unit is parsed as a plain number. Text that cannot be parsed
				// falls through to the -1 below.
				return Float.parseFloat(value);
			}
		}
		catch(Throwable thr){
		}
		return -1;
	}
	/**
	 * Returns the value in em units (e.g. 15em)
	 * @param nextToken the value from which numercial value of the em units will be determined
	 * @return the value of the em units, or -1 if the value is not in em units
	 */
	static public float convertEmValue(String nextToken){
		// The value is trimmed before the test. "1.5em" gives 1.5; any other unit gives -1. A
		// malformed number before "em" raises NumberFormatException from parseFloat.
		nextToken = nextToken.trim();
		if (nextToken.endsWith("em")) {
			return Float.parseFloat(nextToken.substring(0, nextToken.indexOf("em")));
		}
		return -1;
	}
	/**
	 * Get the value from the StyleSheet 
	 * for the specified attribute in the bounds of the passed attributes
	 * @param styleSheet style sheet to refer to, as source for styles
	 * @param attributes attributes to match against the style sheet
	 * @param attrib attribute to check in the style sheet and attributes
	 * @return Attributes value set
	 */
	public static Object getStyleSheetCSSValueForElement(StyleSheet styleSheet, AttributeSet attributes, String attrib) {
		// The lookup order is: tag.class rule, then ".class tag" rule, then the #id rule, then
		// tag.id, then the set's own value. The first non-null value wins, so a class rule
		// overrides an inline style.
		String className = (String) attributes.getAttribute(HTML.Attribute.CLASS);
		String idName = (String) attributes.getAttribute(HTML.Attribute.ID);
		if (className != null && attributes.containsAttribute(HTML.Attribute.CLASS, className)) {
			AttributeSet attribs = (styleSheet.getRule((attributes.getAttribute(StyleConstants.NameAttribute)) + "." + className));
			if (attribs != null && (attribs.getAttribute(attrib) != null)) {
				return (attribs.getAttribute(attrib));
			}
			attribs = (styleSheet.getRule("." + className + " " + (attributes.getAttribute(StyleConstants.NameAttribute))));
			if (attribs != null && (attribs.getAttribute(attrib) != null)) {
				return (attribs.getAttribute(attrib));
			}
		}
		if (idName != null && attributes.containsAttribute(HTML.Attribute.ID, idName)) {
			AttributeSet attribs = (styleSheet.getRule("#" + idName));
			// Only the #id rule also needs isDefined. A value the rule merely inherits through its
			// resolve parent is ignored here.
			if (attribs != null && (attribs.getAttribute(attrib) != null) && attribs.isDefined(attrib)) {
				return (attribs.getAttribute(attrib));
			}
			attribs = (styleSheet.getRule((attributes.getAttribute(StyleConstants.NameAttribute)) + "." + idName));
			if (attribs != null && (attribs.getAttribute(attrib) != null)) {
				return (attribs.getAttribute(attrib));
			}
		}
		Object styleAttribute = attributes.getAttribute(attrib);
		// containsAttribute confirms that the value found is really paired with this key in the
		// set before it is returned.
		if (styleAttribute != null && attributes.containsAttribute(attrib, styleAttribute)) {
			return (styleAttribute);
		}
		return null;
	}
	
	

	/**
	 * Get the value from the StyleSheet 
	 * for the specified attribute in the bounds of the passed attributes
	 * @param styleSheet style sheet to refer to, as source for styles
	 * @param attributes attributes to match against the style sheet
	 * @param attrib attribute to check in the style sheet and attributes
	 * @return Attributes value set
	 */
	public static Object getStyleSheetCSSValueForElement(StyleSheet styleSheet, AttributeSet attributes, CSS.Attribute attrib) {
		String className = (String) attributes.getAttribute(HTML.Attribute.CLASS);
		String idName = (String) attributes.getAttribute(HTML.Attribute.ID);
		if (className != null && attributes.containsAttribute(HTML.Attribute.CLASS, className)) {
			AttributeSet attribs = (styleSheet.getRule((attributes.getAttribute(StyleConstants.NameAttribute)) + "." + className));
			if (attribs != null && (attribs.getAttribute(attrib) != null)) {
				return (attribs.getAttribute(attrib));
			}
			attribs = (styleSheet.getRule("." + className + " " + (attributes.getAttribute(StyleConstants.NameAttribute))));
			if (attribs != null && (attribs.getAttribute(attrib) != null)) {
				return (attribs.getAttribute(attrib));
			}
		}
		if (idName != null && attributes.containsAttribute(HTML.Attribute.ID, idName)) {
			AttributeSet attribs = (styleSheet.getRule("#" + idName));
			if (attribs != null && (attribs.getAttribute(attrib) != null) && attribs.isDefined(attrib)) {
				return (attribs.getAttribute(attrib));
			}
			attribs = (styleSheet.getRule((attributes.getAttribute(StyleConstants.NameAttribute)) + "." + idName));
			if (attribs != null && (attribs.getAttribute(attrib) != null)) {
				return (attribs.getAttribute(attrib));
			}
		}
		Object styleAttribute = attributes.getAttribute(attrib);
		if (styleAttribute != null && attributes.containsAttribute(attrib, styleAttribute)) {
			return (styleAttribute);
		}
		return null;
	}

	/**
	 * Returns the value from the StyleSheet dedicated to this attribute in the bounds of the passed element
	 * @param elem internal element to refer to, as source for styles
	 * @param attrib attribute to check in the style sheet and attributes
	 * @return the attribute's value set from htmldocument, elem and style sheet
	 */
	public static Object getStyleSheetCSSValueForElement(Element elem, CSS.Attribute attrib) {
		HTMLDocument doc = (HTMLDocument) elem.getDocument();
		StyleSheet styleSheet = doc.getStyleSheet();
		String className = (String) elem.getAttributes().getAttribute(HTML.Attribute.CLASS);
		String idName = (String) elem.getAttributes().getAttribute(HTML.Attribute.ID);
		if (className != null && elem.getAttributes().containsAttribute(HTML.Attribute.CLASS, className)) {
			// search for the TAG.class specifier
			AttributeSet attribs = (styleSheet.getRule((elem.getAttributes().getAttribute(StyleConstants.NameAttribute)) + "." + className));
			if (attribs != null && (attribs.getAttribute(attrib) != null)) {
				return (attribs.getAttribute(attrib));
			}
			// search for the .class TAG specifier
			attribs = (styleSheet.getRule("." + className + " " + (elem.getAttributes().getAttribute(StyleConstants.NameAttribute))));
			if (attribs != null && (attribs.getAttribute(attrib) != null)) {
				return (attribs.getAttribute(attrib));
			}
		}
		if (idName != null && elem.getAttributes().containsAttribute(HTML.Attribute.ID, idName)) {
			AttributeSet attribs = (styleSheet.getRule("#" + idName));
			if (attribs != null && (attribs.getAttribute(attrib) != null)) {
				return (attribs.getAttribute(attrib));
			}
		}
		// search for unspecified class
		if (className == null) {
			className = elem.getAttributes().getAttribute(StyleConstants.NameAttribute).toString();
		}
		// The plain tag selector comes after class and id rules but before the element's own
		// inline value. This element-based lookup is the only one that consults it.
		AttributeSet attribs_ = (styleSheet.getRule((elem.getAttributes().getAttribute(StyleConstants.NameAttribute)).toString()));
		if (attribs_ != null && (attribs_.getAttribute(attrib) != null)) {
			return (attribs_.getAttribute(attrib));
		}

		// search for embedded style definition, as of the form font-size:90%
		Object styleAttribute = elem.getAttributes().getAttribute(attrib);
		if (styleAttribute != null && elem.getAttributes().containsAttribute(attrib, styleAttribute)) {
			return (styleAttribute);
		}

		// Images also try the full contextual rule the style sheet resolves for the element. This
		// is the broadest lookup, so it is tried last.
		if (elem.getName().equals("img")) {
			AttributeSet attribs_1 = (styleSheet.getRule((HTML.Tag) elem.getAttributes().getAttribute(StyleConstants.NameAttribute), elem));
			if (attribs_1 != null && (attribs_1.getAttribute(attrib) != null)) {
				return (attribs_1.getAttribute(attrib));
			}
		}
		return null;
	}

	/**
	 * Returns the value from the StyleSheet dedicated to this attribute in the bounds of the passed element
	 * @param elem internal element to refer to, as source for styles
	 * @param attrib attribute to check in the style sheet and attributes
	 * @return the attribute's value set from htmldocument, elem and style sheet
	 */
	public static Object getStyleSheetCSSValueForElement(Element elem, String attrib) {
		// Unlike the CSS.Attribute variant for elements, this one never consults the plain tag
		// rule or the contextual img rule.
		HTMLDocument doc = (HTMLDocument) elem.getDocument();
		StyleSheet styleSheet = doc.getStyleSheet();
		String className = (String) elem.getAttributes().getAttribute(HTML.Attribute.CLASS);
		String idName = (String) elem.getAttributes().getAttribute(HTML.Attribute.ID);
		if (className != null && elem.getAttributes().containsAttribute(HTML.Attribute.CLASS, className)) {
			AttributeSet attribs = (styleSheet.getRule((elem.getAttributes().getAttribute(StyleConstants.NameAttribute)) + "." + className));
			if (attribs != null && (attribs.getAttribute(attrib) != null)) {
				return (attribs.getAttribute(attrib));
			}
			// search for additional specifiers
			attribs = (styleSheet.getRule("." + className + " " + (elem.getAttributes().getAttribute(StyleConstants.NameAttribute))));
			if (attribs != null && (attribs.getAttribute(attrib) != null)) {
				return (attribs.getAttribute(attrib));
			}
		}
		if (idName != null && elem.getAttributes().containsAttribute(HTML.Attribute.ID, idName)) {
			AttributeSet attribs = (styleSheet.getRule("#" + idName));
			if (attribs != null && (attribs.getAttribute(attrib) != null)) {
				return (attribs.getAttribute(attrib));
			}
		}
		Object styleAttribute = elem.getAttributes().getAttribute(attrib);
		if (styleAttribute != null && elem.getAttributes().containsAttribute(attrib, styleAttribute)) {
			return (styleAttribute);
		}
		return null;
	}

	/**
	 * Toggles lists in the selected table cells: cells without list items get
	 * their paragraphs (or their whole content) turned into list items inside
	 * the specified list tag, cells with list items get them turned back into paragraphs
	 * @param htmlEditor the editor
	 * @param html the editor container holding the selected cells
	 * @param tag the list tag to be used (ul or ol)
	 */
	public static void convertSelectedCellsToList1(HTMLEditor htmlEditor, JEditorPane html, String tag) {
		if (((EditorHTMLDocument) html.getDocument()).selectedCells.isEmpty()) {
			return;
		}
		Element[] cells = new Element[((EditorHTMLDocument) html.getDocument()).selectedCells.size()];
		((EditorHTMLDocument) html.getDocument()).selectedCells.copyInto(cells);
		EditorHTMLDocument htdoc = (EditorHTMLDocument) html.getDocument();
		// Every setInnerHTML call below joins one undo group, so converting many cells undoes in a
		// single step.
		htmlEditor.undoHandler.startCollectingMultipleEdits();
		for (int i = 0; i < cells.length; i++) {
			String elementContent = htmlEditor.dumpElementContent(cells[i]);
			try {
				// A cell with no list item has its paragraphs turned into list items, or its whole
				// content wrapped as a single item. The result is wrapped in the requested list
				// tag. A cell with list items has its list tags stripped and its items turned back
				// into paragraphs.
				if (elementContent.indexOf("<li") == -1) {
					if (elementContent.indexOf("<p") != -1) {
						elementContent = replaceAll(elementContent, "<p", "<li");
						elementContent = replaceAll(elementContent, "</p>", "</li>");
					}
					else {
						elementContent = "<li>" + elementContent + "</li>";
					}
					htdoc.setInnerHTML(cells[i], "<" + tag + ">" + elementContent + "</" + tag + ">");
				}
				else {
					elementContent = replaceAllStartTagOccurances(elementContent, "ul", "");
					elementContent = replaceAllStartTagOccurances(elementContent, "ol", "");
					elementContent = replaceAll(elementContent, "<li", "<p");
					elementContent = replaceAll(elementContent, "</li>", "</p>");
					elementContent = replaceAll(elementContent, "</ul>", "");
					elementContent = replaceAll(elementContent, "</ol>", "");
					htdoc.setInnerHTML(cells[i], elementContent);
				}
			}
			catch (Throwable thr) {
				thr.printStackTrace();
			}
		}
		htmlEditor.undoHandler.stopCollectingMultipleEdits();
	}

	/**
	 * Rebuilds the content of the selected table cells: paragraphs become
	 * list items of the specified list tag, while existing lists are turned
	 * back into paragraphs
	 * @param htmlEditor the editor
	 * @param html the editor container holding the selected cells
	 * @param tag the list tag to be used (ul or ol)
	 */
	public static void convertSelectedCellsToList(HTMLEditor htmlEditor, JEditorPane html, String tag) {
		if (((EditorHTMLDocument) html.getDocument()).selectedCells.isEmpty()) {
			return;
		}
		Element[] cells = new Element[((EditorHTMLDocument) html.getDocument()).selectedCells.size()];
		((EditorHTMLDocument) html.getDocument()).selectedCells.copyInto(cells);
		EditorHTMLDocument htdoc = (EditorHTMLDocument) html.getDocument();
		boolean inList = false;
		boolean listReset = false;
		// The document stays locked while every selected cell is rebuilt. Each cell's content is
		// collected first and then set in one setInnerHTML call.
		htdoc.lock();
		for (int i = 0; i < cells.length; i++) {
			String cellContents = "";
			for (int j = 0; j < cells[i].getElementCount(); j++) {
				Element elem = cells[i].getElement(j);
				if (elem != null) {
					if (matchNameAttribute(elem, HTML.Tag.P)) {
						if (!inList) {
							cellContents += "<" + tag + ">";
							inList = true;
						}
						String elementContent = htmlEditor.dumpDocElement(elem);
						elementContent = replaceAll(elementContent, "<p", "<li");
						elementContent = replaceAll(elementContent, "</p>", "</li>");
						cellContents += elementContent;
					}
					else if (matchNameAttribute(elem, HTML.Tag.IMPLIED)) {
						if (!inList) {
							cellContents += "<" + tag + ">";
							inList = true;
						}
						String elementContent = htmlEditor.dumpDocElement(elem);
						cellContents += "<li>" + elementContent + "</li>";
					}
					else if (!matchNameAttribute(elem, HTML.Tag.UL) && !matchNameAttribute(elem, HTML.Tag.OL)) {
						if (inList) {
							cellContents += "</" + tag + ">";
							inList = false;
						}
						String elementContent = htmlEditor.dumpDocElement(elem);
						cellContents += elementContent;
					}
					else {
						// an existing list: turn its items back into paragraphs
						if (inList) {
							cellContents += "</" + tag + ">";
							inList = false;
						}
						String elementContent = htmlEditor.dumpDocElement(elem);
						elementContent = replaceAllStartTagOccurances(elementContent, "ul", "");
						elementContent = replaceAllStartTagOccurances(elementContent, "ol", "");
						// Existing list items become upper-case P start tags. Their closing tags
						// are left as they are.
						elementContent = replaceAll(elementContent, "<li", "<P");
						cellContents += elementContent;
						listReset = true;
					}
				}
			}
			try {
				// An open list is closed at the end of each cell and inList is reset, so no list
				// spans two cells.
				if (inList) {
					cellContents += "</" + tag + ">";
					inList = false;
				}
				htdoc.setInnerHTML(cells[i], cellContents);
			}
			catch (Throwable thr) {
				thr.printStackTrace();
			}
		}
		htdoc.unlock();
	}

	/**
	 * Rebuilds the content of the selected table cells by walking all their
	 * descendants: existing lists are turned into paragraphs, paragraphs not
	 * inside list items are kept
	 * @param htmlEditor the editor
	 * @param html the editor container holding the selected cells
	 * @param tag the list tag
	 */
	public static void convertSelectedCellsToList2(HTMLEditor htmlEditor, JEditorPane html, String tag) {
		if (((EditorHTMLDocument) html.getDocument()).selectedCells.isEmpty()) {
			return;
		}
		Element[] cells = new Element[((EditorHTMLDocument) html.getDocument()).selectedCells.size()];
		((EditorHTMLDocument) html.getDocument()).selectedCells.copyInto(cells);
		EditorHTMLDocument htdoc = (EditorHTMLDocument) html.getDocument();
		htdoc.lock();
		for (int i = 0; i < cells.length; i++) {
			ElementIterator it = new ElementIterator(cells[i]);
			new Vector();
			String cellContents = "";
			Element elem;
			while ((elem = it.next()) != null) {
				// The iterator visits every descendant, not just direct children. Lists are
				// flattened into paragraphs, and paragraphs that sit directly inside a list item
				// are skipped because their content already came with the list.
				if (!matchNameAttribute(elem, HTML.Tag.P) && !matchNameAttribute(elem, HTML.Tag.IMPLIED)) {
					if (!matchNameAttribute(elem, HTML.Tag.UL) && !matchNameAttribute(elem, HTML.Tag.OL)) {
						continue;
					}
					String elementContent = htmlEditor.dumpDocElement(elem);
					elementContent = replaceAllStartTagOccurances(elementContent, "ul", "");
					elementContent = replaceAllStartTagOccurances(elementContent, "ol", "");
					elementContent = replaceAll(elementContent, "<li", "<P");
					cellContents += elementContent;
					continue;
				}
				if (elem.getParentElement() != null && !matchNameAttribute(elem.getParentElement(), HTML.Tag.LI)) {
					String elementContent = htmlEditor.dumpDocElement(elem);
					if (cellContents.indexOf("<p") != -1) {
						elementContent = replaceAll(elementContent, "<p", "<LI");
						elementContent = replaceAll(elementContent, "</p>", "</LI>");
					}
					cellContents += elementContent;
				}
			}
			try {
				htdoc.setInnerHTML(cells[i], cellContents);
			}
			catch (Throwable thr) {
				thr.printStackTrace();
			}
		}
		htdoc.unlock();
	}

	/**
	 * Returns copy of the specified string without the trailing white spaces
	 * @param string The string to trim
	 * @return The trimmed string
	 */
	public static String trimRight(String string) {
		int len = string.length();
		int count = string.length();
		int st = 0;
		int off = 0;
		char[] val = string.toCharArray();
		/* Skip over trailing space characters */
		while ((st < len) && (val[off + len - 1] <= ' ')) {
			len--;
		}
		return ((st > 0) || (len < count)) ? string.substring(st, len) : string;
	}

	/**
	 * Returns the CustomTableView of a table element in the passed editor container
	 * @param elem the table element
	 * @param container the editor container
	 * @return the CustomTableView of the element, or null if none is found
	 */
	public static View getGhostViewForTableElement(Element elem, JEditorPane container) {
		View rootView = container.getUI().getRootView(container);
		for (int i = 0; i < rootView.getViewCount(); i++) {
			View childView = rootView.getView(i);
			if (childView.getElement() == elem && childView instanceof CustomTableView) {
				return childView;
			}
			if (childView.getViewCount() > 0) {
				View view = getGhostViewForTableElement(childView, elem);
				if (view != null && view instanceof CustomTableView) {
					return view;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the CustomTableView of a table element in the passed (root) view
	 * @param rootView the view whose children will be searched
	 * @param elem the table element
	 * @return the CustomTableView of the element, or null if none is found
	 */
	public static View getGhostViewForTableElement(View rootView, Element elem) {
		for (int i = 0; i < rootView.getViewCount(); i++) {
			View childView = rootView.getView(i);
			if (childView.getElement() == elem && childView instanceof CustomTableView) {
				return childView;
			}
			if (childView.getViewCount() > 0) {
				View view = getGhostViewForTableElement(childView, elem);
				if (view != null && view instanceof CustomTableView) {
					return view;
				}
			}
		}
		return null;
	}



	static class ColumnLayoutHandler extends ObnotiaUtilities.TiledLayoutHandler {
		TableView tv;
		private int col;
		private int[] percentages;
		private int[] adjustmentWeights;

		private int[] offsets;
		private int[] spans;

		public ColumnLayoutHandler(TableView tv) {
			this.tv = tv;
		}

		// column width percentages only apply if in relative mode
		void disablePercentages() {
			percentages = null;
		}

		/**
		 * Clears every adjustment weight to 0 and, only for relative tables, allocates the
		 * percentage array. Then it scans each cell for an explicit CSS width.
		 */
		private void updatePercentagesAndAdjustmentWeights(int span) {
			adjustmentWeights = new int[tv.columnRequirements.length];
			for (int i = 0; i < tv.columnRequirements.length; i++) {
				adjustmentWeights[i] = 0;
			}
			if (tv.relativeCells) {
				percentages = new int[tv.columnRequirements.length];
			}
			else {
				percentages = null;
			}
			// Scan cells for the COLSPAN attribute, and update percentages.
			int nrows = tv.getRowCount();
			for (int rowIndex = 0; rowIndex < nrows; rowIndex++) {
				CustomTableRowView row = tv.getRow(rowIndex);
				int col = 0;
				int ncells = row.getViewCount();
				for (int cell = 0; cell < ncells; cell++, col++) {
					View cv = row.getView(cell);
					// Skips columns already filled by a row-spanning cell from an earlier row, so
					// the cell lands in its true column.
					while (row.isFilled(col)) {
						col++;
					}
					int rowSpan = tv.getRowsOccupied(cv);
					int colSpan = tv.getColumnsOccupied(cv);
					AttributeSet a = cv.getAttributes();
					Object lv = a.getAttribute(CSS.Attribute.WIDTH);
					if (lv != null) {
						boolean isPercentage = lv.toString().endsWith("%");
						String value = lv.toString();
						float value1 = isPercentage ? Float.parseFloat(value.substring(0, value.length() - 1).trim()) / 100f : ObnotiaUtilities.getNumberFromCSString(value);
						int len = (int) value1;
						if (isPercentage) {
							// spread the allocation over the spanned columns
							len = (int) ((value1 * span / colSpan) + 0.5f);
						}
						for (int i = 0; i < colSpan; i++) {
							if (isPercentage) {
								percentages[col + i] = Math.max(percentages[col + i], len);
							}
							// Any column touched by a cell with an explicit width gets weight 1.
							// calculateTiledLayout then resizes it only after the columns with
							// weight 0 are used up.
							adjustmentWeights[col + i] = 1;
						}
					}
					// The loop's own col++ adds one more, so after this line col points just past
					// the cell's last spanned column.
					col += colSpan - 1;
				}
			}
		}

		/**
		 * The arrays are kept by reference; setOffset and setSpan write straight into the caller's
		 * arrays.
		 */
		public void setLayoutArrays(int[] offsets, int[] spans, int targetSpan) {
			this.offsets = offsets;
			this.spans = spans;
			updatePercentagesAndAdjustmentWeights(targetSpan);
		}

		int getCount() {
			return tv.columnRequirements.length;
		}

		void setIndex(int i) {
			col = i;
		}

		void setOffset(int offs) {
			offsets[col] = offs;
		}

		int getOffset() {
			return offsets[col];
		}

		void setSpan(int span) {
			spans[col] = span;
		}

		int getSpan() {
			return spans[col];
		}

		/**
		 * When a percentage applies to the column, it acts as a floor over the computed minimum.
		 */
		float getMinimumSpan(float parentSpan) {
			if ((percentages != null) && percentages[col] != 0) {
				return Math.max(percentages[col], tv.columnRequirements[col].minimum);
			}
			return tv.columnRequirements[col].minimum;
		}

		float getPreferredSpan(float parentSpan) {
			if ((percentages != null) && percentages[col] != 0) {
				return Math.max(percentages[col], tv.columnRequirements[col].preferred);
			}
			return tv.columnRequirements[col].preferred;
		}

		/**
		 * With a percentage, the maximum is capped at the larger of the percentage and the
		 * preferred span instead of the column's own maximum. This limits how far percentage
		 * columns grow.
		 */
		float getMaximumSpan(float parentSpan) {
			if ((percentages != null) && percentages[col] != 0) {
				return Math.max(percentages[col], tv.columnRequirements[col].preferred);
			}
			return tv.columnRequirements[col].maximum;
		}

		float getLeadingCollapseSpan() {
			return tv.cellSpacing;
		}

		float getTrailingCollapseSpan() {
			return tv.cellSpacing;
		}

		int getAdjustmentWeight() {
			return adjustmentWeights[col];
		}
	}

	public static Color getColor(Element elem, AttributeSet attribs, Object attribute_class) {
		if (attribs.getAttribute(attribute_class) != null) {
			String wholeAttributeString = (attribs.getAttribute(attribute_class).toString());
			// Border colors go straight to stringToColor. Other values are scanned for an rgb(...)
			// part, then for the first "#" token or a known color name.
			if (attribute_class == CSS.Attribute.BORDER_COLOR) {
				return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor(wholeAttributeString);
			}
			else if (wholeAttributeString.indexOf("rgb(") != -1) {
				int start = wholeAttributeString.indexOf("rgb(");
				int end = wholeAttributeString.indexOf(")", start);
				return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor(wholeAttributeString.substring(start, end + 1));
			}
			else {
				StringTokenizer st = new StringTokenizer(wholeAttributeString);
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					if (token.startsWith("#")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor(token);
					}
					else if (token.equalsIgnoreCase("Black")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("000000");
					}
					else if (token.equalsIgnoreCase("Silver")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("C0C0C0");
					}
					else if (token.equalsIgnoreCase("Gray")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("808080");
					}
					else if (token.equalsIgnoreCase("White")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("FFFFFF");
					}
					else if (token.equalsIgnoreCase("Maroon")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("800000");
					}
					else if (token.equalsIgnoreCase("Red")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("FF0000");
					}
					else if (token.equalsIgnoreCase("Purple")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("800080");
					}
					else if (token.equalsIgnoreCase("Fuchsia")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("FF00FF");
					}
					else if (token.equalsIgnoreCase("Green")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("008000");
					}
					else if (token.equalsIgnoreCase("Lime")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("00FF00");
					}
					else if (token.equalsIgnoreCase("Olive")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("808000");
					}
					else if (token.equalsIgnoreCase("Yellow")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("FFFF00");
					}
					else if (token.equalsIgnoreCase("Navy")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("000080");
					}
					else if (token.equalsIgnoreCase("Blue")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("0000FF");
					}
					else if (token.equalsIgnoreCase("Teal")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("008080");
					}
					else if (token.equalsIgnoreCase("Aqua")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("00FFFF");
					}
					else if (token.equalsIgnoreCase("Orange")) {
						return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("FFA500");
					}
				}
				// Gray is the result when nothing matches. The side getters treat gray as not
				// found and fall back to the shared border color.
				return Color.gray;
			}
		}
		return Color.gray;
	}

	public static Color getBorderColor(Element elem, AttributeSet attribs) {
		Object attribute_class = null;
		// A border-color of "Silver" is treated as unset, so the color comes from the border
		// shorthand instead.
		if (attribs.getAttribute(CSS.Attribute.BORDER_COLOR) != null && !attribs.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase("Silver")) {
			attribute_class = CSS.Attribute.BORDER_COLOR;
		}
		else {
			if (attribs.getAttribute(CSS.Attribute.BORDER) != null) {
				attribute_class = CSS.Attribute.BORDER;
			}
			else {
				attribute_class = CSS.Attribute.BORDER;
			}
		}
		return getColor(elem, attribs, attribute_class);
	}

	public static Color getTopBorderColor(Element elem, AttributeSet attribs) {
		if (attribs.getAttribute(CSS.Attribute.BORDER_TOP) != null) {
			Object attribute_class = CSS.Attribute.BORDER_TOP;
			Color color = getColor(elem, attribs, attribute_class);
			if(color != Color.gray)
				return color;
		}
		Object attribute_class = null;
		if (attribs.getAttribute(CSS.Attribute.BORDER_COLOR) != null && !attribs.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase("Silver")) {
			attribute_class = CSS.Attribute.BORDER_COLOR;
		}
		else {
			if (attribs.getAttribute(CSS.Attribute.BORDER) != null) {
				attribute_class = CSS.Attribute.BORDER;
			}
			else {
				attribute_class = CSS.Attribute.BORDER;
			}
		}
		return getColor(elem, attribs, attribute_class);
	}

	public static Color getBottomBorderColor(Element elem, AttributeSet attribs) {
		if (attribs.getAttribute(CSS.Attribute.BORDER_BOTTOM) != null) {
			Object attribute_class = CSS.Attribute.BORDER_BOTTOM;
			Color color = getColor(elem, attribs, attribute_class);
			if(color != Color.gray)
				return color;
		}
		Object attribute_class = null;
		if (attribs.getAttribute(CSS.Attribute.BORDER_COLOR) != null && !attribs.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase("Silver")) {
			attribute_class = CSS.Attribute.BORDER_COLOR;
		}
		else {
			if (attribs.getAttribute(CSS.Attribute.BORDER) != null) {
				attribute_class = CSS.Attribute.BORDER;
			}
			else {
				attribute_class = CSS.Attribute.BORDER;
			}
		}
		return getColor(elem, attribs, attribute_class);
	}

	public static Color getRightBorderColor(Element elem, AttributeSet attribs) {
		if (attribs.getAttribute(CSS.Attribute.BORDER_RIGHT) != null) {
			Object attribute_class = CSS.Attribute.BORDER_RIGHT;
			Color color = getColor(elem, attribs, attribute_class);
			if(color != Color.gray)
				return color;
		}
		Object attribute_class = null;
		if (attribs.getAttribute(CSS.Attribute.BORDER_COLOR) != null && !attribs.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase("Silver")) {
			attribute_class = CSS.Attribute.BORDER_COLOR;
		}
		else {
			if (attribs.getAttribute(CSS.Attribute.BORDER) != null) {
				attribute_class = CSS.Attribute.BORDER;
			}
			else {
				attribute_class = CSS.Attribute.BORDER;
			}
		}
		return getColor(elem, attribs, attribute_class);
	}

	public static Color getLeftBorderColor(Element elem, AttributeSet attribs) {
		if (attribs.getAttribute(CSS.Attribute.BORDER_LEFT) != null) {
			Object attribute_class = CSS.Attribute.BORDER_LEFT;
			Color color = getColor(elem, attribs, attribute_class);
			if(color != Color.gray)
				return color;
		}
		Object attribute_class = null;
		if (attribs.getAttribute(CSS.Attribute.BORDER_COLOR) != null && !attribs.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase("Silver")) {
			attribute_class = CSS.Attribute.BORDER_COLOR;
		}
		else {
			if (attribs.getAttribute(CSS.Attribute.BORDER) != null) {
				attribute_class = CSS.Attribute.BORDER;
			}
			else {
				attribute_class = CSS.Attribute.BORDER;
			}
		}
		return getColor(elem, attribs, attribute_class);
	}

	public static String getTopBorderStyle(AttributeSet attribs) {
		Object attribute_class = null;
		if (attribs.getAttribute("border-top-style") != null) {
			attribute_class = "border-top-style";
		}
		else {
			if (attribs.getAttribute(CSS.Attribute.BORDER_TOP) != null) {
				attribute_class = CSS.Attribute.BORDER_TOP;
			}
			else {
				attribute_class = CSS.Attribute.BORDER;
			}
		}
		return getBorderStlyeValue(attribs, attribute_class);
	}

	public static String getBottomBorderStyle(AttributeSet attribs) {
		Object attribute_class = null;
		if (attribs.getAttribute("border-bottom-style") != null) {
			attribute_class = "border-bottom-style";
		}
		else {
			if (attribs.getAttribute(CSS.Attribute.BORDER_BOTTOM) != null) {
				attribute_class = CSS.Attribute.BORDER_BOTTOM;
			}
			else {
				attribute_class = CSS.Attribute.BORDER;
			}
		}
		return getBorderStlyeValue(attribs, attribute_class);
	}

	public static String getLeftBorderStyle(AttributeSet attribs) {
		Object attribute_class = null;
		if (attribs.getAttribute("border-left-style") != null) {
			attribute_class = "border-left-style";
		}
		else {
			if (attribs.getAttribute(CSS.Attribute.BORDER_LEFT) != null) {
				attribute_class = CSS.Attribute.BORDER_LEFT;
			}
			else {
				attribute_class = CSS.Attribute.BORDER;
			}
		}
		return getBorderStlyeValue(attribs, attribute_class);
	}

	public static String getRightBorderStyle(AttributeSet attribs) {
		Object attribute_class = null;
		if (attribs.getAttribute("border-right-style") != null) {
			attribute_class = "border-right-style";
		}
		else {
			if (attribs.getAttribute(CSS.Attribute.BORDER_RIGHT) != null) {
				attribute_class = CSS.Attribute.BORDER_RIGHT;
			}
			else {
				attribute_class = CSS.Attribute.BORDER;
			}
		}
		return getBorderStlyeValue(attribs, attribute_class);
	}

	public static String getBorderStlyeValue(AttributeSet attribs, Object attribute_class) {
		if (attribs.getAttribute(attribute_class) == null) {
			return "none";
		}
		// The keywords are tested in a fixed order and the first one found wins.
		String border_width_str = attribs.getAttribute(attribute_class).toString();
		// the CSS border-style keywords: none, hidden, dotted, dashed, solid,
		// double, groove, ridge, inset and outset; the first match in this
		// order wins, anything else counts as none
		if (border_width_str.indexOf("none") != -1) {
			return "none";
		}
		else if (border_width_str.indexOf("hidden") != -1) {
			return "hidden";
		}
		else if (border_width_str.indexOf("dotted") != -1) {
			return "dotted";
		}
		else if (border_width_str.indexOf("dashed") != -1) {
			return "dashed";
		}
		else if (border_width_str.indexOf("solid") != -1) {
			return "solid";
		}
		else if (border_width_str.indexOf("double") != -1) {
			return "double";
		}
		else if (border_width_str.indexOf("groove") != -1) {
			return "groove";
		}
		else if (border_width_str.indexOf("ridge") != -1) {
			return "ridge";
		}
		else if (border_width_str.indexOf("inset") != -1) {
			return "inset";
		}
		else if (border_width_str.indexOf("outset") != -1) {
			return "outset";
		}
		return "none";
	}

	static class RowLayoutHandler extends ObnotiaUtilities.TiledLayoutHandler {

		TableView tv;
		private int row;

		private int[] adjustments;
		private int[] offsets;
		private int[] spans;

		RowLayoutHandler(TableView tableView) {
			tv = tableView;
		}

		/**
		 * The adjustments array is rebuilt only when the table has multi-row cells. Otherwise it
		 * stays null, and getPreferredSpan adds no per-row adjustment.
		 */
		void updateAdjustments() {
			TableView tv = this.tv;
			final int axis = View.Y_AXIS;

			if (tv.multiRowCells) {
				int n = tv.getRowCount();
				adjustments = new int[n];
				for (int i = 0; i < n; i++) {
					CustomTableRowView rv = tv.getRow(i);
					if (rv.multiRowCells) {
						int ncells = rv.getViewCount();
						for (int j = 0; j < ncells; j++) {
							View v = rv.getView(j);
							int nrows = tv.getRowsOccupied(v);
							if (nrows > 1) {
								int spanNeeded = (int) v.getPreferredSpan(axis);
								adjustMultiRowSpan(spanNeeded, nrows, i);
							}
						}
					}
				}
			}
			else {
				adjustments = null;
			}
		}

		/**
		 * Spreads the extra height a row-spanning cell needs over the rows it covers. For example,
		 * a cell needing 100 over three rows of 20 each leaves 40 to spread: each row gets 13, and
		 * the first row also takes the remainder, giving 14.
		 */
		void adjustMultiRowSpan(int spanNeeded, int nrows, int rowIndex) {
			// A span that runs past the last row is cut to the rows that exist. A span starting at
			// or beyond the end is ignored.
			if (rowIndex + nrows > getCount()) {
				nrows = getCount() - rowIndex;
				if (nrows < 1) {
					return;
				}
			}
			int span = 0;
			for (int i = 0; i < nrows; i++) {
				CustomTableRowView rv = tv.getRow(rowIndex + i);
				span += rv.getPreferredSpan(View.Y_AXIS);
			}
			if (spanNeeded > span) {

				int adjust = spanNeeded - span;
				int rowAdjust = adjust / nrows;
				int firstAdjust = rowAdjust + (adjust - (rowAdjust * nrows));
				View v = tv.getRow(rowIndex);
				// Math.max keeps the largest adjustment any spanning cell asked for. Several
				// spanning cells over the same row therefore do not add up.
				adjustments[rowIndex] = Math.max(adjustments[rowIndex], firstAdjust);

				for (int i = 1; i < nrows; i++) {
					adjustments[rowIndex + i] = Math.max(adjustments[rowIndex + i], rowAdjust);
				}
			}
		}

		void setLayoutArrays(int[] newOffsets, int[] newSpans) {
			offsets = newOffsets;
			spans = newSpans;
		}

		/**
		 * Offsets and spans are stored at the row view's own viewIndex, not at the iteration
		 * index. A missing row is skipped on set and reads as 0.
		 */
		void setOffset(int offs) {
			CustomTableRowView rv = tv.getRow(row);
			if (rv != null)
				offsets[rv.viewIndex] = offs;
		}

		int getOffset() {
			CustomTableRowView rv = tv.getRow(row);
			if (rv != null) {
				return offsets[rv.viewIndex];
			}
			return 0;
		}

		void setSpan(int span) {
			CustomTableRowView rv = tv.getRow(row);
			if (rv != null)
				spans[rv.viewIndex] = span;
		}

		int getSpan() {
			CustomTableRowView rv = tv.getRow(row);
			if (rv != null) {
				return spans[rv.viewIndex];
			}
			return 0;
		}

		int getCount() {
			return tv.rows.size();
		}

		void setIndex(int i) {
			row = i;
		}

		float getMinimumSpan(float parentSpan) {
			return getPreferredSpan(parentSpan);
		}

		/**
		 * A row's height is its preferred span plus its multi-row adjustment plus cell spacing on
		 * both sides. Minimum and maximum both return this value, so rows never stretch or shrink
		 * during tiling.
		 */
		float getPreferredSpan(float parentSpan) {
			CustomTableRowView rv = tv.getRow(row);
			if (rv != null) {
				int adjust = (adjustments != null) ? adjustments[row] : 0;
				adjust += 2 * tv.cellSpacing;
				return rv.getPreferredSpan(tv.getAxis()) + adjust;
			}
			return 0;
		}

		float getMaximumSpan(float parentSpan) {
			return getPreferredSpan(parentSpan);
		}

		float getLeadingCollapseSpan() {
			return tv.cellSpacing;
		}

		float getTrailingCollapseSpan() {
			return tv.cellSpacing;
		}

		/**
		 * Every row has weight 0, so all rows are treated alike when calculateTiledLayout adjusts
		 * spans.
		 */
		int getAdjustmentWeight() {
			return 0;
		}
	}

	public static int getCellTopBorderSize(AttributeSet attribs, Element elem) {
		Object attribute_class = null;
		if (attribs.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH) != null) {
			attribute_class = CSS.Attribute.BORDER_TOP_WIDTH;
		}
		else if (attribs.getAttribute(CSS.Attribute.BORDER_TOP) != null) {
			attribute_class = CSS.Attribute.BORDER_TOP;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		int thikness = getBorderThiknessValue(attribs, attribute_class, elem);
		// A side-specific width of 0 or less falls back to the shorthand border attribute, so
		// "border:2px" still applies to sides that set only a style or color.
		if(thikness <= 0 && (attribute_class == CSS.Attribute.BORDER_TOP_WIDTH || attribute_class == CSS.Attribute.BORDER_TOP)){
			return getBorderThiknessValue(attribs, CSS.Attribute.BORDER, elem);
		}
		else
			return thikness;
	}

	public static int getCellRightBorderSize(AttributeSet attribs, Element elem) {
		Object attribute_class = null;
		if (attribs.getAttribute(CSS.Attribute.BORDER_RIGHT_WIDTH) != null) {
			attribute_class = CSS.Attribute.BORDER_RIGHT_WIDTH;
		}
		else if (attribs.getAttribute(CSS.Attribute.BORDER_RIGHT) != null) {
			attribute_class = CSS.Attribute.BORDER_RIGHT;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		int thikness = getBorderThiknessValue(attribs, attribute_class, elem);
		if(thikness <= 0 && (attribute_class == CSS.Attribute.BORDER_RIGHT_WIDTH || attribute_class == CSS.Attribute.BORDER_RIGHT)){
			return getBorderThiknessValue(attribs, CSS.Attribute.BORDER, elem);
		}
		else
			return thikness;		
	}

	public static int getCellLeftBorderSize(AttributeSet attribs, Element elem) {
		Object attribute_class = null;
		if (attribs.getAttribute(CSS.Attribute.BORDER_LEFT_WIDTH) != null) {
			attribute_class = CSS.Attribute.BORDER_LEFT_WIDTH;
		}
		else if (attribs.getAttribute(CSS.Attribute.BORDER_LEFT) != null) {
			attribute_class = CSS.Attribute.BORDER_LEFT;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		int thikness = getBorderThiknessValue(attribs, attribute_class, elem);
		if(thikness <= 0 && (attribute_class == CSS.Attribute.BORDER_LEFT_WIDTH || attribute_class == CSS.Attribute.BORDER_LEFT)){
			return getBorderThiknessValue(attribs, CSS.Attribute.BORDER, elem);
		}
		else
			return thikness;
	}

	/**
	 * Returns the border thickness in whole pixels, or 0 when the attribute is absent, not stored
	 * in this set, or unreadable. Callers read 0 as no border.
	 */
	public static int getBorderThiknessValue(AttributeSet attribs, Object attribute_class, Element elem) {
		if (attribs == null || attribute_class == null)
			return 0;

		if (attribs.getAttribute(attribute_class) == null) {
			return 0;
		}

		if (attribs != null && attribute_class != null && !attribs.containsAttribute(attribute_class, attribs.getAttribute(attribute_class))) {
			return 0;
		}
		// get css value of this attribute from the style sheet
		Object css_border_width = ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, (CSS.Attribute) attribute_class);

		// in case it was not found in the style sheet,
		// retrieve the original value from the html attributes themselves
		if (css_border_width == null) {
			css_border_width = attribs.getAttribute(attribute_class);
		}
		if (css_border_width == null) {
			return 0;
		}

		String border_width_str = css_border_width.toString();
		// Only the text before the first unit is kept, and its last space-separated word is taken
		// as the number. For example, "solid 3px" becomes "solid 3", then "3", then 3.
		if (border_width_str.indexOf("pt") != -1) {
			border_width_str = border_width_str.substring(0, border_width_str.indexOf("pt")).trim();
			// use only the last in the series, for e.g. 1pt 2pt 3pt
			if(border_width_str.indexOf(" ") != -1){
				int indexOfSpace = border_width_str.lastIndexOf(" ");
				border_width_str = border_width_str.substring(indexOfSpace).trim();
			}
			try {
				float borderSizeFloat = Float.parseFloat(border_width_str);
				// Fractional widths are rounded: "1.5pt" gives 2 and "1.4pt" gives 1. No
				// point-to-pixel scaling is applied here.
				return Math.round(borderSizeFloat); 
			}
			catch (Throwable thr) {
			}
		}
		else if (border_width_str.indexOf("px") != -1) {
			border_width_str = border_width_str.substring(0, border_width_str.indexOf("px")).trim();
			// use only the last in the series, for e.g. 1px 2px 3px
			if(border_width_str.indexOf(" ") != -1){
				int indexOfSpace = border_width_str.lastIndexOf(" ");
				border_width_str = border_width_str.substring(indexOfSpace).trim();
			}
			try {
				float borderSizeFloat = Float.parseFloat(border_width_str);
				return Math.round(borderSizeFloat);
			}
			catch (Throwable thr) {
			}
		}
		else if (border_width_str.indexOf("thin") != -1) {
			return 2;
		}
		else if (border_width_str.indexOf("medium") != -1) {
			return 5;
		}
		else if (border_width_str.indexOf("thick") != -1) {
			return 10;
		}
		else if (border_width_str.indexOf("solid") != -1) {
			return 4;
		}
		// otherwise try to read the value as a plain number
		try {
			float intValueFloat = Float.parseFloat(border_width_str);
			return Math.round(intValueFloat);
		}
		catch (Throwable thr) {
		}
		return 0;
	}

	public static int getCellBottomBorderSize(AttributeSet attribs, Element elem) {
		Object attribute_class = null;
		if (attribs.getAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH) != null) {
			attribute_class = CSS.Attribute.BORDER_BOTTOM_WIDTH;
		}
		else if (attribs.getAttribute(CSS.Attribute.BORDER_BOTTOM) != null) {
			attribute_class = CSS.Attribute.BORDER_BOTTOM;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		int thikness = getBorderThiknessValue(attribs, attribute_class, elem);
		if(thikness <= 0 && (attribute_class == CSS.Attribute.BORDER_BOTTOM_WIDTH || attribute_class == CSS.Attribute.BORDER_BOTTOM)){
			return getBorderThiknessValue(attribs, CSS.Attribute.BORDER, elem);
		}
		else
			return thikness;
	}

	public static String getURLFromStyleDeclaration(String declaration) {
		// The "url(...)" part is cut out of the declaration. For example, "url(a.png) no-repeat"
		// gives "url(a.png)". Declarations without it are returned unchanged.
		if (declaration != null && declaration.toLowerCase().indexOf("url(") != -1) {
			int start = declaration.toLowerCase().indexOf("url(");
			int end = declaration.indexOf(")", start);
			declaration = declaration.substring(start, end + 1);
			return declaration;
		}
		else {
			return declaration;
		}
	}
	/**
	 * Extracts a url after the url( ) string
	 * @param declaration the string to be examined
	 * @return a string for url, corresponding to the declaration value
	 */
	public static String convertStyleDeclarationtoURL(String declaration) {
		if (declaration.indexOf("url(") != -1) {
			try {
				if (declaration.indexOf("\"") != -1) {
					declaration = declaration.substring(declaration.indexOf("\"") + 1, declaration.lastIndexOf("\""));
					return declaration;
				}
				else if (declaration.indexOf("'") != -1) {
					declaration = declaration.substring(declaration.indexOf("'") + 1, declaration.lastIndexOf("'"));
					return declaration;
				}
				else {
					// An unquoted form takes the text between "url(" and the last ")". For
					// example, "url(a.png)" gives "a.png".
					declaration = declaration.substring(declaration.indexOf("url(") + 4, declaration.lastIndexOf(")"));
					return declaration;
				}
			}
			catch (Throwable thr) {
				return declaration;
			}
		}
		else {
			return declaration;
		}
	}

	/**
	 * Returns the table to which the selected cells in the editor 
	 * belong to or selected
	 * @param selectedTableCells the cells that are selected by the user
	 * @return returns the parent table of the selected cells of null if no cells have been
	 * selected 
	 */
	public static Element getSelectedTableElement(Vector selectedTableCells){
		if(!selectedTableCells.isEmpty()){
			Element firstCell = (Element)selectedTableCells.elementAt(0);
			EditorHTMLDocument doc = (EditorHTMLDocument)firstCell.getDocument();
			return doc.getTableElement(firstCell.getStartOffset());
		}
		return null;
	}
	/**
	 * Creates a string, representing an HTML source for a table from 
	 * the selected cells in the editor
	 * @param selectedTableCells the cells that are selected by the user
	 * @return the HTML source of a table, containing only the selected cells
	 */
	public static String dumpSelectedTableCells(Vector selectedTableCells) {
		String selectedCellsString = "";
		Element tableElement = getSelectedTableElement(selectedTableCells);
		if (tableElement != null) {
			try{
				for (int i = 0; i < tableElement.getElementCount(); i++) {
					Element childElement = tableElement.getElement(i);
					boolean addedTR = false;
					// Only TR children of the table are scanned. A row appears in the output only
					// if it holds at least one selected cell, and it is written as a bare tr.
					if (childElement.getAttributes().getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TR)) {
						for (int j = 0; j < childElement.getElementCount(); j++) {
							Element cellElement = childElement.getElement(j);
							if (selectedTableCells.contains(cellElement)) {
								if(!addedTR){
									selectedCellsString += "<tr>";
									addedTR = true;
								}
								selectedCellsString += dumpDocumentElement(cellElement);
							}
						}
						if(addedTR){
							selectedCellsString += "</tr>";
							addedTR = false;
						}
					}
				}
			}
			catch (Throwable thr) {
			}
		}
		// Convert attributes ....

		AttributeSet attribs = tableElement.getAttributes();
		AttributeSetTranslator ast = new AttributeSetTranslator();
		AttributeSet attr = ast.convertToHTML(attribs, ast.oConvAttr);
		String attributeString = "";
		Enumeration names = attr.getAttributeNames();
		while (names.hasMoreElements()) {
			Object name = names.nextElement();
			attributeString += " " + name + "=\"" + attr.getAttribute(name) + "\"";
		}
		return "<table " + attributeString + ">" + selectedCellsString + "</table>";
	}
	public static String getStartTagString(Element elem) {
		AttributeSet attribs = elem.getAttributes();
		AttributeSetTranslator ast = new AttributeSetTranslator();
		AttributeSet attr = ast.convertToHTML(attribs, ast.oConvAttr);
		String attributeString = "";
		Enumeration names = attr.getAttributeNames();
		while (names.hasMoreElements()) {
			Object name = names.nextElement();
			// The element name attribute is skipped because it is written as the tag name itself.
			if (name == StyleConstants.NameAttribute) {
				continue;
			}
			attributeString += " " + name + "=\"" + attr.getAttribute(name) + "\"";
		}
		return "<" + elem.getName() + " " + attributeString + ">";
	}

	/**
	 * Get the depth of the nested tables in the document 
	 * at the specified position
	 * @param offset position within a document
	 * @param htdoc the document containg the offset of its potentially nested tables
	 * @return the depth of the nested tables
	 */
	public static int getNestedTablesDepth(int offset, EditorHTMLDocument htdoc){
		Element topTableElement = htdoc.getTableElement(offset);
		if(topTableElement == null){
			return 0;
		}
		// Counting starts at 1 for the table that holds the offset. The search then continues from
		// that table's grandparent, so the table's own parent is not tested.
		int tableCount = 1;
		Element e = topTableElement.getParentElement();
		while((e = e.getParentElement()) != null){
			if(ObnotiaUtilities.matchNameAttribute(e, HTML.Tag.TABLE)){
				tableCount ++;
			}
		}
		return tableCount;
	}

	/**
	 * Get the depth of the nested divs in the document 
	 * at the specified position
	 * @param offset position within a document
	 * @param htdoc the document containg the offset of its potentially nested divs
	 * @return the depth of the nested divs
	 */
	public static int getNestedDivsDepth(int offset, EditorHTMLDocument htdoc){
		Element topDivElement = htdoc.getDivElement(offset);
		if(topDivElement == null){
			return 0;
		}
		int divCount = 1;
		Element e = topDivElement.getParentElement();
		// The direct parent of the innermost div is tested here because the loop below starts from
		// the grandparent.
		if(ObnotiaUtilities.matchNameAttribute(e, HTML.Tag.DIV)){
			divCount ++;
		}
		while((e = e.getParentElement()) != null){
			if(ObnotiaUtilities.matchNameAttribute(e, HTML.Tag.DIV)){
				divCount ++;
			}
		}
		return divCount;
	}
	
	/**
	 * Clean the top <body> tags from the passed string content
	 * @param content the content to be cleaned
	 * @return a cleaned from the body tags String content
	 */
	public static String purgeOuterBody(String content){
		try{
			// Only "<body" and "<BODY" are recognised. The content is cut only when both the start
			// and end tags are found.
			int indexOfBody = content.indexOf("<body");
			int indexOfBodyEnd = -1;
			if(indexOfBody == -1){
				indexOfBody = content.indexOf("<BODY");
			}
			if(indexOfBody != -1){
				indexOfBodyEnd = content.indexOf(">", indexOfBody);
			}
			int indexOfEndTagBody = content.indexOf("</body>");	
			if(indexOfEndTagBody == -1){
				indexOfEndTagBody = content.indexOf("</BODY>");
			}
			if(indexOfBodyEnd != -1 && indexOfEndTagBody!= -1 ){
				content = content.substring(indexOfBodyEnd + 1, indexOfEndTagBody);
			} 
		}
		catch(Exception exc){
		}
		return content;
	}

	/**
	 * Purge the specified number of layers of table cell tags from the passed content
	 * @param content the content to cleanse
	 * @param htdoc the documentused for determining the depth of the most outer table
	 * at the specified position (offset) in the documents
	 * @param offset the position of the text in the document, used for determining the depth 
	 * of the table in the document at that position
	 * @return content cleansed from the number of outer layers of table cell tags
	 */
	public static String purgeOuterTables(String content, int offset, EditorHTMLDocument htdoc){
		int nestedTablesDepth = getNestedTablesDepth(offset, htdoc);
		if(nestedTablesDepth == 0){
			return content;
		}
		else{
			// Strips one outer cell per table nesting level, keeping the text from after the first
			// "<td...>" up to the last "</td>".
			for(int i = 0; i < nestedTablesDepth; i ++){
				int indexOfTable = content.indexOf("<td");	
				if(indexOfTable != -1 && content.lastIndexOf("</td>") != -1){
					content = content.substring(content.indexOf(">", indexOfTable) + 1, content.lastIndexOf("</td>"));
				}
			}
		}
		return content;
	}
	
	/**
	 * Extracts the style definitions that are not interpreted by the standard Java implementation
	 * and adds them to the style of the specified selector
	 * @param decl the decl to be examined
	 * @param styleSheet the style sheet, to which the styles are to be added
	 * @param selectorName the name of the html tag/selector,
	 * to which the style applies
	 */
	static void extractUnkownStyleDefs(String decl, StyleSheet styleSheet, String selectorName){
		try{
			// The whole declaration is lower-cased, values included. Only the listed properties
			// are copied into the selector's style, and the style is created if it does not exist
			// yet.
			decl = decl.toLowerCase();
			String[] additionStlyeDeclarations = {"cursor", "position", "top","left", "visibility", "width", "height", "overflow", "clip", "overflow-x"};
			Style rule = styleSheet.getStyle(selectorName);
			if(rule == null){
				 rule = styleSheet.addStyle(selectorName, null); 
			}			
			StringTokenizer st = new StringTokenizer(decl, ";");		
			while(st.hasMoreTokens()){
				String token = st.nextToken();
				// Only the first two colon-separated parts are used as name and value. Parts
				// without a colon are skipped.
				StringTokenizer st1 = new StringTokenizer(token, ":");
				if(st1.countTokens() < 2){
					continue; // not a name:value pair
				}					
				// this is the name of the inline style declaration
				String name = st1.nextToken();
				// this is the value of the inline style declaration
				String value = st1.nextToken();
				// search for this style name, beloping to the specified additional ones,
				// retrieve the namefrom the array and place it in the StyleSheet
				for(int i = 0; i < additionStlyeDeclarations.length; i++){
					name = name.trim();
					if(name.equals(additionStlyeDeclarations[i])){
						rule.addAttribute(name, value);
					}
				}
			}
		}
		catch(Throwable throwable){
			throwable.printStackTrace();
		}
	}	
	/**
	 * Process additional CSS values, not covered by the CSSDecalration,
	 * like cursor. It makes another pass through all the rules in the 
	 * style sheet and adds an additional set of definitions to the elements,
	 * corresponding to the rules
	 * @param rule the set of rules, as found in the style sheet 
	 * @param styles the style sheet
	 */
	public static void processAdditionalCSSDirectives(String rule, StyleSheet styles){
		// Delimiters are returned as tokens. Text outside braces is remembered as the selector and
		// applied to the declaration block that follows.
		StringTokenizer st = new StringTokenizer(rule, "{}", true);
		boolean inDecl = false;
		boolean ruleIsAsterix = false;
		String ruleName = "";
		while (st.hasMoreTokens()) {
			String nextToken = st.nextToken();
			if (nextToken.equals("{")){
				inDecl = true;
				continue;
			}
			else if (nextToken.equals("}")){
				inDecl = false;
				continue;
			}
			else if (!inDecl){
				// remember the selector for which the rule applies
				ruleName = nextToken.trim();
				continue;
			}
			else if(inDecl){
				String currentRule = nextToken;
				try{
					extractUnkownStyleDefs(currentRule, styles,  ruleName);					
				}
				catch (Throwable thr) {
					thr.printStackTrace();
				}
			}
		}		
	}
	
	/**
	 * Process the rules, starting with asterisk (*)
	 * @param rule the rule as found in the style sheet
	 * @param styles the style sheet
	 */
	public static void processAsteriscDirective(String rule, StyleSheet styles){
		StringTokenizer st = new StringTokenizer(rule, "{}", true);
		boolean inDecl = false;
		boolean ruleIsAsterix = false;
		String ruleName = "";
		while (st.hasMoreTokens()) {
			String nextToken = st.nextToken();
			if (nextToken.equals("{")){
				inDecl = true;
				continue;
			}
			else if (nextToken.equals("}")){
				inDecl = false;
				continue;
			}
			else if (!inDecl && nextToken.trim().startsWith("*")){
				// remember the tage for which the rule applies
				// and also remember, whether the rule starts with an
				// asterisk (*) 
				ruleIsAsterix = true;
				ruleName = nextToken.trim();
				continue;
			}
			else if(!inDecl){
				ruleIsAsterix = false;
				continue;
			}
			else if(inDecl){
				if(ruleIsAsterix){
					// A bare "*" rule is applied to p, div and body. A "*selector" rule is loaded
					// with the asterisk removed and the selector lower-cased.
					if(ruleName.equals("*")){
						String currentRule = nextToken;
						try{
							styles.loadRules(new StringReader("p, div, body{"+currentRule+"}"), styles.getBase());							
						}
						catch (Throwable thr) {
						}						
					}
					else if(ruleName.startsWith("*")){
						String currentRule = nextToken;
						String newName = ruleName.substring(1);
						try{
							styles.loadRules(new StringReader(newName.toLowerCase()+"{"+currentRule+"}"), styles.getBase());
						}
						catch (Throwable thr) {
						}
					}
				}
				// The flag is cleared after each block, so only the block right after a "*"
				// selector gets this treatment.
				ruleIsAsterix = false;
			}
		}		
	}	
	
	public static AttributeSet mergeAttributeSets(MutableAttributeSet source, MutableAttributeSet target, StyleSheet styles, HTML.Tag tag){
		// With no tag, target is returned unchanged. When the tag has a style, only attributes
		// that style does not define are copied. When it has none, everything is copied.
		if(tag != null){
			Style tagStyle = styles.getStyle(tag.toString()); 
			if(tagStyle != null){
				Enumeration rules = source.getAttributeNames();			
				while (rules.hasMoreElements()) {
					Object name = rules.nextElement();
					if(!tagStyle.isDefined(name)){
						target.addAttribute(name, source.getAttribute(name));
					}
				}
			}
			else{
				target.addAttributes(source);
			}
		}
		return target;
	}
	/**
	 * Clean the top <div> tags from the passed string content
	 * @param content the content to be cleaned
	 * @return a cleaned  from the <div> tags String content
	 */
	public static String purgeOuterDivs(String content, int startoffset, int endoffset, EditorHTMLDocument htdoc){
		int nestedTablesDepthStart = getNestedDivsDepth(startoffset, htdoc);
		int nestedTablesDepthEnd = getNestedDivsDepth(endoffset, htdoc);
		
		int nestedTablesDepth = 0;
		
		 Element divElemStart = htdoc.getDivElement(startoffset);
		 Element divElemEnd = htdoc.getDivElement(endoffset);
		 
		 // Uses the shallower of the two nesting depths. When the depths differ and the ends lie
		 // in different divs, one layer fewer is stripped.
		 nestedTablesDepth = Math.min(nestedTablesDepthStart, nestedTablesDepthEnd);
		 
		// if the nested depths differ
		 //  and are NOT on the same div element
		 // then depth - 1
		 if((nestedTablesDepthStart != nestedTablesDepthEnd) && (divElemStart != divElemEnd)){
			 nestedTablesDepth --; 
		 }
		
		if(nestedTablesDepth <= 0){
			return content;
		}
		else{
			// Each pass strips one outer layer, keeping the text after the first "<div...>" up to
			// the last "</div>". A pass that finds no such pair leaves the content unchanged.
			for(int i = 0; i < nestedTablesDepth; i ++){
				int indexOfTable = content.indexOf("<div");	
				if(indexOfTable != -1 && content.lastIndexOf("</div>") != -1 &&
					indexOfTable < content.lastIndexOf("</div>")){
					content = content.substring(content.indexOf(">", indexOfTable) + 1, content.lastIndexOf("</div>"));					
				}
			}
		}
		return content;
	}
	
	static RowLayoutHandler getRowLayoutHandlerInstance(TableView view){
		return new RowLayoutHandler(view);
	}

	static ColumnLayoutHandler getColumnLayoutHandlerInstance(TableView view){
		return new ColumnLayoutHandler(view);
	}
	
	
	/**
	 * Lays out the children. It is expected that the memento will give an estimated minimal size for the layout
	 * (even though that estimate may be too small). If a subclass provides wrapping capability a subclass should
	 * try to form a layout which satisfies the target span (if possible).
	 * 
	 * @param iter
	 *            the layout iterator to use.
	 * @param targetSpan
	 *            the span the children need to fit within when possible. This will be the size along the major
	 *            axis in most cases.
	 */
	static void calculateTiledLayout(TiledLayoutHandler iter, int targetSpan) {
		// Distributes targetSpan over the items in two passes. The first pass sets every item to
		// its preferred span and totals, per adjustment weight, how far the items could grow
		// (gain) or shrink (loss). The second pass fully adjusts the cheaper weights and scales
		// the one weight level that reaches the target.
		long preferred = 0;
		long currentPreferred = 0;
		int lastMargin = 0;
		int collapsed = 0;
		int n = iter.getCount();
	
		// Move all the views to their preferred sizes and collect the 
		// following data in each adjustment interval:
		// preferred = sum of 'preferred sizes', 
		// gain[i] = sum of 'differences between max. span and pref. span' 
		// over the views in interval i.
		// loss[i] = sum of 'difference between pref. span and minimum span'
		// over the views in interval i. 
		// The intervals i are given by the adjustment weights.
		int adjustmentWeightsCount = TiledLayoutHandler.WorstAdjustmentWeight + 1;
		long[] gain = new long[adjustmentWeightsCount]; 
		long[] loss = new long[adjustmentWeightsCount];
		for (int i=0; i < adjustmentWeightsCount; ++i) {
			loss[i] = 0;
			gain[i] = 0;
		}
		for (int i = 0; i < n; i++) {
			iter.setIndex(i);
			// start at the far point lastMargin = margin0 of preceeding view 
			// This means that we get estimates inside of actual allocated
			// table from start. 
			int margin0 = lastMargin; // cell start x + whitespace between cells.
			// The gap between two items is the larger of the previous item's trailing span and
			// this item's leading span, so adjacent spacings collapse into one gap instead of
			// adding up.
			int margin1 = (int) iter.getLeadingCollapseSpan();
			iter.setOffset(Math.max(margin0, margin1));
			// The offset is reduced by the trailing margin already counted for the previous item.
			// Only the extra part of the gap is added to collapsed, so the layout can subtract it
			// from the target later.
			if (iter.getOffset() != 0) {
				// when left collapse space >0 take it out of offset of 
				// this column and count as collapsed.
				iter.setOffset(iter.getOffset() - margin0);
				collapsed += iter.getOffset();
			}
			// The span is first set to the preferred value. The loop below changes it only for
			// items whose weight is at or below the chosen adjustment level.
			currentPreferred = (long) iter.getPreferredSpan(targetSpan);
			iter.setSpan((int) currentPreferred); // set to preferred for now
			preferred += currentPreferred;
			// gain and loss are indexed by adjustment weight. Every weight must stay in the range
			// 0..WorstAdjustmentWeight, or these writes go out of bounds.
			gain[iter.getAdjustmentWeight()] += (long)iter.getMaximumSpan(targetSpan) - currentPreferred;
			loss[iter.getAdjustmentWeight()] += currentPreferred - (long)iter.getMinimumSpan(targetSpan);
			lastMargin = (int) iter.getTrailingCollapseSpan();
		}
	
		// Turns gain and loss into running totals. gain[i] then holds the room for growth of all
		// weights up to i. For example, per-weight gains of 30 and 20 become 30 and 50.
		for (int i=1; i < adjustmentWeightsCount; ++i) {
			gain[i] += gain[i-1];
			loss[i] += loss[i-1]; 
		}
	
		// Determine how much space we have left for expanding and
		// contracting cells somewhere in the middle.
		int allocated = targetSpan - collapsed;
		// A positive value means there is spare room, so the gain totals are used. A negative
		// value means the items must shrink, so the loss totals are used. Only the size of the
		// value matters after this.
		long desiredAdjustment = allocated - preferred;
		long[] adjustmentsArray = (desiredAdjustment > 0) ? gain : loss;
		desiredAdjustment = Math.abs(desiredAdjustment);
	
		int adjustmentLevel = 0;
		// Finds the lowest weight level whose running total covers the needed change. With totals
		// 30 and 50 and a need of 40, the level is 1. If no level covers it, the level ends above
		// WorstAdjustmentWeight and no item is scaled.
		for ( ; 
			adjustmentLevel <= TiledLayoutHandler.WorstAdjustmentWeight
			&& adjustmentsArray[adjustmentLevel] < desiredAdjustment;
			++adjustmentLevel) {
		}
	// Calculate adjustmentFactor needed to satisfy the targetSpan.
	float adjustmentFactor = 0.0f;
	if (adjustmentLevel <= TiledLayoutHandler.WorstAdjustmentWeight) {
	// Removes the part already covered by the lower levels. Continuing the example: 40 - 30 leaves
	// 10 for level 1, whose own room is 50 - 30 = 20, so adjustmentFactor = 0.5.
	desiredAdjustment -=
	(adjustmentLevel > 0) ? adjustmentsArray[adjustmentLevel-1] : 0;
	if (desiredAdjustment != 0) {
	float maximumAdjustment =
	adjustmentsArray[adjustmentLevel]
	- ((adjustmentLevel > 0) ? adjustmentsArray[adjustmentLevel-1] : 0);
	adjustmentFactor = desiredAdjustment/maximumAdjustment;
	}
	}
	
		// setup the layout
		int totalOffset = 0;
		// Offsets were relative to the previous item until now. Adding totalOffset turns them into
		// absolute positions along the axis.
		for (int i = 0; i < n; i++) {	
			iter.setIndex(i);	
			iter.setOffset(iter.getOffset() + totalOffset);
			// Items with a lower weight than the chosen level go all the way to their maximum or
			// minimum. Items at that level get adjustmentFactor of their room, rounded down. Items
			// above it keep their preferred span.
			if (iter.getAdjustmentWeight() < adjustmentLevel) {
			// this interval is fully adjusted, since the adjustment
			// level is higher than the current one. 
				iter.setSpan((int)((allocated > preferred) ?
						Math.floor(iter.getMaximumSpan(targetSpan)) :
						Math.ceil(iter.getMinimumSpan(targetSpan))));
				} else if (iter.getAdjustmentWeight() == adjustmentLevel) {
			// one of the potential adjustments needed to fill the
			// boundaries.
				int availableSpan = ((allocated > preferred) ?
						((int) iter.getMaximumSpan(targetSpan)) - iter.getSpan() :
						iter.getSpan() - ((int)iter.getMinimumSpan(targetSpan)));
				int adj = (int)Math.floor(adjustmentFactor * availableSpan);
				iter.setSpan(iter.getSpan() + ((allocated > preferred) ? adj : -adj));
				}
			// Summed as long and capped at Integer.MAX_VALUE, so very large maximum spans cannot
			// wrap the offset negative.
			totalOffset = (int)Math.min((long) totalOffset + iter.getSpan(), Integer.MAX_VALUE);
		}
			}
		
	/**
	 * Calculates the minimum, preferred and maximum spans for a potentially resizable
	 * dimension.
	 * 
	 * @param iter
	 *            the layout iterator to use.
	 * @param r
	 *            the SizeRequirements object to put the result in.
	 * @return the result passed in.
	 */
	static SizeRequirements calculateTiledRequirements(
	TiledLayoutHandler iter, SizeRequirements r) {
	
		// Sums minimum, preferred and maximum spans as longs and subtracts the collapsed gaps
		// once, using the same margin rule as calculateTiledLayout. The totals are clamped to
		// Integer.MAX_VALUE before they are stored as ints.
		long minimum = 0;
		long maximum = 0;
		long preferred = 0;
		int lastMargin = 0;
		int collapsed = 0;
		int n = iter.getCount();
		for (int i = 0; i < n; i++) {
			iter.setIndex(i);
			int margin0 = lastMargin; // margin1 of preceeding view 
			int margin1 = (int)iter.getLeadingCollapseSpan();
			int offset = Math.max(margin0, margin1);
			if (offset != 0) {
				// when left collapse space >0 take it out of offset of this column and count as collapsed.
				collapsed += offset - margin0;
			}
	
			preferred += (int)iter.getPreferredSpan(0);
			minimum += iter.getMinimumSpan(0);
			maximum += iter.getMaximumSpan(0);
			lastMargin = (int)iter.getTrailingCollapseSpan();
		}

		// Correct requirements by the collapsed spaces. 
		minimum -= collapsed;
		preferred -= collapsed;
		maximum -= collapsed;
	
		// A null argument is allowed; a new SizeRequirements is created and returned.
		if (r == null) {
			r = new SizeRequirements();
		}
		r.minimum = (minimum > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) minimum;
		r.preferred = (preferred > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) preferred;
		r.maximum = (maximum > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) maximum;
		return r;
	
	}

	/**
	 * Interface for controling tiled layout. Note that we consider views to abut left to right, or top to bottom.
	 * This means that we do not currently handle BiDi layout.
	 */
	interface LayoutIterator {
		/**
		 * A weight that the layout is quite bad, and would like adjustment if at all possible. Use this weight for
		 * layout which is not at all wanted, but can be made to work temporarily in a pinch.
		 */
		public static final int WorstAdjustmentWeight = 1;

		/**
		 * Set the offset (on major axis) for this layout.
		 * 
		 * @param offset
		 *            the offset to set, 0 &lt;= offset.
		 */
		void setOffset(int offset);

		/**
		 * Get the offset (on major axis) for this layout.
		 * 
		 * @return the offset &gt;= 0
		 * @see #setOffset
		 */
		int getOffset();

		/**
		 * Set the span (on major axis) for this layout.
		 * 
		 * @param span
		 *            the span to set, 0 &lt;= span &lt; Integer.MAX_VALUE
		 */
		void setSpan(int span);

		/**
		 * Get the span (on major axis) for this layout.
		 * 
		 * @return the span &gt;= 0
		 * @see #setSpan
		 */
		int getSpan();

		/**
		 * Return number of items in the layout.
		 * 
		 * @return the number of items, 0 &lt;= n.
		 */
		int getCount();

		/**
		 * Move the internal state of the iterator to a new index in the layout. For example columns.
		 * 
		 * @param i
		 *            the new index, 0 &lt;= i &lt; Count.
		 */
		void setIndex(int i);

		/**
		 * Get minimum span for current index of layout.
		 * 
		 * @param parentSpan
		 *            the span within which layout is needed.
		 * @return minimum required for this layout.
		 */
		float getMinimumSpan(float parentSpan);

		/**
		 * Get preferred span for current index of layout.
		 * 
		 * @param parentSpan
		 *            the span within which layout is needed.
		 */
		float getPreferredSpan(float parentSpan);

		/**
		 * Get maximum span for current index of layout.
		 * 
		 * @param parentSpan
		 *            the span within which layout is needed.
		 * @return maximum required for this layout.
		 */
		float getMaximumSpan(float parentSpan);

		/**
		 * Return weight with which this item rates as a target for adjustment. Value of 0 (infimally small) to
		 * WorstAdjustmentWeight.
		 * 
		 * @return weight with which this item rates as a target for adjustment.
		 */
		int getAdjustmentWeight();

		/**
		 * Get additional space needed on side of current item where it should not collapse with any adjacent item.
		 * 
		 * @return space needed at beginning of row to avoid collapse.
		 */
		float getLeadingCollapseSpan();

		/**
		 * Get additional space needed on side of current item where it should not collapse.
		 * 
		 * @return space needed at end of row to avoid collapse.
		 */
		float getTrailingCollapseSpan();
	}// End of class LayoutIterator

	abstract static class TiledLayoutHandler {
		public static final int WorstAdjustmentWeight = 1; 

		abstract void setOffset(int offset);
		abstract int getOffset();
		abstract void setSpan(int span);
		abstract int getSpan();
		abstract int getCount();
		abstract void setIndex(int i);
		abstract float getMinimumSpan(float parentSpan);
		abstract float getPreferredSpan(float parentSpan);
		abstract float getMaximumSpan(float parentSpan);
		abstract int getAdjustmentWeight();
		abstract float getLeadingCollapseSpan();
		abstract float getTrailingCollapseSpan();
	}// End of class TiledLayoutHandler
	
	/**
	 * Paints the borders of a view (top, bottom, right and left), using the
	 * CSS border properties or, for table cells and tables, the border attribute
	 * of the table
	 * @param cellView the view to be rendered or examined
	 * @param childRect the bounding rectangle of the view
	 * @param g the graphics object onto which the render will perform
	 */
	public static void paintViewBorder(View cellView, Rectangle childRect, Graphics g) {
		
		int difference = 0;
		int bottomMargin = 0;
		// The side indices 3 and 1 ask the box painter for the bottom and top insets.
		bottomMargin = (int) ((HTMLDocument) cellView.getElement().getDocument()).getStyleSheet().getBoxPainter(cellView.getElement().getAttributes()).getInset(3, cellView);
		int topMargin = 0;
		topMargin = (int) ((HTMLDocument) cellView.getElement().getDocument()).getStyleSheet().getBoxPainter(cellView.getElement().getAttributes()).getInset(1, cellView);
		
		if(cellView instanceof CustomParagraphView){
			// paragraph views paint their borders inside their margins
			bottomMargin = ((CustomParagraphView)cellView).getBottomMargin();
			topMargin = ((CustomParagraphView)cellView).getTopMargin();
			// The rectangle passed in is changed here, so the caller's rectangle ends up shrunk to
			// the area inside the margins.
			childRect.y += topMargin;
			childRect.height = childRect.height - bottomMargin - topMargin;
		}
		
		int bottomBorderWidth = getCellBottomBorderSize(cellView.getAttributes(), cellView.getElement());
		if (bottomBorderWidth > 0) {
			Stroke origStroke = ((Graphics2D) g).getStroke();
			g.setColor(getBottomBorderColor(cellView.getElement(), cellView.getAttributes()));
			String style = getBottomBorderStyle(cellView.getAttributes());
			Stroke stroke = origStroke;
			stroke = getBorderStroke(stroke, bottomBorderWidth, style);
			((Graphics2D) g).setStroke(stroke);
			((Graphics2D) g).drawLine(childRect.x, childRect.y - difference + childRect.height, childRect.x + childRect.width, childRect.y - difference + childRect.height);
			// A double border draws a second line twice the border width outside the first. The
			// other sides do the same, each in its own direction.
			if (style.equals("double")) {
				((Graphics2D) g).drawLine(childRect.x, childRect.y - difference + childRect.height + 2 * bottomBorderWidth, childRect.x + childRect.width, childRect.y - difference + childRect.height + 2
						* bottomBorderWidth);
			}
			((Graphics2D) g).setStroke(origStroke);
		}
		else if (cellView instanceof CustomTableCelView || cellView instanceof TableView) {
			Object borderAttrib = null;
			if (cellView instanceof CustomTableCelView) {
				borderAttrib = cellView.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
			}
			else {
				borderAttrib = cellView.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
			}
			if (borderAttrib != null) {
				float number = getNumberFromCSString(borderAttrib.toString());
				if (number > 0) {
					// make cell border not thicker than the table border
					if (cellView instanceof CustomTableCelView && number > 2) {
						number = 2;
					}
					Stroke origStroke = ((Graphics2D) g).getStroke();
					g.setColor(Color.gray.brighter());
					Stroke stroke = origStroke;
					stroke = getBorderStroke(stroke, (int) number, "solid");
					((Graphics2D) g).setStroke(stroke);
					((Graphics2D) g).drawLine(childRect.x, childRect.y - difference + childRect.height, childRect.x + childRect.width, 
							childRect.y - difference + childRect.height);
					((Graphics2D) g).setStroke(origStroke);
				}
			}
		}
		int topBorderWidth = getCellTopBorderSize(cellView.getAttributes(), cellView.getElement());
		if (topBorderWidth > 0) {
			Stroke origStroke = ((Graphics2D) g).getStroke();
			g.setColor(getTopBorderColor(cellView.getElement(), cellView.getAttributes()));
			String style = getTopBorderStyle(cellView.getAttributes());
			Stroke stroke = origStroke;
			stroke = getBorderStroke(stroke, topBorderWidth, style);
			((Graphics2D) g).setStroke(stroke);
			((Graphics2D) g).drawLine(childRect.x, childRect.y - difference, childRect.x + childRect.width, childRect.y - difference);
			if (style.equals("double")) {
				((Graphics2D) g).drawLine(childRect.x, childRect.y - difference - (2 * topBorderWidth), childRect.x + childRect.width, childRect.y
						- difference - (2 * topBorderWidth));
			}
			((Graphics2D) g).setStroke(origStroke);
		}
		else if (cellView instanceof CustomTableCelView || cellView instanceof TableView) {
			Object borderAttrib = null;
			if (cellView instanceof CustomTableCelView) {
				borderAttrib = cellView.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
			}
			else {
				borderAttrib = cellView.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
			}
			if (borderAttrib != null) {
				float number = getNumberFromCSString(borderAttrib.toString());
				if (number > 0) {
					// make cell border not thicker than the table border
					if (cellView instanceof CustomTableCelView && number > 2) {
						number = 2;
					}
					Stroke origStroke = ((Graphics2D) g).getStroke();
					g.setColor(Color.gray.brighter());
					Stroke stroke = origStroke;
					stroke = getBorderStroke(stroke, (int) number, "solid");
					((Graphics2D) g).setStroke(stroke);
					((Graphics2D) g).drawLine(childRect.x, childRect.y - difference, childRect.x + childRect.width, childRect.y - difference);
					((Graphics2D) g).setStroke(origStroke);
				}
			}

		}
		int rightBorderWidth = getCellRightBorderSize(cellView.getAttributes(), cellView.getElement());
		if (rightBorderWidth > 0) {
			Stroke origStroke = ((Graphics2D) g).getStroke();
			g.setColor(getRightBorderColor(cellView.getElement(), cellView.getAttributes()));
			String style = getRightBorderStyle(cellView.getAttributes());
			Stroke stroke = origStroke;
			stroke = getBorderStroke(stroke, rightBorderWidth, style);
			((Graphics2D) g).setStroke(stroke);
			((Graphics2D) g).drawLine(childRect.x + childRect.width, childRect.y - difference, childRect.x + childRect.width, childRect.y - difference + childRect.height);
			if (style.equals("double")) {
				((Graphics2D) g).drawLine(childRect.x + childRect.width + (2 * rightBorderWidth), childRect.y - difference, childRect.x + childRect.width + (2 * rightBorderWidth), childRect.y
						- difference + childRect.height);
			}
			((Graphics2D) g).setStroke(origStroke);
		}
		else if (cellView instanceof CustomTableCelView || cellView instanceof TableView) {
			Object borderAttrib = null;
			if (cellView instanceof CustomTableCelView) {
				borderAttrib = cellView.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
			}
			else {
				borderAttrib = cellView.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
			}
			if (borderAttrib != null) {
				float number = getNumberFromCSString(borderAttrib.toString());
				if (number > 0) {
					// make cell border not thicker than the table border
					if (cellView instanceof CustomTableCelView && number > 2) {
						number = 2;
					}
					Stroke origStroke = ((Graphics2D) g).getStroke();
					g.setColor(Color.gray.brighter());
					Stroke stroke = origStroke;
					stroke = getBorderStroke(stroke, (int) number, "solid");
					((Graphics2D) g).setStroke(stroke);
					((Graphics2D) g).drawLine(childRect.x + childRect.width, childRect.y - difference, childRect.x + childRect.width, childRect.y - difference + childRect.height);
					((Graphics2D) g).setStroke(origStroke);
				}
			}

		}
		int leftBorderWidth = getCellLeftBorderSize(cellView.getAttributes(), cellView.getElement());
		if (leftBorderWidth > 0) {
			String style = getLeftBorderStyle(cellView.getAttributes());
			Stroke origStroke = ((Graphics2D) g).getStroke();
			g.setColor(getLeftBorderColor(cellView.getElement(), cellView.getAttributes()));
			Stroke stroke = origStroke;
			stroke = getBorderStroke(stroke, leftBorderWidth, style);
			((Graphics2D) g).setStroke(stroke);
			((Graphics2D) g).drawLine(childRect.x, childRect.y - difference, childRect.x, childRect.y - difference + childRect.height);
			if (style.equals("double")) {
				((Graphics2D) g).drawLine(childRect.x - (2 * leftBorderWidth), childRect.y - difference, childRect.x - (2 * leftBorderWidth), childRect.y - difference + childRect.height);
			}
			((Graphics2D) g).setStroke(origStroke);
		}
		else if (cellView instanceof CustomTableCelView || cellView instanceof TableView) {
			Object borderAttrib = null;
			if (cellView instanceof CustomTableCelView) {
				borderAttrib = cellView.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
			}
			else {
				borderAttrib = cellView.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
			}
			if (borderAttrib != null) {
				float number = getNumberFromCSString(borderAttrib.toString());
				if (number > 0) {
					// make cell border not thicker than the table border
					if (cellView instanceof CustomTableCelView && number > 2) {
						number = 2;
					}
					Stroke origStroke = ((Graphics2D) g).getStroke();
					g.setColor(Color.gray.brighter());
					Stroke stroke = origStroke;
					stroke = getBorderStroke(stroke, (int) number, "solid");
					((Graphics2D) g).setStroke(stroke);
					((Graphics2D) g).drawLine(childRect.x, childRect.y - difference, childRect.x, childRect.y - difference + childRect.height);
					((Graphics2D) g).setStroke(origStroke);
				}
			}
		}
		
	}
	static float[] dotted_dash = { 2 };
	static float[] dashed_dash = { 7 };

	public static Stroke getBorderStroke(Stroke stroke, int borderWidth, String style) {
		// Dashed and dotted use fixed dash lengths of 7 and 2. Every other style, double included,
		// is drawn as a solid stroke of the given width.
		if (style.equals("dashed")) {
			stroke = new BasicStroke(borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, dashed_dash, 0);
		}
		else if (style.equals("dotted")) {
			stroke = new BasicStroke(borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, dotted_dash, 0);
		}
		else {
			stroke = new BasicStroke(borderWidth);
		}
		return stroke;
	}
}
