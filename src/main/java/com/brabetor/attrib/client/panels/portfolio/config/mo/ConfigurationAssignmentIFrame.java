/*
 * Internal frame that hosts a ConfigurationAssignmentPanel and hands its modified state and its
 * commit to that panel. The constructor removes the OK and Close buttons. It relabels Apply as
 * Save and shows Cancel with the Close button's text. The frame framework creates the frame
 * through the no-argument constructor and then calls selectConfiguration with named parameters.
 * That call opens either a specific assignment or just a portfolio.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class ConfigurationAssignmentIFrame extends ATRInternalFrame {

    private final ConfigurationAssignmentPanel configurationAssignmentPanel;

    @FrameBuilder
    public ConfigurationAssignmentIFrame() {
        this(TechUnitRightType.PORTFOLIO_CONFIG, ScreenCodesType.PORTFOLIO_CONFIGURATION);
    }

    public ConfigurationAssignmentIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);

        pnCommand.remove(getBtOk());
        pnCommand.remove(getBtClose());

        getBtApply().setVisible(true);
        getBtApply().setText(ATRResource.getString("button.Save"));

        getBtCancel().setVisible(true);
        // The Close button was only removed from the command panel, so its text can still be read
        // here.
        getBtCancel().setText(getBtClose().getText());

        // The panel is created after the base constructor has run, because it uses the moAccess
        // and isRightReadOnly state that constructor sets up.
        configurationAssignmentPanel = new ConfigurationAssignmentPanel(moAccess, isRightReadOnly);
        getContentPane().add(configurationAssignmentPanel, BorderLayout.CENTER);

        setFrameIcon(IconsResource.getImageIcon("portfolio.configuration"));
        setTitle(ATRResource.getString("menu.portfolioConfiguration"));
        setMinimumSize(new Dimension(800, 500));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);

        pack();
    }

    @Override
    protected boolean isModified() {
        return configurationAssignmentPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return configurationAssignmentPanel.commit();
    }

    @FrameInit
    public void selectConfiguration(@FrameParameter("portfId") Integer portfId,
            @FrameParameter("configId") Integer configId,
            @FrameParameter("beginDate") Date beginDate) {
        // A specific assignment needs both a configuration id and a begin date. If either is
        // missing, only the portfolio is selected.
        if (configId != null && beginDate != null) {
            configurationAssignmentPanel.selectConfiguration(portfId, configId, beginDate);
        } else {
            configurationAssignmentPanel.selectPortfolio(portfId);
        }
    }
}
