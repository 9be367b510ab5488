/*
 * Hosts a portfolio internal returns launch panel inside a LaunchInternalFrame and hands execution
 * to it. The constructor passes both managed objects to the superclass, sets a localized title,
 * then builds the panel from the inherited moAccess field and the second argument. The execute
 * override returns the panel's commit result.
 */
package com.brabetor.attrib.client.frames;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.client.internalperf.LaunchPortfolioInternalReturnsPanel;
import com.brabetor.core.mo.ManagedObject;

import java.awt.BorderLayout;

@SuppressWarnings("serial")
public class LaunchPortfolioInternalReturnsIFrame extends LaunchInternalFrame
{
	private final LaunchPortfolioInternalReturnsPanel panel;

	/**
	 * Instantiates a new launch portfolio internal returns internal frame.
	 * 
	 * @param launchControlMo
	 *            the unit right mo
	 * @param dataControlMo
	 *            the code mo
	 */
	public LaunchPortfolioInternalReturnsIFrame(final ManagedObject launchControlMo, final ManagedObject dataControlMo)
	{
		super(launchControlMo, dataControlMo);
		setTitle(ATRResource.getString("portfolioDecomposedPerformance") + " - " + ATRResource.getString("Execution"));

		// The panel receives dataControlMo, the same object passed to super as its second
		// argument, not launchControlMo.
		panel = new LaunchPortfolioInternalReturnsPanel(moAccess, dataControlMo);
		getContentPane().add(panel, BorderLayout.CENTER);

		setMaximizable(true);
		setResizable(true);
		// pack runs last, after the panel is in place, so the frame is sized to fit it.
		this.pack();
	}

	/*
	 * (non-Javadoc)
	 * @see com.brabetor.client.frames.LaunchInternalFrame#execute()
	 */
	@Override
	protected boolean execute()
	{
		return panel.commit();
	}
}
