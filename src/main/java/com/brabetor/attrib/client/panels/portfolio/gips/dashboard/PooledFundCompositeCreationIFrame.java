/*
 * Internal frame for creating a pooled-fund composite, holding a creation panel built from the
 * chosen fund type, underlying portfolio, firm and entity group. Help IDs, the modified check and
 * commit all come from that panel. The frame closes itself only after a successful commit.
 */
package com.brabetor.attrib.client.panels.portfolio.gips.dashboard;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class PooledFundCompositeCreationIFrame extends ATRInternalFrame {

    private final PooledFundCompositeCreationPanel creationPanel;

    PooledFundCompositeCreationIFrame(Integer pooledFundTypeId, ManagedObject underlyingPortfolioMo, ManagedObject firmMo, Integer entityGroupId) {
        super(TechUnitRightType.GIPS_COMPOSITE_DASHBOARD);

        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        setTitle(ATRResource.getString("new.gipsCompositePooledFund"));
        // Fund type 0 gets the limited pooled-fund icon; any other value, null included, gets the
        // broad one.
        if (IntegerUtils.equals(Integer.valueOf(0), pooledFundTypeId)) {
            setFrameIcon(IconRepository.LIMITED_POOLED_FUND_COMPOSITE_ICON);
        } else {
            setFrameIcon(IconRepository.BROAD_POOLED_FUND_COMPOSITE_ICON);
        }
        setName(PooledFundCompositeCreationIFrame.class.getName());

        creationPanel = new PooledFundCompositeCreationPanel(pooledFundTypeId, underlyingPortfolioMo, firmMo, entityGroupId, moAccess);
        getContentPane().add(creationPanel, BorderLayout.CENTER);

        setMinimumSize(new Dimension(700, 400));
        setPreferredSize(new Dimension(900, 500));
        pack();

        setHelpIDProvider(creationPanel.getHelpIDProvider());
    }

    @Override
    protected boolean isModified() {
        return creationPanel.isModified();
    }

    /**
     * On success the frame is disposed; a false result keeps it open. Any exception is shown in an
     * exception dialog and turned into false, so the frame stays open with the user's input.
     */
    @Override
    protected boolean commit() {
        try {
            boolean commit = creationPanel.commit();
            if (commit) {
                dispose();
            }

            return commit;
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }
}
