/*
 * Turns styled text runs whose HREF attribute holds a link target into clickable links: hovering
 * such a run shows a hand cursor, and a click in a non-editable component follows the target. The
 * attribute holds objects placed by JReportPanelBuilder.addHyperlink, either a
 * DocumentBuilder.Document or a MoOpenFrameAction, rather than a URL string.
 */
package com.brabetor.client.panels.textarea;

import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;

class HyperLinkListener extends MouseAdapter implements MouseMotionListener {

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent ev) {
        JTextComponent parent = (JTextComponent) ev.getSource();
        Point pt = new Point(ev.getX(), ev.getY());
        // Maps the mouse point to a model offset; a negative result leaves the cursor as it was.
        int pos = parent.viewToModel(pt);
        if (pos >= 0) {
            Document doc = parent.getDocument();
            if (doc instanceof DefaultStyledDocument) {
                DefaultStyledDocument hdoc = (DefaultStyledDocument) doc;
                Element element = hdoc.getCharacterElement(pos);
                AttributeSet attribute = element.getAttributes();
                Object href = attribute.getAttribute(HTML.Attribute.HREF);
                if (href != null) {
                    parent.setCursor(new Cursor(Cursor.HAND_CURSOR));
                } else {
                    parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            } else {
                parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
        JTextComponent parent = (JTextComponent) e.getSource();
        // Clicks are ignored while the component is editable, so text can be edited without
        // following links.
        if (!parent.isEditable()) {
            Point pt = new Point(e.getX(), e.getY());
            int pos = parent.viewToModel(pt);
            if (pos >= 0 && parent.getDocument() instanceof DefaultStyledDocument) {
                DefaultStyledDocument hdoc = (DefaultStyledDocument) parent.getDocument();
                Element element = hdoc.getCharacterElement(pos);
                AttributeSet attribute = element.getAttributes();
                Object href = attribute.getAttribute(HTML.Attribute.HREF);
                if (href != null) {
                    // A linked document replaces the whole content of the current document in
                    // place rather than opening a new window.
                    if (href instanceof DocumentBuilder.Document) {
                        JReportPanelBuilder.fillDocument((DocumentBuilder.Document) href, hdoc);
                    }
                    if (href instanceof MoOpenFrameAction) {
                        MoOpenFrameAction openFrameAction = (MoOpenFrameAction) href;
                        openFrameAction.actionPerformed();
                    }
                }
            }
        }
    }
}
