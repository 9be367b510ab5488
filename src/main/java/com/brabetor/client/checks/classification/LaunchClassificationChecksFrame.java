/*
 * Provides the internal frame that launches classification checks. It hosts a
 * LaunchClassificationChecksPanel and rebuilds the command bar as purge, execute and close.
 * Executing delegates to the panel's commit. The purge button opens a purge frame for the panel's
 * date range and either its portfolio or its index.
 */
package com.brabetor.client.checks.classification;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ClassificationInspectionPurgeFrameType;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;

public class LaunchClassificationChecksFrame extends LaunchInternalFrame {

    private final LaunchClassificationChecksPanel classifPanel;
    
    public LaunchClassificationChecksFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        setTitle(ATRResource.getString("menu.data.consistency.checks")  +  " - " + ATRResource.getString("check.classification"));
        // Uses the moAccess inherited from LaunchInternalFrame.
        classifPanel = new LaunchClassificationChecksPanel(super.moAccess, new MoSelectionHandler());
        super.getContentPane().add(classifPanel, BorderLayout.CENTER);
        // The inherited command buttons are cleared and re-added in this order, with the purge
        // button first.
        super.getPnCommand().removeAll();
        super.getPnCommand().add(createPurgeBtn());
        super.getPnCommand().add(super.getBtnExecute());
        super.getPnCommand().add(super.getBtnClose());
        
        setFrameIcon(IconsResource.getImageIcon("action_treatment"));
        // Fixes the size, because maximizing and resizing are turned off and pack() uses this
        // preferred size.
        setPreferredSize(new Dimension(800, 400));
        setMaximizable(false);
        setResizable(false);
        pack();
    }

    private JButton createPurgeBtn() {
        JButton btResultsPurge = new JButton(ATRResource.getString("Purge") + "..."); //$NON-NLS-1$
        btResultsPurge.setIcon(IconsResource.getImageIcon("purge"));  //$NON-NLS-1$
        btResultsPurge.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Reads the panel's values at click time, not when the frame is built.
                Date beginDate = classifPanel.getBeginDate();
                Date endDate = classifPanel.getEndDate();
                Integer entityId = classifPanel.getPortfolioId();
                // The portfolio takes priority, and the index is used only when no portfolio is
                // chosen; for example, with no portfolio and index 12, the purge runs for entity
                // 12.
                boolean ptfSelected = (entityId != null);
                if (!ptfSelected) {
                    entityId = classifPanel.getIndexId();
                }
                final ManagedObject frameMo = ClassificationInspectionPurgeFrameType.frameMo(beginDate, endDate, entityId);
                FrameManager.open( frameMo );
            }
        });
        // Enabled only when the user holds the purge right. This is checked once, when the button
        // is created.
        btResultsPurge.setEnabled(moAccess.isAccessible(TechUnitRightType.LAUNCH_PURGE_INSPECTION_RESULTS));
        return btResultsPurge;
    }

    @Override
    protected boolean execute() {
        // The panel's commit result is returned as the frame's execute result.
        return classifPanel.commit();
    }

}
