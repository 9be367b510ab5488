/*
 * Replays DocumentBuilder elements into a Swing StyledDocument, appending at the end each time.
 * Formatting elements change one mutable style, and text inserted afterwards uses that style's
 * current values. Paragraph depth becomes leading tabs on each new row. While a list is open, each
 * row also gets a bullet, either an icon chosen by a bullet icon element or a text bullet.
 */
package com.brabetor.client.panels.textarea;

import javax.swing.Icon;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

class StyledDocBuilderVisitor implements DocumentBuilder.Visitor {
    private final StyledDocument internalDoc;
    /**
     * Copy of the default style's attributes, so changes here do not touch the shared default
     * style.
     */
    private final Style currentStyle;
    private int paragraphCount;
    /**
     * Depth saved at list start; -1 means no list is open, which turns off bullets in visitNewRow.
     */
    private int beforeListParagraphCount = -1;
    /**
     * Bullet icon for list rows; null selects the text bullet.
     */
    private Icon icon;

    StyledDocBuilderVisitor(Document internalDoc) {
        // The document must be a StyledDocument, or this cast throws ClassCastException.
        this.internalDoc = (StyledDocument) internalDoc;
        currentStyle = (Style) StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE).copyAttributes();

        // Tab
        TabStop[] tabs = new TabStop[10];
        for (int i = 0; i < tabs.length; i++) {
            // Ten bar tab stops at 50, 100 and so on up to 500 points, one per indent level
            // produced by getTabs.
            tabs[i] = new TabStop((i + 1) * 50, TabStop.ALIGN_BAR, TabStop.LEAD_EQUALS);
        }
        TabSet tabSet = new TabSet(tabs);
        StyleConstants.setTabSet(currentStyle, tabSet);
        // Configure attributes of styled document
        this.internalDoc.setParagraphAttributes(0, this.internalDoc.getLength(), currentStyle, false);
    }

    public void visitText(DocumentBuilder.TextElement textElement) {
        try {
            internalDoc.insertString(internalDoc.getLength(), textElement.getText(), currentStyle);
        } catch (BadLocationException e) {
        }
    }

    public void visitNewRow(DocumentBuilder.NewRowElement newRowElement) {
        String tabs = getTabs();
        try {
            // Example: at depth 2 this inserts a line break followed by two tabs.
            internalDoc.insertString(internalDoc.getLength(), "\n" + tabs, currentStyle);
        } catch (BadLocationException e) {
        }
        // Inside a list, each new row starts with a bullet; at depth 2 with no icon the row begins
        // with two tabs, the bullet character and spaces.
        if(beforeListParagraphCount != -1) {
            if(icon != null) {
                try {
                    SimpleAttributeSet attrs = new SimpleAttributeSet();
                    StyleConstants.setIcon(attrs, icon);
                    // The icon attribute makes Swing draw the icon in place of this run's text; a
                    // plain space follows so later text does not share the icon attribute.
                    internalDoc.insertString(internalDoc.getLength(), " [" + icon.toString() + "] ", attrs);
                    internalDoc.insertString(internalDoc.getLength(), " ", currentStyle);
                } catch (BadLocationException e) {
                }
            } else  {
                try {
                    String bullet = "\u2022 ";
                    internalDoc.insertString(internalDoc.getLength(), bullet + "  ", currentStyle);
                } catch (BadLocationException e) {
                }
            }
        }
    }

    public void visitBold(DocumentBuilder.BoldElement boldElement) {
        StyleConstants.setBold(currentStyle, boldElement.isBold());
    }

    public void visitUnderLined(DocumentBuilder.UnderLineElement underLineElement) {
        StyleConstants.setUnderline(currentStyle, underLineElement.isUnderLined());
    }

    public void visitItalic(DocumentBuilder.ItalicElement italicElement) {
        StyleConstants.setItalic(currentStyle, italicElement.isItalized());
    }

    public void visitColor(DocumentBuilder.ColorElement colorElement) {
        StyleConstants.setForeground(currentStyle, colorElement.getColor());
    }

    public void visitSize(DocumentBuilder.SizeElement sizeElement) {
        int fontSize = StyleConstants.getFontSize(currentStyle);
        // Relative change: a size element of 2 on a 12-point style gives 14.
        StyleConstants.setFontSize(currentStyle, sizeElement.getSize() + fontSize);
    }

    public void visitUrlDocument(DocumentBuilder.UrlDocumentElement urlElement) {
        JReportPanelBuilder.addHyperlink(urlElement.getDoc(), internalDoc, urlElement.getText());
    }

    public void visitUrlAction(DocumentBuilder.UrlActionElement urlActionElement) {
        JReportPanelBuilder.addHyperlink(urlActionElement.getAction(), internalDoc, urlActionElement.getText());
    }

    public void visitNewIcon(DocumentBuilder.NewIconElement newIconElement) {
        try {
            Icon newIconElementIcon = newIconElement.getIcon();
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            StyleConstants.setIcon(attrs, newIconElementIcon);
            internalDoc.insertString(internalDoc.getLength(), " icon[" + newIconElementIcon.toString() + "] ", attrs);
            internalDoc.insertString(internalDoc.getLength(), " ", currentStyle);
        } catch (BadLocationException e) {
        }

    }

    public void visitNewBulletIcon(DocumentBuilder.NewBulletIconElement newBulletIconElement) {
        icon = newBulletIconElement.getIcon();
    }

    public void visitNewSubParagrah(DocumentBuilder.NewSubParagraphElement newSubParagraphElement) {
        // A lower depth than the current one means a sub-paragraph closed, so an extra line break
        // separates it; opening adds none here because the builder follows it with a row element.
        if(paragraphCount > newSubParagraphElement.getParagraphCount()) {
            try {
                internalDoc.insertString(internalDoc.getLength(), "\n", currentStyle);
            } catch (BadLocationException e) {
            }
        }
        paragraphCount = newSubParagraphElement.getParagraphCount();
    }

    public void visitNewList(DocumentBuilder.StartListElement newListElement) {
        // Saves the depth from before the list; StartListElement comes before the list's depth
        // increase, so this is the outer depth.
        beforeListParagraphCount = paragraphCount;
    }

    public void visitStopList(DocumentBuilder.StopListElement stopListElement) {
        // Restores the outer depth and clears the sentinel, so later rows get no bullet.
        paragraphCount = beforeListParagraphCount;
        beforeListParagraphCount = -1;
    }

    private String getTabs() {
        String tabs = "";
        for(int i =0;i<paragraphCount;i++) {
            tabs += "\t";
        }
        return tabs;
    }
}
