package com.brabetor.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;

/**
 * 
 * The status bar is situated at the bottom of the application frame an
 * shows usually some information to the user whithout disturbing hir work.
 * The information is truncated after a given time.
 * The status bar has a glue ability to welcome additional information components
 * 
 */
public class GUIStatusBar extends JPanel implements ActionListener {

    /**
     * defines a border for the status bar
     */
    private static final Border border = new SoftBevelBorder(
            SoftBevelBorder.LOWERED);

    /**
     * defines the insets for the underlaying components
     */
    private static final Insets insets = new Insets(0, 2, 0, 0);

    /**
     * swing label for displaying the information
     */
    private final JLabel label;

    /**
     * timer for displaying the information only for some time
     */
    private final Timer timer = new Timer(5000, this);

    /**
     * gridbag constraints for the underlaying components
     */
    private final GridBagConstraints gbc;

    /**
     * Constructor, sets to default values
     */
    public GUIStatusBar() {
        super();
        setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        // The first component, the message label, takes all extra horizontal space.
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.ipady = 0;
        gbc.ipadx = 2;

        label = new JLabel();
        label.setBorder(border);
        add(label, gbc);

        // The constraints are then changed for components added later. They are fixed width, fill
        // vertically and have 2px left insets, and the same gbc object is reused.
        gbc.ipadx = 0;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weightx = 0;
        gbc.insets = insets;

        super.setOpaque(true);
    }

    /**
     * add a new component to the status bar
     *
     * @param  c already inizialized component to add
     */
    public void addStatusComponent(JComponent c) {
        c.setBorder(border);
        // Each component passes through the same border instance, so all status components share
        // it.
        add(c, gbc);
    }

    /**
     * Sets an computed status text.
     *
     * @param   text           STring to display
     * @param   expires        true to clear the text after 5 seconds
     */
    public synchronized void setText(String text, boolean expires) {
        if (text == null)
            text = "";
        label.setText(text);
        // A restart resets the 5-second countdown, so each new expiring message gets the full
        // interval.
        if (expires) {
            if (timer.isRunning())
                timer.restart();
            else
                timer.start();
        } else {
            // A permanent message stops any pending expiry so that an earlier timer cannot clear
            // it.
            if (timer.isRunning())
                timer.stop();
        }
    }

    /**
     * action listener to timer. This action listener is informed by
     * the timer developing after 5 seconds and resets the information
     * string from the label. 
     *
     * @param   evt            needed for superclass
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Clearing passes expires=false, which stops the repeating Timer so that it does not
        // fire again until a new expiring message is set.
        this.setText(null, false);
    }

    public void stopAllThreads() {
    }
}
