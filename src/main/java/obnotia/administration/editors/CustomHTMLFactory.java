/*
 * Chooses the Swing view that draws each element of an HTML document in the editor. The choice
 * depends on the element's tag and, for some tags, on its attributes, the running Java version or
 * a stylesheet display value. Elements that no branch claims, including ones whose name is not an
 * HTML.Tag, go to the standard HTML factory, and if that view fails to build they get an
 * EmptyView. Each table gets a plain TableView plus a CustomTableView shadow, which is queued in
 * shadows. A Runnable posted to the event thread later appends the queued shadows and then empties
 * the queue.
 */
package obnotia.administration.editors;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;

public class CustomHTMLFactory extends HTMLEditorKit.HTMLFactory {

	/**
	 * Most recent table view built by create; addShadow appends a new shadow to this view.
	 */
	View lastTableView;
	boolean added = false;
	/**
	 * Shadow table views built by create that still wait to be attached; the deferred Runnable
	 * attaches them and then empties this list.
	 */
	Vector shadows = new Vector();

	/**
	 * While this is true, isLayered answers false, so create never returns a CustomLayerView.
	 */
	boolean layeringDisabled = true;

	boolean isLayered(Element elem) {
		if (layeringDisabled)
			return false;
		else
			return ObnotiaUtilities.isLayered(elem);
	}

	private void addShadow() {
		if (lastTableView != null) {
			View parentView = lastTableView.getParent();
			CustomTableView customView = new CustomTableView(lastTableView.getElement(), lastTableView, true);
			lastTableView.append(customView);
		}
	}

	boolean count = false;

	public View create(Element elem) {
	    Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
        String ver = null;
        String os = null;
        // Reading system properties can throw a SecurityException under a security manager; ver
        // and os then stay null and both version-dependent branches below are skipped.
        try {
            ver = System.getProperty("java.version");
            os = System.getProperty("os.name");
        } catch (Throwable thorw) {
        }


		if (o instanceof HTML.Tag) {
			HTML.Tag kind = (HTML.Tag) o;

			if (isLayered(elem)) {

			    return new CustomLayerView(elem);

			} else if (kind == HTML.Tag.FORM)
		      return new CustomFormView(elem, View.Y_AXIS);
			else if (kind == HTML.Tag.OBJECT || kind == HTML.Tag.APPLET) {
				// Object and applet elements get the customizable view only when this attribute's
				// text equals true in any letter case, such as TRUE; any other value, or none,
				// gives CustomObjectView.
				Object custom_rendering = elem.getAttributes().getAttribute("use_custom_object_rendering");

				if (custom_rendering != null && custom_rendering.toString().equalsIgnoreCase("true")) {
					return new CustomizableObjectView(elem);
				} else {
					return new CustomObjectView(elem);
				}


			}
            else if (kind == HTML.Tag.IMG) {
                return new CustomImageView(elem);
            }
            else if (ver!= null && os != null && !ver.startsWith("1.2") && HTMLEditor.imageAlignmentActive) {
                if (kind == HTML.Tag.IMPLIED) {
                    String ws = (String) elem.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                    // An implied paragraph styled white-space pre keeps the standard view.
                    if ((ws != null) && ws.equals("pre")) {
                        // pre paragraph
                        return super.create(elem);
                    }
                    return (new CustomParagraphView(elem));
                } else if ((kind == HTML.Tag.P) ||
                        (kind == HTML.Tag.H1) ||
                        (kind == HTML.Tag.H2) ||
                        (kind == HTML.Tag.H3) ||
                        (kind == HTML.Tag.H4) ||
                        (kind == HTML.Tag.H5) ||
                        (kind == HTML.Tag.H6) ||
                        (kind == HTML.Tag.DT)) {
                    return (new CustomParagraphView(elem));
                } else if (kind == HTML.Tag.HR) {
                    return (new HRuleView(elem));
                } else if (kind == HTML.Tag.BODY) {
                    return (new CustomBodyBlockView(this, elem, View.Y_AXIS));
                } else if (kind == HTML.Tag.CONTENT) {
                    return (new CustomInlineView(elem));
                } else if (kind == HTML.Tag.HTML) {
                    return (new CustomBlockView(elem, View.Y_AXIS));
                } else if ((kind == HTML.Tag.OL) || (kind == HTML.Tag.UL)) {
                    return (new CustomListView(elem));
                } else if ((kind == HTML.Tag.A) && (ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.DISPLAY)!= null) && ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.DISPLAY).toString().equalsIgnoreCase("block")) {
                    return (new CustomParagraphView(elem));
                } else if ((kind == HTML.Tag.LI) ||
                        (kind == HTML.Tag.CENTER) ||
                        (kind == HTML.Tag.DL) ||
                        (kind == HTML.Tag.DD) ||
                        (kind == HTML.Tag.DIV) ||
                        (kind == HTML.Tag.BLOCKQUOTE) ||
                        (kind == HTML.Tag.PRE) ||
                        (kind == HTML.Tag.FORM)) {

                    // The textfolding check is case-sensitive, unlike the object rendering check.
                    // It also requires the attribute to be defined on the element itself.
                    if ((elem.getAttributes().getAttribute("textfolding") != null) && (elem.getAttributes().isDefined("textfolding")) && elem.getAttributes().getAttribute("textfolding").equals("true")) {
                        return (new FoldingView(elem, View.Y_AXIS));
                    }
                    return (new CustomBlockView(elem, View.Y_AXIS));

                }
            }
            else if (ver!= null && os != null && ver.startsWith("1.2")) {
                if (kind == HTML.Tag.IMPLIED) {
                    String ws = (String) elem.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                    if ((ws != null) && ws.equals("pre")) {
                        // pre paragraph
                        return super.create(elem);
                    }
                    return (new CustomSimpleParagraphView(elem));
                } else if ((kind == HTML.Tag.P) ||
                        (kind == HTML.Tag.H1) ||
                        (kind == HTML.Tag.H2) ||
                        (kind == HTML.Tag.H3) ||
                        (kind == HTML.Tag.H4) ||
                        (kind == HTML.Tag.H5) ||
                        (kind == HTML.Tag.H6) ||
                        (kind == HTML.Tag.DT)) {
                    return (new CustomSimpleParagraphView(elem));
                }
                else if (kind == HTML.Tag.FORM) {
                  return new CustomFormView(elem, View.Y_AXIS);
                }
                else if ((kind == HTML.Tag.OL) || (kind == HTML.Tag.UL)) {
                    return (new CustomSimpleListView(elem));
                }
            }


			// A table always returns the plain TableView; the shadow is built on the same element
			// and linked to that view, but here it is only queued.
			if (kind == HTML.Tag.TABLE) {

				TableView defaultView = new TableView(elem);

				lastTableView = defaultView;

				CustomTableView customView = new CustomTableView(lastTableView.getElement(), lastTableView, true);
                shadows.addElement(customView);


			// attach the pending shadow views later, once the view hierarchy is in place
			Runnable doFire = new Runnable() {

				public void run() {

				  try {

		              // Each Runnable attaches every shadow queued so far, so when several tables
		              // are created before the first one runs, later Runnables may find the list
		              // empty.
		              Enumeration allCustom = CustomHTMLFactory.this.shadows.elements();
		              Container container = null;

		          while (allCustom.hasMoreElements()) {
		              CustomTableView currCustomView = (CustomTableView) allCustom.nextElement();
		              // A shadow that already has a parent is skipped, so it is never appended
		              // twice.
		              if (currCustomView.getParent() == null)
		                currCustomView.getAttachedView().append(currCustomView);
		              container = currCustomView.getContainer();
		          }

		          // container holds only the last shadow's container, possibly null, so only that
		          // one is repainted, and any repaint error is ignored.
		          if (container != null) {
		              try {
		                  container.repaint();
		              }
		              catch (Exception except) {}
		          }

		          // Clearing the list after attaching stops the next Runnable from handling the
		          // same shadows again.
		          CustomHTMLFactory.this.shadows.removeAllElements();

				    }
				    catch (Throwable throwable) {
                        throwable.printStackTrace();
			        }

				}
			};

			SwingUtilities.invokeLater(doFire);




				return defaultView;

			} else if ((kind == HTML.Tag.TITLE) ||
					(kind == HTML.Tag.META) ||
					(kind == HTML.Tag.LINK) ||
					(kind == HTML.Tag.STYLE) ||
					(kind == HTML.Tag.SCRIPT)
					|| (kind == HTML.Tag.AREA)
					|| (kind == HTML.Tag.MAP)
					|| (kind == HTML.Tag.PARAM)
					 || (kind == HTML.Tag.APPLET)
					) {

				return (new CustomUnknownTagView(elem));

			   } else if (kind == HTML.Tag.SPAN) {

                   return (new InlineView( elem ));

            } else if (kind == HTML.Tag.CONTENT) {
				return (new CustomInlineView(elem));

			} else if (kind == HTML.Tag.COMMENT) {
				return (new CustomUnknownTagView(elem));

			} else if (kind instanceof HTML.UnknownTag) {

				// The grammar specification maps an unknown tag's name to a Boolean: true gives
				// the empty-tag view, false a view for a tag with content, and a name with no
				// entry gets CustomUnknownTagView.
				Object tagType = CustomXMLTagsGrammarSpecification.getGrammarSpecification().get(kind.toString());
				if (tagType != null) {
					if (((Boolean)tagType).booleanValue())
						return new CustomEmptyXMLTagView(elem);
					else {
						String tagName = kind.toString();
						Hashtable renderingMappingTable = CustomXMLTagsGrammarSpecification.getRenderingModesSpecification();
						String renderingMode = (String) renderingMappingTable.get(tagName);

						// With the treat-all-as-blocks switch on, the per-tag rendering mode is
						// ignored.
						if (CustomXMLTagsGrammarSpecification.isTreatAllBlockTagsAsBlocks()) {
							return new CustomBlockXMLTagView (elem, View.Y_AXIS);
						}

						// Mode lookup: no entry or INLINE_TAG gives the block-inline view, while
						// BLOCK_TAG and any other string give the block view.
						if (renderingMode == null) {
							return new CustomBlockInlineXMLTagView(elem, View.Y_AXIS);
						}

						if (renderingMode.equals("BLOCK_TAG")) {
							return new CustomBlockXMLTagView (elem, View.Y_AXIS);
						} else if (renderingMode.equals("INLINE_TAG")) {
							return new CustomBlockInlineXMLTagView(elem, View.Y_AXIS);
						} else {
							return new CustomBlockXMLTagView (elem, View.Y_AXIS);
						}

					}
				} else {
					return new CustomUnknownTagView(elem);
				}
			} else if ((kind == HTML.Tag.INPUT) ||
					(kind == HTML.Tag.SELECT) || (kind == HTML.Tag.TEXTAREA)) {
				return (new CustomFormInputView(elem));

			}

		}
		// Any Throwable from the standard factory is swallowed, and the element gets an EmptyView
		// instead.
		try {
   return super.create(elem);
		} catch (Throwable thr) {}

		return (new EmptyView(elem));
	}


	class CustomLabelView extends LabelView
	 {

		 public CustomLabelView(Element elem)
		 {
			 super(elem);
		 }
	 }

	 class CustomInlineView extends InlineView {

		public CustomInlineView(Element elem) {
			super(elem);
		}

		/**
		 * Uses the host component's font metrics when the view has a container, and the default
		 * toolkit's metrics otherwise, so text can be measured before the view is attached.
		 */
		protected FontMetrics getFontMetrics() {
			Container c = getContainer();

			return c != null ? c.getFontMetrics(getFont()) : Toolkit.getDefaultToolkit().getFontMetrics(getFont());
		}
	}
 }
