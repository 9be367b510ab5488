/*
 * Hosts a FIA data control launch panel inside a LaunchInternalFrame and hands execution to it.
 * The constructor passes both managed objects to the superclass first, then builds the panel from
 * the inherited moAccess field and centers it. The execute override returns the panel's commit
 * result as its success flag.
 */
package com.brabetor.attrib.client.frames;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.checks.fiadatacontrol.launch.LaunchFiaDataControlPanel;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;

import java.awt.BorderLayout;

@SuppressWarnings("serial")
public class LaunchFiaDataControlIFrame extends LaunchInternalFrame
{
	private final LaunchFiaDataControlPanel dataControlPanel;

	/**
	 * Instantiates a new launch FIA data control internal frame.
	 * 
	 * @param unitRightMo
	 *            the unit right mo
	 * @param fiaDataControlMo
	 *            the code mo
	 */
	public LaunchFiaDataControlIFrame(final ManagedObject unitRightMo, final ManagedObject fiaDataControlMo)
	{
		super(unitRightMo, fiaDataControlMo);
		setTitle(ATRResource.getString("fiaDataControls") + " - " + ATRResource.getString("Execution"));

		// The panel gets the unit-right object, not fiaDataControlMo, along with moAccess;
		// moAccess is only read after super() has run.
		dataControlPanel = new LaunchFiaDataControlPanel(moAccess, unitRightMo);
		getContentPane().add(dataControlPanel, BorderLayout.CENTER);

		setMaximizable(true);
		setResizable(true);
		this.pack();
	}

	/*
	 * (non-Javadoc)
	 * @see com.brabetor.client.frames.LaunchInternalFrame#execute()
	 */
	@Override
	protected boolean execute()
	{
		// Whatever commit returns, true or false, becomes execute's result.
		return dataControlPanel.commit();
	}
}
