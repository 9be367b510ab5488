/*
 * Builds the internal frame that launches IRR calculations. A CalculateIrrPanel fills the centre
 * and forwards launches to the inner IrrCalculateActionHandler, which passes them to
 * IrrBatchWrapper with the current user's id. The base frame's command bar is rebuilt with a purge
 * button on the left and the execute and close buttons on the right. The purge button opens a
 * purge frame filled from the panel's current portfolio, date and configuration, and disposing the
 * frame disposes the panel first.
 */
package com.brabetor.client.eqafia.irr;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.eqafia.IrrBatchWrapper;
import com.brabetor.client.eqafia.launch.ActionHandler;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.types.ExecutionCalculFrameType;
import com.brabetor.client.framemanager.types.IrrPurgeFrameType;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.eqafia.types.IrrOption;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ExecutionCalculIrrMoIFrame extends LaunchInternalFrame {

    private final CalculateIrrPanel executionCalculMoPanel;

    @FrameBuilder
    public ExecutionCalculIrrMoIFrame(ManagedObject unitRight, ManagedObject codeMo) {
        super(unitRight, codeMo);
        setName(ExecutionCalculIrrMoIFrame.class.getName());
        setTitle(ATRResource.getString("frame.Calcul.Irr"));
        setFrameIcon(IconsResource.getImageIcon("irr.run"));
        // moAccess and isRightReadOnly are inherited from LaunchInternalFrame and are read only
        // after super(...) has run; the handler is an inner instance, so its launches use this
        // frame's moAccess.
        executionCalculMoPanel = new CalculateIrrPanel(moAccess, new IrrCalculateActionHandler(), isRightReadOnly);

        //The button creation and handling
        getPnCommand().removeAll();
        // The command bar is emptied just above, so the base frame's execute and close buttons are
        // re-added here in a right-aligned row.
        JPanel pnValidateBtn = new JPanel();
        pnValidateBtn.setLayout(new FlowLayout(FlowLayout.RIGHT));
        pnValidateBtn.add(getBtnExecute());
        pnValidateBtn.add(getBtnClose());
        JPanel pnPurge = new JPanel();
        pnPurge.setLayout(new FlowLayout(FlowLayout.LEFT));
        pnPurge.add(createPurgeButton());
        getPnCommand().setLayout(new GridBagLayout());
        // Column weights 0.1 and 0.3 split spare width 1:3, so 400 extra pixels give 100 to the
        // purge side and 300 to the execute and close side.
        getPnCommand().add(pnPurge, new GridBagConstraints(0, 0, 1, 1, 0.1, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        getPnCommand().add(pnValidateBtn, new GridBagConstraints(1, 0, 1, 1, 0.3, 1,
                GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        getContentPane().add(executionCalculMoPanel, BorderLayout.CENTER);

        // Calling pack() after setting the preferred size makes the frame open at 700 by 400.
        setPreferredSize(new Dimension(700, 400));
        pack();
    }

    @Override
    public void dispose() {
        executionCalculMoPanel.dispose();
        super.dispose();
    }

    private JButton createPurgeButton() {
        JButton btResultsPurge = new JButton(
                ATRResource.getStringWithEllipse("Purge"),
                IconsResource.getImageIcon("purge"));
        btResultsPurge.addActionListener(e -> {
            // Portfolio, date and configuration are read from the panel when the button is
            // clicked, so the purge frame gets the current selection rather than the one present
            // at construction.
            ManagedObject frameMo = IrrPurgeFrameType.frameMo(
                    executionCalculMoPanel.getPortfolioId(),
                    executionCalculMoPanel.getDate(),
                    executionCalculMoPanel.getConfigurationId());
            FrameManager.open(frameMo);
        });
        // Enablement is decided once, from the IRR purge unit right, when the button is built.
        btResultsPurge.setEnabled(moAccess.isAccessible(ExecutionCalculFrameType.CalculType.IRR.getPurgeUnitRight()));
        return btResultsPurge;
    }


    /**
     * Starts the launch through the panel and returns true regardless of what launch() did.
     */
    protected boolean execute() {
        executionCalculMoPanel.launch();
        return true;
    }

    public class IrrCalculateActionHandler implements ActionHandler<IrrOption> {

        @Override
        public void launchAttributionSingleDate(SelectedEntities selectedEntities, CalculationPeriods periods, SingleDate singleDate, IrrOption option) throws Exception {
            IrrBatchWrapper.getInstance().launchIrrAttribSingleDate(selectedEntities, periods, singleDate, option, moAccess.getUserId());
        }

        @Override
        public void launchAttributionMultiDates(SelectedEntities selectedEntities, CalculationPeriods periods, MultiDates multiDates, IrrOption option) throws Exception {
            IrrBatchWrapper.getInstance().launchIrrAttribMultiDates(selectedEntities, periods, multiDates, option, moAccess.getUserId());
        }
    }
}
