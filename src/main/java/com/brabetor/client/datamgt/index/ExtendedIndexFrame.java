/*
 * Internal frame that shows the extension data of one composite index in an ExtendedIndexPanel.
 * The frame's isModified and commit answer for that panel by handing the calls to it.
 */
package com.brabetor.client.datamgt.index;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

class ExtendedIndexFrame extends ATRInternalFrame {

    private final ExtendedIndexPanel extendedIndexPanel;

    ExtendedIndexFrame(ManagedObject indexMo, MoAccess moAccess, boolean isRightReadOnly) {
        // The superclass is given the INDEX unit right.
        super(TechUnitRightType.INDEX);
        btCancel.setText(ATRResource.getString("button.Close"));
        // Cancel is relabelled Close, Apply is shown and OK is hidden, so changes are saved
        // through Apply.
        btApply.setVisible(true);
        btOk.setVisible(false);
        setFrameIcon(IconsResource.getImageIcon("action.indice-caract"));
        String indexName = indexMo.get(CompositeIndexType.INDEX_NAME);
        // The title combines the index name with a localized panel title.
        setTitle(indexName + " - " + ATRResource.getString("data.extensibility.panel.title"));
        extendedIndexPanel = new ExtendedIndexPanel(indexMo, moAccess, isRightReadOnly);
        getContentPane().add(extendedIndexPanel, BorderLayout.CENTER);
        JComponentUtils.resizeComponent(this, JComponentUtils.MAX_DIMENSION);
        pack();
    }

    @Override
    protected boolean isModified() {
        return extendedIndexPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return extendedIndexPanel.commit();
    }
}
