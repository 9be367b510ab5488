/*
 * Button whose tooltips are coloured as for Access.NONE and appear after a short delay.
 */
package com.brabetor.attrib.client.panels.transaction;

import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.utils.TooltipsUtils;

import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;

@SuppressWarnings("serial")
class RedToolTipButton extends JButton {
    RedToolTipButton(final String text) {
        super(text);

        // The ToolTipManager is shared, so every construction sets a 100 ms initial delay for all
        // tooltips in the application.
        ToolTipManager.sharedInstance().setInitialDelay(100); // 100 ms
    }

    @Override
    public JToolTip createToolTip() {
        final JToolTip tip = super.createToolTip();
        TooltipsUtils.updateColors(tip, Access.NONE);
        return tip;
    }
}
