package com.brabetor.gui.textfield;

import com.brabetor.client.functor.RefreshFunctor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field for searching: while empty and without focus it shows a grey hint, and a short while
 * after each change of its text it runs its refresh functor (so that typing a word refreshes once).
 * Escape clears the text.
 */
public class SearchTextField extends JTextField {

    /**
     * Time after the last change of the text before the refresh functor runs, in milliseconds.
     */
    private static final int REFRESH_DELAY = 300;

    private String hintText;
    private RefreshFunctor refreshFunctor = RefreshFunctor.NULL;
    private final Timer refreshTimer;

    public SearchTextField() {
        refreshTimer = new Timer(REFRESH_DELAY, e -> refreshFunctor.refresh());
        refreshTimer.setRepeats(false);

        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                refreshTimer.restart();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                refreshTimer.restart();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                refreshTimer.restart();
            }
        });

        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "clearSearch");
        getActionMap().put("clearSearch", new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                reset();
            }
        });
    }

    /**
     * The grey text shown while the field is empty and has not the focus.
     */
    public void setHintText(final String hintText) {
        this.hintText = hintText;
        repaint();
    }

    /**
     * What to run when the text has changed.
     */
    public void setRefreshFunctor(final RefreshFunctor refreshFunctor) {
        this.refreshFunctor = refreshFunctor == null ? RefreshFunctor.NULL : refreshFunctor;
    }

    /**
     * Clears the text; the refresh functor then runs as for any change.
     */
    public void reset() {
        setText("");
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        if (hintText == null || !getText().isEmpty() || hasFocus()) {
            return;
        }
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setColor(Color.GRAY);
            g2.setFont(getFont().deriveFont(Font.ITALIC));
            final Insets insets = getInsets();
            final int baseline = insets.top + (getHeight() - insets.top - insets.bottom
                    + g2.getFontMetrics().getAscent() - g2.getFontMetrics().getDescent()) / 2;
            g2.drawString(hintText, insets.left, baseline);
        } finally {
            g2.dispose();
        }
    }

    @Override
    protected void processFocusEvent(final FocusEvent e) {
        super.processFocusEvent(e);
        // The hint shows or hides with the focus.
        repaint();
    }
}
