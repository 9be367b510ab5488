/*
 * Builds report panels from DocumentBuilder documents and writes content into Swing documents.
 * fillDocument clears the target and replays the source through a fresh StyledDocBuilderVisitor,
 * which calls back into addHyperlink for link elements.
 */
package com.brabetor.client.panels.textarea;

import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;

import java.awt.Color;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class JReportPanelBuilder {
    public static JReportPanelBuilder init() {
        return new JReportPanelBuilder();
    }

    private JReportPanelBuilder() {
    }

    public JReportPanel get(DocumentBuilder.Document doc) {
        JReportPanel jReportPanel = new JReportPanel();
        Document internalDoc = jReportPanel.getDocument();
        fillDocument(doc, internalDoc);
        return jReportPanel;
    }

    public static void fillDocument(DocumentBuilder.Document doc, Document internalDoc) {
        try {
            // Clears the existing content first, so calling this on a filled document, as a link
            // click does, replaces the text instead of appending.
            internalDoc.remove(0, internalDoc.getLength());
            // A new visitor for every fill, so style, depth and list state start over.
            doc.visit(new StyledDocBuilderVisitor(internalDoc));
        } catch (Exception e) {
        }
    }

    /**
     * The link text is framed by a plain space on each side, inserted without attributes; only the
     * middle run carries underline, blue colour and the HREF attribute holding the target object
     * that HyperLinkListener reads back.
     */
    public static void addHyperlink(DocumentBuilder.Document distantDoc, Document internalDoc, String text) {
        try {
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            StyleConstants.setUnderline(attrs, true);
            StyleConstants.setForeground(attrs, Color.BLUE);
            attrs.addAttribute(HTML.Attribute.HREF, distantDoc);
            internalDoc.insertString(internalDoc.getLength(), " ", null);
            internalDoc.insertString(internalDoc.getLength(), text, attrs);
            internalDoc.insertString(internalDoc.getLength(), " ", null);
        } catch (BadLocationException e) {
        }
    }

    /**
     * Same layout as the document overload, with a frame action as the HREF value.
     */
    public static void addHyperlink(MoOpenFrameAction action, Document internalDoc, String text) {
        try {
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            StyleConstants.setUnderline(attrs, true);
            StyleConstants.setForeground(attrs, Color.BLUE);
            attrs.addAttribute(HTML.Attribute.HREF, action);
            internalDoc.insertString(internalDoc.getLength(), " ", null);
            internalDoc.insertString(internalDoc.getLength(), text, attrs);
            internalDoc.insertString(internalDoc.getLength(), " ", null);
        } catch (BadLocationException e) {
        }
    }
}
