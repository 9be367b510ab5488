/*
 * Dialog that wraps a caller-supplied panel, with a save mode and a plain mode. In save mode the
 * OK button is relabelled Save and also fires a dismissal with code 1, while accept() returns
 * false; in plain mode accept() returns true. Callers add content with addContent, then show it
 * with showSummaryDialog.
 */
package com.brabetor.client.classification;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.gui.GUIUtils;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class UdGroupSelectionDialog extends ATRDialog
{
    private final boolean isSaveDialog;

    public UdGroupSelectionDialog(Component parentPanel, String title, boolean isSaveDialog)
    {
        // The owner is the nearest Frame ancestor of parentPanel, or null if there is none.
        super(getParentFrame(parentPanel), title, true, 1);

        this.isSaveDialog = isSaveDialog;

        if(isSaveDialog) {
            btOk.setText(ATRResource.getString("button.Save"));
            // Added on top of whatever the base dialog already attaches to btOk.
            btOk.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    fireDialogDismissed(1);
		}
	    });
	}
        btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
        btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
	}

    private static Frame getParentFrame(Component parentPanel)
    {
        // SwingUtilities returns null when no Frame encloses the component.
        return (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parentPanel);
	}

    protected boolean accept()
    {
        return !isSaveDialog;
	}

    public void addContent(JPanel contentPanel)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        // One cell with weight 1.0 in both directions and fill BOTH, so the content takes all
        // extra space, inside a 10-pixel margin on each side.
        panel.add(contentPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

        this.getMainContainer().add(panel, "Center");
	}

    public void showSummaryDialog(int width, int height)
    {
        // Centering uses the packed size; setSize afterwards keeps the same top-left corner, so a
        // size different from the packed one is not recentred.
        pack();
        setResizable(true);
        GUIUtils.centerWindow(this);
        setSize(width, height);
        setVisible(true);
	}
}
