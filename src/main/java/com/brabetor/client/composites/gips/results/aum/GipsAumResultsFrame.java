/*
 * Internal frame that hosts a GipsAumPanel and passes isModified, commit, showResults and the
 * delete button straight to it. The constructor renames Cancel to Close, hides OK and shows Apply.
 * It then empties the command bar and rebuilds it as a GridBag row, with the Remove button on the
 * left and Apply and Close aligned right. The frame keeps no result data of its own.
 */
package com.brabetor.client.composites.gips.results.aum;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Frame handles AUM results.
 * 
 */
public class GipsAumResultsFrame extends ATRInternalFrame {

    private final GipsAumPanel gipsAumPanel;

    /**
     * 
     * @param unitRightMo
     *            the UnitRight mo.
     * @param screenCodeMo
     *            the ScreenCode mo.
     */
    public GipsAumResultsFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        // The superclass constructor must run first, because it provides moAccess,
        // isRightReadOnly, the buttons and pnCommand used below.
        super(unitRightMo, screenCodeMo);
        btCancel.setText(ATRResource.getString("button.Close"));
        btOk.setVisible(false);
        btApply.setVisible(true);

        // isRightReadOnly from the superclass is passed into the panel, so read-only rights reach
        // the editable content.
        gipsAumPanel = new GipsAumPanel(moAccess, isRightReadOnly);
        getContentPane().add(gipsAumPanel, BorderLayout.CENTER);
        setFrameIcon(IconsResource.getImageIcon("gips.results.aum"));
        setMinimumSize(new Dimension(400, 300));
        setResizable(true);
        setTitle(moAccess.getDescriptionHandler().getName(GipsFirmResultType.INSTANCE));
        // Removes the default button layout; btApply and btCancel are added again inside
        // createButtonsPanel.
        pnCommand.removeAll();
        pnCommand.setLayout(new GridBagLayout());
        // Weights 0.1 and 0.3 share the row's extra width, and the buttons panel, filled BOTH,
        // takes most of it.
        pnCommand.add(createDeleteAUMResultsButton(),
                new GridBagConstraints(0, 0, 1, 1, 0.1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        pnCommand.add(createButtonsPanel(),
                new GridBagConstraints(1, 0, 1, 1, 0.3, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
        // Packs only after every component is in place, so the frame size covers the rebuilt
        // command bar.
        pack();
    }

    /**
     * Changes are held by the panel, so the frame asks it both whether anything changed and to
     * commit.
     */
    @Override
    protected boolean isModified() {
        return gipsAumPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return gipsAumPanel.commit();
    }

    private JPanel createButtonsPanel() {
        JPanel pnValidateBtn = new JPanel();
        pnValidateBtn.setLayout(new FlowLayout(FlowLayout.RIGHT));
        pnValidateBtn.add(btApply);
        pnValidateBtn.add(btCancel);
        return pnValidateBtn;
    }

    private JButton createDeleteAUMResultsButton() {
        JButton deleteAUMResultsButton = new JButton(ATRResource.getString("button.Remove") + "...",
                IconsResource.getImageIcon("purge"));

        deleteAUMResultsButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The frame does no deletion itself; the panel handles all of the removal.
                gipsAumPanel.deleteAUMResults();
            }
        });
        // The fixed name lets code find this button by its component name.
        deleteAUMResultsButton.setName("deleteAUMButton");
        return deleteAUMResultsButton;
    }

    public void showResults(Integer firmId, Date beginDate, Date endDate) {
        gipsAumPanel.showResults(firmId, beginDate, endDate);
    }
}
