/*
 * An internal frame for launching an ex ante risk run. It places a launcher panel in its centre
 * and sizes itself from a preferred size of 760 by 350. When the frame runs its execute step, it
 * hands the result of the panel's commit back as its own result.
 */
package com.brabetor.client.risk.exante.launcher;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Launcher frame for ex ante risk
 */
public class RiskExAnteLauncherFrame extends LaunchInternalFrame
{
    /**
     * Field initializers run after the superclass constructor returns, so the panel receives
     * moAccess as that constructor left it.
     */
    private final RiskExAnteLauncherPanel launchPanel = new RiskExAnteLauncherPanel( moAccess );

    public RiskExAnteLauncherFrame( ManagedObject unitRightMo, ManagedObject codeMo )
    {
        super( unitRightMo, codeMo);
        getContentPane().add( launchPanel, BorderLayout.CENTER );
        setTitle( ATRResource.getString("RiskTreatmentFrame.risk.exAnte.run"));
        setPreferredSize( new Dimension( 760, 350 ) );
        setResizable( true );
        setMaximizable( true );
        // Lays the frame out at the preferred size set just above.
        pack();
    }

    @Override
    protected boolean execute()
    {
        return launchPanel.commit();
    }
}
