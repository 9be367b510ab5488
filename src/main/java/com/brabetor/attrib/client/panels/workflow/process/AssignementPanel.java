/*
 * Empty Swing panel with a protected flush hook that does nothing here.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import javax.swing.JPanel;

public class AssignementPanel extends JPanel {

    protected void flush() {
        // do nothing
    }

}
