/*
 * Builds an internal frame that hosts one of two calculation panels and routes every button to the
 * chosen panel. The constructor uses the withHistoric flag to pick the historical or the plain
 * panel. Both panels receive the same AUM functor and returns-and-statistics functor. The
 * constructor then replaces the inherited command bar with a left-aligned purge group and a
 * right-aligned execute/close group. Execute and both purge buttons call methods on the panel, so
 * the frame does no calculation itself, and execute() just returns false.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.gips.results.compositeresults.GipsReturnsAndStatsFunctor;
import com.brabetor.client.composites.gips.results.firmresults.GipsAUMFunctor;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Launch frame for calculations (AUM or composite returns and statistics).
 */
public class LaunchGipsComputeResultsFrame extends LaunchInternalFrame
{
    public LaunchGipsComputeResultsFrame(ManagedObject unitRightMo, ManagedObject codeMo, boolean withHistoric)
    {
        super(unitRightMo, codeMo);

        setFrameIcon(IconsResource.getImageIcon("action_treatment"));

        // Both functors get this frame and the current user id from the inherited moAccess, which
        // is read only after the super constructor has run.
        final GipsAUMFunctor.CalculationAUMFunctor aumFunctor = new GipsAUMFunctor.CalculationAUMFunctor(this, moAccess.getUserId());
        final GipsReturnsAndStatsFunctor returnsAndStatsFunctor = new GipsReturnsAndStatsFunctor(this, moAccess.getUserId());
        // Declared final so the anonymous execute listener below can capture whichever panel the
        // branch assigns.
        final AbstractLaunchGipsCalculationPanel launchPanel;
        if (withHistoric)
        {
            setTitle(ATRResource.getString("gipsComputeResults.historic"));
            launchPanel = new LaunchGipsHistoricalCalculationResultsPanel(returnsAndStatsFunctor, aumFunctor, moAccess);
        }
        else
        {
            setTitle(ATRResource.getString("gipsComputeResults"));
            launchPanel = new LaunchGipsCalculationsPanel(returnsAndStatsFunctor, aumFunctor, moAccess);
        }
        this.getContentPane().add(launchPanel, BorderLayout.CENTER);

        // The execute button comes from the parent frame. Its click starts the calculation on the
        // panel directly, without going through execute().
        getBtnExecute().setVisible(true);
        getBtnExecute().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                launchPanel.launchCalculation();
            }
        });

        // The inherited command panel is emptied before relayout. createButtonsPanel puts the
        // inherited execute and close buttons back into a new sub-panel, so they appear only once.
        getPnCommand().removeAll();
        getPnCommand().setLayout(new GridBagLayout());
        // GridBagLayout shares extra width by weightx: purge group 0.1 and button group 0.3. For
        // example, 400 spare pixels give roughly 100 to the purge side and 300 to the button side.
        getPnCommand().add(createPurgeButtonsPanel(launchPanel), new GridBagConstraints(0, 0, 1, 1, 0.1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        getPnCommand().add(createButtonsPanel(), new GridBagConstraints(1, 0, 1, 1, 0.3, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Preferred and minimum size are both set to MAX_DIMENSION before pack(), so pack() sizes
        // the frame to that dimension and it cannot be shrunk below it.
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        setMinimumSize(JComponentUtils.MAX_DIMENSION);
        setResizable(true);
        setMaximizable(true);
        pack();
    }

    private JPanel createPurgeButtonsPanel(final AbstractLaunchGipsCalculationPanel launchPanel)
    {
        JPanel pnPurge = new JPanel();
        pnPurge.setLayout(new FlowLayout(FlowLayout.LEFT));
        pnPurge.add(createDeleteCompositeResultsButton(launchPanel));
        pnPurge.add(createDeleteAUMResultsButton(launchPanel));
        return pnPurge;
    }

    private JPanel createButtonsPanel()
    {
        JPanel pnValidateBtn = new JPanel();
        pnValidateBtn.setLayout(new FlowLayout(FlowLayout.RIGHT));
        pnValidateBtn.add(getBtnExecute());
        pnValidateBtn.add(getBtnClose());
        return pnValidateBtn;
    }

    /**
     * Builds the purge button for composite results. Its click only delegates to the panel, which
     * handles any confirmation implied by the trailing "..." in the label.
     */
    private JButton createDeleteCompositeResultsButton(final AbstractLaunchGipsCalculationPanel launchPanel)
    {
        final JButton deleteButton = new JButton(ATRResource.getString("gips.purge.results") + "...", IconsResource.getImageIcon("purge"));

        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                launchPanel.deleteCompositeResults();
            }
        });
        deleteButton.setName("deleteButton");
        return deleteButton;
    }

    /**
     * Same pattern as the composite purge button, but the click calls deleteAUMResults on the
     * panel instead.
     */
    private JButton createDeleteAUMResultsButton(final AbstractLaunchGipsCalculationPanel launchPanel)
    {
        final JButton deleteAUMResultsButton = new JButton(ATRResource.getString("gips.purge.AUM") + "...", IconsResource.getImageIcon("purge"));

        deleteAUMResultsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                launchPanel.deleteAUMResults();
            }
        });
        deleteAUMResultsButton.setName("deleteAUMButton");
        return deleteAUMResultsButton;
    }

    /**
     * Returns false without doing any work. Calculations start from the execute button listener
     * wired in the constructor.
     */
    public boolean execute()
    {
        return false;
    }
}
