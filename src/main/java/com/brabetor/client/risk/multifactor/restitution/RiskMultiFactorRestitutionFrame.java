/*
 * Internal frame that shows the restitution panel as a read-only results view: OK is hidden,
 * Cancel takes the Close text, and both isModified and commit return false. The command bar is
 * rebuilt with shortcut buttons on the left that open the purge and launcher frames, each given
 * the panel's selection provider, and the apply and close buttons on the right.
 * initialiseSelection passes a portfolio, a configuration and a date straight to the panel.
 */
package com.brabetor.client.risk.multifactor.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.risk.multifactor.launcher.OpenRiskMultiFactorLauncherFrameAction;
import com.brabetor.client.risk.multifactor.launcher.OpenRiskMultifactorPurgeResultsFrameAction;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;

public class RiskMultiFactorRestitutionFrame extends ATRInternalFrame {

    private final RiskMultiFactorRestitutionPanel riskMultiFactorPanel;
    
    public RiskMultiFactorRestitutionFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        
        // Cancel borrows the close button's text, so it reads as a plain close button.
        btCancel.setText(getBtClose().getText());
        btOk.setVisible(false);
        
        // The panel must exist before the shortcut buttons are made, because both actions take its
        // selection provider.
        riskMultiFactorPanel = new RiskMultiFactorRestitutionPanel(moAccess, TechWrapper.getInstance());
        getContentPane().add(riskMultiFactorPanel, BorderLayout.CENTER);
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        setMinimumSize(new Dimension(700, 400));
        setMaximizable(true);
        setResizable(true);
        setTitle(ATRResource.getString("riskExAnteMultiFactor.results"));
        
        setFrameIcon(IconsResource.getImageIcon("action.restitution-risk-ExanteMultiFactor"));
        
        // The inherited command buttons are removed first, then only Apply and Cancel are added
        // back in the new layout.
        pnCommand.removeAll();
        JPanel pnValidateBtn = new JPanel();
        pnValidateBtn.setLayout(new FlowLayout(FlowLayout.RIGHT));
        pnValidateBtn.add(btApply);
        pnValidateBtn.add(btCancel);
        
        JPanel pnRunBtn = new JPanel();
        pnRunBtn.setLayout(new FlowLayout(FlowLayout.LEFT));        
        pnRunBtn.add(createRiskMultifactorPurgeResultsShortcut());
        pnRunBtn.add(createLaunchRiskMultifactorShortcut());
        // The shortcut panel has a fixed width of 400 and the height of the Cancel button, so both
        // halves of the bar line up.
        pnRunBtn.setPreferredSize(new Dimension(400,btCancel.getPreferredSize().height));
        
        pnCommand.setLayout(new GridBagLayout());
        // Column weights of 0.1 and 0.3 split extra width roughly one to three between shortcuts
        // and validation buttons, and only the right panel takes vertical weight.
        pnCommand.add(pnRunBtn, new GridBagConstraints(0, 0, 1, 1, 0.1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        pnCommand.add(pnValidateBtn, new GridBagConstraints(1, 0, 1, 1, 0.3, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        pack();
    }

    /**
     * Nothing can be edited here, so there is never unsaved state to report.
     */
    protected boolean isModified() {
        return false;
    }
    
    /**
     * There is nothing to save, so this returns false without doing any work.
     */
    protected boolean commit() {
        return false;
    }
    
    public void initialiseSelection(Integer portfId, Integer configId, Date date) {
        riskMultiFactorPanel.initialiseSelection(portfId, configId, date);
    }

    private JButton createLaunchRiskMultifactorShortcut() {
        OpenRiskMultiFactorLauncherFrameAction riskMultifactorFrameAction =
            new OpenRiskMultiFactorLauncherFrameAction(moAccess, riskMultiFactorPanel.getSelectionProvider());
        return new JButton(riskMultifactorFrameAction);
    }

    private JButton createRiskMultifactorPurgeResultsShortcut() {
        OpenRiskMultifactorPurgeResultsFrameAction openRiskMultifactorPurgeResultsFrameAction =
            new OpenRiskMultifactorPurgeResultsFrameAction(moAccess, riskMultiFactorPanel.getSelectionProvider());
        
        return new JButton(openRiskMultifactorPurgeResultsFrameAction);
    }
}
