/*
 * Internal frame that hosts a ListOfValuePanel for the frame's object access and passes
 * modification checks, commit and disposal to it. The command bar shows Apply with the OK icon and
 * Close with the Cancel icon, while OK is hidden and Cancel removed.
 */
package com.brabetor.attrib.client.panels.reporting.lov;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class ListOfValueIFrame extends ATRInternalFrame {

    private final ListOfValuePanel listofValuesPanel;

    public ListOfValueIFrame(final ManagedObject lovFusMo, final ManagedObject prompFusMo) {
        super(lovFusMo, prompFusMo);

        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        getBtApply().setIcon(getBtOk().getIcon());
        getBtClose().setIcon(getBtCancel().getIcon());

        pnCommand.remove(btCancel);
        getBtClose().setVisible(true);

        setTitle(ATRResource.getString("ListOfValues.title"));
        setFrameIcon(IconsResource.getImageIcon("listOfValues"));

        // The panel gets a fresh selection handler and the frame's read-only flag.
        this.listofValuesPanel = new ListOfValuePanel(this.moAccess, new MoSelectionHandler(), this.isRightReadOnly);
        getContentPane().add(this.listofValuesPanel, BorderLayout.CENTER);

        pack();
        // Sizes are set after pack, so the packed layout does not override them.
        setMinimumSize(new Dimension(800, 600));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
    }


    protected boolean isModified() {
        return this.listofValuesPanel.isModified();
    }

    protected boolean commit() {
        return this.listofValuesPanel.commit();
    }

    /**
     * The panel is disposed before the frame itself.
     */
    @Override
    public void dispose() {
        listofValuesPanel.dispose();
        super.dispose();
    }

    public ListOfValuePanel getListofValuesPanel() {
        return listofValuesPanel;
    }
}
