/*
 * Sets up a non-resizable internal window for launching composite checks. The constructor builds a
 * LaunchCompositeChecksPanel, puts it in the centre, and rebuilds the command bar so it holds only
 * the execute and close buttons. Running the window hands off to the panel's commit. Initial
 * selection parameters go to the panel through the FrameInit method.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class LaunchCompositeChecksFrame extends LaunchInternalFrame {

    /**
     * Created once in the constructor, so execute and the init method can always reach it.
     */
    private final LaunchCompositeChecksPanel checkPanel;

    @FrameBuilder
    public LaunchCompositeChecksFrame() {
        // The no-argument form passes a fixed right and screen code to the main constructor.
        this(TechUnitRightType.LAUNCH_GIPS_CHECK, ScreenCodesType.GIPS_CHECK_RUN);
    }

    public LaunchCompositeChecksFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(unitRightMo, codeMo);

        setTitle(ATRResource.getString("check.gips.composite"));

        // Filtering is turned on before the panel is built, so the panel gets moAccess already set
        // up that way.
        moAccess.useFiltering(PortfolioType.INSTANCE);

        checkPanel = new LaunchCompositeChecksPanel(moAccess);

        // Whatever the parent put in the command bar is cleared first; only execute and close are
        // added back, right-aligned.
        getPnCommand().removeAll();
        JPanel pnValidateBtn = new JPanel();
        pnValidateBtn.setLayout(new FlowLayout(FlowLayout.RIGHT));
        pnValidateBtn.add(getBtnExecute());
        pnValidateBtn.add(getBtnClose());
        getPnCommand().setLayout(new GridBagLayout());
        // Column 1, row 0, weights 0.3 by 1.0, anchored east and filling both ways inside the
        // GridBag command bar.
        getPnCommand().add(pnValidateBtn,
                new GridBagConstraints(1, 0, 1, 1, 0.3, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));

        getContentPane().add(checkPanel, BorderLayout.CENTER);
        setFrameIcon(IconsResource.getImageIcon("run.check"));
        // The minimum size is set before pack so pack cannot shrink the window below 800 by 280.
        setMinimumSize(new Dimension(800, 280));
        pack();

        setResizable(false);
        setMaximizable(false);
    }

    protected boolean execute() {
        // The panel's commit result is returned unchanged.
        return checkPanel.commit();
    }

    @FrameInit
    public void initialseSelection(@FrameParameter("entitySelectionMode") EntitySelectionMode entitySelectionMode, @FrameParameter("selectedMoKey") Key selectedMoKey) {
        // Both frame parameters go straight to the panel, which already exists because the
        // constructor created it.
        checkPanel.initialiseSelection(entitySelectionMode, selectedMoKey);
    }
}
