/*
 * Internal frame that shows a KpiResultHistoricPanel, built on the frame's inherited moAccess,
 * with a close button and no OK button; isModified and commit defer to that panel.
 */
package com.brabetor.attrib.client.panels.workflow.kpi;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class KpiResultHistoricIFrame extends ATRInternalFrame {

    private final KpiResultHistoricPanel kpiResultPanel;

    public KpiResultHistoricIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {

        super(unitRightMo, codeMo);
        
        // The cancel button takes the close button's text, and OK is hidden below, so the frame
        // has no separate confirm action.
        btCancel.setText(getBtClose().getText());

        btOk.setVisible(false);

        setTitle(ATRResource.getString("workflow.historic.kpi"));
        setFrameIcon(IconsResource.getImageIcon("charts"));
        
        kpiResultPanel = new KpiResultHistoricPanel(moAccess);
        
        getContentPane().add(kpiResultPanel, BorderLayout.CENTER);
        setMinimumSize(new Dimension(900, 400));
        // The frame can grow up to MAX_DIMENSION but never shrinks below 900x400; pack applies
        // these sizes.
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        pack();
    }

    @Override
    protected boolean isModified() {
        return kpiResultPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return kpiResultPanel.commit();
    }
}
