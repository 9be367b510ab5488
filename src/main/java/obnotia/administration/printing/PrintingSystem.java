/*
 * Prints the HTML content of a JEditorPane through the java.awt.print API, splitting its laid-out
 * view tree into pages. A constructor gets the PrinterJob and a PageFormat, either from the page
 * dialog or from the default page. print(JEditorPane) stores the editor and opens the print
 * dialog, and showPrintDialog adds any print-media style sheets and updates the views before
 * calling printerJob.print(). The printing system then calls print(Graphics, PageFormat, int) for
 * each page, and that method walks the root view through printView. The fields currentPage,
 * pageStartY and pageEndY carry the page boundary from one page call to the next.
 */
package obnotia.administration.printing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ElementIterator;
import javax.swing.text.GlyphView;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.editors.CustomBoxPainter;
import obnotia.administration.editors.CustomEmptyXMLTagView;
import obnotia.administration.editors.CustomFormInputView;
import obnotia.administration.editors.CustomListView;
import obnotia.administration.editors.EditorHTMLDocument;
import obnotia.administration.editors.ObnotiaUtilities;
import obnotia.common.PrintableView;

public class PrintingSystem implements Printable {

    /**
     * Index of the page whose start has been fixed. The value -1 means no page has started yet, so
     * a repeated call for the same index does not move the page start again.
     */
    int currentPage = -1;
    JEditorPane printableEditor;
    /**
     * pageStartY is the document offset of the current page's top. pageEndY is how far down the
     * current page content reached, in page coordinates. It starts at the clip height and is
     * lowered by the first leaf that does not fit on the page.
     */
    double pageEndY = 0;
    double pageStartY = 0;
    /**
     * When true, content wider than the imageable width is scaled down uniformly so that it fits
     * across the page.
     */
    boolean scaleWidthToFit = true;
    PageFormat pageFormat;
    PrinterJob printerJob;
    /**
     * Set when the page dialog was cancelled. print(JEditorPane) then returns without printing.
     */
    boolean printCancelled = false;

    public PrintingSystem() {
        printCancelled = false;
        printerJob = PrinterJob.getPrinterJob();
        PageFormat defaultPage = printerJob.defaultPage();
        pageFormat = printerJob.pageDialog(defaultPage);
        // pageDialog returns the very object it was given when the user cancels, so an identity
        // comparison detects the cancel.
        if (pageFormat == defaultPage) {
            printCancelled = true;
        } else {
            printCancelled = false;
        }
    }

    public PrintingSystem(boolean quickPrint) {
        printCancelled = false;
        printerJob = PrinterJob.getPrinterJob();
        PageFormat defaultPage = printerJob.defaultPage();
        // Quick print skips the page dialog and can never be cancelled at this stage.
        if (quickPrint == true) {
            pageFormat = printerJob.defaultPage();
            printCancelled = false;
        } else {
            pageFormat = printerJob.pageDialog(defaultPage);
            if (pageFormat == defaultPage) {
                printCancelled = true;
            } else {
                printCancelled = false;
            }
        }
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {

        double scale = 1D;
        Graphics2D graphics2D = (Graphics2D) graphics;
        // Lays the editor out at the printable width with unbounded height, so the whole document
        // flows as it will be paged.
        printableEditor.setSize((int) pageFormat.getImageableWidth(), Integer.MAX_VALUE);
        printableEditor.validate();
        View rootView = printableEditor.getUI().getRootView(printableEditor);
        if (scaleWidthToFit) {
            if (printableEditor.getMinimumSize().getWidth() > pageFormat.getImageableWidth()) {
                // Example: an imageable width of 468 and a minimum editor width of 624 give a
                // scale of 0.75.
                scale = pageFormat.getImageableWidth() / printableEditor.getMinimumSize().getWidth();
                graphics2D.scale(scale, scale);
            }
        }
        // The clip is given in scaled user space. Dividing by the scale makes it still cover
        // exactly the imageable area of the paper.
        graphics2D.setClip((int) (pageFormat.getImageableX() / scale),
                (int) (pageFormat.getImageableY() / scale),
                (int) (pageFormat.getImageableWidth() / scale),
                (int) (pageFormat.getImageableHeight() / scale));

        // The printing system may ask for the same page more than once. Only the first request for
        // a new index advances the start by the previous page's end and resets the end to the full
        // clip height.
        if (pageIndex > currentPage) {
            currentPage = pageIndex;
            pageStartY += pageEndY;
            pageEndY = graphics2D.getClipBounds().getHeight();
        }
        // Moves the origin to the top-left corner of the imageable area, so the clip bounds now
        // begin at 0,0.
        graphics2D.translate(graphics2D.getClipBounds().getX(),
                graphics2D.getClipBounds().getY());
        // Shifting the allocation up by pageStartY places content already printed at negative y,
        // above the clip. Example: with pageStartY 680, a line at document y 700 lands at 20.
        Rectangle allocation = new Rectangle(0, (int) -pageStartY,
                (int) printableEditor.getMinimumSize().getWidth(),
                (int) printableEditor.getPreferredSize().getHeight());

        // When no leaf lies at or below this page's top, the document is finished. The state is
        // reset so that a later job starts again from page 0.
        if (printView(graphics2D, allocation, rootView)) {
            return PAGE_EXISTS;
        } else {
            pageStartY = 0;
            pageEndY = 0;
            currentPage = -1;
            return NO_SUCH_PAGE;
        }
    }

    public void print(JEditorPane hostEditor) {
        if (printCancelled == true) {
            return;
        }
        printableEditor = hostEditor;
        showPrintDialog();
    }
    int hyperlinEncountered = 0;
    int currentViewIndex = 0;
    java.awt.Rectangle currentAlloc;

    /**
     * Recursively paints view and its children, and returns true when any leaf under it lies at or
     * below the clip top. Box views get their background and border painted first, and list views
     * get their item markers painted after each child that printed.
     */
    private boolean printView(Graphics2D graphics2D, Shape allocation, View view) {
        boolean pageExists = false;

        Rectangle clipRectangle = graphics2D.getClipBounds();

        Shape childAllocation;
        View childView;


        if (view.getViewCount() > 0) {

            if (view instanceof BoxView) {
                Rectangle boxAllocation = (java.awt.Rectangle) allocation;
                try {
                    // Painting failures for a box background or border are ignored, so the
                    // children are still printed.
                    CustomBoxPainter boxPainter = new CustomBoxPainter(view.getAttributes(), ((HTMLDocument) view.getDocument()).getStyleSheet(), view);
                    boxPainter.paint(graphics2D, boxAllocation.x, boxAllocation.y, boxAllocation.width, boxAllocation.height, view);
                    ObnotiaUtilities.paintViewBorder(view, boxAllocation, graphics2D);
                } catch (Throwable thr) {
                }
            }
            for (int i = 0; i < view.getViewCount(); i++) {
                // Children with a null allocation are skipped.
                childAllocation = view.getChildAllocation(i, allocation);
                if (childAllocation != null) {
                    currentViewIndex = i;
                    currentAlloc = (java.awt.Rectangle) allocation;
                    childView = view.getView(i);

                    if (printView(graphics2D, childAllocation, childView)) {
                        // A list marker is painted only for items that reported content on this or
                        // a later page.
                        if (view instanceof CustomListView) {
                            StyleSheet.ListPainter listPainter = ((HTMLDocument) view.getDocument()).getStyleSheet().getListPainter(view.getAttributes());
                            Rectangle alloc = (java.awt.Rectangle) childAllocation;
                            listPainter.paint(graphics2D, alloc.x, alloc.y, alloc.width, alloc.height, view, i);
                        }
                        pageExists = true;
                    }
                }
            }

        } else {
            // Leaves that end above the clip were printed on earlier pages. Any other leaf marks
            // that a page exists, even when it lies below this page, and this is how further pages
            // get requested.
            if (allocation.getBounds().getMaxY() >= clipRectangle.getY()) {
                pageExists = true;
                // A leaf taller than the page is painted clipped wherever it intersects. Otherwise
                // it could never fit and would keep ending the page at its own top.
                if (allocation.getBounds().getHeight() > clipRectangle.getHeight() && allocation.intersects(clipRectangle)) {
                    view.paint(graphics2D, allocation);
                } else {
                    if ((allocation.getBounds().getY() >= clipRectangle.getY()) || ((Rectangle) allocation).y < 0) {
                        // A leaf that ends within the clip is painted in full. A leaf that crosses
                        // the clip bottom is left for the next page.
                        if (allocation.getBounds().getMaxY() <= clipRectangle.getMaxY()) {
                            // Form inputs and empty tag views are drawn from their Swing
                            // components rather than through View.paint.
                            if (view instanceof CustomFormInputView || view instanceof CustomEmptyXMLTagView) {
                                printComponentView(view, graphics2D, (java.awt.Rectangle) allocation);
                                return pageExists;
                            } else {
                                view.paint(graphics2D, allocation);
                                if (view instanceof PrintableView) {
                                }
                            }
                        } else {
                            // the view does not fit on this page: the page ends above it
                            if (allocation.getBounds().getY() < pageEndY) {
                                // Example: with a clip height of 700, a line at y 680 and 30 high
                                // does not fit, so pageEndY becomes 680 and the next page starts
                                // there.
                                pageEndY = allocation.getBounds().getY();
                            }
                        }
                    }
                }
            }
        }

        return pageExists;
    }

    /**
     * Renders a component into an off-screen image and draws that image at the view's allocation.
     * Any failure leaves the area blank.
     */
    void printComponentView(View view, java.awt.Graphics graphics2D, Rectangle allocation) {
        try {
            if (view instanceof CustomEmptyXMLTagView) {
                Component tagComponent = ((CustomEmptyXMLTagView) view).getComponent();
                int imgWidth = tagComponent.getWidth();
                int imgHeight = tagComponent.getHeight();
                int imgMode = 1;
                Image img = tagComponent.createImage(imgWidth, imgHeight);
                Graphics imgGraphics = img.getGraphics();
                tagComponent.paintAll(imgGraphics);
                imgGraphics.dispose();
                graphics2D.drawImage(img, allocation.x, allocation.y, imgWidth, imgHeight, tagComponent);
                return;
            }
            // A form view without a component draws nothing.
            if (((CustomFormInputView) view).getComponent() == null) {
                return;
            }
            Component parent = ((CustomFormInputView) view).getComponent().getParent();
            Component toPaint;
            // When the parent's first child is a JPanel, its own first child is painted instead,
            // after being resized to the allocation.
            if (((Container) parent).getComponent(0) instanceof JPanel) {

                toPaint = ((JPanel) ((Container) parent).getComponent(0)).getComponent(0);
                toPaint.setBounds(allocation);
            } else {
                toPaint = ((Container) parent).getComponent(0);
            }
            // Components implementing PrintableView supply their own image, which is drawn at its
            // natural size.
            if (toPaint instanceof PrintableView) {
                Image img = ((PrintableView) toPaint).getImage();
                int width = img.getWidth(toPaint);
                int height = img.getHeight(toPaint);
                graphics2D.drawImage(img, allocation.x, allocation.y, width, height, toPaint);
            } else {
                // Other components are rendered at the allocation's size.
                int imgWidth = allocation.width;
                int imgHeight = allocation.height;
                Image img = toPaint.createImage(imgWidth, imgHeight);
                Graphics imgGraphics = img.getGraphics();

                toPaint.paintAll(imgGraphics);
                imgGraphics.dispose();
                graphics2D.drawImage(img, allocation.x, allocation.y, imgWidth, imgHeight, toPaint);
            }
        } catch (Throwable thr) {
        }
    }

    /**
     * Returns the pixel width of a glyph view's text in the current font. It returns 0 for other
     * views or when reading the text fails.
     */
    int getStringLegnthFromView(View view, Graphics2D graphics2D) {
        if (view instanceof GlyphView) {
            try {
                Segment text = ((GlyphView) view).getText(view.getStartOffset(), view.getEndOffset());
                String result = text.toString();
                return graphics2D.getFontMetrics().stringWidth(result);

            } catch (Throwable th) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Runs only when the user confirms the print dialog. The steps are: add the print styles, flag
     * the host editor, update the views, print, and then undo all of this in the finally block.
     */
    private void showPrintDialog() {
        if (printerJob.printDialog()) {
            printerJob.setPrintable(this, pageFormat);
            try {
                StyleSheet printStyle = null;
                HTMLDocument htdoc = (HTMLDocument) printableEditor.getDocument();
                ElementIterator iterator = new ElementIterator(printableEditor.getDocument());
                AbstractDocument.AbstractElement currentElement = null;
                // collect the style sheets linked with media="print"
                while ((currentElement = (AbstractDocument.AbstractElement) iterator.next()) != null) {
                    if (currentElement.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.LINK)) {
                        Enumeration allAttributes = currentElement.getAttributeNames();
                        while (allAttributes.hasMoreElements()) {
                            Object currentAttributeName = allAttributes.nextElement();
                            if (currentAttributeName != null && currentAttributeName.toString().equalsIgnoreCase("media")) {
                                String media = (String) currentElement.getAttribute(currentAttributeName);
                                if (media != null) {
                                    if (media.trim().equalsIgnoreCase("print")) {
                                        // The href is resolved against the document base. Example:
                                        // base .../doc/ with href print.css gives
                                        // .../doc/print.css.
                                        String href = (String) currentElement.getAttribute(HTML.Attribute.HREF);
                                        if (href != null) {
                                            // A single style sheet, created on the first match,
                                            // collects every print-media link.
                                            if (printStyle == null) {
                                                printStyle = new StyleSheet();
                                            }
                                            printStyle.importStyleSheet(new URL(htdoc.getBase(), href));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Adding the collected sheet to the document's style sheet makes the print rules
                // apply during the update and printing that follow.
                if (printStyle != null) {
                    ((HTMLDocument) printableEditor.getDocument()).getStyleSheet().addStyleSheet(printStyle);
                }

                ObnotiaUtilities.getHostHTMLEditor(printableEditor).setPrintingHost(true);
                View rootView = printableEditor.getUI().getRootView(printableEditor);
                try {
                    // Sends the root view a change event over its element, so the view tree is
                    // rebuilt under the added styles and the printing flag.
                    rootView.changedUpdate(((EditorHTMLDocument) rootView.getDocument()).getDefautEvent(rootView.getElement()), printableEditor.getVisibleRect(), rootView.getViewFactory());
                } catch (Throwable thr) {
                    thr.printStackTrace();
                }

                try {
                    // Blocks while the printing system calls back into print(Graphics, PageFormat,
                    // int) for each page.
                    printerJob.print();
                } finally {
                    ObnotiaUtilities.getHostHTMLEditor(printableEditor).setPrintingHost(false);

                    if (printStyle != null) {
                        ((HTMLDocument) printableEditor.getDocument()).getStyleSheet().removeStyleSheet(printStyle);
                    }
                    try {
                        // Updates the views again after the print styles are removed, so the
                        // editor returns to its screen appearance.
                        rootView.changedUpdate(((EditorHTMLDocument) rootView.getDocument()).getDefautEvent(rootView.getElement()), printableEditor.getVisibleRect(), rootView.getViewFactory());
                    } catch (Throwable thr) {
                        thr.printStackTrace();
                    }
                }

            } catch (Throwable printerException) {
                // A failure resets the paging state, so the next print starts from the first page.
                pageStartY = 0;
                pageEndY = 0;
                currentPage = -1;
            }
        }
    }
}
