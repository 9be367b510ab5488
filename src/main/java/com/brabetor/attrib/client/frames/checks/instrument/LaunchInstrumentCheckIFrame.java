/*
 * Shows the instrument data check launch panel in a resizable internal frame. Both managed objects
 * go to the parent frame, and the launch object also sets up the panel. execute returns the result
 * of the panel's commit.
 */
package com.brabetor.attrib.client.frames.checks.instrument;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.checks.instrument.launch.LaunchInstrumentCheckPanel;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class LaunchInstrumentCheckIFrame extends LaunchInternalFrame
{

	private final LaunchInstrumentCheckPanel launchInstrumentCheckPanel;

	public LaunchInstrumentCheckIFrame(ManagedObject launchInstrumentsDataChecks, ManagedObject instrumentsDataChecks )
	{
		super(launchInstrumentsDataChecks, instrumentsDataChecks);
		setTitle(ATRResource.getString("menu.instruments.data.checks") + " - " + ATRResource.getString("Execution"));
		launchInstrumentCheckPanel = new LaunchInstrumentCheckPanel(moAccess, launchInstrumentsDataChecks);
		getContentPane().add(launchInstrumentCheckPanel, BorderLayout.CENTER);
		setMaximizable(true);
		setResizable(true);
		setMinimumSize(new Dimension(600, 630));
		pack();
		// The help provider is taken from the panel after pack, so help lookups use the panel's
		// own help IDs.
		setHelpIDProvider(launchInstrumentCheckPanel.getHelpIDProvider());
	}

	@Override
	protected boolean execute()
	{
		return launchInstrumentCheckPanel.commit();
	}

}
