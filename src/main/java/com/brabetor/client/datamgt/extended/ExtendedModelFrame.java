/*
 * Shows the extended-model editor as an 800x500 internal frame that hosts an ExtendedModelPanel,
 * built from the shared type repository, the frame's access object and its read-only flag. Its
 * modification check and commit are delegated to that panel.
 */
package com.brabetor.client.datamgt.extended;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class ExtendedModelFrame extends ATRInternalFrame {
    private final ExtendedModelPanel extendedModelPanel;
    public ExtendedModelFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        super(unitRightMo, screenCodeMo);
        setTitle(ATRResource.getString("menu.extended.data"));
        setFrameIcon(IconsResource.getImageIcon("menu.extended.data"));
        extendedModelPanel = new ExtendedModelPanel(BrabetorTypesRepository.get(), moAccess, isRightReadOnly);


        // Only the Apply button is shown, and it borrows the OK icon, so saving keeps the frame
        // open and the user can go on editing other types.
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        getBtApply().setIcon(getBtOk().getIcon());

        getContentPane().add(extendedModelPanel, BorderLayout.CENTER);

        Dimension dim = new Dimension(800,500);
        setPreferredSize(dim);
        setMinimumSize(dim);
        pack();
    }

    protected boolean isModified() {
        return extendedModelPanel.isModified();
    }

    protected boolean commit() {
        return extendedModelPanel.commit();
    }
}
