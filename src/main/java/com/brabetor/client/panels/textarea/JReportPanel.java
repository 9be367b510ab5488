/*
 * Builds a read-only, scrollable text pane that shows a report, follows its links and prints it
 * from a right-click menu. The pane's styled document is exposed through getDocument so
 * JReportPanelBuilder can fill it. Printing scales the pane to the page width and slices its
 * height into pages.
 */
package com.brabetor.client.panels.textarea;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.RepaintManager;
import javax.swing.text.Document;

public class JReportPanel extends JPanel {

    /**
     * The pane's styled document, captured once at layout time; content is written here, not
     * through the pane.
     */
    private Document internalDocument;

    public JReportPanel() {
        createLayout();
    }

    void createLayout() {
        final PrintableTextPane pane = new PrintableTextPane();
        internalDocument = pane.getStyledDocument();

        // Two separate listener instances: one receives clicks, the other mouse moves; the
        // listener keeps no state, so they behave the same.
        pane.addMouseListener(new HyperLinkListener());
        pane.addMouseMotionListener(new HyperLinkListener());
        setLayout(new BorderLayout());
        // Non-editable is required for HyperLinkListener to follow a clicked link.
        pane.setEditable(false);
        add(new JScrollPane(pane));

        final JPopupMenu menu = new JPopupMenu();
        menu.add(new PrintReportAction(pane));
        pane.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Shows the menu either on the platform popup trigger or whenever the right button
                // is pressed.
                if (e.isPopupTrigger() || ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)) {
                    int x = e.getX();
                    int y = e.getY();
                    menu.show((JComponent) e.getSource(), x, y);
                }
            }
        });
    }

    public Document getDocument() {
        return internalDocument;
    }

    // Printable Text Pane
    private static class PrintableTextPane extends JTextPane implements Printable {

        public int print(Graphics g, PageFormat pf, int pageIndex)
                throws PrinterException {
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(Color.black);
            RepaintManager rm = RepaintManager.currentManager(this);
            // Double buffering is turned off so paint draws straight onto the printer graphics. It
            // is restored to its previous state before this method returns.
            boolean wasDoubleBuffered = rm.isDoubleBufferingEnabled();
            rm.setDoubleBufferingEnabled(false);
            Dimension d = getSize();

            double panelWidth = d.width;
            double panelHeight = d.height;
            double pageHeight = pf.getImageableHeight();
            double pageWidth = pf.getImageableWidth();

            // Scales the pane to fill the page width. Example: pane 600 by 1500, imageable area
            // 450 by 650: scale 0.75, scaled height 1125, so ceil(1125 / 650) gives 2 pages.
            double scale = pageWidth / panelWidth;
            int totalNumPages = (int) Math.ceil(scale * panelHeight / pageHeight);

            // Make sure not print empty pages
            if (pageIndex >= totalNumPages) {
                rm.setDoubleBufferingEnabled(wasDoubleBuffered);
                return Printable.NO_SUCH_PAGE;
            }

            // Move to the printable area of the page
            g2.translate(pf.getImageableX(), pf.getImageableY());
            // Shift Graphic to line up with beginning of next page to print
            g2.translate(0f, -pageIndex * pageHeight);
            // Scale the page so the width fits...
            g2.scale(scale, scale);
            try {
                // The page offset was applied before scaling, so it is in page units; page 1 of
                // the example shifts up 650 units, which is 650 / 0.75 or about 867 pane pixels.
                this.paint(g2);
            } finally {
                rm.setDoubleBufferingEnabled(wasDoubleBuffered);
            }
            return Printable.PAGE_EXISTS;
        }

        public void doPrintActions() {
            PrinterJob pj = PrinterJob.getPrinterJob();
            pj.setPrintable(this);
            // printDialog returns false when the user cancels, and then nothing is printed; print
            // failures are shown in an ExceptionDialog.
            if (pj.printDialog()) {
                try {
                    pj.print();
                } catch (Exception ex) {
                    ExceptionDialog.showException(ex);
                }
            }
        }
    }

    // Action Classes

    private static class PrintReportAction extends AbstractAction {
        private final PrintableTextPane pane;

        /**
         * Name and both descriptions all use the same localized print string.
         */
        private PrintReportAction(PrintableTextPane pane) {
            this.pane = pane;
            super.putValue(Action.NAME, ATRResource.getString("print"));
            super.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("print"));
            super.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("print"));
        }

        public void actionPerformed(ActionEvent e) {
            pane.doPrintActions();
        }
    }
}
